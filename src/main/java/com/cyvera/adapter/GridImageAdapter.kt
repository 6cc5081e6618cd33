/*
 * Shows picked media thumbnails in a grid with a trailing add tile until selectMax items are held.
 * The list is shared by reference: setList installs the caller's list, data hands the same list
 * back, and the delete button removes items from it directly. Taps on the add tile call onAdd, and
 * taps on a thumbnail pass its adapter position to onSuccess.
 */
package com.cyvera.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.wsg.base.ext.loadImg
import com.cyvera.R

class GridImageAdapter(
    context: Context,
    val onAdd: () -> Unit,
    val onSuccess: (Int) -> Unit = { _ -> }
) : RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {
    companion object {
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    //最大支持of选择
    private var selectMax = 9

    //数据列表
    private var list: MutableList<LocalMedia> = mutableListOf()

    // Does not notify the adapter; the caller must refresh after swapping lists.
    fun setList(list: MutableList<LocalMedia>) {
        this.list = list
    }

    val data: MutableList<LocalMedia> get() = list

    // With 3 items the count is 4, the last being the add tile; with 9 it is 9 and the tile
    // disappears.
    override fun getItemCount(): Int {
        return if (this.list.size < selectMax) {
            this.list.size + 1
        } else {
            this.list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) {
            TYPE_CAMERA
        } else {
            TYPE_PICTURE
        }
    }

    // Both view types inflate the same layout; the type only decides how onBindViewHolder fills
    // it.
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.item_filter_image, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * 判断是否添加图片item
     */
    private fun isShowAddItem(position: Int): Boolean {
        return position == this.list.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        //未达上限时显示继续添加的图标
        if (getItemViewType(position) == TYPE_CAMERA) {
            viewHolder.mImg.setImageResource(R.drawable.ic_add_image)
            viewHolder.mImg.setOnClickListener {
                onAdd.invoke()
            }
            //删除按钮隐藏
            viewHolder.llDel.visibility = View.INVISIBLE
        } else {
            viewHolder.llDel.visibility = View.VISIBLE
            viewHolder.llDel.setOnClickListener {
                // The position is read at click time rather than captured at bind, because earlier
                // deletions shift the rows.
                val index = viewHolder.layoutPosition
                //这里有时会返回-1造成数据下标越界异常
                if (index != RecyclerView.NO_POSITION) {
                    this.list.removeAt(index)
                    notifyItemRemoved(index)
                    // Rebinding from index onward gives the shifted rows fresh positions for their
                    // listeners.
                    notifyItemRangeChanged(index, this.list.size)
                }
            }
            val media = this.list[position]
            // A cut, uncompressed image shows cutPath, any compressed image shows compressPath,
            // and otherwise the original path is used.
            val path: String = if (media.isCut && !media.isCompressed) {
                media.cutPath
            } else if (media.isCompressed || media.isCut && media.isCompressed) {
                media.compressPath
            } else {
                media.path
            }
            viewHolder.mImg.loadImg(path)
            //点击预览
            viewHolder.itemView.setOnClickListener {
                val adapterPosition = viewHolder.adapterPosition
                onSuccess.invoke(adapterPosition)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mImg: ImageView = view.findViewById(R.id.fiv)
        var llDel: LinearLayout = view.findViewById(R.id.ll_del)
    }
}
