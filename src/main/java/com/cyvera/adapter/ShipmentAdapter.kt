/*
 * Binds each QueryOrderInfoModel to a shipment_item row with its order number, Chinese and pinyin
 * origin and destination cities and the two names, while one adapter-wide type picks the status
 * label and which timestamp appears.
 */
package com.cyvera.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvera.R
import com.cyvera.model.QueryOrderInfoModel

class ShipmentAdapter(datas: MutableList<QueryOrderInfoModel>) : BaseQuickAdapter<QueryOrderInfoModel,
        BaseViewHolder>(R.layout.shipment_item, datas) {
    /**
     * Shared by every row, so set it before rows bind or are refreshed; the default "" matches no
     * branch and leaves state and time untouched.
     */
    var type: String = "";
    override fun convert(holder: BaseViewHolder, item: QueryOrderInfoModel) {
        holder.setText(R.id.tv_order_num, "订单编号：" + item.sgOrderNum)
        holder.setText(R.id.start_address_chinese, item.carOrderHairCity)
        holder.setText(R.id.end_address_chinese, item.carOrderHarvestCity)
        holder.setText(R.id.start_address_english, item.carOrderHairCityPy)
        holder.setText(R.id.end_address_english, item.carOrderHarvestCityPy)
        holder.setText(R.id.qsName, item.qsName)
        holder.setText(R.id.mdName, item.mdName)
        // "1" shows awaiting loading with awaitTime, "2" in transit with transitTime, "3"
        // completed with succeedTime.
        when (type) {
            "1" -> {
                holder.setText(R.id.tv_state, "待装货")
                holder.setText(R.id.tv_time, item.awaitTime)
            }
            "2" -> {
                holder.setText(R.id.tv_state, "运输中")
                holder.setText(R.id.tv_time, item.transitTime)
            }
            "3" -> {
                holder.setText(R.id.tv_state, "已完成")
                holder.setText(R.id.tv_time, item.succeedTime)
            }
        }
    }

}
