package com.cyvera.model

import java.io.Serializable

/**
 * 司机之家；latitudeStart / longitudeStart 是查询时的定位点
 */
data class DriverHomeDataModel(
    val id: Int = 0,
    val homeName: String = "",
    val distance: String = "",
    val linkman: String = "",
    val phone: String = "",
    val province: String = "",
    val city: String = "",
    val area: String = "",
    val address: String = "",
    val parkingLocation: Int = 0,
    val rootBoard: Int = 0,
    val latitude: String = "",
    val longitude: String = "",
    var latitudeStart: String = "",
    var longitudeStart: String = ""
) : Serializable
