/*
 * Binds each QueryLogModel to a wallet_detail_item row with its time, operation text and a signed
 * amount in yuan.
 */
package com.cyvera.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvera.R
import com.cyvera.model.QueryLogModel

class WalletAdapter (datas: MutableList<QueryLogModel>): BaseQuickAdapter<QueryLogModel, BaseViewHolder>(R.layout.wallet_detail_item,datas) {

    override fun convert(holder: BaseViewHolder, item: QueryLogModel) {
        holder.setText(R.id.order_time,item.addtime);
        holder.setText(R.id.order_status,item.opration);
        // budgetType 1 shows income, e.g. total 50 gives "+50元", and 2 gives "-50元"; any other
        // value leaves the price text as the recycled row had it.
        if(item.budgetType == 1){
            holder.setText(R.id.order_price,"+"+item.total+"元");
        }else if(item.budgetType == 2){
            holder.setText(R.id.order_price,"-"+item.total+"元");
        }
    }



}
