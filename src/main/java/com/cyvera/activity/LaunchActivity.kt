/*
 * Splash screen that decides where a launch goes. If privacy was not yet accepted, it shows a
 * privacy dialog. Otherwise it starts an OAID fetch in the background and, without waiting for it,
 * stores placeholder location values. On the first launch it also sends a statistics count before
 * calling login(). login() only proceeds once canJump was already true, so it works together with
 * onResume and onPause. A logged-in user has the saved token checked on the server. A logged-out
 * user waits through a one-second countdown driven by timer, task and handler.
 */
package com.cyvera.activity

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cody.bus.ElegantBus
import cody.bus.ObserverWrapper

import com.appsflyer.oaid.OaidClient
import com.blankj.utilcode.util.SPUtils
import com.google.gson.internal.LinkedTreeMap
import com.wsg.base.application.BaseApplication
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.app.App
import com.cyvera.base.MyBaseActivity
import com.cyvera.view.UserPrivacyDialog
import com.cyvera.viewModel.UserViewModel

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class LaunchActivity : MyBaseActivity() {

    private lateinit var viewModel: UserViewModel
    private val timer = Timer()
    private lateinit var task:TimerTask
    /**
     * Seconds left on the countdown. It starts at 1, so the first tick, one second after
     * scheduling, brings it to 0 and triggers navigation.
     */
    private var time = 1
    /**
     * Gate shared by login(), onResume and onPause, so that navigation runs only when the activity
     * is in the foreground. It is cleared on pause. A login() call made while it is false only
     * sets it, and the next onResume repeats the call.
     */
    var canJump = false

    /**
     * Handler() without arguments binds to the looper of the thread that builds the activity. The
     * timer thread's ticks therefore reach this code on that thread, where views can be touched
     * and activities started.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // At zero it goes to the main screen or the login screen by login state. It then stops
            // the timer and closes this activity. Any other value is shown as the remaining count.
            if (time == 0) {
                if (App.isLogin()) {
                    startActivity(Intent(this@LaunchActivity, MainActivity::class.java).putExtras())
                } else {
                    startActivity(Intent(this@LaunchActivity, UserLoginActivity::class.java).putExtras())
                }
                timer.cancel()
                BaseApplication.finishAct(LaunchActivity::class.java)
            } else {
                findViewById<TextView>(R.id.time_hint).text = time.toString()
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.launch_activity
    }

    override fun initView() {
        setHeadVisibility(View.GONE)
        // Runs on the Timer's own thread. It only decrements and posts a message, and leaves UI
        // work to handler.
        task = object : TimerTask() {
            override fun run() {
                time --
                val message = Message()
                message.what = 1 //消息(一个整型值)
                handler.sendMessage(message)// 每隔1秒发送一个msg给handler
            }
        }
    }

    override fun initData() {
        // The stored privacy_check flag means the dialog was accepted before. Without it,
        // PrivacyDialogCallback takes over the next step.
        if (SPUtils.getInstance().getBoolean("privacy_check", false)) {
            //验证隐私状态
            privacyLogin()
        } else {
            val dialog = UserPrivacyDialog(this, PrivacyDialogCallback(this@LaunchActivity))
            dialog.show()
        }

    }


    fun privacyLogin() {
        // The OAID fetch uses a one-second timeout on a separate thread and stores the id on the
        // UI thread only if it returns non-null. noPermissionLogin runs at once and does not wait
        // for it.
        Thread(object : Runnable {
            override fun run() {
                val oaidInfo = OaidClient(
                    this@LaunchActivity,
                    1,
                    TimeUnit.SECONDS
                ).fetch();
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if (oaidInfo != null) {
                            val oaid = oaidInfo.id
                            App.setOaid(oaid)
                        }
                    }
                })
            }
        })
            .start()
        noPermissionLogin()
    }


    fun noPermissionLogin() {
        // Placeholder location values: a "0,0" address, fixed region names and zero coordinates.
        App.setDriverAddress("0,0")
        App.setProvinceName("浙江省")
        App.setCityName("嘉兴市")
        App.setDistrictName("南湖区")
        App.setLongitude(0.0)
        App.setLatitude(0.0)
        // The statistics count is sent only while isFirst is true. isFirst is cleared only on
        // success, so a failed count is sent again on the next launch; login runs either way.
        if (SPUtils.getInstance().getBoolean("isFirst", true)) {
            viewModel.modifystatisticscount()
            viewModel.modifystatisticscountData.observe(this, Observer { state ->
                when (state) {
                    is VmState.Loading -> {
                    }
                    is VmState.Success -> {
                        SPUtils.getInstance().put("isFirst", false)
                        login()
                    }
                    is VmState.Error -> {
                        showToast(state.error.errorMsg)
                        login()
                    }
                }
            })
        } else {
            login()
        }
    }


    private fun login() {
        if (canJump) {
            if (App.isLogin()) {
                val token = SPUtils.getInstance().getString("token")
                // Drops observers left by an earlier login() call before observing again. Without
                // this, repeated calls after each resume would stack observers and handle one
                // result more than once.
                viewModel.userTokenData.removeObservers(this@LaunchActivity)
                viewModel.userTokenAUth(token)
                viewModel.userTokenData.observe(this@LaunchActivity, Observer { state ->
                    when (state) {
                        is VmState.Loading -> {

                        }
                        is VmState.Success -> {
                            val data = state.data
                            // Only a LinkedTreeMap result is stored and leads to the main screen.
                            // Any other success payload, like an error, leaves the user on this
                            // screen.
                            if (data is LinkedTreeMap<*, *>) {
                                App.setLoginData(data)
                                startActivity(Intent(this@LaunchActivity, MainActivity::class.java).putExtras())
                                finish()
                            }

                        }
                        is VmState.Error -> {
                            showToast(state.error.errorMsg)
                        }
                    }
                })

            } else {
                // The first tick fires after 1000 ms, then one every 1000 ms until the handler
                // cancels the timer at zero.
                timer.schedule(task, 1000, 1000);
            }
        } else {
            canJump = true
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs login() only if a login() call already happened while paused or before the
        // first resume. It then opens the gate for later calls.
        if (canJump) {
            login()
        }
        canJump = true
    }

    override fun onPause() {
        super.onPause()
        canJump = false;
    }

    override fun initListener() {
        // When a "login" event is posted on the bus, saved login data is cleared and the user is
        // sent to the login screen.
        ElegantBus.getDefault("login").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(t: Any?) {
                App.clearLoginData()
                startActivity(Intent(this@LaunchActivity, UserLoginActivity::class.java).putExtras())
                finish()
            }

        })

    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any pending tick from posting to the handler after the activity is
        // gone.
        timer.cancel()

    }
}
