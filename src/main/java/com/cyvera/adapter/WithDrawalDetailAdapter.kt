/*
 * Binds each CashDetailModel to a withdrawal_detail_item row: bank name, card number, time and a
 * negative amount in yuan, then a state label and failure reason chosen from the status code.
 */
package com.cyvera.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wsg.base.ext.gone
import com.wsg.base.ext.visible
import com.cyvera.R
import com.cyvera.model.CashDetailModel

class WithDrawalDetailAdapter (datas: MutableList<CashDetailModel>): BaseQuickAdapter<CashDetailModel, BaseViewHolder>(R.layout.withdrawal_detail_item,datas) {

    override fun convert(holder: BaseViewHolder, item: CashDetailModel) {

        holder.setText(R.id.tv_uer_name,item.bankName)
        holder.setText(R.id.tv_bank,item.cardNo)
        holder.setText(R.id.tv_time,item.addtime)
        holder.setText(R.id.tv_money,"-"+item.cashAmount+"元")
        var fail = holder.getView(R.id.tv_fail_reason) as TextView
        // Status 0 is the failure case and shows "原因：" plus remark; 1 succeeded, 2 frozen, 3 under
        // review and 4 pending review hide the reason. Each branch sets visibility because rows
        // are recycled; other codes leave both views as last bound.
        when (item.status) {
            0 -> {
                fail.visible()
                holder.setText(R.id.tv_fail_reason,"原因："+item.remark)
                holder.setText(R.id.tv_state,"提现失败")
            }
            1 -> {
                fail.gone()
                holder.setText(R.id.tv_state,"提现成功")
            }
            2 -> {
                fail.gone()
                holder.setText(R.id.tv_state,"提现冻结")
            }
            3 -> {
                fail.gone()
                holder.setText(R.id.tv_state,"审核中")
            }
            4 -> {
                fail.gone()
                holder.setText(R.id.tv_state,"待审核")
            }
        }

    }
}
