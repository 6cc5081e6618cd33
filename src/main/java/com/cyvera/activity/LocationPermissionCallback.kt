/*
 * Handles the result of the location permission request started from DriverHomeActivity's dialog.
 * Only a full grant fetches the location, stores it in the activity's shared query model and sends
 * the first query. A partial grant, a denial or a failed location lookup calls the activity's
 * stopLoad instead.
 */
package com.cyvera.activity

import com.hjq.permissions.OnPermissionCallback
import com.cyvera.utils.RxLocationUtils
import kotlinx.android.synthetic.main.activity_driver_home.*

class LocationPermissionCallback(
    private val activity: DriverHomeActivity,
) : OnPermissionCallback {

    override fun onGranted(permissions: List<String>?, all: Boolean) {
        // all is false when only some of the requested permissions were granted; that case ends
        // loading just like a denial.
        if (all) {
            RxLocationUtils.getLocationData(
                activity,
                true,
                {
                    activity.model.longitude = it.longitude.toString()
                    activity.model.latitude = it.latitude.toString()
                    activity.viewModel.selectHomeDriver(activity.model)
                }, {
                    activity.stopLoad(
                        activity.selectHomeList,
                        activity.listAdapter,
                        activity.stateLayout,
                        activity.srl_content
                    )
                }
            )
        } else {
            activity.stopLoad(
                activity.selectHomeList,
                activity.listAdapter,
                activity.stateLayout,
                activity.srl_content
            )
        }
    }

    override fun onDenied(permissions: List<String>?, never: Boolean) {
        //权限被拒绝时结束加载状态
        activity.stopLoad(
            activity.selectHomeList,
            activity.listAdapter,
            activity.stateLayout,
            activity.srl_content
        )
    }
}
