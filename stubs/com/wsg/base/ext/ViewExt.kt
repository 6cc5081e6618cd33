// Stands in for the base library's view, toast, image, resource and list extensions (com.wsg.base.ext).
package com.wsg.base.ext

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wsg.base.application.BaseApplication
import java.io.Serializable

fun showToast(msg: String?) {
    val show = Runnable { Toast.makeText(BaseApplication.instance, msg, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

@JvmName("showToastOf")
fun String.showToast() = showToast(this)

@JvmName("visibleOf")
fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("goneOf")
fun View.gone() {
    visibility = View.GONE
}

@JvmName("invisibleOf")
fun View.invisible() {
    visibility = View.INVISIBLE
}

fun visible(v: View) = v.visible()
fun gone(v: View) = v.gone()

fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }

fun ImageView.loadImg(url: String?) {
    Glide.with(this).load(url).into(this)
}

fun ImageView.loadImg(@DrawableRes res: Int) {
    Glide.with(this).load(res).into(this)
}

fun ImageView.loadImg(url: String?, @DrawableRes fallback: Int) {
    Glide.with(this).load(url).placeholder(fallback).error(fallback).fallback(fallback).into(this)
}

fun Intent.putExtras(vararg pairs: Pair<String, Any?>): Intent {
    pairs.forEach { (key, value) ->
        when (value) {
            null -> putExtra(key, null as String?)
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key of unsupported type ${value.javaClass.name}")
        }
    }
    return this
}

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
fun Fragment.color(@ColorRes id: Int): Int = requireContext().color(id)
fun Context.drawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)
fun Fragment.drawable(@DrawableRes id: Int): Drawable? = requireContext().drawable(id)
fun Context.dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
fun Fragment.dp2px(dp: Float): Int = requireContext().dp2px(dp)
fun Context.sp2px(sp: Float): Float = sp * resources.displayMetrics.scaledDensity
fun Fragment.sp2px(sp: Float): Float = requireContext().sp2px(sp)

val screenWidth: Int get() = BaseApplication.instance.resources.displayMetrics.widthPixels

fun View.widthAndHeight(width: Int, height: Int) {
    val params = layoutParams ?: ViewGroup.LayoutParams(width, height)
    params.width = width
    params.height = height
    layoutParams = params
}

fun RecyclerView.vertical(spanCount: Int = 0): RecyclerView {
    layoutManager = if (spanCount == 0) LinearLayoutManager(context) else GridLayoutManager(context, spanCount)
    return this
}

fun <T> RecyclerView.bindData(
    list: List<T>,
    @LayoutRes layoutId: Int,
    bindFn: (holder: BaseViewHolder, item: T, position: Int) -> Unit
): RecyclerView {
    adapter = object : BaseQuickAdapter<T, BaseViewHolder>(layoutId, list.toMutableList()) {
        override fun convert(holder: BaseViewHolder, item: T) = bindFn(holder, item, holder.layoutPosition)
    }
    return this
}

fun RecyclerView.itemClick(listener: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit) {
    (adapter as BaseQuickAdapter<*, *>).setOnItemClickListener { adapter, view, position -> listener(adapter, view, position) }
}
