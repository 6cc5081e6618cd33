/*
 * Binds a list of car size options, giving the one at the public position index the selected
 * background and white text, and every other the default shape and gray text.
 */
package com.cyvera.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvera.R
import com.cyvera.model.SelectCarModel

class CarTypeAdapter(datas: MutableList<SelectCarModel.SelectCarModelTwo>) :
    BaseQuickAdapter<SelectCarModel.SelectCarModelTwo, BaseViewHolder>(
        R.layout.cartype_item,
        datas
    ) {
    /**
     * -1 selects nothing; convert only reads it, so a caller must rebind items after changing it.
     */
    var position = -1
    override fun convert(holder: BaseViewHolder, item: SelectCarModel.SelectCarModelTwo) {
        val textView = holder.getView<TextView>(R.id.tv_car_size)
        if (position == holder.layoutPosition) {
            textView.setBackgroundResource(R.drawable.cartype_selected_shape)
            textView.setTextColor(Color.parseColor("#ffffffff"))
        } else {
            textView.setBackgroundResource(R.drawable.cartype_shape)
            textView.setTextColor(Color.parseColor("#FF666666"))
        }
        holder.setText(R.id.tv_car_size, item.carChildIdName)
    }
}
