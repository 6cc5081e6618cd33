// Stands in for StateLayout (com.anymore.statelayout): shows its content or an empty notice.
package com.anymore.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val emptyView by lazy {
        TextView(context).apply {
            text = "暂无数据"
            gravity = Gravity.CENTER
            addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun showEmpty() = show(empty = true)

    fun showContent() = show(empty = false)

    private fun show(empty: Boolean) {
        val notice = emptyView
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if ((child == notice) == empty) View.VISIBLE else View.GONE
        }
    }
}
