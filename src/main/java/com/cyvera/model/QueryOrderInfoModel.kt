package com.cyvera.model

/**
 * 订单详情 / 我的订单列表项
 */
data class QueryOrderInfoModel(
    val carOrderId: Int = 0,
    val sgOrderNum: String = "",
    val carOrderHairCity: String = "",
    val carOrderHairArea: String = "",
    val carOrderHarvestCity: String = "",
    val carOrderHarvestArea: String = "",
    val carOrderHairCityPy: String = "",
    val carOrderHarvestCityPy: String = "",
    val qsName: String = "",
    val mdName: String = "",
    val addressStart: String = "",
    val addressEnd: String = "",
    val startGDGPS: String = "",
    val endGDGPS: String = "",
    val distance: String = "",
    val opackageType: String = "",
    val orderLength: String = "",
    val orderWide: String = "",
    val orderHigh: String = "",
    val carOrderWeigth: String = "",
    val carOrderNumber: String = "",
    val appointmentTime: String = "",
    val orderHead: String = "",
    val orderUserName: String = "",
    val orderUserPhone: String = "",
    val userTrading: String = "",
    val totalVolume: String = "",
    val otradeName: String = "",
    val articles: String = "",
    val trucksType: String = "",
    val price: String = "",
    val remarks: String = "",
    val awaitTime: String = "",
    val transitTime: String = "",
    val succeedTime: String = ""
)
