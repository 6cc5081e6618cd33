package com.cyvera.activity

import android.widget.TextView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.wsg.base.ext.click
import com.wsg.base.ext.showToast
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import kotlinx.android.synthetic.main.activity_permission_manager.*

/**
 * The location permissions and their state; a tap on a row not yet granted asks for it. Background
 * location can only be asked once precise location is granted, so it asks for that first.
 */
class PermissionManagerActivity : MyBaseActivity() {

    override fun getLayoutID(): Int = R.layout.activity_permission_manager

    override fun initView() {
        setWhiteTitle("权限管理")
    }

    // the driver may come back from the system settings page
    override fun onResume() {
        super.onResume()
        showState()
    }

    private fun showState() {
        showState(tv_fine_location, Permission.ACCESS_FINE_LOCATION)
        showState(tv_back_location, Permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun showState(view: TextView, permission: String) {
        view.text = if (XXPermissions.isGranted(this, permission)) "已开启" else "去开启"
    }

    override fun initListener() {
        rr_fine_location.click {
            request(Permission.ACCESS_FINE_LOCATION) {}
        }
        rr_back_location.click {
            request(Permission.ACCESS_FINE_LOCATION) {
                request(Permission.ACCESS_BACKGROUND_LOCATION) {}
            }
        }
    }

    private fun request(permission: String, granted: () -> Unit) {
        XXPermissions.with(this).permission(permission).request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                showState()
                granted()
            }

            override fun onDenied(permissions: List<String>, never: Boolean) {
                if (never) {
                    showToast("被永久拒绝授权，请手动授予定位权限")
                    XXPermissions.startPermissionActivity(this@PermissionManagerActivity, permissions)
                } else {
                    showToast("获取定位权限失败")
                }
            }
        })
    }
}
