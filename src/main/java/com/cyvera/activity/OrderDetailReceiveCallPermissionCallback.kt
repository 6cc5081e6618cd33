/*
 * Handles the call-permission result for the receiver contact, like
 * OrderDetailCallPermissionCallback but without recording the call. A full grant shows a confirm
 * dialog that dials orderReceiveUserPhone. Any denial toasts, and a permanent denial also opens
 * the app permission settings.
 */
package com.cyvera.activity

import android.view.View
import com.blankj.utilcode.util.PhoneUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.wsg.base.ext.showToast

@Suppress("DEPRECATION")
class OrderDetailReceiveCallPermissionCallback(private val receiveClick: OrderDetailReceiveCallClick) :
    OnPermissionCallback {
    override fun onGranted(
        permissions: MutableList<String>,
        all: Boolean,
    ) {
        // Nothing happens when only some of the requested permissions are granted.
        if (all) {
            MessageDialog.build()
                .setTitle("是否拨打电话？")
                .setMessage("")
                .setOkButton(
                    "确认",
                    object : OnDialogButtonClickListener<MessageDialog> {
                        override fun onClick(
                            baseDialog: MessageDialog,
                            v: View,
                        ): Boolean {
                            baseDialog.dismiss()
                            // The unmasked receiver phone stored by OrderDetailLoadingObserver is
                            // read at click time, so it reflects the latest loaded detail.
                            PhoneUtils.call(receiveClick.orderDetailActivity.orderReceiveUserPhone)
                            return false
                        }
                    },
                ).setCancelButton("取消")
                .show()
        }
    }

    override fun onDenied(
        permissions: MutableList<String>,
        never: Boolean,
    ) {
        showToast("请打开电话权限")
        if (never) {
            // 如果是被永久拒绝就跳转到应用权限系统设置页面
            XXPermissions.startPermissionActivity(
                receiveClick.orderDetailActivity,
                permissions,
            )
        }
    }
}
