/*
 * Shows a pageable, sortable list of orders filtered by a start area and a destination area, and
 * keeps the driver's location and a background position service running alongside it. The start
 * area comes from a pushed NotificationModel or from the device location kept in App. Every filter
 * change is written into the one shared QueryOrderModel before UserViewModel.orderQuery runs.
 * Results come back through the orderQueryData observer, which replaces goodList on page 1 and
 * appends on later pages, then hands the list to stopLoad. initViewModel must run before initData
 * and initListener, since both use the lateinit viewModel, and nearly every method needs the view
 * to exist for requireView.
 */
package com.cyvera.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import cody.bus.ElegantBus
import cody.bus.ObserverWrapper

import com.anymore.statelayout.StateLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.commonShare.umenglibrary.UmengShareManager
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kongzue.kongzueupdatesdk.UpdateInfo
import com.kongzue.kongzueupdatesdk.UpdateUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wsg.base.ext.click
import com.wsg.base.ext.color
import com.wsg.base.ext.drawable
import com.wsg.base.ext.gone
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.ext.sp2px
import com.wsg.base.ext.visible
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.activity.DetailActivity
import com.cyvera.activity.PermissionManagerActivity
import com.cyvera.activity.PositionService
import com.cyvera.activity.UserCenterActivity
import com.cyvera.activity.UserLoginActivity
import com.cyvera.adapter.HomeRecordAdapter
import com.cyvera.app.App
import com.cyvera.base.MyBaseFragment
import com.cyvera.model.NotificationModel
import com.cyvera.model.OrderModel
import com.cyvera.model.requestBean.QueryOrderModel
import com.cyvera.utils.CommonUtils
import com.cyvera.utils.RxLocationUtils
import com.cyvera.utils.cityUtils
import com.cyvera.view.BackLocationDialog
import com.cyvera.viewModel.UserViewModel

import rxhttp.toClass
import rxhttp.tryAwait
import rxhttp.wrapper.param.RxHttp

