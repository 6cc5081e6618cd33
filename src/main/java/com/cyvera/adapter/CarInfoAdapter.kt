/*
 * Binds car-option cells laid out three per row, drawing each cell's border from four separate
 * line views. Every bind first resets all four lines to gone and gray, then shows them again by
 * row and column, and paints the edges around the selected index blue. The selected index lives in
 * the public position field, which convert only reads, so a caller sets it and then has the
 * adapter rebind for the new borders to appear.
 */
package com.cyvera.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.wsg.base.ext.gone
import com.wsg.base.ext.loadImg
import com.wsg.base.ext.visible
import com.cyvera.R
import com.cyvera.model.SelectCarModel

class CarInfoAdapter(datas: MutableList<SelectCarModel>) :
    BaseQuickAdapter<SelectCarModel, BaseViewHolder>(R.layout.driving_detail_item, datas) {
    /**
     * Selected cell index; -1 means none, in which case only the gray grid is drawn.
     */
    var position = -1

    override fun convert(holder: BaseViewHolder, item: SelectCarModel) {
        val lineTop = holder.getView<View>(R.id.line_top)
        val lineLeft = holder.getView<View>(R.id.line_left)
        val lineRight = holder.getView<View>(R.id.line_right)
        val lineBottom = holder.getView<View>(R.id.line_bottom)
        // The reset is needed because holders are recycled; without it a cell would keep lines or
        // blue from a previous item.
        lineTop.gone()
        lineRight.gone()
        lineLeft.gone()
        lineBottom.gone()
        lineTop.setBackgroundColor(Color.parseColor("#FFEDEDED"))
        lineLeft.setBackgroundColor(Color.parseColor("#FFEDEDED"))
        lineRight.setBackgroundColor(Color.parseColor("#FFEDEDED"))
        lineBottom.setBackgroundColor(Color.parseColor("#FFEDEDED"))
        // First-row cells draw all four sides; later rows draw only right and bottom, because the
        // row above already supplies their top edge.
        if (holder.layoutPosition < 3) {
            lineTop.visible()
            lineLeft.visible()
            lineRight.visible()
            lineBottom.visible()
            if (holder.layoutPosition + 1 == 0) {
                lineRight.gone()
            }

        } else {
            lineRight.visible()
            lineBottom.visible()
        }
        if (position < 3) {
            if (position == -1) {
                if (holder.layoutPosition % 3 == 0) {
                    lineLeft.visible()
                } else {
                    lineLeft.gone()
                }

            } else {
                if (holder.layoutPosition == position) {
                    lineTop.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
                    lineRight.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
                    lineLeft.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
                    lineBottom.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
                } else {
                    if (holder.layoutPosition % 3 == 0) {
                        lineLeft.visible()
                    } else {
                        lineLeft.gone()
                    }
                }
                // For a first-row selection, e.g. position 2, cell 1 hides its left line; cell 0
                // is excluded from this.
                if (holder.layoutPosition == position - 1 && holder.layoutPosition != 0) {
                    lineLeft.gone()
                }
            }
        } else {
            if (holder.layoutPosition == position) {
                lineLeft.visible()
                // Below the first row the selected cell colors only left, right and bottom; its
                // top edge is colored through the cell above further down.
                lineRight.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
                lineLeft.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
                lineBottom.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
            } else {
                if (holder.layoutPosition % 3 == 0) {
                    lineLeft.visible()
                } else {
                    lineLeft.gone()
                }
            }

            // The cell just before the selection hides its right line unless (layoutPosition - 1)
            // % 3 == 1: with position 4, cell 3 gives 2 and hides it, while with position 6, cell
            // 5 gives 1 and keeps it.
            if ((holder.layoutPosition - 1) % 3 == 1) {

            } else {
                if (holder.layoutPosition == position - 1) {
                    lineRight.gone()
                }
            }

            // The cell three indices back sits directly above the selection, so its blue bottom
            // line forms the selection's top edge; e.g. position 5 colors cell 2.
            if (holder.layoutPosition == (position - 3)) {
                lineBottom.setBackgroundColor(Color.parseColor("#FF2F6FFD"))
            }
        }
        holder.getView<ImageView>(R.id.img_car)
            .loadImg(item.url)
        holder.setText(R.id.tv_car_name, item.carChildIdName)
        val textView = holder.getView<TextView>(R.id.tv_car_name)
        if (holder.layoutPosition == position) {
            textView.setTextColor(Color.parseColor("#ff2f6ffd"))
        } else {
            textView.setTextColor(Color.parseColor("#FF999999"))
        }
    }
}
