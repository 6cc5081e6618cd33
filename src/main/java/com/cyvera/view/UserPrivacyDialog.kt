/*
 * Shows the privacy terms from string resources in a dialog that setCancelable(false) keeps from
 * closing on back press or an outside tap, so the user has to pick a button. Agree and disagree
 * each forward to the callback, and returning false lets the dialog close afterwards.
 */
package com.cyvera.view

import android.app.Activity
import com.cyvera.R
import com.cyvera.activity.PrivacyDialogCallback
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener

class UserPrivacyDialog(private val activity: Activity, private val callback: PrivacyDialogCallback) {

    fun show() {
        MessageDialog.build()
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_terms)
            .setCancelable(false)
            .setOkButton(R.string.privacy_agree, OnDialogButtonClickListener<MessageDialog> { _, _ ->
                callback.agree()
                false
            })
            .setCancelButton(R.string.privacy_disagree, OnDialogButtonClickListener<MessageDialog> { _, _ ->
                callback.disagree()
                false
            })
            .show(activity)
    }
}
