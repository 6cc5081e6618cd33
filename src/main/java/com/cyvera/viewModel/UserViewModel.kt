/*
 * Exposes each backend endpoint as a one-line method that posts a form and publishes the outcome
 * into that endpoint's own LiveData. Every call goes through the private request helper, which
 * runs in a main-thread scope. That helper attaches the token read from preferences at call time
 * unless one is passed in. Screens observe only the field that matches their call, and a repeated
 * call overwrites that field's previous state. The scope is cancelled when the ViewModel is
 * cleared.
 */
package com.cyvera.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cody.bus.ElegantBus
import com.blankj.utilcode.util.SPUtils
import com.cyvera.model.CenterQueryOrderDetail
import com.cyvera.model.DriverHomeDataModel
import com.cyvera.model.OrderModel
import com.cyvera.model.QueryOrderInfoModel
import com.cyvera.model.requestBean.QueryOrderModel
import com.cyvera.model.requestBean.SelectHomeDriverModel
import com.cyvera.utils.cityUtils
import com.wsg.base.entity.BaseData
import com.wsg.base.state.AppException
import com.wsg.base.state.VmState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import rxhttp.toClass
import rxhttp.tryAwait
import rxhttp.wrapper.param.RxHttp

/**
 * 所有接口：每次调用先发 Loading，再发 Success(result) 或 Error；401 另在 "login" 总线上发消息
 */
class UserViewModel : ViewModel() {
    /**
     * SupervisorJob keeps one failed request from cancelling the others. Main.immediate makes
     * live.value assignments run on the main thread, as setValue requires, and emits Loading
     * without a dispatch when called from the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * A field typed VmState<Any> carries whatever the parser builds for an untyped result;
     * AccountTest reads loginData's result as a Map.
     */
    val smsCodeData = MutableLiveData<VmState<Any>>()
    val loginData = MutableLiveData<VmState<Any>>()
    val userTokenData = MutableLiveData<VmState<Any>>()
    val updatePhone = MutableLiveData<VmState<Any>>()
    val userAccountLogoutData = MutableLiveData<VmState<Any>>()
    val modifystatisticscountData = MutableLiveData<VmState<Any>>()
    val presentsharebackData = MutableLiveData<VmState<Any>>()
    val selectsharecontentData = MutableLiveData<VmState<Any>>()
    val selectPersonalNumberData = MutableLiveData<VmState<Any>>()
    val selectUserCertificationData = MutableLiveData<VmState<Any>>()
    val allAddressQueryData = MutableLiveData<VmState<Any>>()
    /**
     * The list and detail fields are typed so that request's reified T parses result straight into
     * those models.
     */
    val orderQueryData = MutableLiveData<VmState<List<OrderModel>>>()
    val orderQueryDetailData = MutableLiveData<VmState<QueryOrderInfoModel>>()
    val orderGetOrderData = MutableLiveData<VmState<Any>>()
    val orderAddSgPhData = MutableLiveData<VmState<Any>>()
    val centerQueryAwaitData = MutableLiveData<VmState<List<QueryOrderInfoModel>>>()
    val centerQueryTransitData = MutableLiveData<VmState<List<QueryOrderInfoModel>>>()
    val centerQuerySucceedData = MutableLiveData<VmState<List<QueryOrderInfoModel>>>()
    val centerQueryAwaitDetailData = MutableLiveData<VmState<CenterQueryOrderDetail>>()
    val centerQueryTransitDetailData = MutableLiveData<VmState<CenterQueryOrderDetail>>()
    val centerQuerySucceedDetailData = MutableLiveData<VmState<CenterQueryOrderDetail>>()
    val cancelOrderData = MutableLiveData<VmState<Any>>()
    val selectOrderPriceData = MutableLiveData<VmState<Any>>()
    val insertOrderPriceData = MutableLiveData<VmState<Any>>()
    val insertOrderQrCodeData = MutableLiveData<VmState<Any>>()
    val orderNotarizeCargoData = MutableLiveData<VmState<Any>>()
    val orderNotarizeDeliveryData = MutableLiveData<VmState<Any>>()
    val insertEvaluationData = MutableLiveData<VmState<Any>>()
    val selectHomeDriverData = MutableLiveData<VmState<List<DriverHomeDataModel>>>()
    val insertDriverSideData = MutableLiveData<VmState<Any>>()

