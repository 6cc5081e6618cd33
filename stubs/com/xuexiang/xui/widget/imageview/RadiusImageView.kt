// Stands in for XUI's RadiusImageView (com.xuexiang.xui.widget.imageview): an ImageView that can be clipped to a circle.
package com.xuexiang.xui.widget.imageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * XML attributes are ignored here, while XUI's view reads its circle, corner radius and border
 * settings from them.
 */
class RadiusImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private var circle = false
    private val clip = Path()

    fun setCircle(isCircle: Boolean) {
        circle = isCircle
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (circle) {
            clip.reset()
            clip.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
            canvas.clipPath(clip)
        }
        super.onDraw(canvas)
    }
}
