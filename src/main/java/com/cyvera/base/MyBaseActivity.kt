package com.cyvera.base

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.anymore.statelayout.StateLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wsg.base.activity.BaseActivity
import com.wsg.base.ext.color
import com.wsg.base.ext.drawable
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.cyvera.R
import android.view.View

/**
 * The app's screens: the title bar (activity_base) above the screen's own layout, and the shared list and
 * request handling.
 */
abstract class MyBaseActivity : BaseActivity() {

    private val titleBar: TitleBar get() = findViewById(R.id.title_bar)

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_base)
        layoutInflater.inflate(layoutResID, findViewById<FrameLayout>(R.id.base_content), true)
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) = backClick()
            override fun onRightClick(v: View?) = rightClick()
        })
    }

    open fun rightClick() {}

    open fun backClick() = finish()

    fun setHeadVisibility(visibility: Int) {
        findViewById<RelativeLayout>(R.id.base_head).visibility = visibility
    }

    fun setLineVisible(visible: Boolean) = titleBar.setLineVisible(visible)

    fun setLeftTitle(leftTitle: String?) {
        titleBar.setLeftTitle(" $leftTitle")
    }

    fun setRightImg(resource: Int) = titleBar.setRightIcon(drawable(resource))

    /** A white bar with a dark title and a back button. */
    fun setWhiteTitle(title: String) {
        findViewById<RelativeLayout>(R.id.base_head).setBackgroundColor(Color.WHITE)
        titleBar.setTitle(title)
        titleBar.setLeftTitle("返回")
    }

    /** The home screen's bar: located city on the left, user centre on the right. */
    fun setHomeTitle(title: String) {
        titleBar.setBackgroundColor(Color.TRANSPARENT)
        titleBar.titleView.setTextColor(color(R.color.white))
        titleBar.leftView.setTextColor(color(R.color.white))
        titleBar.setLeftIcon(drawable(R.mipmap.my_location_icon))
        setRightImg(R.mipmap.user_center_icon)
        titleBar.setTitle(title)
        ImmersionBar.with(this).titleBar(findViewById<RelativeLayout>(R.id.base_head)).init()
        findViewById<RelativeLayout>(R.id.base_head).setBackgroundResource(R.drawable.shape_title)
    }

    fun <T> stopLoad(list: List<T>, adapter: BaseQuickAdapter<T, *>, stateLayout: StateLayout, srl: SmartRefreshLayout) =
        finishLoad(list, adapter, stateLayout, srl)

    /** Shows the loading dialog while a request runs and the server's message when it fails. */
    fun <T> vmObserverDefault() = Observer<VmState<T>> {
        when (it) {
            is VmState.Loading -> showLoadingDialog()
            is VmState.Success -> dismissLoadingDialog()
            is VmState.Error -> {
                showToast(it.error.errorMsg)
                dismissLoadingDialog()
            }
        }
    }
}

/** Ends refresh and load-more, and shows the list or the empty state. */
internal fun <T> finishLoad(list: List<T>, adapter: BaseQuickAdapter<T, *>, stateLayout: StateLayout, srl: SmartRefreshLayout) {
    srl.finishRefresh()
    srl.finishLoadMore()
    if (list.isEmpty()) stateLayout.showEmpty() else stateLayout.showContent()
}
