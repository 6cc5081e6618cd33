// Stands in for the update SDK's dialog (com.kongzue.kongzueupdatesdk.UpdateUtil): confirming opens the download link.
package com.kongzue.kongzueupdatesdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.kongzue.dialogx.dialogs.MessageDialog

class UpdateUtil(private val context: Context) {

    fun showNormalUpdateDialog(
        info: UpdateInfo,
        title: String,
        otherText: String,
        okText: String,
        cancelText: String,
        cancelable: Boolean
    ) {
        // Confirming only opens the download link in another app here, while the SDK itself
        // downloads and installs the package.
        MessageDialog.build()
            .setTitle(title)
            .setMessage("${info.version}\n${info.info}")
            .setOkButton(okText) { _, _ ->
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                false
            }
            .setCancelButton(cancelText)
            .setOtherButton(otherText)
            .setCancelable(cancelable)
            .show()
    }
}
