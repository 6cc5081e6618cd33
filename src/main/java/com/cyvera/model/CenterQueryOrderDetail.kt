/*
 * Holds one order's detail record as a flat value: addresses, coordinates, weights, contacts and
 * state codes are plain strings, ints and one flag, with receiptsArray the only nested collection.
 */
package com.cyvera.model

/**
 * As a data class, equals, hashCode and copy cover every constructor property, so reassigning the
 * var fields evaluationSate or price changes the hash. Only price has a default; omitting it when
 * constructing yields an empty string.
 */
data class CenterQueryOrderDetail(
        val awaitTime:String,
        val carOrderId:Int,
        val carOrderNumber:String,
        val carOrderWeigth:String,
        val endAddress:String,//=收货地址
        val opackageType:String,
        val orderUserHead:String,
        val orderUserName:String,
        val orderUserPhone:String,
        val sgOrderNum:String,
        val size:String,
        val startAddress:String,
        val transitTime:String,
        val succeedTime:String,
        val userTrading:Int,
        val totalVolume:String,
        val goods:String,
        val receipts:String,
        var evaluationSate:Int,
        val trucksType:String,
        val remarks:String,
        val otradeName:String,
        var price:String = "",//运费
        val carOrderHairArea:String,
        val carOrderHairCity:String,
        val carOrderHarvestArea:String,
        val carOrderHarvestCity:String,
        val distance:String,//长度
        val addressEnd:String,//终点
        val addressStart:String,//起点
        val startGDGPS:String,//起点坐标
        val endGDGPS:String,//终点坐标
        val receiptsArray:List<String>,
        val articles:String,
        val carOrderAuditState: Int,
        val carOrderAuditWhy: String,
        val bkState:Boolean,
        val spell:Int,
        val mdOrderUserName: String,
        val mdOrderUserPhone: String,
        val carOrderPayfor:Int //结算类型
)
