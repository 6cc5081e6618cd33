/*
 * Opens a bottom menu built from the activity's hints and routes the chosen item to
 * OrderDetailMapItemClickListener.
 */
package com.cyvera.activity

import android.view.View
import com.kongzue.dialogx.dialogs.BottomMenu

class OrderDetailMapChooserClick(val orderDetailActivity: OrderDetailActivity) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        BottomMenu.show(orderDetailActivity.hints)
            .setOnMenuItemClickListener(OrderDetailMapItemClickListener(this))
    }
}
