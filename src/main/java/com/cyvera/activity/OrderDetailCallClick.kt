/*
 * Handles a tap by asking for the phone-call permission and hands the result to
 * OrderDetailCallPermissionCallback, which reads this activity back.
 */
package com.cyvera.activity

import android.view.View
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

class OrderDetailCallClick(val orderDetailActivity: OrderDetailActivity) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        XXPermissions.with(orderDetailActivity)
            .permission(Permission.CALL_PHONE)
            .request(OrderDetailCallPermissionCallback(this))
    }

}