class HomeFragment : MyBaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * The one query object reused by every request, so page number, sort and area filters carry
     * over between calls unless a method overwrites them.
     */
    private val model by lazy {
        QueryOrderModel()
    }
    /**
     * Sort direction for the active column: false shows the up arrow, true the down arrow. It is
     * sent as model.distanceSort whatever the column.
     */
    private var mSort = false
    /**
     * The destination filter last applied, fed back into the city picker as its preselection.
     */
    var mEndProvince = ""
    var mEndCity = ""
    var mEndArea = ""
    /**
     * Set by the observer after each successful page and read by onLoadMore to decide whether
     * another page is requested.
     */
    var hasMore = true
    /**
     * Active sort column: 0 is tv_distance, 1 is tv_time, 2 is tv_money, matching the click
     * handlers and updateSortImg.
     */
    private var mSortType = 0
    /**
     * Holds "longitude,latitude" copied from App.driverAddress, with "0,0" until a location has
     * been taken.
     */
    var mCurrentJingdu = "0,0"
    var mCurrentProvinceName = ""
    private var spell = "0"
    private var mStartProvince = ""
    private var mStartCity = ""
    private var mStartArea = ""
    /**
     * Text for the left title, set from the start city, the chosen province or the nationwide
     * label and applied by getOrderQuery.
     */
    private var mShowTitle = ""
    /**
     * The same list instance is handed to HomeRecordAdapter, so the observer's clear and addAll
     * act on the adapter's backing data before setList.
     */
    var goodList = mutableListOf<OrderModel>()
    lateinit var viewModel: UserViewModel
    private val listAdapter by lazy {
        HomeRecordAdapter(goodList)
    }
    private var mNotificationModel: NotificationModel? = null
    /**
     * The last Intent used to start PositionService, kept so onDestroy can stop the service.
     */
    private var positionService: Intent? = null

    /**
     * Sizes the left text at 12sp converted to pixels; setLeftTitle later resizes it from a
     * dimension resource.
     */
    fun setLeftTitleColor(color: Int) {
        requireView().findViewById<TitleBar>(R.id.title_bar).leftView.setTextColor(this.color(color))
        requireView().findViewById<TitleBar>(R.id.title_bar).setLeftSize(0, this.sp2px(12f))
    }

    fun setLeftDrawable(resource: Int) {
        requireView().findViewById<TitleBar>(R.id.title_bar).setLeftIcon(this.drawable(resource))
    }

    fun setLeftTitle(leftTitle: String?) {
        // The leading space separates the title text from the left location icon.
        requireView().findViewById<TitleBar>(R.id.title_bar).setLeftTitle(" $leftTitle")
        val dp12 = mContext.resources.getDimensionPixelSize(R.dimen.dimen_12).toFloat()
        requireView().findViewById<TitleBar>(R.id.title_bar).setLeftSize(0, dp12)
    }

    fun setRightImg(resource: Int) {
        requireView().findViewById<TitleBar>(R.id.title_bar).setRightIcon(this.drawable(resource))
    }

    /**
     * Styles the title bar as transparent with white text, a location icon on the left and a user
     * icon on the right. ImmersionBar then pads base_head under the status bar, and the header
     * gets its shaped background last.
     */
    fun setHomeTitle(title: String = "") {
        requireView().findViewById<TitleBar>(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<TitleBar>(R.id.title_bar).titleView.setTextColor(this.color(R.color.white))
        setLeftTitleColor(R.color.white)
        setLeftDrawable(R.mipmap.my_location_icon)
        setLeftTitle("...")
        setRightImg(R.mipmap.user_center_icon)
        setTitle(title)
        ImmersionBar.with(this).titleBar(requireView().findViewById<RelativeLayout>(R.id.base_head)).statusBarDarkFont(true)
            .keyboardEnable(true).navigationBarDarkIcon(true).autoDarkModeEnable(true).init()
        requireView().findViewById<RelativeLayout>(R.id.base_head).setBackgroundResource(R.drawable.shape_title)
    }

    override fun initView() {
        // setHomeTitle puts "..." on the left, which is then replaced by the locating text until
        // getOrderQuery writes mShowTitle.
        setHomeTitle("当天货源")
        setLeftTitle("定位中")
        requireView().findViewById<TitleBar>(R.id.title_bar).setLineVisible(false)
        // The fragment itself is both refresh and load-more listener, so pull-to-refresh lands in
        // onRefresh and scrolling to the end in onLoadMore.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_content).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_content).setOnLoadMoreListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = listAdapter
    }

    /**
     * Stores the pushed route and reloads the list from it at once.
     */
    fun pushUpdatePosition(notificationModel: NotificationModel) {
        this.mNotificationModel = notificationModel
        initStartEndPosition()
    }

    /**
     * Only stores the pushed route; it takes effect the next time initStartEndPosition runs, for
     * example after a location result.
     */
    fun pushUpdatePositionData(notificationModel: NotificationModel) {
        this.mNotificationModel = notificationModel
    }

    /**
     * With a pushed route, both start and end come from it, and the end is also copied into the
     * query and the address label. Without one, only the start is reset from App's last location
     * and the destination filter is kept. Either way the title becomes the start city and page 1
     * is reloaded. Any exception, including requireView failing when no view exists, is logged and
     * the reload is skipped.
     */
    private fun initStartEndPosition() {
        try {
            if (this.mNotificationModel != null) {
                mStartProvince = mNotificationModel!!.car_order_hair_province
                mStartCity = mNotificationModel!!.car_order_hair_city
                mStartArea = mNotificationModel!!.car_order_hair_area
                mEndProvince = mNotificationModel!!.car_order_harvest_province
                mEndCity = mNotificationModel!!.car_order_harvest_city
                mEndArea = mNotificationModel!!.car_order_harvest_area
                model.car_order_harvest_province = mEndProvince
                model.car_order_harvest_city = mEndCity
                model.car_order_harvest_area = mEndArea
                requireView().findViewById<TextView>(R.id.address).text = "收货地址：" + mEndCity
            } else {
                mStartProvince = App.provinceName
                mStartCity = App.cityName
                mStartArea = App.districtName
            }
            mShowTitle = mStartCity
            getOrderQuery()
        } catch (e: Exception) {
            Log.e("syy", "syy===initStartEndPosition" + e.message)
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Runs the App-wide push, speech and Umeng setup once per process; the flag stays set for
        // every later fragment instance.
        if (!App.isInitSetting) {
            App.app.initPush()
            App.app.initTts()
            App.app.initUmeng()
            App.isInitSetting = true
        }
        // When CommonUtils.isRequestPermission(1) is true the fine-location permission is
        // requested with a prompt; otherwise it is only checked, and no prompt is shown.
        if (CommonUtils.isRequestPermission(1)) {
            XXPermissions.with(this).permission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // all is true only when every requested permission was granted, so a
                        // partial grant takes the no-location branch.
                        if (all) {
                            RxLocationUtils.getLocationData(
                                requireActivity(),
                                true,
                                { amapLocation ->
                                    App.driverAddress =
                                        amapLocation.longitude.toString() + "," + amapLocation.latitude
                                    // App's province, city and district must be set before
                                    // initStartEndPosition runs, because without a pushed route it
                                    // reads the start area from them.
                                    App.provinceName = amapLocation.province
                                    App.cityName = amapLocation.city
                                    App.districtName = amapLocation.district
                                    App.longitude = amapLocation.longitude
                                    App.latitude = amapLocation.latitude
                                    // On a failed fix the second callback still reloads, using
                                    // whatever location App already held.
                                    initStartEndPosition();
                                    mCurrentJingdu = App.driverAddress
                                    mCurrentProvinceName = App.provinceName
                                },
                                { initStartEndPosition() }
                            )
                            // Runs right after the location request is issued, without waiting for
                            // a fix, so the position service starts either way.
                            backLocationCheck();
                        } else {
                            // Without location permission the list still loads from App's stored
                            // area, and the position service starts in foreground-only mode.
                            initStartEndPosition();
                            mCurrentJingdu = App.driverAddress
                            mCurrentProvinceName = App.provinceName
                            activity?.runOnUiThread {
                                insertdriverside(false);
                            }
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        initStartEndPosition();
                        mCurrentJingdu = App.driverAddress
                        mCurrentProvinceName = App.provinceName
                        activity?.runOnUiThread {
                            insertdriverside(false);
                        }
                    }
                })
        } else {
            val permissionList = listOf(android.Manifest.permission.ACCESS_FINE_LOCATION)
            if (XXPermissions.isGranted(requireActivity(), permissionList)) {
                RxLocationUtils.getLocationData(
                    requireActivity(),
                    true,
                    { amapLocation ->
                        App.driverAddress =
                            amapLocation.longitude.toString() + "," + amapLocation.latitude
                        App.provinceName = amapLocation.province
                        App.cityName = amapLocation.city
                        App.districtName = amapLocation.district
                        App.longitude = amapLocation.longitude
                        App.latitude = amapLocation.latitude
                        initStartEndPosition();
                        mCurrentJingdu = App.driverAddress
                        mCurrentProvinceName = App.provinceName
                    },
                    { initStartEndPosition() }
                )
                backLocationCheck();
            } else {
                initStartEndPosition();
                mCurrentJingdu = App.driverAddress
                mCurrentProvinceName = App.provinceName
                activity?.runOnUiThread {
                    insertdriverside(false);
                }

            }
        }
        // Loading and any other state return before stopLoad. Only Success and Error fall through
        // to finish the refresh or load-more and update the state layout.
        viewModel.orderQueryData.observe(this, Observer { resultState ->
            when (resultState) {
                is VmState.Loading -> {
                    showLoadingDialog()
                    return@Observer
                }
                is VmState.Success -> {
                    // A null list leaves goodList unchanged and ends paging.
                    val list = resultState.data
                    if (list != null) {
                        // Page 1 replaces the list and scrolls to the top, so a refresh or filter
                        // change never shows stale rows; later pages append.
                        if (model.pageNum != 1) {
                            goodList.addAll(list)
                            listAdapter.setList(goodList)
                        } else {
                            goodList.clear()
                            goodList.addAll(list)
                            listAdapter.setList(goodList)
                            requireView().findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(0)
                        }
                    }
                    // A full page means more may follow. For example, if pageSize were 10, a page
                    // of 10 keeps hasMore true and a page of 7 sets it false.
                    hasMore = list != null && list.size >= model.pageSize
                    dismissLoadingDialog()
                }
                is VmState.Error -> {
                    // Undoes the increment from onLoadMore, so after page 3 fails pageNum is back
                    // at 2 and the next load-more asks for page 3 again.
                    if (model.pageNum > 1) model.pageNum--
                    showToast(resultState.error.errorMsg)
                    dismissLoadingDialog()
                }
                else -> return@Observer
            }
            stopLoad(
                goodList, listAdapter, requireView().findViewById<StateLayout>(R.id.stateLayout),
                requireView().findViewById<SmartRefreshLayout>(
                    R.id.srl_content
                )
            )
        })
        // Runs on every initData, independent of the location flow.
        checkUpdate();
    }

    /**
     * Starts the position service with a flag telling it whether background location is granted.
     * On the first call ever it also shows a dialog offering the permission screen.
     */
    private fun backLocationCheck() {
        val hasBackPermission = XXPermissions.isGranted(
            requireActivity(),
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        val firstLocation = SPUtils.getInstance().getBoolean("isFirstLocationDialog", true)
        //请求一次不用去管有没有同意
        if (hasBackPermission) {
            activity?.runOnUiThread {
                insertdriverside(true);
            }
        } else {
            activity?.runOnUiThread {
                insertdriverside(false);
            }

        }
        // The flag is cleared before the dialog shows, so the dialog appears only once per install
        // even if it is dismissed; the cancel action does nothing.
        if (firstLocation) {
            SPUtils.getInstance().put("isFirstLocationDialog", false)
            BackLocationDialog(requireActivity(), {
                activity?.let {
                    it.startActivity(Intent(it, PermissionManagerActivity::class.java).putExtras(
                    ))
                }
            }, {

            }).show()
        }
    }

    private fun checkUpdate() {
        // rxLifeScope ties the request to the fragment's lifecycle, and tryAwait yields null
        // instead of throwing when the request fails, so a failed check shows nothing.
        rxLifeScope.launch {
            val result = RxHttp.get("version/queryAppVersion").toClass<String>().tryAwait()

            if (result != null) {
                try {
                    // An empty body or the literal text "null" means no version is published.
                    if (result != "" && result != "null") {
                        // Versions are compared part by part. For example, "1.2.3" beats "1.2.2"
                        // and "1.10" beats "1.9.9". A value that does not parse is caught below,
                        // and no dialog is shown.
                        if (CommonUtils.isNewerVersion(result, AppUtils.getAppVersionName())) {
                            UpdateUtil(mContext).showNormalUpdateDialog(
                                UpdateInfo(
                                    result,
                                    "更新了一些内容",
                                    "https://downloads.example/driver.apk"
                                ), "新版本", "", "立即更新", "取消", true
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Opens the user center when logged in. Otherwise it opens the login screen and finishes the
     * host activity, so back does not return here logged out.
     */
    fun rightClick() {
        if (App.isLogin()) {
            activity?.let {
                it.startActivity(
                    Intent(
                        it,
                        UserCenterActivity::class.java
                    ).putExtras(
                    )
                )
            }
        } else {
            activity?.let {
                it.startActivity(
                    Intent(
                        it,
                        UserLoginActivity::class.java
                    ).putExtras(
                    )
                )
            }
            activity?.finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initListener() {
        requireView().findViewById<TitleBar>(R.id.title_bar).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                backClick()
            }

            override fun onTitleClick(v: View?) {
            }

            override fun onRightClick(v: View?) {
                rightClick()
            }

        })
        // Only a String payload counts as a forced logout: stored login data is cleared, the
        // message is shown, and login opens in a cleared task so no screen behind it survives.
        ElegantBus.getDefault<Any>("login").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any?) {
                if (value is String) {
                    App.clearLoginData();
                    showToast(value)
                    startActivity(
                        Intent(
                            requireActivity(),
                            UserLoginActivity::class.java
                        ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    activity?.finish()
                }
            }

        })
        // An Int payload is the adapter index of a row to drop. getItemOrNull skips an index
        // outside the list, and stopLoad still runs so the empty state updates when the last row
        // goes.
        ElegantBus.getDefault<Any>("updateHomeData").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any?) {
                if (value is Int) {
                    if (listAdapter.getItemOrNull(value) != null) {
                        val item = listAdapter.getItem(value)
                        listAdapter.remove(item)
                    }
                    stopLoad(
                        goodList, listAdapter, requireView().findViewById<StateLayout>(R.id.stateLayout),
                        requireView().findViewById<SmartRefreshLayout>(
                            R.id.srl_content
                        )
                    )
                }
            }

        })
        // Picking "全部" (all) at all three levels labels the destination nationwide, "全部" for the
        // city labels it with the province, and any other pick shows the city. The query is sent
        // directly with pageNum 1, so the observer replaces the list.
        requireView().findViewById<RelativeLayout>(R.id.rr_select_end_address).click {
            cityUtils.showCityPop(
                mContext,
                true,
                mEndProvince,
                mEndCity,
                mEndArea
            ) { province, city, area ->
                //保存选择的位置信息
                if (province == "全部" && city == "全部" && area == "全部") {
                    requireView().findViewById<TextView>(R.id.address).text = "收货地址：全国"
                } else if (city == "全部") {
                    requireView().findViewById<TextView>(R.id.address).text = "收货地址：" + province
                } else {
                    requireView().findViewById<TextView>(R.id.address).text = "收货地址：" + city
                }
                model.pageNum = 1;
                model.car_order_harvest_province = province.toString()
                model.car_order_harvest_city = city.toString()
                model.car_order_harvest_area = area.toString()
                mEndProvince = province.toString()
                mEndCity = city.toString()
                mEndArea = area.toString()
                viewModel.orderQuery(model)
            }
        }
        // Passes the order id and the row position to DetailActivity.
        listAdapter.setOnItemClickListener { adapter, view, position ->
            val item: OrderModel = adapter.getItem(position) as OrderModel
            activity?.let {
                it.startActivity(
                    Intent(
                        it,
                        DetailActivity::class.java
                    ).putExtras(
                        "carOrderId" to item.carOrderId,
                        "position" to position
                    )
                )
            }
        }
        // Child clicks only reach the listener for view ids registered here, so tv_share must be
        // added before the listener below can see it.
        listAdapter.addChildClickViewIds(R.id.tv_share)
        listAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item: OrderModel = adapter.getItem(position) as OrderModel
            when (view.id) {
                R.id.tv_share -> {
                    UmengShareManager.getInstance().getShareMenu(
                        requireActivity(),
                        "智运管家司机端",
                        "我正在使用智运管家司机端，赶紧跟我一起来来体验！",
                        "https://images.example/share.jpg",
                        "https://share.example/fx/html/userorder?carOrderId=" + item.carOrderId,
                        object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {

                            }

                            // Only a completed share reports back through presentshareback(2);
                            // cancel and error just show a message.
                            override fun onResult(p0: SHARE_MEDIA?) {
                                showToast("分享成功")
                                viewModel.presentshareback(2)
                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                showToast("分享失败")
                            }

                            override fun onCancel(p0: SHARE_MEDIA?) {
                                showToast("分享取消")
                            }

                        })
                }
            }
        }
        // Tapping the active column flips direction; tapping another column makes it active and
        // starts ascending. For example, at type 0 a tap here gives type 1 with mSort false (up
        // arrow), and a second tap gives mSort true (down arrow). Each tap reloads from page 1.
        requireView().findViewById<TextView>(R.id.tv_time).click {
            if (mSortType == 1) {
                mSort = !mSort
            } else {
                mSortType = 1;
                mSort = false;
            }
            updateSortImg()
            model.distanceSort = mSort
            model.sortType = mSortType
            getOrderQuery()
        }
        requireView().findViewById<TextView>(R.id.tv_money).click {
            if (mSortType == 2) {
                mSort = !mSort
            } else {
                mSortType = 2;
                mSort = false;
            }
            updateSortImg()
            model.distanceSort = mSort
            model.sortType = mSortType
            getOrderQuery()
        }
        requireView().findViewById<TextView>(R.id.tv_distance).click {
            if (mSortType == 0) {
                mSort = !mSort
            } else {
                mSortType = 0;
                mSort = false;
            }
            updateSortImg()
            model.distanceSort = mSort
            model.sortType = mSortType
            getOrderQuery()
        }
    }

    /**
     * setCompoundDrawables draws nothing unless a drawable has bounds, so each arrow is first
     * sized to its minimum width and height. The active column gets the up or down arrow and the
     * other two the neutral one.
     */
    private fun updateSortImg() {
        try {
            val normalDrawable = activity?.getDrawable(R.mipmap.arrow_normal)
            val upDrawable = activity?.getDrawable(R.mipmap.arrow_up)
            val downDrawable = activity?.getDrawable(R.mipmap.arrow_down)
            normalDrawable?.setBounds(
                0,
                0,
                normalDrawable.minimumWidth,
                normalDrawable.minimumHeight
            )
            upDrawable?.setBounds(
                0,
                0,
                upDrawable.minimumWidth,
                upDrawable.minimumHeight
            )
            downDrawable?.setBounds(
                0,
                0,
                downDrawable.minimumWidth,
                downDrawable.minimumHeight
            )
            if (mSortType == 0) {
                if (mSort) {
                    requireView().findViewById<TextView>(R.id.tv_distance)
                        .setCompoundDrawables(null, null, downDrawable, null)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_distance)
                        .setCompoundDrawables(null, null, upDrawable, null)
                }
                requireView().findViewById<TextView>(R.id.tv_time)
                    .setCompoundDrawables(null, null, normalDrawable, null)
                requireView().findViewById<TextView>(R.id.tv_money)
                    .setCompoundDrawables(null, null, normalDrawable, null)
            } else if (mSortType == 1) {
                if (mSort) {
                    requireView().findViewById<TextView>(R.id.tv_time)
                        .setCompoundDrawables(null, null, downDrawable, null)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_time)
                        .setCompoundDrawables(null, null, upDrawable, null)
                }
                requireView().findViewById<TextView>(R.id.tv_money)
                    .setCompoundDrawables(null, null, normalDrawable, null)
                requireView().findViewById<TextView>(R.id.tv_distance)
                    .setCompoundDrawables(null, null, normalDrawable, null)
            } else if (mSortType == 2) {
                if (mSort) {
                    requireView().findViewById<TextView>(R.id.tv_money)
                        .setCompoundDrawables(null, null, downDrawable, null)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_money)
                        .setCompoundDrawables(null, null, upDrawable, null)
                }
                requireView().findViewById<TextView>(R.id.tv_time)
                    .setCompoundDrawables(null, null, normalDrawable, null)
                requireView().findViewById<TextView>(R.id.tv_distance)
                    .setCompoundDrawables(null, null, normalDrawable, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Swaps the two filter buttons for their selected versions and stores spell "1" before
     * reloading.
     */
    private fun selectPinCar() {
        requireView().findViewById<TextView>(R.id.pin_car).gone()
        requireView().findViewById<TextView>(R.id.all_car).gone()
        requireView().findViewById<TextView>(R.id.select_all_car).visible()
        requireView().findViewById<TextView>(R.id.select_pin_car).visible()
        spell = "1"
        getOrderQuery();
    }

    /**
     * Shows the unselected buttons again, stores spell "0" and reloads.
     */
    private fun selectAllCar() {
        requireView().findViewById<TextView>(R.id.pin_car).visible()
        requireView().findViewById<TextView>(R.id.all_car).visible()
        requireView().findViewById<TextView>(R.id.select_all_car).gone()
        requireView().findViewById<TextView>(R.id.select_pin_car).gone()
        spell = "0"
        getOrderQuery();
    }

    /**
     * Opens the city picker on the current start area. A null part from the picker keeps its
     * previous value, and the title follows the same all, province and city rule as the
     * destination picker, with "全国" for all.
     */
    fun backClick() {
        cityUtils.showCityPop(
            mContext,
            true,
            mStartProvince,
            mStartCity,
            mStartArea
        ) { province, city, area ->
            //保存选择的位置信息
            if (province != null) {
                mStartProvince = province
            }
            if (city != null) {
                mStartCity = city
            }
            if (area != null) {
                mStartArea = area
            }

            if (province == "全部" && city == "全部" && area == "全部") {
                mShowTitle = "全国";
            } else if (city == "全部") {
                mShowTitle = province.toString()
            } else {
                mShowTitle = city.toString()
            }

            getOrderQuery();
        }

    }

    /**
     * Every reload funnels through here. It writes the title and start area, sets sgGPSAddress to
     * App's province, city and district joined with no separator, resets pageNum to 1 and sets
     * model.spell to "3". The destination and sort fields keep whatever the query already holds.
     */
    private fun getOrderQuery() {
        setLeftTitle(mShowTitle);
        model.car_order_hair_province = mStartProvince
        model.car_order_hair_city = mStartCity
        model.car_order_hair_area = mStartArea
        model.sgGPSAddress = App.provinceName + App.cityName + App.districtName
        model.pageNum = 1
        model.spell = "3"
        viewModel.orderQuery(model)
    }

    private fun updatePositionQuery() {
        getOrderQuery();
    }

    /**
     * A pull-to-refresh reloads page 1 with the current filters.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        updatePositionQuery();
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // hasMore is false after a short or null page, so the footer is marked as having no more
        // data and no request is sent.
        if (hasMore) {
            model.pageNum += 1
            viewModel.orderQuery(model)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * 插入地理位置后台服务
     */
    fun insertdriverside(hasBackPermission: Boolean) {
        // Each call makes a new Intent and replaces positionService. Starting an already running
        // service delivers the new flag to it again rather than creating a second instance.
        positionService = Intent(requireActivity(), PositionService::class.java)
        positionService!!.putExtra("hasBackPermission", hasBackPermission)
        activity?.startService(positionService)
    }

    override fun onDestroy() {
        // Stops the service only if this fragment started it. stopService matches by component, so
        // the last stored Intent is enough.
        if (positionService != null) {
            activity?.stopService(positionService)
        }
        super.onDestroy()
    }

    override fun initViewModel() {
        // Scoped to this fragment, so the view model and its orderQueryData live as long as the
        // fragment.
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutID(): Int {
        return R.layout.home_fragment
    }
}
