/*
 * Reacts to each VmState emitted for an order in transit, filling the same order screen as
 * OrderDetailDataObserver with a few differences. Loading opens the loading dialog, Error shows a
 * toast, and Success restyles the route progress views and then fills the details from a
 * CenterQueryOrderDetail. The time row is labelled for loading and filled from transitTime. A
 * carOrderPayfor of 1 reveals a freight row. The audit state then decides the final text and state
 * of the commit_order button. Dialog calls go through activity, while views and stored fields go
 * through orderDetailActivity.
 */
package com.cyvera.activity

import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.wsg.base.activity.BaseActivity
import com.wsg.base.ext.gone
import com.wsg.base.ext.loadImg
import com.wsg.base.ext.showToast
import com.wsg.base.ext.visible
import com.wsg.base.state.VmState
import com.xuexiang.xui.widget.imageview.RadiusImageView
import com.cyvera.R
import com.cyvera.model.CenterQueryOrderDetail

/**
 * Values that are not one of the three VmState cases fall through the when and are ignored.
 */
class OrderDetailStatusObserver<T>(
    private val activity: BaseActivity,
    private val orderDetailActivity: OrderDetailActivity
) : Observer<T> {
    override fun onChanged(value: T) {
        when (value) {
            is VmState.Loading -> {
                // Only the Success and Error branches close this dialog.
                activity.showLoadingDialog()
            }
            is VmState.Success<*> -> {
                // A null data value is accepted and handled by the early return below.
                val result = value.data as CenterQueryOrderDetail?
                orderDetailActivity.findViewById<TextView>(R.id.commit_order).text = "确认送达"
                orderDetailActivity.findViewById<TextView>(R.id.tv_order_run_status).text = "货物正在运输中"
                // The opaque ARGB colour #FFC4C4C4 is applied to line2 and to the text of
                // tv_run_complete, and run_end is given the run_circle_shape drawable.
                orderDetailActivity.findViewById<View>(R.id.line2).setBackgroundColor(Color.parseColor("#FFC4C4C4"))
                orderDetailActivity.findViewById<View>(R.id.run_end).setBackgroundResource(R.drawable.run_circle_shape)
                orderDetailActivity.findViewById<TextView>(R.id.tv_run_complete).setTextColor(Color.parseColor("#FFC4C4C4"))
                // With no data, the dialog is closed here, because the return skips the dismiss
                // call at the end of the branch.
                if (result == null) {
                    activity.dismissLoadingDialog()
                    return
                }
                try {
                    // Only a carOrderPayfor of 1 shows rr_freight_collext; any other value leaves
                    // the row as it was.
                    if (result.carOrderPayfor == 1) {
                        visible(orderDetailActivity.findViewById<View>(R.id.rr_freight_collext))
                    }
                    visible(orderDetailActivity.findViewById<LinearLayout>(R.id.rr_all))
                    orderDetailActivity.findViewById<TextView>(R.id.start_address_detail).text = result.startAddress
                    orderDetailActivity.findViewById<TextView>(R.id.end_address_detail).text = result.endAddress
                    orderDetailActivity.findViewById<TextView>(R.id.package_name).text = result.opackageType
                    orderDetailActivity.findViewById<TextView>(R.id.size).text = result.size
                    orderDetailActivity.findViewById<TextView>(R.id.weight).text = result.carOrderWeigth + "kg"
                    orderDetailActivity.findViewById<TextView>(R.id.num).text = result.carOrderNumber + "件"
                    // This is the same time row that OrderDetailDataObserver labels for pickup and
                    // fills from awaitTime.
                    orderDetailActivity.findViewById<TextView>(R.id.tv_name_time).text = "装货时间"
                    orderDetailActivity.findViewById<TextView>(R.id.get_time).text = result.transitTime
                    orderDetailActivity.findViewById<TextView>(R.id.good_name).text = result.otradeName
                    orderDetailActivity.findViewById<TextView>(R.id.totalVolume).text = result.totalVolume + "m³"
                    orderDetailActivity.findViewById<TextView>(R.id.userTrading).text = "交易" + result.userTrading + "次"
                    // A null or empty head leaves both userImg and the avatar image unchanged.
                    if (result.orderUserHead != null && result.orderUserHead != "") {
                        orderDetailActivity.userImg = result.orderUserHead
                        orderDetailActivity.findViewById<RadiusImageView>(R.id.user_icon).setCircle(true)
                        orderDetailActivity.findViewById<RadiusImageView>(R.id.user_icon).loadImg(result.orderUserHead)
                    }

                    orderDetailActivity.userName = result.orderUserName
                    // Same masking as the receiver's, so "13812345678" becomes "138****5678",
                    // and a number of 7 characters or fewer is shown as is.
                    val phoneStr = if (result.orderUserPhone.length > 7) result.orderUserPhone.replaceRange(3, 7, "****") else result.orderUserPhone
                    // The name and the masked number share one TextView, separated by three
                    // spaces.
                    orderDetailActivity.findViewById<TextView>(R.id.username_phone).text =
                        result.orderUserName + "   " + phoneStr
                    //收货
                    if (result.mdOrderUserPhone.length > 7) {
                        val receivePhoneStr =
                            result.mdOrderUserPhone.replaceRange(3, 7, "****")
                        orderDetailActivity.findViewById<TextView>(R.id.tv_receive_phone).text = "手机号:" + receivePhoneStr
                    } else {
                        orderDetailActivity.findViewById<TextView>(R.id.tv_receive_phone).text =
                            "手机号:" + result.mdOrderUserPhone
                    }
                    orderDetailActivity.findViewById<TextView>(R.id.tv_receive_name).text =
                        "收货人:" + result.mdOrderUserName
                    // The activity keeps both phone numbers unmasked; only the views show the
                    // masked forms.
                    orderDetailActivity.orderReceiveUserPhone = result.mdOrderUserPhone
                    orderDetailActivity.orderUserPhone = result.orderUserPhone
                    //结束
                    orderDetailActivity.findViewById<TextView>(R.id.good_type).text = result.articles
                    //车型
                    if (result.trucksType != null && result.trucksType != "()" && result.trucksType != "") {
                        // A trucksType of "()" counts as empty, so the rr_car_type row is hidden
                        // for null, "" or "()".
                        orderDetailActivity.findViewById<TextView>(R.id.car_type).text = result.trucksType
                    } else {
                        gone(orderDetailActivity.findViewById<RelativeLayout>(R.id.rr_car_type))
                    }

                    // The price gets its currency suffix by concatenation, so "300" shows as
                    // "300元".
                    orderDetailActivity.findViewById<TextView>(R.id.price).text = result.price + "元"

                    if (result.remarks != null && result.remarks != "") {
                        orderDetailActivity.findViewById<TextView>(R.id.remark).text = result.remarks
                    } else {
                        // A null or empty remark falls back to fixed placeholder text.
                        orderDetailActivity.findViewById<TextView>(R.id.remark).text = "没有备注信息"
                    }

                    //起始位置
                    val start_address =
                        result.carOrderHairCity + "·<small>" + result.carOrderHairArea + "</small>"
                    // The small tags shrink the area part: the start reads city·area and the end
                    // reads area·city.
                    orderDetailActivity.findViewById<TextView>(R.id.start_address).text = Html.fromHtml(start_address)
                    val end_address =
                        "<small>" + result.carOrderHarvestArea + "</small>·" + result.carOrderHarvestCity
                    orderDetailActivity.findViewById<TextView>(R.id.end_address).text = Html.fromHtml(end_address)
                    // The raw addresses and the startGDGPS/endGDGPS values are stored on the
                    // activity, not displayed.
                    orderDetailActivity.addressStart = result.addressStart
                    orderDetailActivity.addressEnd = result.addressEnd

                    orderDetailActivity.startGDGPS = result.startGDGPS
                    orderDetailActivity.endGDGPS = result.endGDGPS

                    orderDetailActivity.findViewById<TextView>(R.id.distance).text = "最短里程≈" + result.distance + "km"

                    // This check must come after the text set at the top. A carOrderAuditState of
                    // 1 hides rr_hd, replaces the button text and makes the button neither
                    // clickable nor enabled. A state of 3 shows tv_reason. Any other state keeps
                    // the earlier button text and the button's current enabled state.
                    if (result.carOrderAuditState == 1) {
                        gone(orderDetailActivity.findViewById<RelativeLayout>(R.id.rr_hd))
                        orderDetailActivity.findViewById<TextView>(R.id.commit_order).text = "审核中"
                        orderDetailActivity.findViewById<TextView>(R.id.commit_order).isClickable = false
                        orderDetailActivity.findViewById<TextView>(R.id.commit_order).isEnabled = false
                    } else if (result.carOrderAuditState == 3) {
                        visible(orderDetailActivity.findViewById<TextView>(R.id.tv_reason))
                        // The reason text is a fixed prefix followed by carOrderAuditWhy.
                        orderDetailActivity.findViewById<TextView>(R.id.tv_reason).text =
                            "审核失败，拒绝理由：" + result.carOrderAuditWhy
                    }
                } catch (e: Exception) {
                    // An exception here stops the remaining assignments, keeps those already made
                    // and prints the trace; the dialog is still closed below.
                    e.printStackTrace()
                }
                // Reached only for a non-null result, since the null case returned earlier.
                activity.dismissLoadingDialog()
            }
            is VmState.Error -> {
                // The error's errorMsg is shown as a toast, and then the dialog closes.
                showToast(value.error.errorMsg)
                activity.dismissLoadingDialog()
            }
        }
    }
}
