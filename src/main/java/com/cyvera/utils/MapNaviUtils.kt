/*
 * Opens driving directions in one of three map apps. Each open method builds that app's own route
 * URI and starts it with ACTION_VIEW pinned to the app's package. Call the matching isInstall
 * check first: with the package set and the app absent, startActivity throws
 * ActivityNotFoundException. The isInstall checks ask PackageManager for the package info.
 */
package com.cyvera.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Route planning in the installed map apps; a start of (0, 0) means the device's own position. */
object MapNaviUtils {

    private const val GAODE = "com.autonavi.minimap"
    private const val BAIDU = "com.baidu.BaiduMap"
    private const val TENCENT = "com.tencent.map"

    fun isInstallGdMap(context: Context) = isInstalled(context, GAODE)

    fun isInstallBaiduMap(context: Context) = isInstalled(context, BAIDU)

    fun isInstallTencentMap(context: Context) = isInstalled(context, TENCENT)

    fun openGaoDeNavi(
        context: Context, latStart: Double, lngStart: Double, startName: String,
        latEnd: Double, lngEnd: Double, endName: String
    ) {
        // Leaving out every start parameter makes the app route from the device's position. Names
        // are URI-encoded because they may contain Chinese text or characters such as '&'.
        val start = if (isHere(latStart, lngStart)) "" else
            "&slat=$latStart&slon=$lngStart&sname=${Uri.encode(startName)}"
        open(context, GAODE, "amapuri://route/plan/?sourceApplication=${context.packageName}$start" +
                "&dlat=$latEnd&dlon=$lngEnd&dname=${Uri.encode(endName)}&dev=0&t=0")
    }

    fun openBaiDuNavi(
        context: Context, latStart: Double, lngStart: Double, startName: String,
        latEnd: Double, lngEnd: Double, endName: String
    ) {
        // The name and coordinates are packed into one "name:…|latlng:lat,lng" value, which is
        // encoded as a whole. The trailing '&' joins it to destination; when the start is omitted,
        // destination comes straight after '?'.
        val start = if (isHere(latStart, lngStart)) "" else
            "origin=${Uri.encode("name:$startName|latlng:$latStart,$lngStart")}&"
        // coord_type=gcj02 declares that both points are GCJ-02 coordinates, so callers must pass
        // them in that system.
        open(context, BAIDU, "baidumap://map/direction?$start" +
                "destination=${Uri.encode("name:$endName|latlng:$latEnd,$lngEnd")}" +
                "&coord_type=gcj02&mode=driving&src=${context.packageName}")
    }

    fun openTencentMap(
        context: Context, latStart: Double, lngStart: Double, startName: String,
        latEnd: Double, lngEnd: Double, endName: String
    ) {
        // This URI needs the explicit CurrentLocation value rather than an omitted start.
        val start = if (isHere(latStart, lngStart)) "fromcoord=CurrentLocation" else
            "from=${Uri.encode(startName)}&fromcoord=$latStart,$lngStart"
        open(context, TENCENT, "qqmap://map/routeplan?type=drive&$start" +
                "&to=${Uri.encode(endName)}&tocoord=$latEnd,$lngEnd&referer=${context.packageName}")
    }

    /**
     * Both values must be exactly 0.0; for example (0.0, 121.5) is treated as a real start point.
     */
    private fun isHere(lat: Double, lng: Double) = lat == 0.0 && lng == 0.0

    private fun open(context: Context, pkg: String, uri: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg))
    }

    private fun isInstalled(context: Context, pkg: String) = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
