/*
 * Shows a DialogX message dialog about background location with two buttons: OK runs go and cancel
 * runs cancel. Each listener returns false, so the dialog closes once its callback has run.
 */
package com.cyvera.view

import android.app.Activity
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener

class BackLocationDialog(
    private val activity: Activity,
    private val go: () -> Unit,
    private val cancel: () -> Unit
) {

    fun show() {
        MessageDialog.build()
            .setTitle("后台定位权限")
            .setMessage("为了在应用退到后台时仍能上报您的位置、及时推送附近货源，请在权限设置中开启“始终允许”定位")
            .setOkButton("去开启", OnDialogButtonClickListener<MessageDialog> { _, _ ->
                go()
                false
            })
            .setCancelButton("取消", OnDialogButtonClickListener<MessageDialog> { _, _ ->
                cancel()
                false
            })
            .show(activity)
    }
}
