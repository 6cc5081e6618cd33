/*
 * Screen for changing the account's phone number. The send-code button requests an SMS code for
 * the number in phone_num with type "4". A successful send shows a toast and starts SmsTimeUtils
 * on that button. Commit sends the current number, the new number and the code, also with "4".
 * Success shows a toast and closes the screen, and each error shows the server message. Both the
 * observers in initData and the clicks in initListener read the lateinit viewModel assigned in
 * initViewModel, so reading it before that throws.
 */
package com.cyvera.activity

import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.wsg.base.ext.click
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.wsg.base.ui.clearableEditText
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import com.cyvera.utils.SmsTimeUtils
import com.cyvera.viewModel.UserViewModel

class ModifyPhoneActivity : MyBaseActivity() {

    private lateinit var viewModel: UserViewModel

    /**
     * Created lazily on the first successful send, so the button lookup happens only after the
     * layout is in place.
     */
    private val sUtil: SmsTimeUtils by lazy {
        SmsTimeUtils(findViewById(R.id.send_code),"code", 120)
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutID(): Int {
        return R.layout.activity_modify_phone
    }

    override fun initView() {
        setWhiteTitle("修改手机号")
    }

    override fun initData() {
        viewModel.updatePhone.observe(this, Observer { state ->
            when (state) {
                is VmState.Loading -> {
                }
                is VmState.Success -> {
                    showToast("修改成功")
                    finish()
                }
                is VmState.Error -> {
                    showToast(state.error.errorMsg)
                }
            }
        })

        //短信验证码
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

    }

    override fun initListener() {
        findViewById<TextView>(R.id.send_code).click {
            // The code is requested for the current number in phone_num, not for new_phone_num.
            viewModel.getSms(findViewById<clearableEditText>(R.id.phone_num).text.toString(), "4")
        }
        findViewById<TextView>(R.id.commit).click {
            // The arguments are passed in this order: the current number, the new number, the
            // code, then the same type "4" used for the SMS request.
            viewModel.accountUpdatePhone(
                findViewById<clearableEditText>(R.id.phone_num).text.toString(),
                findViewById<clearableEditText>(R.id.new_phone_num).text.toString(),
                findViewById<clearableEditText>(R.id.et_code).text.toString(),"4")
        }

    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }


}
