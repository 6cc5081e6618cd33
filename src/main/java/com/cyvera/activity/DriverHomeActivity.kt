/*
 * Shows a paged list of driver entries queried around the device's location, with pull-to-refresh
 * and load-more. initData gets the location, writes the coordinates as strings into the shared
 * query model and calls viewModel.selectHomeDriver. Results come back through the
 * selectHomeDriverData observer, which fills selectHomeList and the adapter. The same model object
 * carries pageNum between refresh, load-more and the error handler. LocationPermissionCallback
 * reads and writes model, the list, the adapter and viewModel, so these members must stay public.
 */
package com.cyvera.activity

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.hjq.permissions.XXPermissions
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.adapter.DriverHomeAdapter
import com.cyvera.base.MyBaseActivity
import com.cyvera.model.DriverHomeDataModel
import com.cyvera.model.requestBean.SelectHomeDriverModel
import com.cyvera.utils.CommonUtils
import com.cyvera.utils.RxLocationUtils
import com.cyvera.viewModel.UserViewModel
import kotlinx.android.synthetic.main.activity_driver_home.*

class DriverHomeActivity : MyBaseActivity(), OnRefreshListener, OnLoadMoreListener {
    // Assigned in initViewModel, so that must have run before initData or any refresh touches it.
    lateinit var viewModel: UserViewModel
    // One request object for every query: location, pageNum and pageSize are read from it on each
    // selectHomeDriver call.
    val model by lazy { SelectHomeDriverModel() }
    // Backing list handed to the adapter and to stopLoad; the observer replaces its contents on
    // page 1 and appends on later pages.
    var selectHomeList: MutableList<DriverHomeDataModel> = ArrayList()
    val listAdapter by lazy { DriverHomeAdapter(selectHomeList) }
    // Set from the size of the last page; when false, onLoadMore sends no request and shows the
    // no-more-data footer.
    private var hasMore = true

    override fun getLayoutID(): Int = R.layout.activity_driver_home

    override fun getBundleExtras(extras: Bundle?) {}

    override fun initListener() {
        // Child clicks fire only for views registered here, so both ids must be listed for the
        // when below to see them.
        listAdapter.addChildClickViewIds(R.id.tv_detail, R.id.tv_phone)
        listAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as DriverHomeDataModel
            when (view.id) {
                R.id.tv_detail -> startActivity(  //详情页
                    Intent(this, DriverHomeDetailActivity::class.java).putExtras(
                        "model" to data.apply {
                            latitudeStart=model.latitude
                            longitudeStart=model.longitude
                        }
                    )
                )
                R.id.tv_phone -> CopyToClipboard(data.phone)    //复制电话
            }
        }
    }

    // Uses the legacy text property of the clipboard and shows the success toast even when text is
    // null.
    fun CopyToClipboard(text: String?) {
        //获取系统剪贴板
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = text
        showToast("电话复制成功")
    }

    override fun initData() {
        // When this returns true, a missing permission is first explained in a dialog and then
        // requested; otherwise a missing permission just ends loading without any prompt.
        if (CommonUtils.isRequestPermission(6)) {
            if (XXPermissions.isGranted(
                    this,
                    listOf(Manifest.permission.ACCESS_FINE_LOCATION)
                )
            ) { //已授予定位权限，直接定位
                // On success the coordinates go into model and the first query is sent; on failure
                // only the loading state is ended.
                RxLocationUtils.getLocationData(
                    this,
                    true,
                    {
                        model.longitude = it.longitude.toString()
                        model.latitude = it.latitude.toString()
                        viewModel.selectHomeDriver(model)
                    }, {
                        stopLoad(selectHomeList, listAdapter, stateLayout, srl_content)
                    }
                )
            } else {
                // The grant result is handled by LocationPermissionCallback, which fetches the
                // location and queries the same way as the granted branch above.
                MessageDialog.build().setTitle("定位权限").setMessage("是否开启定位能力，关闭此项后，无法正常获取当前位置信息，请点击开始授权定位权限功能")
                    .setOkButton("确定",
                        object : OnDialogButtonClickListener<MessageDialog> {
                            override fun onClick(dialog: MessageDialog?, v: View?): Boolean {
                                //申请定位权限
                                XXPermissions.with(this@DriverHomeActivity)
                                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                                    .request(LocationPermissionCallback(this@DriverHomeActivity))
                                return false
                            }
                        }).setCancelButton("取消",
                        object : OnDialogButtonClickListener<MessageDialog> {
                            override fun onClick(dialog: MessageDialog?, v: View?): Boolean {
                                stopLoad(selectHomeList, listAdapter, stateLayout, srl_content)
                                return false
                            }
                        }).show()
            }
        } else {     //不弹出授权对话框
            if (XXPermissions.isGranted(
                    this,
                    listOf(Manifest.permission.ACCESS_FINE_LOCATION)
                )
            ) { //已授予定位权限，直接定位
                RxLocationUtils.getLocationData(
                    this,
                    true,
                    {
                        model.longitude = it.longitude.toString()
                        model.latitude = it.latitude.toString()
                        viewModel.selectHomeDriver(model)
                    }, {
                        stopLoad(selectHomeList, listAdapter, stateLayout, srl_content)
                    }
                )
            } else {
                stopLoad(selectHomeList, listAdapter, stateLayout, srl_content)
            }
        }
        viewModel.selectHomeDriverData.observe(this, Observer {
            when (it) {
                is VmState.Loading -> showLoadingDialog()
                is VmState.Success -> {
                    it.data?.let {
                        // Page 1 replaces the list, as on refresh or first load; later pages
                        // append. With pageNum 2, 10 rows on screen and 10 returned, the list
                        // holds 20.
                        if (model.pageNum != 1) {
                            selectHomeList.addAll(it)
                            listAdapter.setList(selectHomeList)
                        } else {
                            selectHomeList.clear()
                            selectHomeList.addAll(it)
                            listAdapter.setList(selectHomeList)
                        }
                        // A full page means more may follow. With pageSize 10, a page of 10 rows
                        // keeps hasMore true and a page of 7 sets it false; null data also sets it
                        // false.
                        hasMore = it.size >= model.pageSize
                    } ?: let {
                        hasMore = false
                    }
                    dismissLoadingDialog()
                    stopLoad(selectHomeList, listAdapter, stateLayout, srl_content)

                }
                is VmState.Error -> {
                    // A failed page is asked for again on the next load-more.
                    if (model.pageNum > 1) model.pageNum--
                    showToast(it.error.errorMsg)
                    dismissLoadingDialog()
                    stopLoad(selectHomeList, listAdapter, stateLayout, srl_content)
                }
            }
        })
    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initView() {
        setWhiteTitle("司机之家")
        srl_content.setOnRefreshListener(this)
        srl_content.setOnLoadMoreListener(this)
        rv_list.adapter = this.listAdapter
    }


    //刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the observer clear the list instead of appending.
        model.pageNum = 1
        viewModel.selectHomeDriver(model)
    }

    //加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (hasMore) {
            // Incremented before the request; on error the observer decrements it again, so the
            // same page is requested next time.
            model.pageNum++
            viewModel.selectHomeDriver(model)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }
}
