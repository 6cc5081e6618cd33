package com.cyvera.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.blankj.utilcode.util.SPUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object CommonUtils {

    /** True once per permission group n: the caller may prompt now; afterwards it only checks. */
    fun isRequestPermission(n: Int): Boolean {
        val key = "permission_asked_$n"
        if (SPUtils.getInstance().getBoolean(key, false)) return false
        SPUtils.getInstance().put(key, true)
        return true
    }

    /** True when [version] is later than [current], their dot-separated numbers compared part by part. */
    fun isNewerVersion(version: String, current: String): Boolean {
        val a = version.split(".").map { it.toInt() }
        val b = current.split(".").map { it.toInt() }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    /** [text] as a black-on-white QR code of [size] by [size] pixels. */
    fun qrCode(text: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
