/*
 * Adds nothing to GridLayoutManager: the four constructor arguments are passed straight through.
 */
package com.cyvera.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout)
