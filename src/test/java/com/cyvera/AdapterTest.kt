/*
 * Robolectric tests that bind adapters to model lists and read back the rendered rows. The rows
 * helper lays out a RecyclerView so every row has a view holder. Small extension helpers then
 * collect one property per row, such as text, colour, visibility or star progress, and compare it
 * with the expected values.
 */
package com.cyvera

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cb.ratingbar.CBRatingBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cyvera.adapter.*
import com.cyvera.model.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AdapterTest : AppTest() {

    /** Binds the adapter's rows into a laid-out RecyclerView and returns them. */
    private fun rows(adapter: BaseQuickAdapter<*, *>): List<View> {
        val rv = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        // An exact 2000×2000 size lays out every row of these short lists. Rows outside the
        // laid-out area would have no view holder, and the !! below would fail.
        val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 2000, 2000)
        return (0 until adapter.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun List<View>.texts(id: Int) = map { it.findViewById<TextView>(id).text.toString() }
    private fun List<View>.colours(id: Int) = map { it.findViewById<TextView>(id).currentTextColor }
    private fun List<View>.shown(id: Int) = map { it.findViewById<View>(id).visibility == View.VISIBLE }
    /**
     * Flattens row by row, so two rows give [row0 a, row0 b, row1 a, row1 b].
     */
    private fun List<View>.stars(a: Int, b: Int) = flatMap { r -> listOf(a, b).map { r.findViewById<CBRatingBar>(it).getStarProgress() } }
    /**
     * Text and outline colour of a selected item.
     */
    private val blue = Color.parseColor("#FF2F6FFD")

    @Test
    fun carInfoOutlinesTheSelectedCar() {
        // position selects index 1. The other item gets grey text and a light top line; the
        // selected one gets blue for both.
        val list = rows(CarInfoAdapter(mutableListOf(SelectCarModel("", "面包车"), SelectCarModel("", "厢式货车"))).apply { position = 1 })
        assertEquals(listOf(Color.parseColor("#FF999999"), blue), list.colours(R.id.tv_car_name))
        assertEquals(listOf(Color.parseColor("#FFEDEDED"), blue), list.map { (it.findViewById<View>(R.id.line_top).background as ColorDrawable).color })
    }

    @Test
    fun carTypeColoursTheSelectedSize() {
        // In CarTypeAdapter the selected size has white text and the others grey.
        val list = rows(CarTypeAdapter(mutableListOf(SelectCarModel.SelectCarModelTwo("4.2米"), SelectCarModel.SelectCarModelTwo("6.8米"))).apply { position = 0 })
        assertEquals(listOf(Color.WHITE, Color.parseColor("#FF666666")), list.colours(R.id.tv_car_size))
    }

    @Test
    fun routeMarksTheChosenRoute() {
        // state 1 picks the selected icon and any other value the unselected one; the check
        // compares the resource the drawable was created from.
        val list = rows(RouteAdapter(mutableListOf(RouteModel("嘉兴", "杭州", 1), RouteModel("嘉兴", "上海", 0))))
        assertEquals(listOf(R.mipmap.route_selected, R.mipmap.route_un_select),
            list.map { shadowOf(it.findViewById<ImageView>(R.id.img_select).drawable).createdFromResId })
    }

    @Test
    fun walletSignsIncomeAndExpense() {
        // Type 1 is shown as income with "+", type 2 as an expense with "-", and "元" follows the
        // amount.
        val list = rows(WalletAdapter(mutableListOf(QueryLogModel("", "", "12.50", 1), QueryLogModel("", "", "8.00", 2))))
        assertEquals(listOf("+12.50元", "-8.00元"), list.texts(R.id.order_price))
    }

    @Test
    fun withdrawalShowsStateAndFailureReason() {
        // For CashDetailModel, state 0 means failed and 1 succeeded, unlike ShareCashDetailModel,
        // where 0 is under review. Only the failed row shows its reason, and both amounts carry
        // "-".
        val list = rows(WithDrawalDetailAdapter(mutableListOf(CashDetailModel("工行", "6222", "", "100", 0, "卡号错误"),
            CashDetailModel("工行", "6222", "", "50", 1))))
        assertEquals(listOf("提现失败", "提现成功"), list.texts(R.id.tv_state))
        assertEquals(listOf(true, false), list.shown(R.id.tv_fail_reason))
        assertEquals("原因：卡号错误", list.texts(R.id.tv_fail_reason)[0])
        assertEquals(listOf("-100元", "-50元"), list.texts(R.id.tv_money))
    }

    @Test
    fun shareWithdrawalShowsStateAndFailureReason() {
        // State 0 shows under review with the reason hidden; state 2 shows failure with the reason
        // prefixed by "原因：".
        val list = rows(ShareWithDrawalDetailAdapter(mutableListOf(ShareCashDetailModel("张三", "", "", "20", 0),
            ShareCashDetailModel("张三", "", "", "30", 2, "账户异常"))))
        assertEquals(listOf("审核中", "提现失败"), list.texts(R.id.tv_state))
        assertEquals(listOf(false, true), list.shown(R.id.tv_fail_reason))
        assertEquals("原因：账户异常", list.texts(R.id.tv_fail_reason)[1])
    }

    /**
     * One list shared by both review adapters, so both tests check the same star mapping.
     */
    private val reviews = mutableListOf(evaluationModel(accurate = 3, rate = 5), evaluationModel(accurate = 1, rate = 4))

    @Test
    fun evaluateListFillsStars() {
        val list = rows(evaluateListAdapter(reviews))
        // Each star is 20 progress points: accurate 3 gives 60 and rate 5 gives 100 in the first
        // row, then 1 gives 20 and 4 gives 80 in the second. accurate fills the first bar and rate
        // the second.
        assertEquals(listOf(60f, 100f, 20f, 80f), list.stars(R.id.star1, R.id.star2))
    }

    @Test
    fun myEvaluateListFillsStars() {
        val list = rows(MyEvaluateListAdapter(reviews))
        // The same mapping applies here: rb_time shows accurate and rb_servicevalue shows rate.
        assertEquals(listOf(60f, 100f, 20f, 80f), list.stars(R.id.rb_time, R.id.rb_servicevalue))
    }
}
