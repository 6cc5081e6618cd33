/*
 * Handles a tap on a bottom menu of navigation choices and opens a route in an external map app.
 * Index 0 and index 1 each check for one map app through MapNaviUtils. Any other index goes to a
 * third app. The route runs from the activity's start coordinates, labelled as the user's own
 * position, to its end coordinates and end address. If the chosen app is not installed, a toast is
 * shown instead.
 */
package com.cyvera.activity

import com.kongzue.dialogx.dialogs.BottomMenu
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener
import com.wsg.base.ext.showToast
import com.cyvera.utils.MapNaviUtils

class DriverHomeDetailMapMenuListener(private val activity: DriverHomeDetailActivity) : OnMenuItemClickListener<BottomMenu> {
    override fun onClick(dialog: BottomMenu?, text: CharSequence?, which: Int): Boolean {
        if (which == 0) {
            if (!MapNaviUtils.isInstallGdMap(activity)) {
                showToast("尚未安装高德地图")
            } else {
                MapNaviUtils.openGaoDeNavi(activity, activity.latStart, activity.lngStart, "我的位置", activity.latEnd, activity.lngEnd, activity.endAddress)
            }
        } else if (which == 1) {
            if (!MapNaviUtils.isInstallBaiduMap(activity)) {
                showToast("尚未安装百度地图")
            } else {
                MapNaviUtils.openBaiDuNavi(activity, activity.latStart, activity.lngStart, "我的位置", activity.latEnd, activity.lngEnd, activity.endAddress)
            }
        } else {
            // This else branch receives every index other than 0 and 1, so any unexpected index
            // also opens the third app.
            if (!MapNaviUtils.isInstallTencentMap(activity)) {
                showToast("尚未安装腾讯地图")
            } else {
                MapNaviUtils.openTencentMap(activity, activity.latStart, activity.lngStart, "我的位置", activity.latEnd, activity.lngEnd, activity.endAddress)
            }
        }
        return false
    }
}
