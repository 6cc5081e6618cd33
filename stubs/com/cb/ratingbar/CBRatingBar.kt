// Stands in for CBRatingBar (com.cb.ratingbar): five stars filled by a progress of 0..100.
package com.cb.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * XML attributes are handed to View but never read, so star count, size, spacing and colours stay
 * fixed and there is no touch rating; CBRatingBar itself takes these from its layout attributes.
 */
class CBRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val starCount = 5
    private val maxProgress = 100f
    private var progress = 0f
    private val starSize = 16 * resources.displayMetrics.density
    private val space = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setStarProgress(value: Float): CBRatingBar {
        progress = value.coerceIn(0f, maxProgress)
        invalidate()
        return this
    }

    fun getStarProgress(): Float = progress

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (starCount * starSize + (starCount - 1) * space).toInt() + paddingLeft + paddingRight
        val height = starSize.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val stars = Path()
        for (i in 0 until starCount) addStar(stars, paddingLeft + i * (starSize + space) + starSize / 2)
        paint.color = Color.parseColor("#DDDDDD")
        canvas.drawPath(stars, paint)
        val filled = progress / maxProgress * starCount
        val right = paddingLeft + filled.toInt() * (starSize + space) + (filled - filled.toInt()) * starSize
        canvas.save()
        canvas.clipRect(0f, 0f, right, height.toFloat())
        paint.color = Color.parseColor("#FFB400")
        canvas.drawPath(stars, paint)
        canvas.restore()
    }

    private fun addStar(path: Path, cx: Float) {
        val cy = paddingTop + starSize / 2
        for (k in 0 until 10) {
            val r = if (k % 2 == 0) starSize / 2 else starSize / 5
            val angle = Math.PI / 5 * k - Math.PI / 2
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }
}
