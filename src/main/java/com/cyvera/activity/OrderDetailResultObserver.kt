package com.cyvera.activity

import androidx.lifecycle.Observer
import com.wsg.base.activity.BaseActivity
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState

/**
 * A request of the order detail screen that only reports back: the loading dialog while it runs, onSuccess
 * with the server's result, the server's message when it fails.
 */
class OrderDetailResultObserver<T>(
    private val activity: BaseActivity,
    private val onSuccess: (Any?) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        when (value) {
            is VmState.Loading -> activity.showLoadingDialog()
            is VmState.Success<*> -> {
                activity.dismissLoadingDialog()
                onSuccess(value.data)
            }
            is VmState.Error -> {
                showToast(value.error.errorMsg)
                activity.dismissLoadingDialog()
            }
        }
    }
}
