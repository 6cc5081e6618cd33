/*
 * Reacts to each VmState emitted for an order's details. Loading opens the loading dialog, Error
 * shows a toast, and Success fills the order screen from a CenterQueryOrderDetail; Success and
 * Error both close the dialog. The dialog calls go through activity, while view lookups and stored
 * fields go through orderDetailActivity. Filling finds each view by id, writes formatted text and
 * shows or hides optional rows. It also copies addresses, the startGDGPS/endGDGPS values, names
 * and the unmasked phone numbers into fields of orderDetailActivity.
 */
package com.cyvera.activity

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
 * T is unconstrained, and onChanged checks the value against VmState subtypes at runtime, so a
 * value of any other type does nothing, not even to the dialog.
 */
class OrderDetailDataObserver<T>(
    private val activity: BaseActivity,
    private val orderDetailActivity: OrderDetailActivity
) : Observer<T> {
    override fun onChanged(value: T) {
        when (value) {
            is VmState.Loading -> {
                // The dialog opened here is closed only by the Success or Error branch, so each
                // Loading has to be followed by one of them.
                activity.showLoadingDialog()
            }
            is VmState.Success<*> -> {
                // Null data is accepted: the whole fill is skipped, but the dialog is still closed
                // below.
                val result = value.data as CenterQueryOrderDetail?
                try {
                    if (result != null) {
                        // When spell is 1 the rr_show_add_price row appears. If bkState is also
                        // true, ll_bk, tv_get_price and tv_check_price are hidden and tv_bk_status
                        // is shown; with bkState false those four views keep the visibility they
                        // already had.
                        if (result.spell == 1) {
                            visible(orderDetailActivity.findViewById<View>(R.id.rr_show_add_price))
                            if (result.bkState) {
                                gone(orderDetailActivity.findViewById<LinearLayout>(R.id.ll_bk))
                                gone(orderDetailActivity.findViewById<TextView>(R.id.tv_get_price))
                                gone(orderDetailActivity.findViewById<TextView>(R.id.tv_check_price))
                                visible(orderDetailActivity.findViewById<TextView>(R.id.tv_bk_status))
                            }
                        } else {
                            // Any spell other than 1, including 0, hides the row.
                            gone(orderDetailActivity.findViewById<View>(R.id.rr_show_add_price))
                        }
                        // The rr_all container becomes visible only once a non-null result
                        // arrives.
                        visible(orderDetailActivity.findViewById<LinearLayout>(R.id.rr_all))
                        orderDetailActivity.findViewById<TextView>(R.id.start_address_detail).text = result.startAddress
                        orderDetailActivity.findViewById<TextView>(R.id.end_address_detail).text = result.endAddress
                        orderDetailActivity.findViewById<TextView>(R.id.package_name).text = result.opackageType
                        orderDetailActivity.findViewById<TextView>(R.id.size).text = result.size
                        // Units are added by plain string concatenation, so a weight of "12" shows
                        // as "12kg" and a count of "3" shows as "3件".
                        orderDetailActivity.findViewById<TextView>(R.id.weight).text = result.carOrderWeigth + "kg"
                        orderDetailActivity.findViewById<TextView>(R.id.num).text = result.carOrderNumber + "件"
                        // Here the time row gets its pickup label and is filled from awaitTime;
                        // OrderDetailStatusObserver reuses the same two views with another label
                        // and transitTime.
                        orderDetailActivity.findViewById<TextView>(R.id.tv_name_time).text = "取货时间"
                        orderDetailActivity.findViewById<TextView>(R.id.get_time).text = result.awaitTime
                        orderDetailActivity.findViewById<TextView>(R.id.good_name).text = result.otradeName
                        orderDetailActivity.findViewById<TextView>(R.id.totalVolume).text = result.totalVolume + "m³"
                        orderDetailActivity.findViewById<TextView>(R.id.userTrading).text = "交易" + result.userTrading + "次"
                        // With a null or empty head, both userImg and the avatar view are left
                        // untouched, so any earlier image stays.
                        if (result.orderUserHead != null && result.orderUserHead != "") {
                            orderDetailActivity.userImg = result.orderUserHead
                            // setCircle(true) is applied before loading so that the image is drawn
                            // round.
                            orderDetailActivity.findViewById<RadiusImageView>(R.id.user_icon).setCircle(true)
                            orderDetailActivity.findViewById<RadiusImageView>(R.id.user_icon).loadImg(result.orderUserHead)
                        }
                        orderDetailActivity.userName = result.orderUserName
                        // Masks characters 3 to 6, so "13812345678" becomes "138****5678". As for
                        // the receiver, a number of 7 characters or fewer is shown as is.
                        val phoneStr = if (result.orderUserPhone.length > 7) result.orderUserPhone.replaceRange(3, 7, "****") else result.orderUserPhone
                        // The name and the masked number share one TextView, separated by three
                        // spaces.
                        orderDetailActivity.findViewById<TextView>(R.id.username_phone).text =
                            result.orderUserName + "   " + phoneStr
                        // A receiver number of 7 characters or fewer is shown unmasked.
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
                        // Only the views get masked numbers; the activity fields keep both phone
                        // strings in full.
                        orderDetailActivity.orderReceiveUserPhone = result.mdOrderUserPhone
                        orderDetailActivity.orderUserPhone = result.orderUserPhone
                        orderDetailActivity.findViewById<TextView>(R.id.good_type).text = result.articles
                        //车型
                        if (result.trucksType != null && result.trucksType != "()" && result.trucksType != "") {
                            // A trucksType of "()" counts as empty, so the rr_car_type row is
                            // hidden for null, "" or "()".
                            orderDetailActivity.findViewById<TextView>(R.id.car_type).text = result.trucksType
                        } else {
                            gone(orderDetailActivity.findViewById<RelativeLayout>(R.id.rr_car_type))
                        }

                        orderDetailActivity.findViewById<TextView>(R.id.price).text = result.price + "元"

                        if (result.remarks != null && result.remarks != "") {
                            orderDetailActivity.findViewById<TextView>(R.id.remark).text = result.remarks
                        } else {
                            // A null or empty remark shows fixed placeholder text instead of a
                            // blank view.
                            orderDetailActivity.findViewById<TextView>(R.id.remark).text = "没有备注信息"
                        }
                        //起始位置
                        val start_address =
                            result.carOrderHairCity + "·<small>" + result.carOrderHairArea + "</small>"
                        // Html.fromHtml turns the small tags into smaller text, so city "A" and
                        // area "B" show as "A·B" with B shrunk. The end address below reverses the
                        // order to area, then city.
                        orderDetailActivity.findViewById<TextView>(R.id.start_address).text = Html.fromHtml(start_address)
                        val end_address =
                            "<small>" + result.carOrderHarvestArea + "</small>·" + result.carOrderHarvestCity
                        orderDetailActivity.findViewById<TextView>(R.id.end_address).text = Html.fromHtml(end_address)
                        // The raw addresses and the GDGPS values are stored on the activity
                        // without being displayed.
                        orderDetailActivity.addressStart = result.addressStart
                        orderDetailActivity.addressEnd = result.addressEnd

                        orderDetailActivity.startGDGPS = result.startGDGPS
                        orderDetailActivity.endGDGPS = result.endGDGPS

                        // For example, a distance of "12.5" shows the label followed by "12.5km".
                        orderDetailActivity.findViewById<TextView>(R.id.distance).text = "最短里程≈" + result.distance + "km"
                    }
                } catch (e: Exception) {
                    // An exception anywhere in the fill, such as an id missing from the layout,
                    // stops the remaining assignments but keeps those already made. The trace is
                    // printed and the dialog is still closed.
                    e.printStackTrace()
                }
                // Runs for both null and non-null results.
                activity.dismissLoadingDialog()
            }
            is VmState.Error -> {
                // The error's errorMsg is shown as a toast before the dialog closes.
                showToast(value.error.errorMsg)
                activity.dismissLoadingDialog()
            }
        }
    }
}
