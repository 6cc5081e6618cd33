/*
 * Binds each ShareCashDetailModel to a withdrawal row: name, account, time and amount, then a
 * state label and an optional failure reason picked from its state code.
 */
package com.cyvera.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wsg.base.ext.gone
import com.wsg.base.ext.visible
import com.cyvera.R
import com.cyvera.model.ShareCashDetailModel

class ShareWithDrawalDetailAdapter (datas: MutableList<ShareCashDetailModel>): BaseQuickAdapter<ShareCashDetailModel, BaseViewHolder>(R.layout.share_withdrawal_detail_item,datas) {

    override fun convert(holder: BaseViewHolder, item: ShareCashDetailModel) {
        // Any exception while binding is printed and swallowed, so the row stays partly filled
        // instead of crashing the list.
        try {
            holder.setText(R.id.tv_uer_name,item.name)
            holder.setText(R.id.tv_bank,item.account)
            holder.setText(R.id.tv_time,item.time)
            // The amount is shown as a debit in yuan, e.g. amount 100 becomes "-100元".
            holder.setText(R.id.tv_money,"-"+item.amount+"元")
            var fail = holder.getView(R.id.tv_fail_reason) as TextView
            // States 0 (under review) and 1 (succeeded) hide the reason view; 2 (failed) shows it
            // as "原因：" plus the reason; any other code leaves the recycled row's label and reason
            // visibility unchanged.
            when (item.state) {
                0 -> {
                    fail.gone()
                    holder.setText(R.id.tv_state, "审核中")
                }
                1 -> {
                    fail.gone()
                    holder.setText(R.id.tv_state, "提现成功")
                }
                2 -> {
                    fail.visible()
                    holder.setText(R.id.tv_state, "提现失败")
                    holder.setText(R.id.tv_fail_reason,"原因："+item.reason)
                }
            }
        }

        catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
