package com.cyvera.activity

import android.view.View
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

/**
 * order详细点击事件封装
 *
 */
class OrderDetailReceiveCallClick(val orderDetailActivity: OrderDetailActivity) :
    Function1<View, Unit> {
    /**
     * Invoked like a function on the [view] passed as the argument.
     */
    override fun invoke(view: View) {
        // Uses the same permission flow as the sender call, but the callback dials the receiver
        // number.
        XXPermissions.with(orderDetailActivity)
            .permission(Permission.CALL_PHONE)
            .request(OrderDetailReceiveCallPermissionCallback(this))
    }
}
