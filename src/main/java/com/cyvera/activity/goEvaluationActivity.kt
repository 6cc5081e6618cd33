/*
 * Shows the shipper's picture and name from the extras with two rating bars and a text box; submit
 * sends the order id as text, both ratings and the text. Success closes the screen with RESULT_OK;
 * an error keeps it open with the server's message so the driver can submit again.
 */
package com.cyvera.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.wsg.base.ext.click
import com.wsg.base.ext.loadImg
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import com.cyvera.viewModel.UserViewModel
import kotlinx.android.synthetic.main.activity_go_evaluation.*

/** Rates a delivered order's shipper; a sent evaluation returns "type" "1". */
class goEvaluationActivity : MyBaseActivity() {

    private lateinit var viewModel: UserViewModel
    private var orderId = 0
    private var userImg = ""
    private var userName = ""

    override fun getLayoutID(): Int = R.layout.activity_go_evaluation

    override fun getBundleExtras(extras: Bundle?) {
        // A missing "id" becomes 0 and is submitted as "0".
        orderId = extras?.getInt("id", 0) ?: 0
        userImg = extras?.getString("userImg") ?: ""
        userName = extras?.getString("userName") ?: ""
    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initView() {
        setWhiteTitle("评价")
        user_icon.setCircle(true)
        // An empty address skips loading and leaves the view as the layout set it.
        if (userImg != "") {
            user_icon.loadImg(userImg)
        }
        user_name.text = userName
    }

    override fun initData() {
        viewModel.insertEvaluationData.observe(this, Observer {
            when (it) {
                is VmState.Loading -> showLoadingDialog()
                is VmState.Success<*> -> {
                    dismissLoadingDialog()
                    setResult(RESULT_OK, Intent().putExtra("type", "1"))
                    finish()
                }
                is VmState.Error -> {
                    dismissLoadingDialog()
                    showToast(it.error.errorMsg)
                }
            }
        })
    }

    override fun initListener() {
        tv_submit.click {
            // rating is a Float and toInt drops the fraction, so 3.5 stars are sent as 3.
            viewModel.insertEvaluation(
                orderId.toString(),
                rb_service.rating.toInt(),
                rb_shipper.rating.toInt(),
                et_content.text.toString()
            )
        }
    }
}
