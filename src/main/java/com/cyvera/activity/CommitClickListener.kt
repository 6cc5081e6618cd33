/*
 * Handles taps on the order detail screen's commit button, branching on the activity's type
 * string. Type "3" opens an evaluation screen for a result. Other types first require receipt
 * images when the type is "2", then fetch the device location, store it in App.driverAddress, and
 * either confirm loading through the view model's LiveData (type "1") or upload the images and
 * call pullOk (type "2"). It reads and changes OrderDetailActivity's shared fields mList,
 * upImageList and viewModel.
 */
package com.cyvera.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.wsg.base.entity.BaseData
import com.wsg.base.ext.ActivityMessenger
import com.wsg.base.ext.gone
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.app.App
import com.cyvera.utils.RxLocationUtils
import cody.bus.ElegantBus
import java.io.File
import rxhttp.tryAwait
import rxhttp.toClass
import rxhttp.wrapper.param.RxHttp

/**
 * Runs as the click handler; the tapped view is ignored and all state comes from the wrapped
 * activity.
 */
internal class CommitClickListener(val orderActivity: OrderDetailActivity) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        if (orderActivity.type == "3") {
            ActivityMessenger.startActivityForResult<goEvaluationActivity>(
                orderActivity,
                "id" to orderActivity.orderId,
                "userImg" to orderActivity.userImg,
                "userName" to orderActivity.userName
            ) {
                // The result intent is null when the evaluation screen returns none; only a
                // returned type of "1" hides the commit button.
                if (it != null) {
                    if (it.getStringExtra("type") == "1") {
                        orderActivity.findViewById<TextView>(R.id.commit_order).gone()
                    }
                }
            }
        } else {
            // Checked before the location lookup, so a type "2" order with no selected images
            // shows a toast and returns without opening the loading dialog.
            if (orderActivity.type == "2") {
                if (orderActivity.mList.size == 0) {
                    showToast("请上传回执单")
                    return
                }
            }
            orderActivity.showLoadingDialog("处理中")
            // Each callback dismisses the dialog shown just before, so it is closed whether the
            // location lookup succeeds or fails.
            RxLocationUtils.getLocationData(orderActivity, true, {
                orderActivity.dismissLoadingDialog()
                // Stored as longitude then latitude, so 113.32 and 23.13 give "113.32,23.13".
                // Types other than "1" and "2" do nothing after this point.
                App.driverAddress = "${it.longitude},${it.latitude}"
                when (orderActivity.type) {
                    "1" -> {
                        //确认装货
                        orderActivity.viewModel.orderNotarizeCargoData.removeObservers(orderActivity)
                        orderActivity.viewModel.orderNotarizeCargo(
                            orderActivity.orderId.toString(),
                            App.driverAddress
                        )
                        // Observers this activity added on earlier taps were removed just above,
                        // so a repeated tap does not run the success branch more than once.
                        orderActivity.viewModel.orderNotarizeCargoData.observe (
                            orderActivity, {
                                when (it) {
                                    is VmState.Loading -> orderActivity.showLoadingDialog()
                                    is VmState.Success -> {
                                        // Notifies listeners on the order-centre bus channel, then
                                        // replaces this screen with a fresh detail screen for the
                                        // same order opened with orderType "2".
                                        ElegantBus.getDefault("updateOrderCenter").post("更新订单中心数据")
                                        orderActivity.startActivity(
                                            Intent(orderActivity, OrderDetailActivity::class.java).putExtras(
                                                "orderType" to "2",
                                                "carOrderId" to orderActivity.orderId
                                            )
                                        )
                                        orderActivity.finish()
                                        orderActivity.dismissLoadingDialog()
                                    }
                                    is VmState.Error -> {
                                        showToast(it.error.errorMsg)
                                        orderActivity.dismissLoadingDialog()
                                    }
                                }
                            }
                        )
                    }
                    "2" -> {
                        if (orderActivity.mList.size > 0) {
                            // Cleared so a retried upload does not add server paths to those left
                            // from an earlier attempt.
                            orderActivity.upImageList.clear()
                            orderActivity.showLoadingDialog("上传中")
                            orderActivity.rxLifeScope.launch {
                                // Every selected image is added as a separate multipart part under
                                // the same field name "file", using its compressed path.
                                val param = RxHttp.postForm("common/uploadFileList")
                                orderActivity.mList.forEach { cl ->
                                    param.addFile("file", File(cl.compressPath))
                                }
                                // tryAwait yields null when the request fails, so a network error
                                // takes the same else branch as a non-200 code.
                                val data = param.toClass<BaseData<Any>>().tryAwait()
                                try {
                                    if (data?.code == 200) {
                                        // The server result is read as a list of strings and
                                        // copied into upImageList before pullOk is called.
                                        val list = data.result as ArrayList<String>
                                        orderActivity.upImageList.addAll(list)
                                        orderActivity.pullOk()
                                    } else {
                                        showToast("上传错误，请重新提交")
                                    }
                                    orderActivity.dismissLoadingDialog()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            showToast("请上传回执单")
                        }
                    }
                }
            }, {
                // A location failure only closes the dialog; no request is sent.
                orderActivity.dismissLoadingDialog()
            })
        }
    }
}
