/*
 * Collects a reason for cancelling one order in a DialogX input dialog. It passes the reason to
 * the view model's cancelOrder together with the order id given at construction.
 */
package com.cyvera.view

import android.app.Activity
import com.cyvera.viewModel.UserViewModel
import com.kongzue.dialogx.dialogs.InputDialog
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener
import com.wsg.base.ext.showToast

/** Asks for the cancel reason, then cancelOrder; an empty reason keeps the dialog open. */
class CancerOrderDialog(
    private val activity: Activity,
    private val viewModel: UserViewModel,
    private val orderId: String
) {

    fun show() {
        InputDialog("取消订单", "请填写取消原因", "确定", "取消")
            .setInputHintText("取消原因")
            .setOkButton(OnInputDialogButtonClickListener<InputDialog> { _, _, reason ->
                if (reason.isNullOrBlank()) {
                    showToast("请填写取消原因")
                    // Returning true keeps the dialog open so the driver can type a reason; a
                    // reason of only spaces counts as blank too.
                    return@OnInputDialogButtonClickListener true
                }
                // Trimmed, so " late " goes out as "late"; returning false then lets the dialog
                // close.
                viewModel.cancelOrder(orderId, reason.trim())
                false
            })
            .show(activity)
    }
}
