/*
 * Shows the detail screen for one order, with the order id and a type of "1", "2" or "3" taken
 * from the launching extras. The type picks which detail request initData sends and which parts of
 * the screen it shows, and only type "2" builds the image grid. Every server result comes back
 * through a UserViewModel LiveData, observed with an observer built by a private factory, so
 * initViewModel must run before initData or initListener touches the lateinit viewModel.
 * Cancelling and confirming delivery both end in closeWith, which notifies the order centre over
 * the event bus and finishes. The price check, price submit, payment choice and QR code share the
 * volume, weight and payType fields.
 */
package com.cyvera.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.PhoneUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.wsg.base.activity.BaseActivity
import com.wsg.base.ext.click
import com.wsg.base.ext.gone
import com.wsg.base.ext.invisible
import com.wsg.base.ext.showToast
import com.wsg.base.ext.visible
import com.wsg.base.utils.GlideEngine
import com.cyvera.R
import com.cyvera.adapter.GridImageAdapter
import com.cyvera.app.App
import com.cyvera.base.MyBaseActivity
import com.cyvera.utils.CommonUtils
import cody.bus.ElegantBus
import com.cyvera.view.CancerOrderDialog
import com.cyvera.view.FullyGridLayoutManager
import com.cyvera.viewModel.UserViewModel
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : MyBaseActivity() {
    // Built only in the type "2" branch, so for other types it stays null and the safe calls in
    // onActivityResult do nothing.
    private var adapter: GridImageAdapter? = null
    // Falls back to 0 when the extra is missing, and is sent as a string with every request.
    var orderId = 0
    // Set in initViewModel, and reading it before that throws
    // UninitializedPropertyAccessException.
    lateinit var viewModel: UserViewModel
    var type = ""
    var orderUserPhone= "" //订单下单用户手机号
    var orderReceiveUserPhone= "" //订单收货用户手机号
    var userName = ""
    var userImg = ""
    var addressStart = ""
    var addressEnd = ""
    var startGDGPS = ""
    var endGDGPS = ""
    val hints = arrayOf("高德地图", "百度地图", "腾讯地图")
    private var cancerDialog: CancerOrderDialog? = null
    override fun getBundleExtras(extras: Bundle?) {
        // With no bundle or no key this becomes "", which hits the empty else branch in initData,
        // so no detail is requested but cancel results are still observed.
        type = extras?.getString("orderType")?:""
        orderId = extras?.getInt("carOrderId", 0) ?: 0
    }


    override  fun initView() {
        setWhiteTitle("订单详情")
        setRightImg(R.mipmap.order_custom_icon)
        rr_all.invisible()
    }

    override fun rightClick() {
        // This flag decides whether CALL_PHONE is requested at runtime or only checked against
        // grants the app already holds.
        if (CommonUtils.isRequestPermission(4)) {
            XXPermissions.with(this)
                .permission("android.permission.CALL_PHONE")
                .request(object : OnPermissionCallback{
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        // When all is false only part of the request was granted, so no dialog is
                        // shown.
                        if (all) {
                            MessageDialog.build()
                                .setTitle("是否拨打电话？")
                                .setMessage("呼叫 4000000000")
                                .setOkButton("确认",callCustomerService)
                                .setCancelButton("取消")
                                .show()
                        }
                    }
                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        showToast("请打开电话权限")
                        // never means the permission was denied permanently, so XXPermissions
                        // opens the app's system permission page, where the user must grant it by
                        // hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(this@OrderDetailActivity, permissions)
                        }
                    }
                })

        } else {
            // This branch never asks for the permission; without an earlier grant the user only
            // gets the toast.
            if (XXPermissions.isGranted(this, listOf("android.permission.CALL_PHONE"))) {
                MessageDialog.build()
                    .setTitle("是否拨打电话？")
                    .setMessage("呼叫 4000000000")
                    .setOkButton("确认",callCustomerService)
                    .setCancelButton("取消")
                    .show()
            } else {
                showToast("请打开电话权限")
            }
        }
    }

    override fun initData() {
        when (type) {
            "1" -> {
                // The request goes out before the observer is attached, which works because
                // LiveData hands its latest value to an observer once the activity is active.
                viewModel.centerQueryAwaitDetail(orderId.toString())
                viewModel.centerQueryAwaitDetailData.observe(this, awaitDetailObserver(this@OrderDetailActivity, this))
                commit_cancer.visible()
                commit_order.text = "确认装货"
                tv_order_run_status.text = "货物待装货"
                // Greys out both connecting lines and the later two steps, so only the first stage
                // looks reached; 0xFFC4C4C4 is an opaque grey.
                line1.setBackgroundColor(Color.parseColor("#FFC4C4C4"))
                run_status.setBackgroundResource(R.drawable.run_circle_shape)
                tv_run.setTextColor(Color.parseColor("#FFC4C4C4"))
                line2.setBackgroundColor(Color.parseColor("#FFC4C4C4"))
                run_end.setBackgroundResource(R.drawable.run_circle_shape)
                tv_run_complete.setTextColor(Color.parseColor("#FFC4C4C4"))
            }
            "2" -> {
                rr_hd.visible()
                // Three columns, scrolling vertically.
                val manager = FullyGridLayoutManager(this,3,GridLayoutManager.VERTICAL,false)
                recycler.layoutManager = manager
                // The first lambda opens the gallery for up to 9 cropped, compressed images;
                // passing the current list as selectionData preselects it, so the picker returns
                // the whole set.
                adapter = GridImageAdapter(this, {
                    PictureSelector.create(this@OrderDetailActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .isEnableCrop(true)
                        .maxSelectNum(9)
                        .isCompress(true)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionData(adapter?.data)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                }) { position ->
                    val data = adapter?.data
                    if (data?.isNotEmpty()!!) {
                        // Opens a full-screen preview at the tapped position over all picked
                        // images, without a download option.
                        PictureSelector.create(this@OrderDetailActivity)
                            .themeStyle(R.style.picture_default_style)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(true)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, data)
                    }
                }
                recycler.adapter = adapter
                viewModel.centerQueryTransitDetail(orderId.toString())
                viewModel.centerQueryTransitDetailData.observe(this, transitDetailObserver(this@OrderDetailActivity, this))

            }
            "3" -> {
                rr_hzd.visible()
                viewModel.centerQuerySucceedDetail(orderId.toString())
                viewModel.centerQuerySucceedDetailData.observe(this, succeedDetailObserver(this@OrderDetailActivity, this))
                commit_order.text = "立即评价"
                tv_order_run_status.text = "货物已送达"
            }
            else -> {

            }
        }
        // Attached for every type, even the empty else branch, because the cancel dialog can
        // report a result at any time.
        viewModel.cancelOrderData.observe(this, cancelOrderObserver(this@OrderDetailActivity, this))
    }

    override fun initListener() {
        see_map.click(mapChooserClick(this@OrderDetailActivity)) //查看地图
        tel_img.click(callClick(this@OrderDetailActivity))
        tel_receive_img.click(receiveCallClick(this@OrderDetailActivity))
        commit_order.click(commitClick(this@OrderDetailActivity))
        start_desc.click(startNavigationClick(this@OrderDetailActivity))
        end_desc.click(endNavigationClick(this@OrderDetailActivity))
        commit_cancer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is created on the first tap and reused after that; it gets viewModel
                // and orderId, so its result reaches cancelOrderObserver.
                if(cancerDialog==null){
                    cancerDialog= CancerOrderDialog(this@OrderDetailActivity,viewModel,orderId.toString())
                }
                cancerDialog?.show()
            }
        })

        //获取价格
        tv_get_price.click {
            // Saved into fields so that tv_check_price submits the values last priced, not the
            // text now shown; for example, pricing 2 and 5 and then typing 3 still submits 2 and
            // 5.
            et_volume_value = et_volume.text.toString()
            et_weight_value = et_weight.text.toString()
            // Only an empty string is rejected, so spaces or other text still go to the server.
            if ("" == et_volume_value) {
                showToast("请输入物品体积")
                return@click
            }
            if ("" == et_weight_value) {
                showToast("请输入物品重量")
                return@click
            }
            viewModel.selectOrderPrice(orderId.toString(), et_volume_value, et_weight_value)
        }
        // Observers are attached once here, so repeated price checks reuse the same observer.
        viewModel.selectOrderPriceData.observe(this, orderPriceObserver(this@OrderDetailActivity, this))

        //提交价格
        tv_check_price.click{
            viewModel.insertOrderPrice(orderId.toString(), et_volume_value, et_weight_value)
        }
        viewModel.insertOrderPriceData.observe(this, insertOrderPriceObserver(this@OrderDetailActivity, this))
        ///选择支付
        rr_ali.click {
            updateSelect("1")
        }
        rr_wx.click{
            updateSelect("2")
        }
        ///生成二维码
        tv_qr_code.click{
            // Sends payType as it stands, which is "1" if neither payment row was tapped.
            viewModel.insertOrderQrCode(orderId.toString(), payType)
        }
        viewModel.insertOrderQrCodeData.observe(this, qrCodeObserver(this@OrderDetailActivity, this))

    }


    var mList: MutableList<LocalMedia> = ArrayList()
    var upImageList: MutableList<String> = ArrayList()

    //提交卸货图片
    internal fun pullOk() {
        // Joins the uploaded paths with commas: ["a","b","c"] gives "a,b,c", one item gives "a",
        // and an empty list gives "".
        var imgs = ""
        for (i in upImageList.indices) {
            imgs += if (i != upImageList.size - 1) {
                upImageList[i] + ","
            } else {
                upImageList[i]
            }
        }
        //卸货操作
        viewModel.orderNotarizeDeliveryData.removeObservers(this)
        // Sends App.driverAddress as the delivery location along with the joined image string.
        viewModel.orderNotarizeDelivery(orderId.toString(), App.driverAddress, imgs)
        viewModel.orderNotarizeDeliveryData.observe(this, deliveryObserver(this@OrderDetailActivity, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Any result whose "type" extra is "1" stops here, whatever its request code.
            if (data?.getStringExtra("type") == "1") {
                return
            }
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val images = PictureSelector.obtainMultipleResult(data)
                // The list is replaced, not appended to, because the picker returns the
                // preselected images plus the new ones.
                mList.clear()
                mList.addAll(images)
                adapter?.setList(mList)
                adapter?.notifyDataSetChanged()
            }
        }
    }


    override fun initViewModel() {
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
    }

    /*** 支付方式 * 1 支付宝 * 2 微信*/
    private var payType = "1"
    private fun updateSelect(type: String) {
        // Both icons are cleared before the chosen one is marked; any value other than "1" marks
        // WeChat.
        payType = type
        img_ali_status.setImageResource(R.mipmap.kp_unselect)
        img_wx_status.setImageResource(R.mipmap.kp_unselect)
        if (payType == "1") {
            img_ali_status.setImageResource(R.mipmap.kp_selected)
        } else {
            img_wx_status.setImageResource(R.mipmap.kp_selected)
        }
    }

    // Written only by the tv_get_price click and read by the price submit.
    private var et_volume_value: String = ""
    private var et_weight_value: String = ""
    override fun getLayoutID(): Int = R.layout.activity_order_detail
    var img_hzd = ""
    var hd_img = ""

    // Each type's detail, and the results of cancel, price top-up, QR code and delivery.
    private fun <T> awaitDetailObserver(activity: BaseActivity, o: OrderDetailActivity) = OrderDetailDataObserver<T>(activity, o)
    // Both arguments are this activity, passed once as a BaseActivity and once as the concrete
    // type.
    private fun <T> transitDetailObserver(activity: BaseActivity, o: OrderDetailActivity) = OrderDetailStatusObserver<T>(activity, o)
    private fun <T> succeedDetailObserver(activity: BaseActivity, o: OrderDetailActivity) = OrderDetailLoadingObserver<T>(activity, o)
    // Cancel and delivery differ only in the toast shown by closeWith.
    private fun <T> cancelOrderObserver(activity: BaseActivity, o: OrderDetailActivity) =
        OrderDetailResultObserver<T>(activity) { o.closeWith("取消成功") }
    private fun <T> deliveryObserver(activity: BaseActivity, o: OrderDetailActivity) =
        OrderDetailResultObserver<T>(activity) { o.closeWith("送达成功") }
    private fun <T> orderPriceObserver(activity: BaseActivity, o: OrderDetailActivity) =
        OrderDetailResultObserver<T>(activity) { showToast("补款金额：${(it as? Map<*, *>)?.get("price")}元") }
    private fun <T> insertOrderPriceObserver(activity: BaseActivity, o: OrderDetailActivity) =
        OrderDetailResultObserver<T>(activity) {
            // After a successful submit, the inputs and both buttons are hidden and a status is
            // shown, so the top-up cannot be sent again from this screen.
            o.ll_bk.gone()
            o.tv_get_price.gone()
            o.tv_check_price.gone()
            o.tv_bk_status.visible()
        }
    private fun <T> qrCodeObserver(activity: BaseActivity, o: OrderDetailActivity) =
        OrderDetailResultObserver<T>(activity) {
            // If the result is not a Map or has no "qrCode" key, toString yields "null" and that
            // text is encoded; the image is 480 in size.
            val code = ImageView(activity).apply { setImageBitmap(CommonUtils.qrCode((it as? Map<*, *>)?.get("qrCode").toString(), 480)) }
            MessageDialog("扫码支付", "", "确定").setCustomView(object : OnBindView<MessageDialog>(code) {
                // Nothing to bind, since the image view is fully set up before the dialog is
                // built.
                override fun onBind(dialog: MessageDialog, v: View) {}
            }).show()
        }

    /** Tells the order centre, shows the message and closes the screen. */
    private fun closeWith(message: String) {
        // Posts on the "updateOrderCenter" channel so listening screens can reload their data
        // before this one closes.
        ElegantBus.getDefault("updateOrderCenter").post("更新订单中心数据")
        showToast(message)
        finish()
    }

    // The buttons of the screen, each handled by its own class.
    private fun mapChooserClick(o: OrderDetailActivity) = OrderDetailMapChooserClick(o)
    private fun callClick(o: OrderDetailActivity) = OrderDetailCallClick(o)
    private fun receiveCallClick(o: OrderDetailActivity) = OrderDetailReceiveCallClick(o)
    private fun commitClick(o: OrderDetailActivity) = CommitClickListener(o)
    private fun startNavigationClick(o: OrderDetailActivity) = StartNavigationListener(o)
    private fun endNavigationClick(o: OrderDetailActivity) = EndNavigationListener(o)

    // Customer service, dialled once the call is confirmed.
    private val callCustomerService = OnDialogButtonClickListener<MessageDialog> { _, _ ->
        PhoneUtils.call("4000000000")
        // Returning false lets DialogX close the dialog after the call starts.
        false
    }

}
