/*
 * Shows one freight order's details to a driver and lets them share the order, navigate with one
 * of three map apps, call the customer, and accept the order. The id and list position come in
 * through getBundleExtras, and initViewModel creates the shared UserViewModel. initData then fires
 * the detail request and observes both the detail and accept results, while initListener wires the
 * buttons. The detail observer fills the address, GPS and phone fields, which the navigation menus
 * and the call button read later. Accepting posts on two bus channels, and this activity listens
 * on one of them to show a message and close itself.
 */
package com.cyvera.activity

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.blankj.utilcode.util.PhoneUtils
import com.commonShare.umenglibrary.UmengShareManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kongzue.dialogx.dialogs.BottomMenu
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wsg.base.ext.click
import com.wsg.base.ext.gone
import com.wsg.base.ext.loadImg
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.xuexiang.xui.widget.imageview.RadiusImageView
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import com.cyvera.utils.MapNaviUtils
import com.cyvera.viewModel.UserViewModel

class DetailActivity : MyBaseActivity() {

    /**
     * Order id from the extras, 0 when absent; it is sent as a string to the detail, accept and
     * call-record requests and appended to the share link.
     */
    private var carOrderId = 0
    private lateinit var viewModel: UserViewModel
    /**
     * Full, unmasked phone number used for dialing; it stays empty until the detail loads, so a
     * call made earlier dials an empty number.
     */
    var mUserPhone = ""
    /**
     * These four fields are filled only by the detail observer. Until then they are empty, and
     * "".split(",") gives [""], so any navigation tap throws on index 1; the exception is caught
     * and nothing opens.
     */
    var addressStart = ""
    var addressEnd = ""
    /**
     * Comma-separated coordinate pair; each navigation call passes index 1 before index 0, so
     * "116.4,39.9" arrives as 39.9 then 116.4.
     */
    var startGDGPS = ""
    var endGDGPS = ""
    /**
     * Labels for the navigation menu; the tapped index picks the app: 0 the first, 1 the second,
     * any other index the third.
     */
    private val hints = arrayOf("高德地图", "百度地图", "腾讯地图")
    /**
     * Row index of this order in the calling list, -1 when absent; it is posted on
     * "updateHomeData" after a successful accept.
     */
    private var position = -1

    /**
     * Bundle.getInt returns 0 for a missing key, and the elvis handles a null bundle, so a missing
     * id is always 0 and a missing position always -1.
     */
    override fun getBundleExtras(extras: Bundle?) {
        carOrderId = extras?.getInt("carOrderId") ?: 0
        position = extras?.getInt("position",-1) ?: -1
    }

