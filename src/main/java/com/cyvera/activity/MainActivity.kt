/*
 * Shows a paged, sortable list of orders filtered by a start region and a destination region, and
 * starts PositionService to report the driver's position. On start, initData takes the regions
 * from a notification extra, a fresh location fix, or the values already stored on App.
 * initStartEndPosition copies them into the shared QueryOrderModel, and getOrderQuery sends that
 * model to UserViewModel. Results return through orderQueryData to vmObserverLoading, which fills
 * goodList for the adapter. Refresh, load-more, sort taps and both region pickers all change that
 * one model before querying again, and a version check may ask for install permission before
 * showing an update dialog.
 */
package com.cyvera.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.rxLifeScope
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.commonShare.umenglibrary.UmengShareManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.kongzue.kongzueupdatesdk.UpdateInfo
import com.kongzue.kongzueupdatesdk.UpdateUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wsg.base.application.BaseApplication
import com.wsg.base.ext.click
import com.wsg.base.ext.gone
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.ext.visible
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.adapter.HomeRecordAdapter
import com.cyvera.app.App
import com.cyvera.base.MyBaseActivity
import com.cyvera.model.NotificationModel
import com.cyvera.model.OrderModel
import com.cyvera.model.requestBean.QueryOrderModel
import com.cyvera.utils.CommonUtils
import com.cyvera.utils.RxLocationUtils
import com.cyvera.utils.cityUtils
import com.cyvera.view.BackLocationDialog
import com.cyvera.viewModel.UserViewModel
import kotlinx.android.synthetic.main.activity_home.*
import rxhttp.toClass
import rxhttp.tryAwait
import rxhttp.wrapper.param.RxHttp

/**
 * Registers itself as both refresh and load-more listener of srl_content, so paging enters through
 * onRefresh and onLoadMore.
 */
