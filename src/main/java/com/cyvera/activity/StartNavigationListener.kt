/*
 * Shows a bottom menu of map apps and, when an item is picked, starts navigation to the order's
 * pickup point in the chosen app. Index 0 and 1 pick the first two apps, and any other index picks
 * the third. Each branch checks that the app is installed and shows a toast if it is missing.
 * Navigation is given a zero origin labelled as the current position.
 */
package com.cyvera.activity

import android.view.View
import com.kongzue.dialogx.dialogs.BottomMenu
import com.wsg.base.ext.showToast
import com.cyvera.utils.MapNaviUtils

internal class StartNavigationListener(private val orderActivity: OrderDetailActivity) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        BottomMenu.show(orderActivity.hints).setOnMenuItemClickListener { _, _, index ->
            try {
                // startGDGPS is a comma-separated pair whose second part is passed before the
                // first, so "113.32,23.13" sends 23.13 and then 113.32.
                val startGDGPS = orderActivity.startGDGPS.split(",")
                val endGDGPS = orderActivity.endGDGPS.split(",")
                if (index == 0) {//高德地图
                    if (!MapNaviUtils.isInstallGdMap(orderActivity)) {
                        showToast("尚未安装高德地图")
                    } else {
                        MapNaviUtils.openGaoDeNavi(orderActivity, 0.0, 0.0, "我的位置", startGDGPS[1].toDouble(), startGDGPS[0].toDouble(), orderActivity.addressStart)
                    }
                } else if (index == 1) {//百度
                    if (!MapNaviUtils.isInstallBaiduMap(orderActivity)) {
                        showToast("尚未安装百度地图")
                    } else {
                        MapNaviUtils.openBaiDuNavi(orderActivity, 0.0, 0.0, "我的位置", startGDGPS[1].toDouble(), startGDGPS[0].toDouble(), orderActivity.addressStart)
                    }
                } else {//腾讯
                    if (!MapNaviUtils.isInstallTencentMap(orderActivity)) {
                        showToast("尚未安装腾讯地图")
                    } else {
                        MapNaviUtils.openTencentMap(orderActivity, 0.0, 0.0, "我的位置", startGDGPS[1].toDouble(), startGDGPS[0].toDouble(), orderActivity.addressStart)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            false
        }
    }
}
