package com.cyvera.model

/**
 * 订单数据模型
 */
data class OrderModel(
    var appointmentTime: String = "", //预约时间
    var bulk: String = "",
    var carOrderHairArea: String = "", //县
    var carOrderHairCity: String = "", //市
    var carOrderHarvestArea: String = "", //县
    var carOrderHarvestCity: String = "", //市
    var carOrderId: Int,
    var carOrderNumber: Int,
    var carOrderWeigth: Double = 0.0, //重量
    var carType: String = "", //要求车型
    var distance: String = "", //装货地址距离定位地址的坐标距离
    var formeTime: String = "",
    var opackageType: String = "",
    var orderHead: String = "", //发货人
    var price: String = "", //价格
    var userTrading: String = "", //雇主

    var carTypeDetailed: String,//车型
    var spell: Int = 0,
    var evaluateNume: Int = 0,
    var userLevel: String = "",
    var userName: String,//发货人
    var otradeName: String,//贸易/行业
    var trucksType: String,//挂靠类型
    var distanceSj: String,//从定位点到送货地的距离
    var remarks: String,//订单备注
    var articles: String,//具体物品
)
