/*
 * Shows one DriverHomeDataModel passed as the Serializable extra "model". getBundleExtras turns
 * its coordinate strings into doubles and joins its address parts, initView fills the text rows,
 * and the map row opens a three-entry bottom menu whose choice goes to
 * DriverHomeDetailMapMenuListener with this activity.
 */
package com.cyvera.activity

import android.os.Bundle
import android.widget.TextView
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import com.cyvera.model.DriverHomeDataModel
import com.kongzue.dialogx.dialogs.BottomMenu
import com.wsg.base.ext.click

class DriverHomeDetailActivity : MyBaseActivity() {

    private lateinit var model: DriverHomeDataModel
    var latStart = 0.0
    var lngStart = 0.0
    var latEnd = 0.0
    var lngEnd = 0.0
    var endAddress = ""

    override fun getLayoutID(): Int = R.layout.activity_driver_home_detail

    override fun getBundleExtras(extras: Bundle?) {
        // Without extras or the "model" entry, the cast of null to the non-null type throws, so
        // callers must supply it.
        model = extras?.getSerializable("model") as DriverHomeDataModel
        // Empty or non-numeric text becomes 0.0, e.g. "" -> 0.0 and "23.1" -> 23.1.
        latStart = model.latitudeStart.toDoubleOrNull() ?: 0.0
        lngStart = model.longitudeStart.toDoubleOrNull() ?: 0.0
        latEnd = model.latitude.toDoubleOrNull() ?: 0.0
        lngEnd = model.longitude.toDoubleOrNull() ?: 0.0
        // Joined with no separator: "P", "C", "A", "No. 5" gives "PCANo. 5".
        endAddress = "${model.province}${model.city}${model.area}${model.address}"
    }

    override fun initView() {
        setWhiteTitle("司机之家详情")
        findViewById<TextView>(R.id.tv_home_name).text = model.homeName
        findViewById<TextView>(R.id.tv_distance).text = "距离：${model.distance}Km"
        findViewById<TextView>(R.id.tv_name).text = "联系人：${model.linkman}"
        findViewById<TextView>(R.id.tv_phone).text = "联系电话：${model.phone}"
        findViewById<TextView>(R.id.tv_address).text = "地址：$endAddress"
        findViewById<TextView>(R.id.tv_park).text = "停车位：${model.parkingLocation}个"
        // Only rootBoard 1 shows the provided text; 0 or any other value shows the not-provided
        // text.
        findViewById<TextView>(R.id.tv_fsrs).text = if (model.rootBoard == 1) "食宿：提供食宿" else "食宿：不提供食宿"
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_map).click {
            BottomMenu.show(arrayOf("高德地图", "百度地图", "腾讯地图"))
                .setOnMenuItemClickListener(DriverHomeDetailMapMenuListener(this))
        }
    }
}
