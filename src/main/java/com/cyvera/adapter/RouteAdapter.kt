/*
 * Binds each RouteModel to a route_detail_item row, showing its start and destination grounds and
 * an icon that marks whether the route is selected.
 */
package com.cyvera.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvera.R
import com.cyvera.model.RouteModel

class RouteAdapter(datas: MutableList<RouteModel>) : BaseQuickAdapter<RouteModel, BaseViewHolder>(R.layout.route_detail_item, datas) {
    override fun convert(holder: BaseViewHolder, item: RouteModel) {
        holder.setText(R.id.start_address, item.qsGround)
        holder.setText(R.id.end_address,item.mdGround)
        val select = holder.getView(R.id.img_select) as ImageView
        // Only state 1 counts as selected; any other value, 0 included, gets the unselected icon,
        // so every rebind overwrites the recycled row's icon.
        if (item.state==1){
            select.setImageResource(R.mipmap.route_selected)
        }
        else{
            select.setImageResource(R.mipmap.route_un_select)
        }
    }
}
