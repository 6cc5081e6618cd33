/*
 * Agreeing saves privacy_check as true and continues to the launch screen's privacyLogin;
 * disagreeing closes that screen.
 */
package com.cyvera.activity

import com.blankj.utilcode.util.SPUtils

class PrivacyDialogCallback(private val activity: LaunchActivity) {

    fun agree() {
        SPUtils.getInstance().put("privacy_check", true)
        activity.privacyLogin()
    }

    fun disagree() {
        activity.finish()
    }
}
