/*
 * Robolectric tests of the account screens, run against ApiServer. Each test logs in through
 * loginAs, drives an activity and blocks on waitUntil until a screen or LiveData condition holds.
 * ApiServer.lastSmsCode supplies the code a real SMS would carry.
 */
package com.cyvera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.cyvera.activity.*
import com.cyvera.server.ApiServer
import com.cyvera.viewModel.UserViewModel
import com.wsg.base.state.VmState
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {

    /**
     * Reads the visible text of the TextView with the given id.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The test waits for tv_weight to get text, which it takes as the sign that the certification
     * response has been bound.
     */
    private fun certification(phone: String): CertificationStatusActivity {
        loginAs(phone)
        val a = Robolectric.buildActivity(CertificationStatusActivity::class.java).setup().get()
        waitUntil("certification") { a.text(R.id.tv_weight).isNotEmpty() }
        return a
    }

    @Test
    fun certificationShowsTheDriversStateAndVehicle() {
        certification("13800000001").run {
            assertEquals(listOf("已通过", "厢式货车：4.2米", "长度：4.2米", "核载体积：16.5m³", "核载：2.5吨"),
                listOf(R.id.tv_status, R.id.tv_type, R.id.tv_size, R.id.tv_volume, R.id.tv_weight).map { text(it) })
            // getNum drops trailing zeros only after a decimal point: "2.0" becomes "2", "2.50"
            // becomes "2.5", "20" is unchanged and non-numeric text passes through.
            assertEquals(listOf("2", "2.5", "20", "无"), listOf("2.0", "2.50", "20", "无").map { getNum(it) })
        }
        // The second account is under review; its type has no length suffix, and its volume row is
        // hidden rather than shown empty.
        certification("13800000002").run {
            assertEquals(listOf("审核中", "平板货车", "核载体积：12m³", "核载：1.5吨"),
                listOf(R.id.tv_status, R.id.tv_type, R.id.tv_size, R.id.tv_weight).map { text(it) })
            assertEquals(View.GONE, findViewById<View>(R.id.tv_volume).visibility)
        }
    }

    @Test
    fun aboutShowsVersionAndOpensLinks() {
        val about = Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
        assertEquals("v1.0.0", about.text(R.id.tv_version))
        about.findViewById<View>(R.id.service_protocol).performClick()
        // The Intent from the click is replayed into WebViewActivity to check the title shown and
        // the URL loaded.
        val intent = shadowOf(about).nextStartedActivity
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertTrue("服务协议" in texts(web))
        assertEquals("https://www.app-host.example/zysj/static/protocol.html",
            shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun cancelAccountEndsTheSessionAndOpensLoginAlone() {
        loginAs("13800000001")
        // The token is kept so the test can show, after cancellation, that the server refuses it.
        val token = SPUtils.getInstance().getString("token")
        val cancel = Robolectric.buildActivity(CancelAccountActivity::class.java).setup().get()
        cancel.findViewById<View>(R.id.tv_remind).performClick()
        assertEquals("重要提醒", shadowOf(cancel).nextStartedActivity.getStringExtra("title"))
        cancel.findViewById<View>(R.id.cancel_account).performClick()
        waitUntil("logout") { cancel.isFinishing }
        val login = shadowOf(cancel).nextStartedActivity
        assertEquals(UserLoginActivity::class.java.name, login.component?.className)
        // Login must open in a cleared task so no earlier screen stays underneath. The mask checks
        // these two flags and allows others.
        val alone = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        assertEquals(alone, login.flags and alone)
        assertEquals("", SPUtils.getInstance().getString("token"))
        var state: VmState<Any>? = null
        // The old token is passed explicitly because the stored one has already been cleared.
        UserViewModel().apply { userTokenData.observeForever { state = it } }.userTokenAUth(token)
        waitUntil("old token refused") { state is VmState.Error }
        assertEquals(401, (state as VmState.Error).error.errorCode)

        // The account is gone: the same phone logs in as a new driver.
        val again = UserViewModel().apply { loginData.observeForever { state = it } }
        again.getSms("13800000001", "1")
        waitUntil("code") { ApiServer.lastSmsCode("13800000001") != null }
        again.userLogin("13800000001", ApiServer.lastSmsCode("13800000001")!!)
        waitUntil("new driver") { state is VmState.Success }
        val driver = (state as VmState.Success).data as Map<*, *>
        // A fresh account gets the numbered default name and a zero balance.
        assertEquals(listOf("司机0001", "0.00"), listOf(driver["name"], driver["total"]))
    }

    @Test
    fun phoneChangeNeedsTheRightCode() {
        loginAs("13800000001")
        val a = Robolectric.buildActivity(ModifyPhoneActivity::class.java).setup().get()
        fun type(id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
        type(R.id.phone_num, "13800000001")
        type(R.id.new_phone_num, "13800000009")
        val send = a.findViewById<TextView>(R.id.send_code)
        send.performClick()
        // The countdown label and the disabled button show that the code request succeeded.
        waitUntil("countdown") { send.text.startsWith("重新发送(") }
        assertFalse(send.isEnabled)
        type(R.id.et_code, "000000")
        a.findViewById<View>(R.id.commit).performClick()
        waitUntil("refusal") { lastToast() == "验证码错误" }
        // A wrong code only shows a toast and leaves the screen open for another try.
        assertFalse(a.isFinishing)
        type(R.id.et_code, ApiServer.lastSmsCode("13800000001")!!)
        a.findViewById<View>(R.id.commit).performClick()
        waitUntil("change") { a.isFinishing }
        assertEquals("修改成功", lastToast())
        ApiServer.login("13800000009")
    }
}
