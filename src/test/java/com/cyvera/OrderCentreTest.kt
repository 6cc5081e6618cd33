/*
 * Tests order detail and accepting, the user centre and the shipment lists, each against the local
 * API server and its seed orders. detail opens an order by id directly. tapRow scrolls a
 * RecyclerView until the row's holder exists and then clicks it, since holders exist only for rows
 * that are laid out. Accepting from a detail opened off the home list must drop that row, using
 * the position passed in the intent.
 */
package com.cyvera

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.cyvera.activity.DetailActivity
import com.cyvera.activity.MainActivity
import com.cyvera.activity.OrderDetailActivity
import com.cyvera.activity.ShipmentActivity
import com.cyvera.activity.UserCenterActivity
import com.cyvera.adapter.HomeRecordAdapter
import com.cyvera.adapter.ShipmentAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Order detail and accept, the user centre, my orders. */
class OrderCentreTest : AppTest() {

    private fun detail(carOrderId: Int) = Robolectric.buildActivity(
        DetailActivity::class.java, Intent(app, DetailActivity::class.java).putExtra("carOrderId", carOrderId)
    ).setup().get()

    private fun tapRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun acceptedOrderLeavesHomeListAndClosesDetail() {
        loginAs("13800000001")
        SPUtils.getInstance().put("permission_asked_1", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = main.findViewById<RecyclerView>(R.id.rv_list)
        val home = rows.adapter as HomeRecordAdapter
        waitUntil("home list") { home.data.isNotEmpty() }
        val before = home.data.map { it.carOrderId }
        tapRow(rows, 1)

        val intent = shadowOf(main).nextStartedActivity
        // The detail is told which row it came from, here the second one.
        assertEquals(1, intent.getIntExtra("position", -1))
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        waitUntil("detail") { "刘女士   139****0002" in texts(detail) }
        assertTrue(texts(detail).toString(), texts(detail).containsAll(listOf("浙江省嘉兴市南湖区中环南路21号", "上海市上海市浦东新区张江路500号", "1200元")))

        detail.findViewById<View>(R.id.get_order).performClick()
        waitUntil("detail closed") { detail.isFinishing }
        assertEquals("接单成功", lastToast())
        // Accepting removes exactly the tapped row, and the other rows keep their order.
        assertEquals(before - before[1], home.data.map { it.carOrderId })
    }

    @Test
    fun serverErrorsShowAndKeepTheScreen() {
        loginAs("13800000001")
        // An unknown id shows the server's own message.
        detail(9999)
        waitUntil("unknown order") { lastToast() == "订单不存在" }

        // Seed order 1013 already has a driver, so accepting it fails and the detail stays open.
        val taken = detail(1013)
        waitUntil("detail") { "上海市上海市闵行区虹梅路10号" in texts(taken) }
        taken.findViewById<View>(R.id.get_order).performClick()
        waitUntil("taken order") { lastToast() == "该订单已被接单" }
        assertFalse(taken.isFinishing)
    }

    @Test
    fun userCentreShowsDriverCountsAndTiles() {
        loginAs("13800000001")
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        // Waits for the user name, which marks the centre's data as loaded.
        waitUntil("token refresh") { "用户名：张师傅" in texts(centre) }
        fun text(id: Int) = centre.findViewById<TextView>(id).text.toString()
        // The order counts and the wallet value come from the seed driver's data.
        assertEquals(listOf("1", "1", "1280.50"), listOf(text(R.id.tv_dzNumber), text(R.id.tv_ysNumber), text(R.id.tv_qb_value)))

        val grid = centre.findViewById<RecyclerView>(R.id.grid_rv)
        assertEquals(10, grid.adapter!!.itemCount)
        // Tile 0 is a feature not yet open and tile 8 is the version check. The check reports up
        // to date, since the server was reset before the test.
        tapRow(grid, 0)
        assertEquals("该功能暂不开放，敬请期待", lastToast())
        tapRow(grid, 8)
        assertEquals("当前已是最新版本", lastToast())
    }

    @Test
    fun eachShipmentTabListsItsOrdersAndOpensTheirDetail() {
        loginAs("13800000001")
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        centre.findViewById<View>(R.id.ll_shipment).performClick()
        val shipment = Robolectric.buildActivity(ShipmentActivity::class.java, shadowOf(centre).nextStartedActivity).setup().get()
        val list = shipment.findViewById<RecyclerView>(R.id.rv_list)
        val adapter = list.adapter as ShipmentAdapter

        // Each tab, the orderType extra it passes on and its only seed order. The first tab shows
        // on opening, so it is not clicked.
        for ((tab, type, id) in listOf(Triple("", "1", 1013), Triple("运输中", "2", 1014), Triple("已完成", "3", 1015))) {
            if (tab.isNotEmpty()) clickText(shipment, tab)
            waitUntil(tab) { adapter.data.map { it.carOrderId } == listOf(id) }
            tapRow(list, 0)
            val opened = shadowOf(shipment).nextStartedActivity
            assertEquals(OrderDetailActivity::class.java.name, opened.component?.className)
            assertEquals(type, opened.getStringExtra("orderType"))
            assertEquals(id, opened.getIntExtra("carOrderId", 0))
        }
    }
}
