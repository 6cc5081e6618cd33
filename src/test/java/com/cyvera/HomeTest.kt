/*
 * Exercises the home order list against the local API server, both in MainActivity and in the
 * fragment host, with the driver logged in and located in one district. The start helper opens a
 * screen and waits for its first rows. The query and tap helpers run an action and wait until the
 * UserViewModel's order query state becomes a new Success, so every assertion reads settled rows.
 * Other tests cover the end-region picker and the bus message that removes a row, the update and
 * install-permission dialogs, and the fallback to the cached region when no fix arrives. The last
 * ones cover the position-reporting service and the background-location prompt.
 */
package com.cyvera

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cody.bus.ElegantBus
import com.cyvera.activity.HomeFragmentActivity
import com.cyvera.activity.MainActivity
import com.cyvera.activity.PermissionManagerActivity
import com.cyvera.activity.PositionService
import com.cyvera.adapter.HomeRecordAdapter
import com.cyvera.app.App
import com.cyvera.fragment.HomeFragment
import com.cyvera.model.OrderModel
import com.cyvera.server.ApiServer
import com.cyvera.viewModel.UserViewModel
import com.hjq.permissions.Permission
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wsg.base.state.VmState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeTest : AppTest() {

    /**
     * Reads the adapter's data, not the visible views, so rows off screen count too. The copy
     * keeps a saved snapshot from changing when the adapter's data does.
     */
    private fun rows(activity: Activity): List<OrderModel> =
        (activity.findViewById<RecyclerView>(R.id.rv_list).adapter as HomeRecordAdapter).data.toList()

    private fun <A : FragmentActivity> start(cls: Class<A>): A {
        loginAs("13800000001")
        locate(120.783, 30.747, "浙江省", "嘉兴市", "南湖区")
        val activity = Robolectric.buildActivity(cls).setup().get()
        waitUntil("order list") { rows(activity).isNotEmpty() }
        return activity
    }

    private fun main() = start(MainActivity::class.java)

    /**
     * sortedBy is stable, so rows with equal keys keep their server order and ties pass either
     * way. Example, ascending: keys 1,1,2 pass, while keys 2,1,1 fail because the expected ids
     * start with the two 1s.
     */
    private fun <T : Comparable<T>> assertOrder(rows: List<OrderModel>, descending: Boolean, key: (OrderModel) -> T) {
        val expected = if (descending) rows.sortedByDescending(key) else rows.sortedBy(key)
        assertEquals(expected.map { it.carOrderId }, rows.map { it.carOrderId })
    }

    private fun viewModel(activity: FragmentActivity): UserViewModel {
        // The view model belongs to the HomeFragment when the screen hosts one, and otherwise to
        // the activity, so both hosts share this lookup.
        val owner = activity.supportFragmentManager.fragments.firstOrNull { it is HomeFragment } ?: activity
        return ViewModelProvider(owner).get(UserViewModel::class.java)
    }

    /** Runs [action] and waits for the order query it starts to answer. */
    private fun query(activity: FragmentActivity, action: () -> Unit) {
        // The earlier state is kept so the wait needs a different object. A Success left over from
        // the previous load would otherwise end the wait at once.
        val before = viewModel(activity).orderQueryData.value
        action()
        waitUntil("order query") { viewModel(activity).orderQueryData.value.let { it !== before && it is VmState.Success } }
    }

    private fun tap(activity: FragmentActivity, id: Int) = query(activity) { activity.findViewById<View>(id).performClick() }

    /** Picks [text] in the topmost DialogX BottomMenu: a touch down on its list (the menu takes only items so touched), then the item click. */
    private fun pick(activity: Activity, text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        fun find(v: View): View? {
            // Children are searched last first, so a menu drawn later, above the screen, wins over
            // the same text lower down.
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i))?.let { return it }
            return if (v is TextView && v.isShown && v.text.toString() == text) v else null
        }
        var row = find(activity.window.decorView) ?: throw AssertionError("no '$text' in ${texts(activity)}")
        // Climbs from the matched text to the row that is a direct child of the menu's list.
        while (row.parent !is ListView) row = row.parent as View
        val list = row.parent as ListView
        val position = list.getPositionForView(row)
        // The cancel closes the gesture the down opened, which leaves performItemClick below as
        // the only click.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL))
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.x, row.y, 0))
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listOfLocatedRegionPages() {
        val activity = main()
        val vm = viewModel(activity)
        val srl = activity.findViewById<SmartRefreshLayout>(R.id.srl_content)
        // The first page holds ten rows of this district's seed orders; the eleventh arrives with
        // the next page.
        assertEquals(10, rows(activity).size)
        assertTrue(rows(activity).all { it.carOrderHairCity == "嘉兴市" && it.carOrderHairArea == "南湖区" })
        assertOrder(rows(activity), false) { it.distanceSj.toDouble() }
        val first = rows(activity)
        // A failed load must not move paging on: the next load still brings the eleventh row, and
        // the first ten stay as they were.
        offline { activity.onLoadMore(srl) }
        query(activity) { activity.onLoadMore(srl) }
        assertEquals(11, rows(activity).size)
        assertEquals(first, rows(activity).take(10))
        val last = vm.orderQueryData.value
        // After a page shorter than a full one, loading more starts no query, so the state object
        // stays the same.
        activity.onLoadMore(srl)
        assertSame("a short page ends paging", last, vm.orderQueryData.value)
    }

    @Test
    fun sortColumnsOrderAndFlip() {
        val activity = main()
        // A column's first tap sorts ascending and its second tap flips to descending. Time, money
        // and distance each follow this.
        tap(activity, R.id.tv_time)
        assertOrder(rows(activity), false) { it.formeTime }
        tap(activity, R.id.tv_time)
        assertOrder(rows(activity), true) { it.formeTime }
        tap(activity, R.id.tv_money)
        assertOrder(rows(activity), false) { it.price.toDouble() }
        tap(activity, R.id.tv_money)
        assertOrder(rows(activity), true) { it.price.toDouble() }
        tap(activity, R.id.tv_distance)
        assertOrder(rows(activity), false) { it.distanceSj.toDouble() }
        tap(activity, R.id.tv_distance)
        assertOrder(rows(activity), true) { it.distanceSj.toDouble() }
    }

    @Test
    fun endRegionPickerFiltersAndBusRemovesRow() {
        val activity = main()
        activity.findViewById<View>(R.id.rr_select_end_address).performClick()
        // Province, then city, then the "all" entry. Only the last pick starts a query.
        pick(activity, "江苏省")
        pick(activity, "苏州市")
        query(activity) { pick(activity, "全部") }
        // The seed orders bound for that city. The ids are sorted because list order is not what
        // this checks.
        assertEquals(listOf(1003, 1007, 1010), rows(activity).map { it.carOrderId }.sorted())
        assertTrue(texts(activity).contains("收货地址：苏州市"))

        val before = rows(activity)
        // The bus message carries a position: posting 1 removes the second row and leaves the
        // others in order.
        ElegantBus.getDefault("updateHomeData").post(1)
        waitUntil("row removed") { rows(activity).size == 2 }
        assertEquals(before.filterIndexed { i, _ -> i != 1 }, rows(activity))
    }

    @Test
    fun newerVersionOpensUpdateDialog() {
        // A three-part and a two-part server version must both count as newer than the installed
        // one, so the comparison must cope with versions of different length.
        ApiServer.setAppVersion("1.1.0")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val granted = main()
        waitUntil("update dialog") { texts(granted).contains("立即更新") }
        ApiServer.setAppVersion("1.1")
        val shorter = main()
        waitUntil("update dialog for a shorter version") { texts(shorter).contains("立即更新") }

        // Without install permission the app asks for it first. It shows the update dialog only
        // once the request is granted.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val asking = main()
        waitUntil("install permission dialog") { texts(asking).contains("应用更新权限") }
        assertFalse(texts(asking).contains("立即更新"))
        clickText(asking, "确认")
        val request = shadowOf(asking).lastRequestedPermission
        assertEquals(listOf(Permission.REQUEST_INSTALL_PACKAGES), request.requestedPermissions.toList())
        // Robolectric does not answer the permission request itself, so the result is fed back by
        // hand.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil("update dialog after grant") { texts(asking).contains("立即更新") }
    }

    @Test
    fun failedLocationQueriesTheCachedRegion() {
        loginAs("13800000001")
        grant(Permission.ACCESS_FINE_LOCATION)
        // The region is cached before launch. No last known location is set, so the lookup has no
        // fix to give and the list must come from these values.
        App.provinceName = "浙江省"
        App.cityName = "嘉兴市"
        App.districtName = "南湖区"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No fix arrives within the lookup's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        waitUntil("order list") { rows(activity).isNotEmpty() }
        assertTrue(rows(activity).all { it.carOrderHairCity == "嘉兴市" })
    }

    @Test
    fun positionServiceReportsWhileRunning() {
        // With background permission granted, the home screen starts the service and passes that
        // fact in an extra.
        grant(Permission.ACCESS_BACKGROUND_LOCATION)
        main()
        val intent = shadowOf(app as Application).nextStartedService
        assertEquals(PositionService::class.java.name, intent.component?.className)
        assertTrue(intent.getBooleanExtra("hasBackPermission", false))

        val service = Robolectric.buildService(PositionService::class.java, intent).create().startCommand(0, 1)
        // The service reports the located point to the server as "longitude,latitude".
        waitUntil("first report") { ApiServer.driverSide("13800000001") == "120.783,30.747" }
        locate(120.9, 30.8, "浙江省", "嘉兴市", "南湖区")
        // A minute of looper time lets the periodic report run and pick up the moved position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitUntil("periodic report") { ApiServer.driverSide("13800000001") == "120.9,30.8" }
        // After destroy no report may go out: two minutes later the server still holds the last
        // position. The sleep lets any request already running on another thread land before the
        // check.
        service.destroy()
        locate(121.0, 31.0, "上海市", "上海市", "浦东新区")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        Thread.sleep(300)
        assertEquals("120.9,30.8", ApiServer.driverSide("13800000001"))
    }

    @Test
    fun backLocationDialogOnceLeadsToPermissionManager() {
        val home = main()
        // Without background location the home screen shows a dialog, and its button leads to the
        // permission manager.
        clickText(home, "去开启")
        val manager = Robolectric.buildActivity(PermissionManagerActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val fine = manager.findViewById<TextView>(R.id.tv_fine_location)
        val back = manager.findViewById<TextView>(R.id.tv_back_location)
        // Fine location was granted by locate in start; background location is still off.
        assertEquals(listOf("已开启", "去开启"), listOf(fine.text.toString(), back.text.toString()))
        manager.findViewById<View>(R.id.rr_back_location).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(manager).lastRequestedPermission
        assertEquals(listOf(Permission.ACCESS_BACKGROUND_LOCATION), request.requestedPermissions.toList())
        grant(Permission.ACCESS_BACKGROUND_LOCATION)
        manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已开启", back.text.toString())
        // With background location on, a new home screen no longer shows the prompt for it.
        assertFalse(texts(main()).contains("后台定位权限"))
    }

    @Test
    fun fragmentHostShowsListAndSorts() {
        // The same list, hosted as a fragment instead.
        val activity = start(HomeFragmentActivity::class.java)
        tap(activity, R.id.tv_money)
        assertOrder(rows(activity), false) { it.price.toDouble() }
        assertTrue(rows(activity).all { it.carOrderHairCity == "嘉兴市" })
        // Recreated (rotation): the restored fragment stays the only one.
        val again = Robolectric.buildActivity(HomeFragmentActivity::class.java).setup().recreate().get()
        assertEquals(1, again.supportFragmentManager.fragments.count { it is HomeFragment })
    }
}