    /**
     * Opens the share menu for a link built from carOrderId; only a successful share reports back
     * through presentshareback(2), and failure or cancel only shows a toast.
     */
    override fun rightClick() {
        UmengShareManager.getInstance().getShareMenu(this, "智运管家司机端",
            "我正在使用智运管家司机端，赶紧跟我一起来来体验！","https://images.example/d707787102e244c88daff512b215f568.jpg",
         "https://share.example/html/userorder?carOrderId=" + carOrderId,object : UMShareListener{
                // Nothing is needed when sharing begins.
                override fun onStart(p0: SHARE_MEDIA?) {

                }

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

    override fun initView() {
        setWhiteTitle("详情")
        setRightImg(R.mipmap.user_share_icon)
    }

    /**
     * The request is sent first and the result handled by the observer below; Loading shows the
     * dialog, and both Success and Error dismiss it.
     */
    override fun initData() {
        viewModel.orderQueryDetail(carOrderId.toString())
        viewModel.orderQueryDetailData.observe(this, Observer {
            when(it){
                is VmState.Loading ->{
                    showLoadingDialog()
                }
                is VmState.Success -> {
                    val data = it.data
                    // A successful response with null data only dismisses the dialog and leaves
                    // the views at their layout defaults.
                    if(data!=null) {
                       // An exception partway through leaves later views and fields (addresses,
                       // GPS, phone) unset, but the dialog is still dismissed because that call
                       // sits after the try.
                       try {
                           // Html.fromHtml renders the area in smaller text; the start shows city
                           // then area, the end shows area then city, so the two labels mirror
                           // each other.
                           val address = data.carOrderHairCity + "·" + "<small>" + data.carOrderHairArea + "</small>"
                           findViewById<TextView>(R.id.start_address).setText(Html.fromHtml(address))
                           val address1 = "<small>" + data.carOrderHarvestArea + "</small>" + "·" + data.carOrderHarvestCity

                           findViewById<TextView>(R.id.end_address).setText(Html.fromHtml(address1))
                           // These values are kept for the navigation menus in initListener.
                           addressStart = data.addressStart
                           addressEnd = data.addressEnd
                           startGDGPS = data.startGDGPS
                           endGDGPS = data.endGDGPS
                           findViewById<TextView>(R.id.distance).setText("最短里程≈${data.distance}km")
                           findViewById<TextView>(R.id.start_address_detail).setText(data.addressStart)
                           findViewById<TextView>(R.id.end_address_detail).setText(data.addressEnd)
                           findViewById<TextView>(R.id.package_name).setText(data.opackageType)
                           findViewById<TextView>(R.id.size).setText("${data.orderLength}cm*${data.orderWide}cm*${data.orderHigh}cm")
                           findViewById<TextView>(R.id.weight).setText("${data.carOrderWeigth}kg")
                           findViewById<TextView>(R.id.num).setText("${data.carOrderNumber}件")
                           findViewById<TextView>(R.id.appointmentTime).setText(data.appointmentTime)
                           // The avatar is loaded only for a non-empty URL; otherwise the layout's
                           // default image stays.
                           if (data.orderHead != null && data.orderHead != "") {
                               findViewById<RadiusImageView>(R.id.user_icon).setCircle(true)
                               findViewById<RadiusImageView>(R.id.user_icon).loadImg(data.orderHead)
                           }
                           // Masks characters 3 to 6 of the number, so "12345678901" shows as
                           // "123****8901"; a number of seven characters or fewer is shown as is.
                           val phone = if (data.orderUserPhone.length > 7) data.orderUserPhone.replaceRange(3, 7, "****") else data.orderUserPhone
                           findViewById<TextView>(R.id.name_phone).setText(data.orderUserName + "   " + phone)
                           mUserPhone = data.orderUserPhone
                           findViewById<TextView>(R.id.userTrading).setText("交易${data.userTrading}次")
                           findViewById<TextView>(R.id.totalVolume).setText(data.totalVolume+"m³")
                           findViewById<TextView>(R.id.good_name).setText(data.otradeName)
                           findViewById<TextView>(R.id.good_type).setText(data.articles)
                           // A value of "()" counts as empty, like null or "", and hides the whole
                           // car-type row rather than showing blank text.
                           if(data.trucksType!=null&& data.trucksType!="()"&&data.trucksType!=""){
                               findViewById<TextView>(R.id.car_type).setText(data.trucksType)
                           }else{
                               findViewById<RelativeLayout>(R.id.rr_car_type).gone()
                           }
                           findViewById<TextView>(R.id.price).setText("${data.price}元")
                           // An empty or null remark shows the fixed fallback text instead.
                           if(data.remarks!=null&&data.remarks!=""){
                               findViewById<TextView>(R.id.remark).setText(data.remarks)
                           }else{
                               findViewById<TextView>(R.id.remark).setText("没有备注信息")
                           }
                       }catch (e:java.lang.Exception){
                           e.printStackTrace()
                       }

                    }
                    dismissLoadingDialog()
                }
                is VmState.Error ->{
                    showToast(it.error.errorMsg)
                    dismissLoadingDialog()
                }
            }
        })
        // On accept success, the position goes to "updateHomeData" and a message to
        // "orderQueryDetail", with fixed text when the server sends none. That second post is
        // observed in initListener and closes this screen. On error the screen stays open.
        viewModel.orderGetOrderData.observe(this, Observer {
            when(it){
                is VmState.Loading ->{
                    showLoadingDialog()
                }
                is VmState.Success -> {
                    dismissLoadingDialog()
                    ElegantBus.getDefault("updateHomeData").post(position)
                    ElegantBus.getDefault("orderQueryDetail").post(it.data ?: "接单成功")
                }
                is VmState.Error ->{
                    showToast(it.error.errorMsg)
                    dismissLoadingDialog()
                }
            }
        })
    }

    override fun initListener() {
        // Bound to this activity's lifecycle; any value posted here, such as the accept message,
        // is shown as a toast and then the activity finishes.
        ElegantBus.getDefault("orderQueryDetail")
              .observe(this, object : ObserverWrapper<Any?>() {
                  override fun onChanged(data: Any?) {
                      Toast.makeText(this@DetailActivity,data.toString(),Toast.LENGTH_SHORT).show()
                      finish()
                  }
              })

        // Offers route navigation from the order's start point to its end point; the coordinates
        // are re-split on every menu tap, so they reflect whatever the detail observer last
        // stored.
        findViewById<TextView>(R.id.see_map).click {
            BottomMenu.show(hints).setOnMenuItemClickListener(object:OnMenuItemClickListener<BottomMenu>{
                override fun onClick(dialog: BottomMenu?, text: CharSequence?, which: Int): Boolean {
                   try {
                       val split = startGDGPS.split(",")
                       val split1 = endGDGPS.split(",")
                       if(which == 0){
                           if (!MapNaviUtils.isInstallGdMap(this@DetailActivity)){
                               showToast("尚未安装高德地图")
                           }else{
                               MapNaviUtils.openGaoDeNavi(this@DetailActivity,
                                   split[1].toDouble(),
                                   split[0].toDouble(),
                                   addressStart,
                                   split1[1].toDouble(),
                                   split1[0].toDouble(),
                                   addressEnd
                               )
                           }
                       }else if(which == 1){
                           if(!MapNaviUtils.isInstallBaiduMap(this@DetailActivity)){
                               showToast("尚未安装百度地图")
                           }else{
                               MapNaviUtils.openBaiDuNavi(this@DetailActivity,
                                   split[1].toDouble(),
                                   split[0].toDouble(),
                                   addressStart,
                                   split1[1].toDouble(),
                                   split1[0].toDouble(),
                                   addressEnd
                               )
                           }
                       }else{
                           if(!MapNaviUtils.isInstallTencentMap(this@DetailActivity)){
                               showToast("尚未安装腾讯地图")
                           }else{
                               MapNaviUtils.openTencentMap(this@DetailActivity,
                                   split[1].toDouble(),
                                   split[0].toDouble(),
                                   addressStart,
                                   split1[1].toDouble(),
                                   split1[0].toDouble(),
                                   addressEnd
                               )
                           }
                       }
                   }catch (e:Exception){
                       e.printStackTrace()
                   }
                    return false
                }
            })

        }

        // Both branches end in the same confirm dialog; they differ only in whether the CALL_PHONE
        // permission must be requested first.
        findViewById<ImageView>(R.id.tel_img).click {
            // Ask for confirmation directly when the phone permission is already granted
            if (XXPermissions.isGranted(this, Permission.CALL_PHONE)) {
                MessageDialog.build().setTitle("是否拨打电话？").setMessage("")
                    .setOkButton("确认", object : OnDialogButtonClickListener<MessageDialog> {
                        override fun onClick(dialog: MessageDialog, v: View?): Boolean {
                            dialog.dismiss()
                            // Dials the stored number and then asks the server to record the call
                            // for this order.
                            PhoneUtils.call(mUserPhone)
                            // Old observers are removed before a new one is attached; otherwise
                            // each repeated tap would stack another observer and the "recorded"
                            // toast would show once per earlier tap.
                            viewModel.orderAddSgPhData.removeObservers(this@DetailActivity)
                            viewModel.orderAddSgPh(carOrderId.toString())
                            viewModel.orderAddSgPhData.observe(this@DetailActivity, Observer {
                                when(it){
                                    is VmState.Success -> {
                                        showToast("记录成功")
                                    }
                                    is VmState.Error -> {
                                        showToast(it.error.errorMsg)
                                    }
                                    else -> {}
                                }
                            })
                            return false
                        }
                    }).setCancelButton("取消").show()
            } else {
                // Without the permission, the request is made first, and the confirm dialog
                // appears only after it is granted.
                XXPermissions.with(this).permission(Permission.CALL_PHONE).request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        // all is true only when every requested permission was granted; since only
                        // CALL_PHONE is requested here, that means the call permission itself.
                        if (all) {
                            MessageDialog.build().setTitle("是否拨打电话？").setMessage("")
                                .setOkButton("确认", object : OnDialogButtonClickListener<MessageDialog> {
                                    override fun onClick(dialog: MessageDialog, v: View?): Boolean {
                                        dialog.dismiss()
                                        PhoneUtils.call(mUserPhone)
                                        viewModel.orderAddSgPhData.removeObservers(this@DetailActivity)
                                        viewModel.orderAddSgPh(carOrderId.toString())
                                        viewModel.orderAddSgPhData.observe(this@DetailActivity, Observer {
                                            when(it){
                                                is VmState.Success -> {
                                                    showToast("记录成功")
                                                }
                                                is VmState.Error -> {
                                                    showToast(it.error.errorMsg)
                                                }
                                                else -> {}
                                            }
                                        })
                                        return false
                                    }
                                }).setCancelButton("取消").show()
                        }
                    }

                    // never means the user blocked future prompts, so the app's permission
                    // settings page is opened instead of asking again.
                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        showToast("请打开电话权限")
                        if (never) {
                            XXPermissions.startPermissionActivity(this@DetailActivity, permissions)
                        }
                    }
                })
            }
        }

