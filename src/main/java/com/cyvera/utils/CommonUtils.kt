package com.cyvera.utils

import com.blankj.utilcode.util.SPUtils

object CommonUtils {

    /** True once per permission group n: the caller may prompt now; afterwards it only checks. */
    fun isRequestPermission(n: Int): Boolean {
        val key = "permission_asked_$n"
        if (SPUtils.getInstance().getBoolean(key, false)) return false
        SPUtils.getInstance().put(key, true)
        return true
    }
}
