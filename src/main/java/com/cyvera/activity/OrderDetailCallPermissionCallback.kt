/*
 * Reacts to the call-permission result requested by OrderDetailCallClick. When every requested
 * permission is granted, it shows a confirm dialog. Confirming dials the activity's
 * orderUserPhone, then asks the view model to record the call for this order and watches
 * orderAddSgPhData to toast the outcome. A denial shows a toast, and a permanent denial also opens
 * the app's permission settings page.
 */
package com.cyvera.activity

import android.view.View
import com.blankj.utilcode.util.PhoneUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import androidx.lifecycle.Observer

@Suppress("DEPRECATION")
class OrderDetailCallPermissionCallback(private val callClick: OrderDetailCallClick) :
    OnPermissionCallback {
    override fun onGranted(
        permissions: MutableList<String>,
        all: Boolean,
    ) {
        // A partial grant (all false) does nothing: no dialog and no toast.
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
                            PhoneUtils.call(callClick.orderDetailActivity.orderUserPhone)
                            // Observers registered by earlier confirms are removed first, so
                            // repeated calls do not stack observers that would each toast the same
                            // result.
                            callClick.orderDetailActivity.viewModel.orderAddSgPhData.removeObservers(callClick.orderDetailActivity)
                            // orderId is sent as a string, and the dial above happens whether or
                            // not this record succeeds.
                            callClick.orderDetailActivity.viewModel.orderAddSgPh(
                                callClick.orderDetailActivity.orderId.toString(),
                            )
                            callClick.orderDetailActivity.viewModel.orderAddSgPhData.observe(
                                callClick.orderDetailActivity,
                                object : Observer<VmState<Any>> {
                                    override fun onChanged(t: VmState<Any>?) {
                                        // Loading is ignored here; only Error and Success produce
                                        // a toast.
                                        when (t) {
                                            is VmState.Error -> {
                                                showToast(t.error.errorMsg)
                                            }
                                            is VmState.Loading -> {
                                            }
                                            is VmState.Success -> {
                                                showToast("记录成功")
                                            }
                                        }
                                    }
                                },
                            )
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
        // The permissions list is passed through unchanged, so the settings page opens for the
        // permissions reported as denied.
        if (never) {
            // 如果是被永久拒绝就跳转到应用权限系统设置页面
            XXPermissions.startPermissionActivity(
                callClick.orderDetailActivity,
                permissions,
            )
        }
    }
}