class MainActivity : MyBaseActivity(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Read from the "notificationMessage" extra in initData and onNewIntent; when non-null,
     * initStartEndPosition takes both the start and destination regions from it instead of from
     * App.
     */
    private var mNotificationModel: NotificationModel? = null
    /**
     * Direction of the active sort column: a repeat tap on the same column flips it, and choosing
     * another column resets it to false. It is sent as distanceSort whichever column is active.
     */
    private var mSort: Boolean = false
    /**
     * Active sort column: 0 distance, 1 time, 2 freight, matching the three header taps in
     * initListener and the arrow choice in updateSortImg.
     */
    private var mSortType=0
    /**
     * Last Intent used to start PositionService, kept so onDestroy can stop the service; every
     * insertdriverside call replaces it.
     */
    private var positionService: Intent? = null
    private lateinit var viewModel: UserViewModel
    /**
     * One query object reused by every request, so paging, sort and region fields carry over
     * between calls and each caller overwrites only what it changes.
     */
    private val model by lazy { QueryOrderModel() }
    /**
     * Backing list for the adapter; vmObserverLoading clears it on page 1 and appends to it on
     * later pages.
     */
    private var goodList = mutableListOf<OrderModel>()
    private val listAdapter by lazy { HomeRecordAdapter(goodList) }
    /**
     * Written after each successful page and read by onLoadMore to choose between requesting the
     * next page and ending load-more.
     */
    private var hasMore = true
    private var mEndProvince = ""
    private var mEndCity = ""
    private var mEndArea = ""
    private var spell = "0" //0：全部车源，1：拼车车源
    private var mStartProvince = ""
    private var mStartCity = ""
    private var mStartArea = ""
    /**
     * Left title text: the start city by default, or the result worked out in backClick;
     * getOrderQuery pushes it to the title bar on each query.
     */
    private var mShowTitle = ""

    /**
     * 创建视图
     */
    override fun initView() {
        setHomeTitle("当天货源")
        setLeftTitle("定位中")
        setLineVisible(false)
        // Pulling down calls onRefresh, which restarts at page 1; scrolling past the end calls
        // onLoadMore.
        srl_content.setOnRefreshListener(this)
        srl_content.setOnLoadMoreListener(this)
        rv_list.adapter = listAdapter
    }

    /**
     * A launch that reaches an existing instance arrives here instead of initData, so the new
     * extra replaces the old model and the regions are set up and queried again. Without the
     * extra, getParcelableExtra returns null and the start region falls back to App.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            mNotificationModel = intent.getParcelableExtra("notificationMessage")
            initStartEndPosition()
        }
    }

    /**
     * Picks the start region from the notification if present, otherwise from App, and sets the
     * destination only in the notification case. Example: a notification with start city A and
     * destination city B sets the title to A, the label to B, and filters by both; without one,
     * the destination keeps whatever was chosen before. Any exception is logged and the query is
     * skipped.
     */
    private fun initStartEndPosition() {
        try {
            if (mNotificationModel != null) {
                mStartProvince = mNotificationModel!!.car_order_hair_province
                mStartCity = mNotificationModel!!.car_order_hair_city
                mStartArea = mNotificationModel!!.car_order_hair_area
                mEndProvince = mNotificationModel!!.car_order_harvest_province
                mEndCity = mNotificationModel!!.car_order_harvest_city
                mEndArea = mNotificationModel!!.car_order_harvest_area
                // The destination reaches the model only here and in the destination picker;
                // getOrderQuery writes the start region itself on every query.
                model.car_order_harvest_province = mEndProvince
                model.car_order_harvest_city = mEndCity
                model.car_order_harvest_area = mEndArea
                address.text = "收货地址：$mEndCity"
            } else {
                mStartProvince = App.provinceName
                mStartCity = App.cityName
                mStartArea = App.districtName
            }
            // The start city becomes the title even when it comes from the notification.
            mShowTitle = mStartCity
            getOrderQuery()
        } catch (e: Exception) {
            Log.e("syy", "syy===initStartEndPosition" + e.message)
            e.printStackTrace()
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Push, speech and Umeng setup run once per process, guarded by App.isInitSetting, so a
        // recreated activity does not repeat them.
        if (!App.isInitSetting) {
            App.app.initPush()
            App.app.initTts()
            App.app.initUmeng()
            App.isInitSetting = true
        }
        App.app.initKuaiShou()
        // viewModel is lateinit, so initViewModel has to run before this method.
        getAllAddress()
        // 获取通知传递的intent
        mNotificationModel = intent.getParcelableExtra("notificationMessage")
        // CommonUtils.isRequestPermission(1) selects one of two flows. The first explains and then
        // requests location permission. The second never requests it and uses location only if it
        // is already granted.
        if (CommonUtils.isRequestPermission(1)) {
            val permissions = listOf(Permission.ACCESS_FINE_LOCATION)
            //有定位权限，直接开启定位服务，无定位权限，会弹窗让用户授权
            if (XXPermissions.isGranted(this, permissions)) {
                requestLocationInfo()
            } else {
                // Confirm runs the system request. Cancel falls back to the stored App location
                // and starts PositionService without the background flag. Returning false from a
                // DialogX button listener lets the dialog close.
                MessageDialog.build()
                    .setTitle("定位权限")
                    .setMessage("是否开启定位能力，关闭此项后，无法正常获取当前位置信息，请点击开始授权定位权限功能")
                    .setOkButton("确定",
                        OnDialogButtonClickListener<MessageDialog> { dialog, v ->
                            requestLocationInfo()
                            false
                        })
                    .setCancelButton("取消",
                        OnDialogButtonClickListener<MessageDialog> { _, _ ->
                            initStartEndPosition()
                            // mCurrentJingdu mirrors App.driverAddress, a "longitude,latitude"
                            // string.
                            mCurrentJingdu = App.driverAddress
                            mCurrentProvinceName = App.provinceName
                            // runOnUiThread runs the block at once when already on the main thread
                            // and posts it otherwise.
                            runOnUiThread { insertdriverside(false) }
                            false
                        })
                    .show()
            }
        } else {
            val permissions = listOf(Permission.ACCESS_FINE_LOCATION)
            //有定位权限，直接开启定位服务，无定位权限，会不让开启定位服务
            if (XXPermissions.isGranted(this, permissions)) {
                // The success callback stores the fix on App and then queries; the failure
                // callback still queries, using whatever region App held before.
                RxLocationUtils.getLocationData(this, true, { data ->
                    App.driverAddress = data.longitude.toString() + "," + data.latitude
                    App.provinceName = data.province
                    App.cityName = data.city
                    App.districtName = data.district
                    App.longitude = data.longitude
                    App.latitude = data.latitude
                    initStartEndPosition()
                    mCurrentJingdu = App.driverAddress
                    mCurrentProvinceName = App.provinceName
                }, {
                    //定位失败的回调
                    initStartEndPosition()
                })
                // Called right after getLocationData returns, not from its callbacks.
                backLocationCheck()
            } else {
                // With no permission, the query uses the stored App region, and PositionService
                // starts without the background flag.
                initStartEndPosition()
                mCurrentJingdu = App.driverAddress
                mCurrentProvinceName = App.provinceName
                runOnUiThread { insertdriverside(false) }
            }
        }

        //监听消息更新
        viewModel.orderQueryData.observe(this, vmObserverLoading(this, listAdapter, srl_content))
        //检测版本更新
        checkUpdate()
    }

    /**
     * The list observer: page 1 replaces goodList and scrolls to the top, later pages append to it; a full
     * page means more may follow.
     */
    private fun vmObserverLoading(activity: MainActivity, adapter: HomeRecordAdapter, srl: SmartRefreshLayout) =
        Observer<VmState<List<OrderModel>>> { state ->
            when (state) {
                is VmState.Loading -> {
                    activity.showLoadingDialog()
                    return@Observer
                }
                is VmState.Success -> {
                    val list = state.data
                    if (list != null) {
                        // The list is cleared only on page 1, so refreshes and filter changes
                        // replace the rows while load-more appends.
                        if (model.pageNum == 1) goodList.clear()
                        goodList.addAll(list)
                        adapter.setList(goodList)
                        if (model.pageNum == 1) rv_list.scrollToPosition(0)
                    }
                    hasMore = list != null && list.size >= model.pageSize
                    activity.dismissLoadingDialog()
                }
                is VmState.Error -> {
                    // Undoes the increment made by onLoadMore, so a failure on page 3 leaves
                    // pageNum at 2 and the next load-more asks for page 3 again. A failure on page
                    // 1 keeps the old rows.
                    if (model.pageNum > 1) model.pageNum--
                    showToast(state.error.errorMsg)
                    activity.dismissLoadingDialog()
                }
            }
            stopLoad(goodList, adapter, stateLayout, srl)
        }

    /**
     * Holds the "longitude,latitude" string copied from App.driverAddress, "0,0" until a location
     * step assigns it.
     */
    private var mCurrentJingdu = "0,0"
    private var mCurrentProvinceName = ""

    /**
     * 请求位置权限
     */
    private fun requestLocationInfo() {
        XXPermissions.with(this)
            .permission(Permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        RxLocationUtils.getLocationData(this@MainActivity, true, { data ->
                            App.driverAddress = data.longitude.toString() + "," + data.latitude
                            App.provinceName = data.province
                            App.cityName = data.city
                            App.districtName = data.district
                            mCurrentJingdu = App.driverAddress
                            mCurrentProvinceName = App.provinceName
                            initStartEndPosition()
                        }, {
                            //定位失败的回调
                            initStartEndPosition()
                        })
                        backLocationCheck()
                    } else {
                        showToast("设备定位已开启")
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    if (never) {
                        showToast("被永久拒绝授权，请手动授予设备定位权限")
                        initStartEndPosition()
                        mCurrentJingdu = App.driverAddress
                        mCurrentProvinceName = App.provinceName
                        runOnUiThread { insertdriverside(false) }
                        XXPermissions.startPermissionActivity(
                            this@MainActivity,
                            permissions
                        )
                    } else {
                        showToast("获取定位权限失败，请手动授予设备定位权限")
                        initStartEndPosition()
                        mCurrentJingdu = App.driverAddress
                        mCurrentProvinceName = App.provinceName
                        runOnUiThread { insertdriverside(false) }
                    }
                }
            })
    }

    /**
     * Starts PositionService with a flag that reflects whether ACCESS_BACKGROUND_LOCATION is
     * granted. Only while the stored "isFirstLocationDialog" preference is still true (its
     * default), it shows BackLocationDialog, whose confirm action opens PermissionManagerActivity.
     */
    private fun backLocationCheck() {
        val hasBackLocationPermission =
            XXPermissions.isGranted(this, Permission.ACCESS_BACKGROUND_LOCATION)
        val isFirstOpenPermissionPage =
            SPUtils.getInstance().getBoolean("isFirstLocationDialog", true)
        // 获取后台定位权限新插入一个驾驶员的位置
        if (hasBackLocationPermission) {
            runOnUiThread {
                insertdriverside(true)
            }
        } else {
            runOnUiThread {
                insertdriverside(false)
            }
        }
        if (isFirstOpenPermissionPage) {
            // The flag is saved before the dialog appears, so the dialog is offered once even if
            // the user dismisses it.
            SPUtils.getInstance().put("isFirstLocationDialog", false)
            BackLocationDialog(this@MainActivity, {
                startActivity(Intent(this@MainActivity, PermissionManagerActivity::class.java).putExtras())
            }, {

            }).show()
        }
    }

    /**
     * 检查更新
     */
    private fun checkUpdate() {
        // rxLifeScope cancels the request with the activity's lifecycle, and tryAwait returns null
        // on failure, so a failed request just shows nothing.
        rxLifeScope.launch {
            val version = RxHttp.get("version/queryAppVersion")
                .toClass<String>()
                .tryAwait()
            version?.let {
                try {
                    // The version string and the installed version name are compared part by part,
                    // so "2.1.0" beats "2.0.9" and "1.10" beats "1.9.9". An empty body or the literal
                    // "null" is skipped, and a part that is not a number throws
                    // NumberFormatException, which the catch below swallows, so no update prompt
                    // appears.
                    if (it != "" && it != "null" &&
                        CommonUtils.isNewerVersion(it, AppUtils.getAppVersionName())
                    ) {
                        // With install permission already granted, the update dialog opens
                        // directly; otherwise an explanation dialog requests the permission first.
                        if (XXPermissions.isGranted(
                                this@MainActivity,
                                Permission.REQUEST_INSTALL_PACKAGES
                            )
                        ) {
                            updateDialog(it)
                        } else {
                            MessageDialog.build()
                                .setTitle("应用更新权限")
                                .setMessage("安装应用须要打开未知来源权限，请去设置中开启权限")
                                .setOkButton(
                                    "确认",
                                    OnDialogButtonClickListener<MessageDialog> { baseDialog, v ->
                                        XXPermissions.with(this@MainActivity)
                                            .permission(Permission.REQUEST_INSTALL_PACKAGES)
                                            .request(object : OnPermissionCallback {
                                                override fun onGranted(
                                                    permissions: List<String>,
                                                    all: Boolean
                                                ) {
                                                    if (all) {
                                                        // The same server version string is passed on, so
                                                        // the dialog shows what the server reported.
                                                        updateDialog(it)
                                                    } else {
                                                        showToast("安装应用权限已开启，请点击更新按钮重试，由于接口限制，首次点击不会回掉.")
                                                    }
                                                }

                                                override fun onDenied(
                                                    permissions: List<String>,
                                                    never: Boolean
                                                ) {
                                                    if (never) {
                                                        showToast("被永久拒绝授权，请手动授予安装应用权限")
                                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                                        XXPermissions.startPermissionActivity(
                                                            this@MainActivity,
                                                            permissions
                                                        )
                                                    } else {
                                                        showToast("安装应用权限被拒绝授权")
                                                    }
                                                }
                                            })
                                        // Returning false closes the explanation dialog once the
                                        // request has started.
                                        false
                                    })
                                .setCancelButton(
                                    "取消",
                                    OnDialogButtonClickListener<MessageDialog> { baseDialog, v ->
                                        showToast("受限于安卓接口，应用权限无法获取")
                                        true //使弹窗不关闭
                                    })
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 弹窗更新
     */
    private fun updateDialog(version: String) {
        // Builds the update info from the server's version string plus fixed notes and a fixed
        // download location, then shows the library's standard dialog with fixed button texts.
        val updateUtil = UpdateUtil(mContext)
        updateUtil.showNormalUpdateDialog(
            UpdateInfo(
                version, "更新了一些内容",
                "https://files.example/app.apk"
            ),
            "新版本",
            "",
            "立即更新",
            "取消", true
        )
    }

    /**
     * A logged-in user opens the user centre and keeps this screen; otherwise the login screen
     * opens and this activity finishes.
     */
    override fun rightClick() {
        //进入登录页面
        if (App.isLogin()) {
            startActivity(Intent(this, UserCenterActivity::class.java).putExtras())
        } else {
            startActivity(Intent(this, UserLoginActivity::class.java).putExtras())
            finish()
        }
    }

    override fun initListener() {
        // Any String on the "login" bus counts as a logout notice. It clears login data, shows the
        // text, and starts login in a new task that clears the back stack; payloads of other types
        // are ignored.
        ElegantBus.getDefault("login").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(t: Any?) {
                when (t) {
                    is String->{
                        App.clearLoginData()
                        showToast(t)
                        startActivity(
                            Intent(
                                this@MainActivity,
                                UserLoginActivity::class.java
                            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        )
                        finish()
                    }
                }
            }
        })
        // "updateHomeData" carries an adapter position whose row is removed; getItemOrNull skips
        // positions that no longer exist, such as after a refresh.
        ElegantBus.getDefault("updateHomeData").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(t: Any?) {
                when(t){
                    is Int -> {
                        if (listAdapter.getItemOrNull(t) != null) {
                            val item = listAdapter.getItem(t)
                            listAdapter.remove(item)
                        }
                        stopLoad(goodList, listAdapter, stateLayout,srl_content)
                    }
                }
            }

        })

        // 选择收货地址
        rr_select_end_address.click {
            // A null part from the picker keeps the previous value. The destination is written
            // into the model and queried from page 1.
            cityUtils.showCityPop(mContext, true, mEndProvince, mEndCity, mEndArea) { p, c, a ->
                p?.let { mEndProvince = it }
                c?.let { mEndCity = it }
                a?.let { mEndArea = it }
                model.car_order_harvest_province = mEndProvince
                model.car_order_harvest_city = mEndCity
                model.car_order_harvest_area = mEndArea
                address.text = "收货地址：$mEndCity"
                getOrderQuery()
            }
        }

        //点击某一项
        listAdapter.setOnItemClickListener { adapter, view, position ->
            val model = adapter.getItem(position) as OrderModel
            // Passes the row position along with the order id to the detail screen.
            startActivity(
                Intent(this, DetailActivity::class.java).putExtras(
                    "carOrderId" to model.carOrderId,
                    "position" to position
                )
            )
        }

        //点击分享按钮
        listAdapter.addChildClickViewIds(R.id.tv_share);
        listAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as OrderModel
            when (view.id) {
                R.id.tv_share -> {
                    // Opens the share menu with a fixed title, text and image, plus a link built
                    // from the order's carOrderId. The listener methods are empty, so share
                    // results are ignored.
                    UmengShareManager.getInstance().getShareMenu(
                        this@MainActivity,
                        "示例物流司机端",
                        "我正在使用示例物流司机端，赶紧跟我一起来来体验！",
                        "https://files.example:443/share.jpg",
                        "https://share.example/html/userorder?carOrderId=" + item.carOrderId,
                        object : UMShareListener {
                            override fun onStart(platform: SHARE_MEDIA?) {
                            }

                            override fun onResult(platform: SHARE_MEDIA?) {
                            }

                            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                            }

                            override fun onCancel(platform: SHARE_MEDIA?) {
                            }
                        }
                    )
                }
            }
        }

        // 按时间排序点击
        tv_time.click {
            // A repeat tap flips direction, and a new column starts at false. Example: with time
            // active and false, tapping time sets true, and tapping freight then sets type 2 and
            // false.
            if (mSortType == 1) {
                mSort = !mSort
            } else {
                mSortType = 1
                mSort = false
            }
            updateSortImg()
            // The same distanceSort field carries the direction for every column.
            model.distanceSort = mSort
            model.sortType = mSortType
            getOrderQuery()
        }

        // 按运费排序点击
        tv_money.click {
            if (mSortType == 2) {
                mSort = !mSort
            } else {
                mSortType = 2
                mSort = false
            }
            updateSortImg()
            model.distanceSort = mSort
            model.sortType = mSortType
            getOrderQuery()
        }

        // 按运距排序点击
        tv_distance.click {
            if (mSortType == 0) {
                mSort = !mSort
            } else {
                mSortType = 0
                mSort = false
            }
            updateSortImg()
            model.distanceSort = mSort
            model.sortType = mSortType
            getOrderQuery()
        }
    }

    /**
     * setCompoundDrawables draws nothing useful without bounds, so each arrow gets bounds from its
     * minimum size. The active column shows a down arrow when mSort is true and an up arrow when
     * false, and the other two show the neutral arrow. Any other mSortType leaves the icons
     * unchanged.
     */
    private fun updateSortImg() {
        try {
            val normalImg = getDrawable(R.mipmap.arrow_normal)
            val upImg = getDrawable(R.mipmap.arrow_up)
            val downImg = getDrawable(R.mipmap.arrow_down)
            normalImg?.setBounds(
                0,
                0,
                normalImg.minimumWidth,
                normalImg.minimumHeight
            )
            upImg?.setBounds(
                0,
                0,
                upImg.minimumWidth,
                upImg.minimumHeight
            )
            downImg?.setBounds(
                0,
                0,
                downImg.minimumWidth,
                downImg.minimumHeight
            )
            if (mSortType == 0) {
                if (mSort) {
                    tv_distance.setCompoundDrawables(null, null, downImg,null)
                } else {
                    tv_distance.setCompoundDrawables(null, null, upImg,null)
                }
                tv_time.setCompoundDrawables(null, null, normalImg,null)
                tv_money.setCompoundDrawables(null, null, normalImg,null)
            } else if (mSortType == 1) {
                if (mSort) {
                    tv_time.setCompoundDrawables(null, null, downImg,null)
                } else {
                    tv_time.setCompoundDrawables(null, null, upImg,null)
                }
                tv_money.setCompoundDrawables(null, null, normalImg,null)
                tv_distance.setCompoundDrawables(null, null, normalImg,null)
            } else if (mSortType == 2) {
                if (mSort) {
                    tv_money.setCompoundDrawables(null, null, downImg,null)
                } else {
                    tv_money.setCompoundDrawables(null, null, upImg,null)
                }
                tv_time.setCompoundDrawables(null, null, normalImg,null)
                tv_distance.setCompoundDrawables(null, null, normalImg,null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 只展示拼车车源
     */
    private fun selectPinCar() {
        // Hides the unselected pair of views, shows the selected pair, sets spell to "1", and
        // queries.
        pin_car.gone()
        all_car.gone()
        select_all_car.visible()
        select_pin_car.visible()
        spell = "1"
        getOrderQuery()
    }

    /**
     * 选择全部车源
     */
    private fun selectAllCar() {
        // The reverse of selectPinCar: shows the unselected pair, hides the selected pair, sets
        // spell to "0", and queries.
        pin_car.visible()
        all_car.visible()
        select_all_car.gone()
        select_pin_car.gone()
        spell = "0"
        getOrderQuery()
    }

    /**
     * Lets the user choose the start region; getOrderQuery then writes it into the model. Title
     * rule: "全部" for all three parts gives "全国", "全部" only for city gives the province, and
     * otherwise the city. Example: province P with city "全部" shows P.
     */
    override fun backClick() {
        cityUtils.showCityPop(mContext, true, mStartProvince, mStartCity, mStartArea) { p, c, a ->
            p?.let { mStartProvince = it }
            c?.let { mStartCity = it }
            a?.let { mStartArea = it }
            mShowTitle = if ("全部" == p && "全部" == c && "全部" == a) {
                "全国"
            } else if ("全部" == c) {
                p.toString()
            } else {
                c.toString()
            }
            getOrderQuery()
        }
    }

    /**
     * 刷新当前位置
     */
    private fun updatePositionQuery() {
        getOrderQuery()
    }

    /**
     * Every filter change funnels through here. Resetting pageNum to 1 makes vmObserverLoading
     * replace the list, and sgGPSAddress joins App's province, city and district names with no
     * separator.
     */
    private fun getOrderQuery() {
        setLeftTitle(mShowTitle)
        model.car_order_hair_province = mStartProvince
        model.car_order_hair_city = mStartCity
        model.car_order_hair_area = mStartArea
        model.sgGPSAddress = App.provinceName + App.cityName + App.districtName
        model.pageNum = 1
        model.spell = "3"
        viewModel.orderQuery(model)
    }

    /**
     * 刷新
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Restarts from page 1 with the current filters and sort.
        updatePositionQuery()
    }


    /**
     * 加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (hasMore) {
            // pageNum is raised before the request; the Error branch of vmObserverLoading lowers
            // it again.
            model.pageNum += 1
            viewModel.orderQuery(model)
        } else {
            // Ends load-more on the layout when the last page came back short or empty.
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    // insertdriverside表示意思就是插入驾驶员位置，hasBackPermission：true、false判定有没有后台定位权限
    private fun insertdriverside(hasBackPermission: Boolean) {
        // Each call starts the service again with the current flag; a service that is already
        // running receives the new Intent in onStartCommand instead of a second instance.
        positionService = Intent(this@MainActivity, PositionService::class.java)
        positionService!!.putExtra("hasBackPermission", hasBackPermission)
        startService(positionService)
    }

    private fun getAllAddress() {
        // Sends the request and then observes the result with the base class's default observer.
        viewModel.allAddressQuery()
        viewModel.allAddressQueryData.observe(this, vmObserverDefault())
    }

    override fun onDestroy() {
        // stopService targets the service component, so the stored Intent stops it whichever call
        // started it last.
        positionService?.let { stopService(it) }
        super.onDestroy()
    }

    override fun initViewModel() {
        // An activity-scoped ViewModel keeps its LiveData across configuration changes.
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }


    override fun onBackPressed() {
        // Finishes LaunchActivity through BaseApplication and then this activity; super is not
        // called, so the default back handling does not run.
        BaseApplication.finishAct(LaunchActivity::class.java)
        finish()
    }

    override fun getLayoutID() = R.layout.activity_home
    override fun getBundleExtras(extras: Bundle?) {

    }
}
