package com.cyvera

import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.cyvera.app.App
import com.cyvera.server.ApiServer
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import rxhttp.RxHttpPlugins
import java.net.ServerSocket
import java.util.Locale

/** Base of the app's tests: the API server replacement on this machine, with fresh seed data for each test. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocatedGeocoder::class])
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("cyvera.api.url", ApiServer.start())
        }
    }

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Fresh seed data, and a fresh install: SPUtils and App keep their values in statics across tests. */
    @Before
    fun freshInstall() {
        ApiServer.reset()
        SPUtils.getInstance().clear()
        App.clearLoginData()
        App.driverAddress = "0,0"
        App.provinceName = ""
        App.cityName = ""
        App.districtName = ""
        LocatedGeocoder.addresses = emptyList()
    }

    /** Runs the main looper until [done] holds: requests answer on other threads. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Every text the window shows, dialogs drawn into it included. */
    fun texts(activity: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    fun clickText(activity: Activity, text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        fun find(v: View): View? {
            if (v is TextView && v.isShown && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val view = find(activity.window.decorView) ?: throw AssertionError("no '$text' in ${texts(activity)}")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Runs [action] with the server out of reach, as with no network, until its request has failed. */
    fun offline(action: () -> Unit) {
        val url = RxHttpPlugins.baseUrl
        RxHttpPlugins.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        try {
            ShadowToast.reset()
            action()
            waitUntil("network failure") { lastToast() == "网络连接失败" }
        } finally {
            RxHttpPlugins.baseUrl = url
        }
    }

    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** The device's position and the geocoder's answer for it. */
    fun locate(longitude: Double, latitude: Double, province: String, city: String, district: String) {
        grant(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.longitude = longitude
            this.latitude = latitude
            time = System.currentTimeMillis()
        }
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        val address = Address(Locale.CHINA).apply {
            adminArea = province
            locality = city
            subLocality = district
            this.longitude = longitude
            this.latitude = latitude
        }
        LocatedGeocoder.addresses = listOf(address)
    }

    /** Logs [phone] in on the server as the login screen does and keeps the token where the app reads it. */
    fun loginAs(phone: String) {
        SPUtils.getInstance().put("privacy_check", true)
        SPUtils.getInstance().put("token", ApiServer.login(phone))
    }
}

/** The geocoder's answer for every Geocoder the app creates (Robolectric's own keeps one per instance). */
@Implements(Geocoder::class)
class LocatedGeocoder {
    companion object {
        var addresses: List<Address> = emptyList()

        @JvmStatic
        @Implementation
        fun isPresent() = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = addresses.take(max)

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(addresses.take(max))
}
