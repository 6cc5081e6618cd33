/*
 * Binds order records into list rows: route, client avatar and name, distances, price, times and a
 * cargo summary. The cargo line depends on whether the order is a whole-vehicle or shared load,
 * and on whether article and package details are present. The isFindRecord flag restyles the
 * action button as a view button. All binding runs inside one try block, so a failure leaves the
 * row partly filled and only prints the stack trace.
 */
package com.cyvera.adapter

import android.text.Html
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wsg.base.ext.loadImg
import com.xuexiang.xui.widget.imageview.RadiusImageView
import com.cyvera.R
import com.cyvera.model.OrderModel

class HomeRecordAdapter(datas: MutableList<OrderModel>) :
    BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.home_record_item, datas) {
    var isFindRecord = false
    override fun convert(holder: BaseViewHolder, item: OrderModel) {
       try {
           // Html.fromHtml renders the area in smaller text: city·area for the start, area·city
           // for the end.
           holder.setText(
               R.id.layout_start,
               Html.fromHtml(item.carOrderHairCity + "·" + "<small>" + item.carOrderHairArea + "</small>")
           )
           holder.setText(
               R.id.layout_end,
               Html.fromHtml("<small>" + item.carOrderHarvestArea + "</small>" + "·" + item.carOrderHarvestCity)
           )
           val imageView = holder.getView<RadiusImageView>(R.id.img_header)
           // A null or empty head URL loads the local placeholder; only a real URL turns on circle
           // cropping.
           if (item.orderHead == "" || item.orderHead == null) {
               imageView.loadImg(R.mipmap.tx)
           } else {
               imageView.setCircle(true)
               imageView.loadImg(item.orderHead)
           }
           holder.setText(
               R.id.tv_distance,
               "距装货地约" + item.distanceSj + "km     交易" + item.userTrading
           )
           holder.setText(R.id.tv_distance_two, item.distance + "km")
           holder.setText(
               R.id.tv_order_num,
               item.userTrading
           )
           val evaluateNum =
               item.evaluateNume.toString()
           holder.setText(R.id.tv_pl_num, evaluateNum)
           holder.setText(R.id.use_name, item.userName + " | " + item.userLevel)
           holder.setText(R.id.tv_price, "¥ " + item.price + "元")
           holder.setText(R.id.tv_formeTime, item.formeTime)
           holder.setText(R.id.tv_dw, item.distanceSj + "km")
           holder.setText(R.id.tv_time_desc, "预约时间：" + item.appointmentTime)
           // spell 0 means whole vehicle and includes trucksType in the summary; any other value
           // is labeled shared and omits it.
           if (item.spell == 0) {
               var text =
                   item.otradeName + " | " + item.bulk + "m³ | " + item.trucksType + " | " + item.carOrderWeigth + "kg | " + item.carOrderNumber + "件"
               // Only when both opackageType and articles are non-empty are they inserted after
               // otradeName, e.g. name | articles | package | 2m³ | and so on.
               if (item.opackageType != null && item.opackageType != "" && item.articles != null && item.articles != ""
               ) text =
                   item.otradeName + " | " + item.articles + " | " + item.opackageType + " | " + item.bulk + "m³ | " + item.trucksType + " | " + item.carOrderWeigth + "kg | " + item.carOrderNumber + "件"
               // Non-empty remarks go on a second line under the summary.
               if (item.remarks != null && item.remarks != "") {
                   val s = text + "\n" + "备注：" + item.remarks
                   holder.setText(R.id.tv_car_content, s)
               } else {
                   holder.setText(R.id.tv_car_content, text)
               }
               holder.setText(R.id.tv_car_type, "整车")
           } else {
               var text =
                   item.otradeName + " | " + item.bulk + "m³ | " + item.carOrderWeigth + "kg | " + item.carOrderNumber + "件"
               if (item.opackageType != null && item.opackageType != "" && item.articles != null && item.articles != ""
               ) text =
                   item.otradeName + " | " + item.articles + " | " + item.opackageType + " | " + item.bulk + "m³ | " + item.carOrderWeigth + "kg | " + item.carOrderNumber + "件"
               if (item.remarks != null && item.remarks != "") {
                   val s = text + "\n" + "备注：" + item.remarks
                   holder.setText(R.id.tv_car_content, s)
               } else {
                   holder.setText(R.id.tv_car_content, text)
               }
               holder.setText(R.id.tv_car_type, "拼车")
           }
           val see = holder.getView<TextView>(R.id.see)
           // When isFindRecord is false the button is left as the layout or the last bind set it.
           if (isFindRecord) {
               see.setBackgroundResource(R.drawable.text_see_shape)
               see.text = "查看"
           }
       }catch (e:Exception){
           e.printStackTrace()
       }
    }
}