    fun getSms(phone: String, type: String) = request(smsCodeData, "user/getSms", "phone" to phone, "type" to type)
    fun userLogin(phone: String, code: String) = request(loginData, "user/login", "phone" to phone, "code" to code)
    /**
     * Takes the token explicitly instead of the stored one, so any given token can be checked,
     * including an old token.
     */
    fun userTokenAUth(token: String) = request(userTokenData, "user/tokenAuth", token = token)
    fun accountUpdatePhone(phone: String, newPhone: String, code: String, type: String) =
        request(updatePhone, "user/updatePhone", "phone" to phone, "newPhone" to newPhone, "code" to code, "type" to type)
    fun userAccountLogout() = request(userAccountLogoutData, "user/accountLogout")
    fun modifystatisticscount() = request(modifystatisticscountData, "statistics/count")
    /**
     * Non-string values are sent through toString(): type 2 goes out as "2".
     */
    fun presentshareback(type: Int) = request(presentsharebackData, "share/callback", "type" to type)
    fun selectsharecontent() = request(selectsharecontentData, "share/content")
    fun selectPersonalNumber() = request(selectPersonalNumberData, "user/personalNumber")
    fun selectUserCertification() = request(selectUserCertificationData, "user/certification")
    /** The regions also feed the city picker. */
    fun allAddressQuery() = request(allAddressQueryData, "address/all", onSuccess = { cityUtils.setRegions(it) })

    /**
     * Every field is sent, defaults included. For example, a fresh model sends pageNum "1",
     * pageSize "10", spell "3", distanceSort "false" and sortType "0", plus empty region strings.
     */
    fun orderQuery(model: QueryOrderModel) = request(
        orderQueryData, "order/query",
        "car_order_hair_province" to model.car_order_hair_province, "car_order_hair_city" to model.car_order_hair_city,
        "car_order_hair_area" to model.car_order_hair_area, "car_order_harvest_province" to model.car_order_harvest_province,
        "car_order_harvest_city" to model.car_order_harvest_city, "car_order_harvest_area" to model.car_order_harvest_area,
        "sgGPSAddress" to model.sgGPSAddress, "pageNum" to model.pageNum, "pageSize" to model.pageSize,
        "spell" to model.spell, "distanceSort" to model.distanceSort, "sortType" to model.sortType
    )
    fun orderQueryDetail(orderId: String) = request(orderQueryDetailData, "order/detail", "carOrderId" to orderId)
    fun orderGetOrder(orderId: String) = request(orderGetOrderData, "order/getOrder", "carOrderId" to orderId)
    fun orderAddSgPh(orderId: String) = request(orderAddSgPhData, "order/addCall", "carOrderId" to orderId)

    /** 我的订单：await 待装货、transit 运输中、succeed 已完成 */
    fun centerQueryAwait(pageNum: Int, pageSize: Int = 10) = myOrders(centerQueryAwaitData, "await", pageNum, pageSize)
    fun centerQueryTransit(pageNum: Int, pageSize: Int = 10) = myOrders(centerQueryTransitData, "transit", pageNum, pageSize)
    /**
     * The completed list uses the state value "done", not "succeed"; the detail calls below reuse
     * the same three values.
     */
    fun centerQuerySucceed(pageNum: Int, pageSize: Int = 10) = myOrders(centerQuerySucceedData, "done", pageNum, pageSize)
    fun centerQueryAwaitDetail(orderId: String) = myOrder(centerQueryAwaitDetailData, "await", orderId)
    fun centerQueryTransitDetail(orderId: String) = myOrder(centerQueryTransitDetailData, "transit", orderId)
    fun centerQuerySucceedDetail(orderId: String) = myOrder(centerQuerySucceedDetailData, "done", orderId)

