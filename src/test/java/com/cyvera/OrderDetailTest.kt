/*
 * Tests the order-detail screen in each state (awaiting loading, in transit, done) against the
 * local API server. It checks the screen and also the server's own record, read by order. open
 * starts the screen for an orderType and id and waits for its content to show. The flows are:
 * confirming loading; delivery with a receipt upload and a session that has run out; cancelling
 * with a reason; evaluation through a second screen whose result is fed back; and the price
 * top-up, ending with a payment QR code decoded from the shown bitmap.
 */
package com.cyvera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.cyvera.activity.OrderDetailActivity
import com.cyvera.activity.ShipmentActivity
import com.cyvera.adapter.ShipmentAdapter
import com.cyvera.activity.goEvaluationActivity
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.luck.picture.lib.entity.LocalMedia
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import com.blankj.utilcode.util.SPUtils
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class OrderDetailTest : AppTest() {

    private fun open(type: String, id: Int): OrderDetailActivity {
        loginAs("13800000001")
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("orderType", type).putExtra("carOrderId", id)
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        waitUntil("detail") { activity.findViewById<View>(R.id.rr_all).visibility == View.VISIBLE }
        return activity
    }

    /** The order as the server keeps it. */
    private fun order(id: Int): Map<*, *> {
        // A plain OkHttp request that goes around the app's own client, so it reads the server's
        // state directly.
        val request = Request.Builder().url(System.getProperty("cyvera.api.url") + "order/detail")
            .post(FormBody.Builder().add("carOrderId", id.toString()).build()).build()
        val body = OkHttpClient().newCall(request).execute().body!!.string()
        // Gson reads JSON numbers as Double, so numeric values compare as 4.0 and the like.
        return Gson().fromJson(body, Map::class.java)["result"] as Map<*, *>
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun confirmLoadingMovesTheOrderToTransit() {
        val activity = open("1", 1013)
        // The shipment screen stays open to show that confirming loading reloads its awaiting
        // list.
        val shipment = Robolectric.buildActivity(ShipmentActivity::class.java).setup().get()
        val awaiting = shipment.findViewById<RecyclerView>(R.id.rv_list).adapter as ShipmentAdapter
        waitUntil("await list") { awaiting.data.map { it.carOrderId } == listOf(1013) }
        // The loading place sent to the server is this position, stored as "longitude,latitude".
        locate(116.40, 39.90, "北京市", "北京市", "东城区")
        // The confirm that fails offline keeps the screen open, and the second one succeeds.
        offline { click(activity, R.id.commit_order) }
        click(activity, R.id.commit_order)
        waitUntil("reopen") { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        // Only one intent shows that the failed attempt started nothing and the success started
        // the transit detail once.
        assertNull("opened once", shadowOf(activity).nextStartedActivity)
        assertEquals("2", next.getStringExtra("orderType"))
        val transit = Robolectric.buildActivity(OrderDetailActivity::class.java, next).setup().get()
        waitUntil("transit detail") { shown(transit, R.id.rr_all) }
        assertTrue(texts(transit).contains("确认送达"))
        assertEquals("116.4,39.9", order(1013)["loadAddress"])
        waitUntil("await list reloaded") { awaiting.data.isEmpty() }
    }

    @Test
    fun deliveryNeedsAReceiptThenUploadsIt() {
        val activity = open("2", 1014)
        locate(116.40, 39.90, "北京市", "北京市", "东城区")
        click(activity, R.id.commit_order)
        // Without a receipt photo the delivery stops on the device and sends nothing.
        assertEquals("请上传回执单", lastToast())
        assertFalse(activity.isFinishing)

        val photo = File.createTempFile("receipt", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Puts a small file in the media list as the receipt to upload.
        activity.mList.add(LocalMedia().apply { compressPath = photo.absolutePath })
        // A session that has run out: the upload goes through, the delivery is refused.
        SPUtils.getInstance().put("token", "stale")
        click(activity, R.id.commit_order)
        waitUntil("refused") { lastToast() == "登录已失效，请重新登录" }
        loginAs("13800000001")
        // Reset so the count below sees only the toasts of the successful attempt.
        ShadowToast.reset()
        click(activity, R.id.commit_order)
        waitUntil("delivered") { activity.isFinishing }
        assertEquals("送达成功", lastToast())
        // A single toast shows the success message is not repeated.
        assertEquals("shown once", 1, ShadowToast.shownToastCount())
        val done = order(1014)
        assertEquals("done", done["state"])
        // The stored receipt points to where the server keeps uploaded files.
        assertTrue(done["receipts"].toString().startsWith(System.getProperty("cyvera.api.url") + "files/"))
    }

    @Test
    fun cancelReturnsTheOrderToTheOpenList() {
        val activity = open("1", 1013)
        click(activity, R.id.commit_cancer)
        fun inputs(v: View): List<EditText> = if (v is EditText) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { inputs(g.getChildAt(it)) } }.orEmpty()
        // texts idles the looper so the dialog is laid out before its input is searched for; its
        // result is not used.
        texts(activity)
        // The dialog is drawn above the screen: its input is the last one.
        inputs(activity.window.decorView).last().setText("车辆故障")
        clickText(activity, "确定")
        waitUntil("cancelled") { activity.isFinishing }
        assertEquals("取消成功", lastToast())
        assertEquals("open", order(1013)["state"])
        // Cancelling returns the order to open and removes its driver.
        assertEquals(null, order(1013)["driverId"])
    }

    @Test
    fun evaluationHidesTheButton() {
        val activity = open("3", 1015)
        assertTrue(shown(activity, R.id.commit_order))
        click(activity, R.id.commit_order)
        texts(activity)
        // peek leaves the request queued. Its intent opens the evaluation screen and is reused for
        // receiveResult below.
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(1015, request.getIntExtra("id", 0))

        val evaluation = Robolectric.buildActivity(goEvaluationActivity::class.java, request).setup().get()
        assertTrue(texts(evaluation).contains(request.getStringExtra("userName")!!))
        evaluation.findViewById<RatingBar>(R.id.rb_service).rating = 4f
        evaluation.findViewById<EditText>(R.id.et_content).setText("准时")
        click(evaluation, R.id.tv_submit)
        waitUntil("evaluated") { evaluation.isFinishing }
        val result = shadowOf(evaluation)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The shipper rating is left untouched and reaches the server as 5. The numbers are
        // Doubles, as read by Gson.
        assertEquals(mapOf("serviceStar" to 4.0, "shipperStar" to 5.0, "content" to "准时"), order(1015)["evaluation"])

        // Hands the evaluation's result back to the detail as if it had returned there. The detail
        // then hides the button.
        shadowOf(activity).receiveResult(request, result.resultCode, result.resultIntent)
        texts(activity)
        assertFalse(shown(activity, R.id.commit_order))
    }

    @Test
    fun priceTopUpNeedsVolumeAndWeight() {
        val activity = open("1", 1013)
        click(activity, R.id.tv_get_price)
        // Volume is checked before weight. Each missing field gives its own toast and no quote.
        assertEquals("请输入物品体积", lastToast())
        activity.findViewById<EditText>(R.id.et_volume).setText("1.5")
        click(activity, R.id.tv_get_price)
        assertEquals("请输入物品重量", lastToast())
        activity.findViewById<EditText>(R.id.et_weight).setText("20")
        click(activity, R.id.tv_get_price)
        // The quote for these inputs; the QR code below must carry the same amount.
        waitUntil("quote") { lastToast() == "补款金额：160.00元" }
        click(activity, R.id.tv_check_price)
        waitUntil("submitted") { shown(activity, R.id.tv_bk_status) }
        // Once the top-up is submitted, its inputs hide and the status shows.
        assertFalse(shown(activity, R.id.ll_bk))
        click(activity, R.id.tv_qr_code)
        waitUntil("qr code") { "扫码支付" in texts(activity) }
        // The dialog is drawn above the screen: its image is the last one.
        fun image(v: View): BitmapDrawable? = (v as? ImageView)?.drawable as? BitmapDrawable
            ?: (v as? ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).firstNotNullOfOrNull { image(g.getChildAt(it)) } }
        val bitmap = image(activity.window.decorView)!!.bitmap
        // ZXing reads ARGB pixels, copied here row by row with the bitmap's width as the stride.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val scanned = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        // The code carries the order id and the quoted amount.
        assertEquals("pay://order/1013?payType=1&amount=160.00", scanned.text)
    }
}
