package com.cyvera.model.requestBean

/**
 * 首页订单查询条件；spell "3" 为全部，sortType 0 距离 1 时间 2 运费，distanceSort true 为降序
 */
data class QueryOrderModel(
    var car_order_hair_province: String = "",
    var car_order_hair_city: String = "",
    var car_order_hair_area: String = "",
    var car_order_harvest_province: String = "",
    var car_order_harvest_city: String = "",
    var car_order_harvest_area: String = "",
    var sgGPSAddress: String = "",
    var pageNum: Int = 1,
    var pageSize: Int = 10,
    var spell: String = "3",
    var distanceSort: Boolean = false,
    var sortType: Int = 0
)
