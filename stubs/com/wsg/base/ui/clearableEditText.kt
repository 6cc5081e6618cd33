// Stands in for the base library's clearableEditText (com.wsg.base.ui): an EditText with a clear icon.
package com.wsg.base.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

@SuppressLint("ClickableViewAccessibility")
class clearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showClear()
        })
        setOnFocusChangeListener { _, _ -> showClear() }
        setOnTouchListener { _, event ->
            val icon = compoundDrawablesRelative[2]
            if (icon != null && event.action == MotionEvent.ACTION_UP && event.x >= width - totalPaddingEnd) {
                text?.clear()
                true
            } else false
        }
    }

    private fun showClear() {
        val show = hasFocus() && !text.isNullOrEmpty()
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (show) clearIcon else null, null)
    }
}
