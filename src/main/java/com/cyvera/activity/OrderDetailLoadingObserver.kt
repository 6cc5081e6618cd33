/*
 * Fills the order detail screen from a view-model state stream carrying CenterQueryOrderDetail.
 * Loading shows the loading dialog and Error toasts the message. Success writes the fields into
 * the views of orderDetailActivity and also copies the phones, addresses, coordinates, user name
 * and avatar into its fields, where the call and map-navigation handlers read them later. The
 * loading dialog is dismissed on both Success and Error. The two constructor arguments have
 * separate jobs: activity only drives the dialog, while orderDetailActivity supplies views and
 * holds state.
 */
package com.cyvera.activity

import android.text.Html
import android.widget.ImageView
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
import com.wsg.base.ui.MultiView
import com.xuexiang.xui.widget.imageview.RadiusImageView
import com.cyvera.R
import com.cyvera.model.CenterQueryOrderDetail

class OrderDetailLoadingObserver<T>(
    private val activity: BaseActivity,
    private val orderDetailActivity: OrderDetailActivity,
) : Observer<T> {
    /**
     * T is unchecked, so any value that is not a VmState falls through the when and is ignored.
     */
    override fun onChanged(t: T?) {
        when (t) {
            is VmState.Loading -> activity.showLoadingDialog()
            is VmState.Success<*> -> {
                (t.data as CenterQueryOrderDetail?)?.let {
                    // Any exception thrown while filling stops at that point; views set before it
                    // keep their new values, and the dialog is still dismissed below.
                    try {
                        // The whole content container is revealed only once data arrives.
                        orderDetailActivity.findViewById<LinearLayout>(R.id.rr_all).visible()
                        orderDetailActivity.findViewById<TextView>(R.id.start_address_detail).text =
                            it.startAddress
                        orderDetailActivity.findViewById<TextView>(R.id.end_address_detail).text =
                            it.endAddress
                        orderDetailActivity.findViewById<TextView>(R.id.package_name).text =
                            it.opackageType
                        orderDetailActivity.findViewById<TextView>(R.id.size).text = it.size
                        orderDetailActivity.findViewById<TextView>(R.id.weight).text =
                            "${it.carOrderWeigth}kg"
                        orderDetailActivity.findViewById<TextView>(R.id.num).text =
                            "${it.carOrderNumber}件"
                        // The time label is fixed to completion time, so get_time shows
                        // succeedTime.
                        orderDetailActivity.findViewById<TextView>(R.id.tv_name_time).text =
                            "完成时间"
                        orderDetailActivity.findViewById<TextView>(R.id.get_time).text =
                            it.succeedTime
                        orderDetailActivity.findViewById<TextView>(R.id.good_name).text =
                            it.otradeName
                        orderDetailActivity.findViewById<TextView>(R.id.totalVolume).text =
                            "${it.totalVolume}m³"
                        orderDetailActivity.findViewById<TextView>(R.id.userTrading).text =
                            "交易${it.userTrading}次"
                        orderDetailActivity.findViewById<MultiView>(R.id.mut_imageList)
                            .setImages(it.receiptsArray)
                        // Only an evaluationSate of 1 shows commit_order; any other value hides
                        // it.
                        if (it.evaluationSate == 1) {
                            orderDetailActivity.findViewById<TextView>(R.id.commit_order).visible()
                        } else {
                            orderDetailActivity.findViewById<TextView>(R.id.commit_order).gone()
                        }
                        // Without a head URL, the icon keeps its layout default and userImg is
                        // left unchanged.
                        if (it.orderUserHead != null && it.orderUserHead != "") {
                            orderDetailActivity.userImg = it.orderUserHead
                            orderDetailActivity.findViewById<RadiusImageView>(R.id.user_icon)
                                .setCircle(true)
                            orderDetailActivity.findViewById<ImageView>(R.id.user_icon)
                                .loadImg(it.orderUserHead)
                        }
                        // userName is set even when the head check above skipped the avatar.
                        orderDetailActivity.userName = it.orderUserName
                        val originalPhone: String = it.orderUserPhone
                        // Mask the middle digits only when the number is long enough
                        val newPhone: String =
                            if (originalPhone.length > 7) originalPhone.replaceRange(3, 7, "****") else originalPhone
                        orderDetailActivity.findViewById<TextView>(R.id.username_phone).text =
                            "${it.orderUserName}   $newPhone"
                        // The receiver number is masked by the same length rule.
                        if (it.mdOrderUserPhone.length > 7) {
                            val newReceivePhone: String =
                                it.mdOrderUserPhone.replaceRange(3, 7, "****")
                            orderDetailActivity.findViewById<TextView>(R.id.tv_receive_phone).text =
                                "手机号:${newReceivePhone}"
                        } else {
                            orderDetailActivity.findViewById<TextView>(R.id.tv_receive_phone).text =
                                "手机号:${it.mdOrderUserPhone}"
                        }
                        orderDetailActivity.findViewById<TextView>(R.id.tv_receive_name).text =
                            "收货人:${it.mdOrderUserName}"
                        // The unmasked numbers are stored, because the call handlers dial these
                        // fields.
                        orderDetailActivity.orderReceiveUserPhone = it.mdOrderUserPhone
                        orderDetailActivity.orderUserPhone = it.orderUserPhone
                        orderDetailActivity.findViewById<TextView>(R.id.good_type).text =
                            it.articles
                        // A value of "()" counts as empty, like null or blank, and hides the whole
                        // car-type row instead of only the text.
                        if (it.trucksType != null && it.trucksType != "()" && it.trucksType != "") {
                            orderDetailActivity.findViewById<TextView>(R.id.car_type).text =
                                it.trucksType
                        } else {
                            orderDetailActivity.findViewById<RelativeLayout>(R.id.rr_car_type)
                                .gone()
                        }
                        orderDetailActivity.findViewById<TextView>(R.id.price).text =
                            "${it.price}元"
                        // A null or empty remark shows placeholder text rather than leaving the
                        // view blank.
                        if (it.remarks != null && it.remarks != "") {
                            orderDetailActivity.findViewById<TextView>(R.id.remark).text =
                                it.remarks
                        } else {
                            orderDetailActivity.findViewById<TextView>(R.id.remark).text =
                                "没有备注信息"
                        }
                        // The start shows the city followed by a smaller area, while the end below
                        // puts the smaller area first, so the two read toward each other around
                        // the dot.
                        val startHtml =
                            "${it.carOrderHairCity}·<small>${it.carOrderHairArea}</small>"
                        orderDetailActivity.findViewById<TextView>(R.id.start_address).text =
                            Html.fromHtml(startHtml)
                        val endHtml =
                            "<small>${it.carOrderHarvestArea}</small>·${it.carOrderHarvestCity}"
                        orderDetailActivity.findViewById<TextView>(R.id.end_address).text =
                            Html.fromHtml(endHtml)
                        orderDetailActivity.addressStart =
                            it.addressStart
                        orderDetailActivity.addressEnd =
                            it.addressEnd
                        // These raw comma-separated coordinate strings are split only later by
                        // OrderDetailMapItemClickListener, so a malformed value fails there rather
                        // than here.
                        orderDetailActivity.startGDGPS =
                            it.startGDGPS
                        orderDetailActivity.endGDGPS =
                            it.endGDGPS
                        // distance is shown as received, with a ≈ prefix and km suffix and no
                        // rounding.
                        orderDetailActivity.findViewById<TextView>(R.id.distance).text =
                            "最短里程≈${it.distance}km"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Runs even when data is null or filling threw, so the dialog is dismissed after
                // every Success.
                activity.dismissLoadingDialog()
            }
            is VmState.Error -> {
                showToast(t.error.errorMsg)
                activity.dismissLoadingDialog()
            }
        }
    }
}
