// Stands in for the base library's MultiView (com.wsg.base.ui): a row of images loaded from URLs.
package com.wsg.base.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.wsg.base.ext.dp2px

class MultiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun setImages(urls: List<String>?) {
        removeAllViews()
        val size = context.dp2px(80f)
        urls?.forEach { url ->
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(image, LayoutParams(size, size).apply { marginEnd = context.dp2px(8f) })
            Glide.with(this).load(url).into(image)
        }
    }
}
