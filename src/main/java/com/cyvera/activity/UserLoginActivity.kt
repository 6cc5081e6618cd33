/*
 * A login screen with no base title bar. The send button requests an SMS code for the phone field,
 * with "1" as the second argument, and starts the SmsTimeUtils timer once that succeeds; the login
 * button checks that phone and code are filled, then logs in. A successful login saves the reply's
 * token, hands the reply to App.setLoginData, opens MainActivity and closes this screen; failures
 * of either request show the server's message.
 */
package com.cyvera.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.SPUtils
import com.wsg.base.ext.click
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.wsg.base.ui.clearableEditText
import com.cyvera.R
import com.cyvera.app.App
import com.cyvera.base.MyBaseActivity
import com.cyvera.utils.SmsTimeUtils
import com.cyvera.viewModel.UserViewModel

class UserLoginActivity : MyBaseActivity() {

    private lateinit var viewModel: UserViewModel

    /**
     * Lazy, so the send_code view is looked up only after the layout is set.
     */
    private val sUtil: SmsTimeUtils by lazy {
        SmsTimeUtils(findViewById(R.id.send_code), "code", 60)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_user_login
    }

    override fun initView() {
        setHeadVisibility(View.GONE)
    }

    override fun initData() {
        viewModel.smsCodeData.observe(this, Observer { state ->
            when (state) {
                is VmState.Loading -> {
                }
                is VmState.Success -> {
                    showToast("发送成功")
                    sUtil.startTimer()
                }
                is VmState.Error -> {
                    showToast(state.error.errorMsg)
                }
            }
        })
        viewModel.loginData.observe(this, Observer { state ->
            when (state) {
                is VmState.Loading -> {
                }
                is VmState.Success -> {
                    val data = state.data as Map<*, *>
                    // Saved under the key that App.isLogin reads.
                    SPUtils.getInstance().put("token", data["token"].toString())
                    App.setLoginData(data)
                    startActivity(Intent(this@UserLoginActivity, MainActivity::class.java).putExtras())
                    // Finishing keeps back from MainActivity from returning here.
                    finish()
                }
                is VmState.Error -> {
                    showToast(state.error.errorMsg)
                }
            }
        })
    }

    override fun initListener() {
        findViewById<TextView>(R.id.send_code).click {
            // The phone is not checked for emptiness here; only the login button checks the
            // fields.
            viewModel.getSms(phone(), "1")
        }
        findViewById<TextView>(R.id.login).click {
            val code = findViewById<clearableEditText>(R.id.et_code).text.toString()
            // The phone is checked first, so with both fields empty only the phone prompt shows.
            when {
                phone().isEmpty() -> showToast("请输入手机号")
                code.isEmpty() -> showToast("请输入验证码")
                else -> viewModel.userLogin(phone(), code)
            }
        }
    }

    private fun phone() = findViewById<clearableEditText>(R.id.phone_num).text.toString()

    /**
     * Must run before initData, which uses the lateinit viewModel.
     */
    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }
}
