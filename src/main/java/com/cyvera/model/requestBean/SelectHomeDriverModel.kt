package com.cyvera.model.requestBean

/**
 * 司机之家查询：定位点与分页
 */
data class SelectHomeDriverModel(
    var longitude: String = "",
    var latitude: String = "",
    var pageNum: Int = 1,
    var pageSize: Int = 10
)
