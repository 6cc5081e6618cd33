/*
 * Binds each evaluationModel to an evaluation_item row: the portrait image, name, time and text,
 * two star ratings from the accurate and rate scores, and the picture list handed to a MultiView.
 */
package com.cyvera.adapter

import com.cb.ratingbar.CBRatingBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wsg.base.ext.loadImg
import com.wsg.base.ui.MultiView
import com.cyvera.R
import com.cyvera.model.evaluationModel
import android.widget.ImageView

class evaluateListAdapter (dates: MutableList<evaluationModel>): BaseQuickAdapter<evaluationModel,
        BaseViewHolder>(R.layout.evaluation_item ,dates) {

    override fun convert(holder: BaseViewHolder, item: evaluationModel) {
        holder.getView<ImageView>(R.id.user_image).loadImg(item.portrait,R.mipmap.tx)
        holder.setText(R.id.user_name,item.name)
        holder.setText(R.id.user_time,item.time)
        holder.setText(R.id.content,item.content)
        // Scores 1 to 4 map to progress 20 times the score, e.g. 3 gives 60f, while 5 maps to
        // 120f; any other score leaves the star1 bar as the recycled row set it.
        when(item.accurate){
            1-> holder.getView<CBRatingBar>(R.id.star1).setStarProgress(20f)
            2-> holder.getView<CBRatingBar>(R.id.star1).setStarProgress(40f)
            3-> holder.getView<CBRatingBar>(R.id.star1).setStarProgress(60f)
            4-> holder.getView<CBRatingBar>(R.id.star1).setStarProgress(80f)
            5-> holder.getView<CBRatingBar>(R.id.star1).setStarProgress(120f)
        }
        // The rate score uses the same mapping on star2, so both blocks must be changed together
        // to keep the bars consistent.
        when(item.rate){
            1-> holder.getView<CBRatingBar>(R.id.star2).setStarProgress(20f)
            2-> holder.getView<CBRatingBar>(R.id.star2).setStarProgress(40f)
            3-> holder.getView<CBRatingBar>(R.id.star2).setStarProgress(60f)
            4-> holder.getView<CBRatingBar>(R.id.star2).setStarProgress(80f)
            5-> holder.getView<CBRatingBar>(R.id.star2).setStarProgress(120f)
        }
        holder.getView<MultiView>(R.id.imageList).setImages(item.picture)
    }
}