    fun cancelOrder(orderId: String, reason: String) =
        request(cancelOrderData, "order/cancel", "carOrderId" to orderId, "reason" to reason)
    fun selectOrderPrice(orderId: String, volume: String, weight: String) =
        request(selectOrderPriceData, "order/priceQuote", "carOrderId" to orderId, "volume" to volume, "weight" to weight)
    fun insertOrderPrice(orderId: String, volume: String, weight: String) =
        request(insertOrderPriceData, "order/priceSubmit", "carOrderId" to orderId, "volume" to volume, "weight" to weight)
    fun insertOrderQrCode(orderId: String, payType: String) =
        request(insertOrderQrCodeData, "order/qrCode", "carOrderId" to orderId, "payType" to payType)
    fun orderNotarizeCargo(orderId: String, address: String) =
        request(orderNotarizeCargoData, "order/notarizeCargo", "carOrderId" to orderId, "address" to address)
    fun orderNotarizeDelivery(orderId: String, address: String, imgs: String) =
        request(orderNotarizeDeliveryData, "order/notarizeDelivery", "carOrderId" to orderId, "address" to address, "receipts" to imgs)
    fun insertEvaluation(orderId: String, serviceStar: Int, shipperStar: Int, content: String) = request(
        insertEvaluationData, "order/evaluate",
        "carOrderId" to orderId, "serviceStar" to serviceStar, "shipperStar" to shipperStar, "content" to content
    )

    fun selectHomeDriver(model: SelectHomeDriverModel) = request(
        selectHomeDriverData, "driverHome/query",
        "longitude" to model.longitude, "latitude" to model.latitude, "pageNum" to model.pageNum, "pageSize" to model.pageSize
    )
    fun insertDriverSide(address: String) = request(insertDriverSideData, "user/driverSide", "address" to address)

    /**
     * Both helpers are inline and reified only so that T reaches request, which needs it at
     * runtime to parse BaseData<T>.
     */
    private inline fun <reified T> myOrders(live: MutableLiveData<VmState<T>>, state: String, pageNum: Int, pageSize: Int) =
        request(live, "center/orders", "state" to state, "pageNum" to pageNum, "pageSize" to pageSize)

    private inline fun <reified T> myOrder(live: MutableLiveData<VmState<T>>, state: String, orderId: String) =
        request(live, "center/orderDetail", "state" to state, "carOrderId" to orderId)

    /**
     * onSuccess is crossinline because it runs inside the launch lambda. The token default is
     * evaluated on every call, so a login or logout is reflected in the next request.
     */
    private inline fun <reified T> request(
        live: MutableLiveData<VmState<T>>, path: String, vararg params: Pair<String, Any>,
        token: String = SPUtils.getInstance().getString("token"), crossinline onSuccess: (T?) -> Unit = {}
    ) {
        scope.launch {
            live.value = VmState.Loading
            // All values go out as form fields, for example "distanceSort" to true becomes "true".
            val param = RxHttp.postForm(path).addHeader("token", token)
            params.forEach { param.add(it.first, it.second.toString()) }
            // tryAwait turns any network or parse exception into null, which is reported below as
            // error code -1.
            val data = param.toClass<BaseData<T>>().tryAwait()
            live.value = when {
                data == null -> VmState.Error(AppException(-1, "网络连接失败"))
                // also runs onSuccess before the assignment, so allAddressQuery's regions are
                // already in cityUtils when observers see Success.
                data.code == 200 -> VmState.Success(data.result).also { onSuccess(data.result) }
                else -> {
                    val msg = data.message ?: ""
                    // The bus message is posted before the Error state is set, and it carries the
                    // server message or an empty string.
                    if (data.code == 401) ElegantBus.getDefault("login").post(msg)
                    VmState.Error(AppException(data.code, msg))
                }
            }
        }
    }

    /**
     * Requests still in flight stop without a final state, so their LiveData keeps its last value,
     * for example Loading.
     */
    override fun onCleared() {
        scope.cancel()
    }
}
