/*
 * Fills each driver home row with labeled text from its DriverHomeDataModel: name, distance in km,
 * contact, phone, region and address joined with spaces, and parking spot count.
 */
package com.cyvera.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvera.R
import com.cyvera.model.DriverHomeDataModel

class DriverHomeAdapter(datas: MutableList<DriverHomeDataModel>) :
    BaseQuickAdapter<DriverHomeDataModel, BaseViewHolder>(R.layout.driver_home_item, datas) {
    override fun convert(holder: BaseViewHolder, item: DriverHomeDataModel) {
        holder.setText(R.id.tv_home_name, item.homeName)
        holder.setText(R.id.tv_distance, "距离：${item.distance}Km")
        holder.setText(R.id.tv_name, "联系人:${item.linkman}")
        holder.setText(R.id.tv_phone, "联系电话:${item.phone}")
        holder.setText(R.id.tv_address, "区域:${item.province} ${item.city} ${item.area} ${item.address}")
        holder.setText(R.id.tv_park, "停车位:${item.parkingLocation}个")
        //1 提供食宿
        if (item.rootBoard == 1) {
            holder.setText(R.id.tv_fsrs, "食宿:提供食宿")
        } else {
            holder.setText(R.id.tv_fsrs, "食宿:不提供食宿")
        }
    }
}
