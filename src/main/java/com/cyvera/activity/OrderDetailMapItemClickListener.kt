/*
 * Starts navigation from the order's start to its end in the map app matching the chosen
 * bottom-menu item. It reads the coordinate strings and address names that
 * OrderDetailLoadingObserver stored on the activity, so it only has real data after a successful
 * detail load. Each branch first checks that its app is installed and toasts when it is not.
 */
package com.cyvera.activity

import com.kongzue.dialogx.dialogs.BottomMenu
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener
import com.wsg.base.ext.showToast
import com.cyvera.utils.MapNaviUtils

@Suppress("DEPRECATION")
class OrderDetailMapItemClickListener(private val chooserClick: OrderDetailMapChooserClick) :
    OnMenuItemClickListener<BottomMenu> {
    override fun onClick(dialog: BottomMenu?, text: CharSequence?, which: Int): Boolean {
        try {
            // Each string must hold at least two comma-separated numbers, and the second part is
            // passed before the first: "a,b" gives b then a. A missing part or non-number throws,
            // is caught below, and nothing opens.
            val startGDGPS = chooserClick.orderDetailActivity.startGDGPS.split(",")
            val endGDGPS = chooserClick.orderDetailActivity.endGDGPS.split(",")
            // Item indices must match the order of hints: 0 and 1 select specific apps, and every
            // other index falls to the last branch.
            if (which == 0) {
                if (!MapNaviUtils.isInstallGdMap(chooserClick.orderDetailActivity)) {
                    showToast("尚未安装高德地图")
                } else {
                    MapNaviUtils.openGaoDeNavi(
                        chooserClick.orderDetailActivity,
                        startGDGPS[1].toDouble(),
                        startGDGPS[0].toDouble(),
                        chooserClick.orderDetailActivity.addressStart,
                        endGDGPS[1].toDouble(),
                        endGDGPS[0].toDouble(),
                        chooserClick.orderDetailActivity.addressEnd,
                    )
                }
            } else if (which == 1) {
                if (!MapNaviUtils.isInstallBaiduMap(chooserClick.orderDetailActivity)) {
                    showToast("尚未安装百度地图")
                } else {
                    MapNaviUtils.openBaiDuNavi(
                        chooserClick.orderDetailActivity,
                        startGDGPS[1].toDouble(),
                        startGDGPS[0].toDouble(),
                        chooserClick.orderDetailActivity.addressStart,
                        endGDGPS[1].toDouble(),
                        endGDGPS[0].toDouble(),
                        chooserClick.orderDetailActivity.addressEnd,
                    )
                }
            } else {
                if (!MapNaviUtils.isInstallTencentMap(chooserClick.orderDetailActivity)) {
                    showToast("尚未安装腾讯地图")
                } else {
                    MapNaviUtils.openTencentMap(
                        chooserClick.orderDetailActivity,
                        startGDGPS[1].toDouble(),
                        startGDGPS[0].toDouble(),
                        chooserClick.orderDetailActivity.addressStart,
                        endGDGPS[1].toDouble(),
                        endGDGPS[0].toDouble(),
                        chooserClick.orderDetailActivity.addressEnd,
                    )
                }
            }
        } catch (e: Exception) {
            // Errors are only printed, so a bad coordinate gives the user no feedback.
            e.printStackTrace()
        }

        return false
    }
}
