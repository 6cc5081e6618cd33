/*
 * A three-tab paged order list with pull-to-refresh and load-more. The tabs share one adapter and
 * one page counter: select switches the tab, clears the list and reloads page 1, and load calls
 * the query for the current tab. Each tab's LiveData has its own observer, which fills or appends
 * to the adapter and ends the refresh. An "updateOrderCenter" bus event reloads the current tab
 * from page 1.
 */
package com.cyvera.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wsg.base.ext.click
import com.wsg.base.ext.color
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.adapter.ShipmentAdapter
import com.cyvera.base.MyBaseActivity
import com.cyvera.viewModel.UserViewModel
import kotlinx.android.synthetic.main.activity_shipment.*

/** 我的订单："index" 0 待装货、1 运输中、2 已完成 */
class ShipmentActivity : MyBaseActivity(), OnRefreshListener, OnLoadMoreListener {
    lateinit var viewModel: UserViewModel
    private val listAdapter by lazy { ShipmentAdapter(ArrayList()) }
    private var index = 0
    // The page last requested, from 1; it is shared by all tabs and reset by onRefresh.
    private var pageNum = 1
    // Set from the size of each loaded page; while false, load-more ends without a request.
    private var hasMore = true

    override fun getLayoutID(): Int = R.layout.activity_shipment

    override fun getBundleExtras(extras: Bundle?) {
        // A missing "index" key gives 0, the first tab.
        index = extras?.getInt("index") ?: 0
    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initView() {
        setWhiteTitle("我的订单")
        srl_content.setOnRefreshListener(this)
        srl_content.setOnLoadMoreListener(this)
        rv_list.adapter = listAdapter
    }

    override fun initData() {
        // One observer per state; an answer for a tab no longer shown is dropped.
        listOf(viewModel.centerQueryAwaitData, viewModel.centerQueryTransitData, viewModel.centerQuerySucceedData)
            .forEachIndexed { tab, data ->
                data.observe(this, Observer {
                    // tab is the position, 0 to 2, in the list above, so a late answer for a tab
                    // the user has left does not touch the list.
                    if (tab != index) return@Observer
                    when (it) {
                        is VmState.Loading -> showLoadingDialog()
                        is VmState.Success -> {
                            val list = it.data.orEmpty()
                            if (pageNum == 1) listAdapter.setList(list) else listAdapter.addData(list)
                            // A full page of 10 means more may follow; 9 or fewer stops load-more,
                            // and a last page of exactly 10 costs one empty request.
                            hasMore = list.size >= 10
                            dismissLoadingDialog()
                            stopLoad(listAdapter.data, listAdapter, stateLayout, srl_content)
                        }
                        is VmState.Error -> {
                            // A failed load-more steps back so the next attempt asks for the same
                            // page; a failed page 1 stays at 1.
                            if (pageNum > 1) pageNum--
                            showToast(it.error.errorMsg)
                            dismissLoadingDialog()
                            stopLoad(listAdapter.data, listAdapter, stateLayout, srl_content)
                        }
                    }
                })
            }
        select(index)
    }

    override fun initListener() {
        // The detail screens post "updateOrderCenter" when an order changes state: reload this tab.
        ElegantBus.getDefault<Any>("updateOrderCenter").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any) {
                onRefresh(srl_content)
            }
        })
        listOf(tv_await, tv_transit, tv_done).forEachIndexed { tab, view -> view.click { select(tab) } }
        // The adapter's type at tap time, "1" to "3", is passed as orderType, naming the tab the
        // order came from.
        listAdapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(this, OrderDetailActivity::class.java).putExtras(
                    "orderType" to listAdapter.type,
                    "carOrderId" to listAdapter.getItem(position).carOrderId
                )
            )
        }
    }

    /** Shows tab [tab] (adapter type "1", "2", "3") from its first page. */
    private fun select(tab: Int) {
        index = tab
        listAdapter.type = (tab + 1).toString()
        listOf(tv_await, tv_transit, tv_done).forEachIndexed { i, view ->
            view.setTextColor(color(if (i == tab) R.color.main_blue else R.color.text_dark))
        }
        // Clearing first keeps the previous tab's rows from showing while the new page loads.
        listAdapter.setList(null)
        onRefresh(srl_content)
    }

    private fun load() = when (index) {
        0 -> viewModel.centerQueryAwait(pageNum)
        1 -> viewModel.centerQueryTransit(pageNum)
        else -> viewModel.centerQuerySucceed(pageNum)
    }

    //刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        load()
    }

    //加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (hasMore) {
            pageNum++
            load()
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }
}