        findViewById<TextView>(R.id.get_order).click {
            // Only the request is sent here. Its result is handled by the orderGetOrderData
            // observer in initData: on success the home list drops the row and this screen closes.
            viewModel.orderGetOrder(carOrderId.toString())
        }

        // Navigates from the driver's current location to the order's start point; the origin is
        // given as 0.0, 0.0 with a "my location" label rather than real coordinates.
        findViewById<TextView>(R.id.start_desc).click {
            BottomMenu.show(hints).setOnMenuItemClickListener(object:OnMenuItemClickListener<BottomMenu>{
                override fun onClick(dialog: BottomMenu?, text: CharSequence?, which: Int): Boolean {
                    try {
                        val split = startGDGPS.split(",")
                        // Same app choice as the full-route menu, but only the start pair is
                        // parsed, so a malformed end pair does not affect this menu.
                        if(which == 0){
                            if (!MapNaviUtils.isInstallGdMap(this@DetailActivity)){
                                showToast("尚未安装高德地图")
                            }else{
                                MapNaviUtils.openGaoDeNavi(this@DetailActivity,
                                    0.0,
                                    0.0,
                                    "我的位置",
                                    split[1].toDouble(),
                                    split[0].toDouble(),
                                    addressStart
                                )
                            }
                        }else if(which == 1){
                            if(!MapNaviUtils.isInstallBaiduMap(this@DetailActivity)){
                                showToast("尚未安装百度地图")
                            }else{
                                MapNaviUtils.openBaiDuNavi(this@DetailActivity,
                                    0.0,
                                    0.0,
                                    "我的位置",
                                    split[1].toDouble(),
                                    split[0].toDouble(),
                                    addressStart
                                )
                            }
                        }else{
                            if(!MapNaviUtils.isInstallTencentMap(this@DetailActivity)){
                                showToast("尚未安装腾讯地图")
                            }else{
                                MapNaviUtils.openTencentMap(this@DetailActivity,
                                    0.0,
                                    0.0,
                                    "我的位置",
                                    split[1].toDouble(),
                                    split[0].toDouble(),
                                    addressStart
                                )
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    return false
                }
            })
        }

        // Navigates from the current location to the order's end point, with the same placeholder
        // origin and error handling as the start menu.
        findViewById<TextView>(R.id.end_desc).click {
            BottomMenu.show(hints).setOnMenuItemClickListener(object:OnMenuItemClickListener<BottomMenu>{
                override fun onClick(dialog: BottomMenu?, text: CharSequence?, which: Int): Boolean {
                    try {
                        val split1 = endGDGPS.split(",")
                        if(which == 0){
                            if (!MapNaviUtils.isInstallGdMap(this@DetailActivity)){
                                showToast("尚未安装高德地图")
                            }else{
                                MapNaviUtils.openGaoDeNavi(this@DetailActivity,
                                    0.0,
                                    0.0,
                                    "我的位置",
                                    split1[1].toDouble(),
                                    split1[0].toDouble(),
                                    addressEnd
                                )
                            }
                        }else if(which == 1){
                            if(!MapNaviUtils.isInstallBaiduMap(this@DetailActivity)){
                                showToast("尚未安装百度地图")
                            }else{
                                MapNaviUtils.openBaiDuNavi(this@DetailActivity,
                                    0.0,
                                    0.0,
                                    "我的位置",
                                    split1[1].toDouble(),
                                    split1[0].toDouble(),
                                    addressEnd
                                )
                            }
                        }else{
                            if(!MapNaviUtils.isInstallTencentMap(this@DetailActivity)){
                                showToast("尚未安装腾讯地图")
                            }else{
                                MapNaviUtils.openTencentMap(this@DetailActivity,
                                    0.0,
                                    0.0,
                                    "我的位置",
                                    split1[1].toDouble(),
                                    split1[0].toDouble(),
                                    addressEnd
                                )
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    return false
                }
            })
        }
    }

    /**
     * Scoped to this activity through ViewModelProvider(this); it must run before initData, the
     * click handlers or rightClick touch the lateinit viewModel.
     */
    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * Layout that holds every view id looked up by findViewById in this class.
     */
    override fun getLayoutID(): Int {
        return R.layout.activity_detail
    }
}
