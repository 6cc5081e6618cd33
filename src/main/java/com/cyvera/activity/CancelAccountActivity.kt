/*
 * Lets the user delete their account. A tap on the cancel button asks UserViewModel to log the
 * account out, and the observer attached in initData reacts to the VmState it publishes. On
 * success it blanks the stored token, resets the user fields held on App, and restarts at
 * UserLoginActivity in a fresh task; on error it shows the server message. viewModel is lateinit,
 * so initViewModel must assign it before initData attaches the observer, or that access throws.
 */
package com.cyvera.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.SPUtils
import com.wsg.base.ext.click
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.app.App
import com.cyvera.base.MyBaseActivity
import com.cyvera.viewModel.UserViewModel

class CancelAccountActivity : MyBaseActivity(){

    private lateinit var viewModel: UserViewModel

    override fun getLayoutID(): Int = R.layout.activity_cancel_account

    override fun initView() {
        setWhiteTitle("注销账号")
    }

    override fun initData() {
        // With this activity as lifecycle owner, results arrive only while the screen is started,
        // and the observer is dropped when the screen is destroyed.
        viewModel.userAccountLogoutData.observe(this, Observer {
            // Only Success and Error are handled. Loading and any other state reach the empty
            // branch, so nothing shows progress while the request runs.
            when (it) {
                is VmState.Success<*> -> {
                    //清除sp中保存的用户登录token值
                    SPUtils.getInstance().put("token", "")
                    // These App-wide values are shared across screens, so they are reset together
                    // with the token rather than left holding the deleted account's state.
                    App.vaild = 0
                    App.sgUserHeadPortrait = ""
                    App.zcCarTypeId = -1
                    showToast("注销账户成功")
                    val intent = Intent(this@CancelAccountActivity, UserLoginActivity::class.java)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK //关闭所有之前打开的页面
                    startActivity(intent)
                    finish()
                }
                is VmState.Error -> {
                    showToast(it.error.errorMsg)
                }
                else -> {
                }
            }
        })
    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_remind).click {
            startActivity(
                Intent(this, WebViewActivity::class.java).putExtras(
                    "link" to "https://www.app-host.example/zysj/static/reminder.html",
                    "title" to "重要提醒"
                )
            )
        }
        findViewById<TextView>(R.id.cancel_account).click {
            cancelAccount()
        }
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    /**注销账户*/
    private fun cancelAccount(){
        // This only fires the request. The outcome reaches the user through the observer set up in
        // initData.
        viewModel.userAccountLogout()
    }
}
