/*
 * Drives the driver-home list and its detail screen against the local API server, with the driver
 * logged in and placed in one district. The homes helper opens the list and waits for its first
 * load. One test then pages through the list, with a failed load in between. The other follows a
 * row to its detail screen and the navigation menu there. Both rely on the seed data giving four
 * homes at the located point, in the order held by nearest.
 */
package com.cyvera

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.cyvera.activity.*
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DriverHomeTest : AppTest() {

    /**
     * Home names the seed data gives at the located point, nearest first.
     */
    private val nearest = listOf("南湖司机之家", "秀洲物流驿站", "余杭货运驿站", "闵行司机之家")

    private fun homes(): DriverHomeActivity {
        loginAs("13800000001")
        locate(120.78, 30.75, "浙江省", "嘉兴市", "南湖区")
        val a = Robolectric.buildActivity(DriverHomeActivity::class.java).setup().get()
        waitUntil("homes") { a.selectHomeList.isNotEmpty() }
        return a
    }

    @Test
    fun listsHomesNearestFirstInPages() {
        val a = homes()
        assertEquals(nearest, a.selectHomeList.map { it.homeName })
        assertTrue(texts(a).containsAll(nearest.take(2)))
        val srl = a.findViewById<SmartRefreshLayout>(R.id.srl_content)
        // A page size of 3 splits the four homes into a full page and a one-item page, so a size
        // of 3 and then 4 marks each page arriving.
        a.model.pageSize = 3
        a.onRefresh(srl)
        waitUntil("first page") { a.selectHomeList.size == 3 }
        // The load that fails offline is followed by a real one. The list must still end with all
        // four homes in order, none lost or doubled.
        offline { a.onLoadMore(srl) }
        a.onLoadMore(srl)
        waitUntil("second page") { a.selectHomeList.size == 4 }
        assertEquals(nearest, a.listAdapter.data.map { it.homeName })
    }

    @Test
    fun copiesPhoneAndOpensTheTappedHome() {
        val a = homes()
        val row = a.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<View>(R.id.tv_phone).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("0573-82000002", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("电话复制成功", lastToast())
        row.findViewById<View>(R.id.tv_detail).performClick()
        val intent = shadowOf(a).nextStartedActivity
        val detail = Robolectric.buildActivity(DriverHomeDetailActivity::class.java, intent).setup().get()
        assertTrue("秀洲物流驿站" in texts(detail))
        // The start is the located point, latitude first; the end is the tapped home's position.
        assertEquals(listOf(30.75, 120.78, 30.77, 120.705), detail.run { listOf(latStart, lngStart, latEnd, lngEnd) })
        assertEquals("浙江省嘉兴市秀洲区康和路18号", detail.endAddress)
        clickText(detail, "导航")
        assertTrue(texts(detail).containsAll(listOf("高德地图", "百度地图", "腾讯地图")))
        fun menu(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.run { (0 until childCount).firstNotNullOfOrNull { menu(getChildAt(it)) } }
        menu(detail.window.decorView)!!.run {
            // The menu list acts on an item click only after a touch down on it, as HomeTest's
            // pick explains.
            dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            performItemClick(getChildAt(1), 1, 1)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("尚未安装百度地图", lastToast())
    }
}
