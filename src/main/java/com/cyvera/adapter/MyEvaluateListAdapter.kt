/*
 * Binds each evaluation row: reviewer avatar, name, time, comment, two star ratings and a picture
 * list handed to MultiView.setImages.
 */
package com.cyvera.adapter

import android.widget.ImageView
import com.cb.ratingbar.CBRatingBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wsg.base.ext.loadImg
import com.wsg.base.ui.MultiView
import com.cyvera.R
import com.cyvera.model.evaluationModel

class MyEvaluateListAdapter(dates: MutableList<evaluationModel>) :
    BaseQuickAdapter<evaluationModel, BaseViewHolder>(R.layout.my_evaluation_item, dates) {
    override fun convert(holder: BaseViewHolder, item: evaluationModel) {
        val user_img2 = holder.getView<ImageView>(R.id.user_img2)
        // R.mipmap.tx is the same avatar resource HomeRecordAdapter loads when a head URL is
        // missing.
        user_img2.loadImg(item.portrait, R.mipmap.tx)
        holder.setText(R.id.user_name, item.name)
        holder.setText(R.id.user_time, item.time)
        holder.setText(R.id.content,item.content)
        // accurate maps onto the rb_time bar at 20 per step for 1 to 4; a value outside 1..5 makes
        // no call, so a recycled row keeps the previous item's stars.
        when (item.accurate) { //时效 5个星
            1 -> holder.getView<CBRatingBar>(R.id.rb_time)
                .setStarProgress(20f)
            2 -> holder.getView<CBRatingBar>(R.id.rb_time).setStarProgress(40f)
            3 -> holder.getView<CBRatingBar>(R.id.rb_time).setStarProgress(60f)
            4 -> holder.getView<CBRatingBar>(R.id.rb_time).setStarProgress(80f)
            5 -> holder.getView<CBRatingBar>(R.id.rb_time).setStarProgress(120f)
        }
        // rate drives rb_servicevalue with the same mapping as accurate.
        when (item.rate) {
            1 -> holder.getView<CBRatingBar>(R.id.rb_servicevalue).setStarProgress(20f)
            2 -> holder.getView<CBRatingBar>(R.id.rb_servicevalue).setStarProgress(40f)
            3 -> holder.getView<CBRatingBar>(R.id.rb_servicevalue).setStarProgress(60f)
            4 -> holder.getView<CBRatingBar>(R.id.rb_servicevalue).setStarProgress(80f)
            5 -> holder.getView<CBRatingBar>(R.id.rb_servicevalue).setStarProgress(120f)
        }
        val imageView = holder.getView<MultiView>(R.id.imageList)
        imageView.setImages(item.picture)
    }
}
