/*
 * Covers the launch screen's privacy prompt and stored-token check, and the SMS-code login,
 * against the local API server. launch opens the launch screen, and started reads which activity
 * it started without consuming the intent, so a wait can poll it. loginScreen enters the phone
 * number, requests a code and waits for the countdown; login then finishes with a chosen code.
 * Each test starts from a fresh install with no token, or with one set by loginAs.
 */
package com.cyvera

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.cyvera.activity.LaunchActivity
import com.cyvera.activity.MainActivity
import com.cyvera.activity.UserLoginActivity
import com.cyvera.app.App
import com.cyvera.server.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Launch and log in. */
class LaunchTest : AppTest() {
    private val phone = "13800000001"

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    private fun started(activity: Activity): Class<*>? =
        shadowOf(activity).peekNextStartedActivity()?.component?.className?.let { Class.forName(it) }

    private fun loginScreen(): UserLoginActivity {
        val activity = Robolectric.buildActivity(UserLoginActivity::class.java, Intent()).setup().get()
        activity.findViewById<TextView>(R.id.phone_num).text = phone
        clickText(activity, "获取验证码")
        // The send button is disabled while its countdown runs, which shows the code request went
        // through.
        waitUntil("countdown") { !activity.findViewById<TextView>(R.id.send_code).isEnabled }
        assertNotNull(ApiServer.lastSmsCode(phone))
        return activity
    }

    private fun login(activity: UserLoginActivity, code: String) {
        activity.findViewById<TextView>(R.id.et_code).text = code
        clickText(activity, "登录")
    }

    @Test
    fun firstRunAgreeingOpensLogin() {
        val activity = launch()
        assertTrue(texts(activity).contains(app.getString(R.string.privacy_title)))
        clickText(activity, app.getString(R.string.privacy_agree))
        waitUntil("login screen") { started(activity) == UserLoginActivity::class.java }
        assertTrue(SPUtils.getInstance().getBoolean("privacy_check"))
        // Agreeing online clears the first-run flag. Offline the flag keeps its default of true,
        // yet the login screen still opens.
        assertFalse(SPUtils.getInstance().getBoolean("isFirst", true))
    }

    @Test
    fun firstRunOfflineStillOpensLogin() {
        val activity = launch()
        offline { clickText(activity, app.getString(R.string.privacy_agree)) }
        waitUntil("login screen") { started(activity) == UserLoginActivity::class.java }
        assertTrue(SPUtils.getInstance().getBoolean("isFirst", true))
    }

    @Test
    fun rightCodeLogsIn() {
        val activity = loginScreen()
        login(activity, ApiServer.lastSmsCode(phone)!!)
        waitUntil("home screen") { started(activity) == MainActivity::class.java }
        assertTrue(App.isLogin())
        assertEquals("张师傅", App.getUserName())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyOrWrongCodeIsRefused() {
        val activity = loginScreen()
        login(activity, "")
        assertEquals("请输入验证码", lastToast())
        val right = ApiServer.lastSmsCode(phone)!!
        // Any code but the one sent: of two fixed values it takes the one that differs, so it can
        // never match.
        login(activity, if (right == "123456") "654321" else "123456")
        waitUntil("server message") { lastToast() == "验证码错误" }
        // A refused code opens nothing and leaves the app logged out.
        assertNull(started(activity))
        assertFalse(App.isLogin())
    }

    @Test
    fun storedTokenOpensHome() {
        loginAs(phone)
        val activity = launch()
        waitUntil("home screen") { started(activity) == MainActivity::class.java }
        assertEquals("张师傅", App.getUserName())
    }

    @Test
    fun unknownTokenEndsOnLogin() {
        SPUtils.getInstance().put("privacy_check", true)
        // A token the server does not know makes the launch check fail, which leads to login with
        // nobody logged in.
        SPUtils.getInstance().put("token", "stale")
        val activity = launch()
        waitUntil("login screen") { started(activity) == UserLoginActivity::class.java }
        assertFalse(App.isLogin())
    }
}
