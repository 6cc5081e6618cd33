// Stands in for the app's API server (not available): an in-memory HTTP server answering every
// UserViewModel call, "common/uploadFileList" and "version/queryAppVersion", seeded from /seed/api-seed.json.
package com.cyvera.server

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.Random
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

typealias Obj = MutableMap<String, Any?>

/** Starts the server on the given port (default 8080) and prints its base URL. */
fun main(args: Array<String>) {
    println(ApiServer.start(args.firstOrNull()?.toInt() ?: 8080))
}

object ApiServer {
    private const val EXPIRED = "登录已失效，请重新登录"
    private const val TOKEN_TTL = 7 * 24 * 3600 * 1000L
    private class ApiError(val code: Int, message: String) : Exception(message)

    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create()
    private val random = Random()
    private var server: HttpServer? = null
    private var base = ""
    private var seed: Obj = HashMap()
    private var users = listOf<Obj>()
    private val orders = LinkedHashMap<Int, Obj>()
    private val tokens = HashMap<String, Pair<Int, Long>>()
    private val smsCodes = HashMap<String, String>()
    private val uploads = HashMap<String, ByteArray>()
    private val counts = HashMap<String, Int>()
    private var params = HashMap<String, String>()
    private var token = ""

    /** Starts on 127.0.0.1 with fresh seed data (once); returns the base URL ending in "/". */
    @Synchronized
    fun start(port: Int = 0): String {
        if (server != null) return base
        load()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}/"
        return base
    }

    /** Back to the seed data: each test starts from it. */
    @Synchronized
    fun reset() = load()

    /** A token for the seeded user [phone], as a login with the right SMS code gives. */
    @Synchronized
    fun login(phone: String): String = issueToken(users.first { it.s("phone") == phone })

    /** The last location the driver [phone] reported. */
    @Synchronized
    fun driverSide(phone: String) = users.first { it.s("phone") == phone }["driverSide"]

    /** The version "version/queryAppVersion" answers. */
    @Synchronized
    fun setAppVersion(version: String) {
        seed["appVersion"] = version
    }

    private fun issueToken(u: Obj): String {
        token = UUID.randomUUID().toString()
        tokens[token] = u.i("id") to System.currentTimeMillis() + TOKEN_TTL
        return token
    }

    /** The SMS code last "sent" to [phone] and not yet used. */
    @Synchronized
    fun lastSmsCode(phone: String): String? = smsCodes[phone]

    private fun load() {
        val text = System.getProperty("cyvera.server.seed")?.let { File(it).readText() }
            ?: ApiServer::class.java.getResource("/seed/api-seed.json")!!.readText()
        seed = gson.fromJson(text, object : TypeToken<Obj>() {}.type)
        users = seed["users"].objs().toMutableList()
        listOf(orders, tokens, smsCodes, uploads, counts).forEach { it.clear() }
        for (s in seed["orders"].objs()) {
            val o: Obj = LinkedHashMap(seed["orderDefaults"].obj())
            o.putAll(seed["shippers"].obj()[s.s("shipper")].obj())
            o.putAll(seed["receivers"].obj()[s.s("receiver")].obj())
            o.putAll(s)
            for ((side, key, w) in listOf(Triple("Hair", "from", "start"), Triple("Harvest", "to", "end"))) {
                val a = (s[key] as List<*>).map { it.toString() }
                o["carOrder${side}Province"] = a[0]
                o["carOrder${side}City"] = a[1]
                o["carOrder${side}Area"] = a[2]
                o["carOrder${side}CityPy"] = city(a[0], a[1])?.s("py") ?: ""
                o["address" + w.replaceFirstChar { it.uppercase() }] = a[0] + a[1] + a[2] + a[3]
                o[w + "Address"] = a[0] + a[1] + a[2] + a[3]
                o[w + "GDGPS"] = a[4]
            }
            o.keys.removeAll(listOf("from", "to", "shipper", "receiver"))
            if (o["sgOrderNum"] == null) o["sgOrderNum"] = "SG" + o.s("carOrderId")
            o["distance"] = fmt(km(point(o.s("startGDGPS"))!!, point(o.s("endGDGPS"))!!))
            o["bulk"] = o["totalVolume"]
            o["orderHead"] = o["orderUserHead"]
            o["userName"] = o["orderUserName"]
            o["qsName"] = o["orderUserName"]
            o["mdName"] = o["mdOrderUserName"]
            o["size"] = "${o.s("orderLength")}cm*${o.s("orderWide")}cm*${o.s("orderHigh")}cm"
            o["receiptsArray"] = o.s("receipts").split(",").filter { it.isNotBlank() }
            orders[o.i("carOrderId")] = o
        }
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        params = HashMap()
        val files = ArrayList<Pair<String, ByteArray>>()
        parseForm(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/")) parseMultipart(body, type.substringAfter("boundary=").trim('"'), files)
        else parseForm(String(body, Charsets.UTF_8))
        token = ex.requestHeaders.getFirst("token") ?: ""
        var status = 200
        val bytes = when {
            path == "version/queryAppVersion" -> seed.s("appVersion").toByteArray()
            path.startsWith("files/") -> uploads[path] ?: ByteArray(0).also { status = 404 }
            else -> gson.toJson(
                try {
                    mapOf("code" to 200, "message" to "成功", "result" to route(path, files))
                } catch (e: ApiError) {
                    mapOf("code" to e.code, "message" to e.message)
                }
            ).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", if (path.startsWith("files/")) "application/octet-stream" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, files: List<Pair<String, ByteArray>>): Any? = when (path) {
        "user/getSms" -> {
            val phone = phone(p("phone"))
            if (p("type") == "4" && users.none { it.s("phone") == phone }) fail("该手机号未注册")
            val code = (100000 + random.nextInt(900000)).toString()
            smsCodes[phone] = code
            println("SMS code for $phone: $code")
            null
        }
        "user/login" -> {
            val phone = phone(p("phone"))
            useCode(phone)
            val u = users.firstOrNull { it.s("phone") == phone } ?: newUser(phone)
            issueToken(u)
            loginData(u)
        }
        "user/tokenAuth" -> loginData(user())
        "user/updatePhone" -> {
            val u = user()
            if (p("phone") != u.s("phone")) fail("原手机号不正确")
            val newPhone = phone(p("newPhone"))
            if (users.any { it.s("phone") == newPhone }) fail("该手机号已被注册")
            useCode(p("phone"))
            u["phone"] = newPhone
            null
        }
        "user/accountLogout" -> {
            val u = user()
            tokens.entries.removeAll { it.value.first == u.i("id") }
            users = users - u
            null
        }
        "user/personalNumber" -> {
            val id = user().i("id")
            val mine = orders.values.filter { it.i("driverId") == id }
            mapOf("dzNumber" to mine.count { it["state"] == "await" }, "ysNumber" to mine.count { it["state"] == "transit" })
        }
        "user/certification" -> user()["certification"] ?: mapOf("cardFrontSate" to 0, "photo_faceStae" to 0, "pphoto_faceSate" to 0)
        "user/driverSide" -> {
            val u = user()
            point(p("address")) ?: fail("位置信息错误")
            u["driverSide"] = p("address")
            null
        }
        "statistics/count" -> mapOf("count" to count("launch"))
        "share/callback" -> mapOf("type" to p("type"), "count" to count("share" + p("type")))
        "share/content" -> seed["share"]
        "address/all" -> seed["regions"]
        "order/query" -> {
            val origin = regionPoint(p("sgGPSAddress"))
            val list = orders.values.filter { o ->
                o["state"] == "open" && (p("spell") in listOf("", "3") || p("spell") == o.s("spell")) &&
                    listOf("Province", "City", "Area").all {
                        match(o.s("carOrderHair$it"), p("car_order_hair_" + it.lowercase())) &&
                            match(o.s("carOrderHarvest$it"), p("car_order_harvest_" + it.lowercase()))
                    }
            }.map { o -> o + ("distanceSj" to (origin?.let { fmt(km(it, point(o.s("startGDGPS"))!!)) } ?: "")) }
            val sorted = when (p("sortType")) {
                "1" -> list.sortedBy { it.s("formeTime") }
                "2" -> list.sortedBy { it.s("price").toDoubleOrNull() ?: 0.0 }
                else -> list.sortedBy { it.s("distanceSj").toDoubleOrNull() ?: 0.0 }
            }
            page(if (p("distanceSort") == "true") sorted.reversed() else sorted)
        }
        "order/detail" -> order()
        "order/getOrder" -> {
            val u = user()
            val o = order()
            if (o["state"] != "open") fail("该订单已被接单")
            o["state"] = "await"
            o["driverId"] = u.i("id")
            o["awaitTime"] = now()
            null
        }
        "order/addCall" -> {
            user()
            val o = order()
            o["callCount"] = o.i("callCount") + 1
            mapOf("callCount" to o["callCount"])
        }
        "center/orders" -> {
            val id = user().i("id")
            val time = mapOf("await" to "awaitTime", "transit" to "transitTime", "done" to "succeedTime")[p("state")]
            page(orders.values.filter { it.i("driverId") == id && it["state"] == p("state") }.sortedByDescending { it.s(time ?: "") })
        }
        "center/orderDetail" -> mine(p("state"))
        "order/cancel" -> {
            val o = mine("await")
            if (p("reason").isBlank()) fail("请选择取消原因")
            o["state"] = "open"
            o["awaitTime"] = ""
            o["bkState"] = false
            o.keys.removeAll(listOf("driverId", "bkPrice"))
            null
        }
        "order/priceQuote" -> mapOf("price" to quote(mine("await")))
        "order/priceSubmit" -> {
            val o = mine("await")
            o["bkPrice"] = quote(o)
            o["bkState"] = true
            mapOf("price" to o["bkPrice"])
        }
        "order/qrCode" -> {
            val o = mine("await")
            if (o["bkState"] != true) fail("请先提交补款")
            if (p("payType") !in listOf("1", "2")) fail("请选择支付方式")
            mapOf(
                "carOrderId" to o["carOrderId"], "payType" to p("payType"), "price" to o["bkPrice"], "payState" to 0,
                "qrCode" to "pay://order/${o.s("carOrderId")}?payType=${p("payType")}&amount=${o.s("bkPrice")}"
            )
        }
        "order/notarizeCargo" -> {
            val o = mine("await")
            o["state"] = "transit"
            o["transitTime"] = now()
            o["loadAddress"] = p("address")
            null
        }
        "order/notarizeDelivery" -> {
            val o = mine("transit")
            val receipts = p("receipts").split(",").filter { it.isNotBlank() }
            if (receipts.isEmpty()) fail("请上传回执单")
            o["state"] = "done"
            o["succeedTime"] = now()
            o["receipts"] = p("receipts")
            o["receiptsArray"] = receipts
            o["evaluationSate"] = 1
            o["deliveryAddress"] = p("address")
            null
        }
        "order/evaluate" -> {
            val o = mine("done")
            if (o.i("evaluationSate") != 1) fail("该订单已评价")
            val stars = listOf(p("serviceStar"), p("shipperStar")).map { it.toIntOrNull() ?: 0 }
            if (stars.any { it !in 1..5 }) fail("评分须为1到5星")
            o["evaluation"] = mapOf("serviceStar" to stars[0], "shipperStar" to stars[1], "content" to p("content"))
            o["evaluationSate"] = 2
            null
        }
        "driverHome/query" -> {
            val from = point(p("longitude") + "," + p("latitude")) ?: fail("定位信息错误")
            page(seed["driverHomes"].objs()
                .map { it + ("distance" to fmt(km(from, point(it.s("longitude") + "," + it.s("latitude"))!!))) }
                .sortedBy { it.s("distance").toDouble() })
        }
        "common/uploadFileList" -> {
            if (files.isEmpty()) fail("请选择文件")
            files.map { (name, bytes) ->
                val key = "files/${uploads.size + 1}-" + name.replace(Regex("[^A-Za-z0-9._-]"), "_")
                uploads[key] = bytes
                base + key
            }
        }
        else -> throw ApiError(404, "接口不存在")
    }

    private fun p(name: String) = params[name] ?: ""
    private fun fail(msg: String, code: Int = 400): Nothing = throw ApiError(code, msg)
    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun fmt(d: Double) = String.format(Locale.ROOT, "%.1f", d)
    private fun count(key: String) = ((counts[key] ?: 0) + 1).also { counts[key] = it }
    private fun match(value: String, filter: String) = filter == "" || filter == "全部" || filter == value

    private fun phone(s: String) = s.takeIf { it.matches(Regex("1\\d{10}")) } ?: fail("请输入正确的手机号")

    private fun useCode(phone: String) {
        if (p("code").isEmpty() || smsCodes[phone] != p("code")) fail("验证码错误")
        smsCodes.remove(phone)
    }

    private fun user(): Obj {
        val (id, until) = tokens[token] ?: fail(EXPIRED, 401)
        if (until < System.currentTimeMillis()) {
            tokens.remove(token)
            fail(EXPIRED, 401)
        }
        return users.first { it.i("id") == id }
    }

    // A cancelled driver's id stays with its orders: a new driver never takes it.
    private fun newUser(phone: String): Obj = mutableMapOf<String, Any?>(
        "id" to (users.map { it.i("id") } + orders.values.map { it.i("driverId") }).maxOf { it } + 1, "phone" to phone, "name" to "司机" + phone.takeLast(4),
        "createTime" to LocalDate.now().toString(), "sgUserHeadPortrait" to "", "total" to "0.00", "amount" to "0.00",
        "zcCarTypeId" to 0
    ).also { users = users + it }

    private fun loginData(u: Obj): Map<String, Any?> {
        val cert = u["certification"]?.obj()
        val certified = cert != null && listOf("cardFrontSate", "photo_faceStae", "pphoto_faceSate").all { cert.i(it) == 2 }
        return mapOf(
            "token" to token, "phone" to u["phone"], "name" to u["name"],
            "createTime" to ChronoUnit.DAYS.between(LocalDate.parse(u.s("createTime")), LocalDate.now()) + 1,
            "sgUserHeadPortrait" to u["sgUserHeadPortrait"], "total" to u["total"], "amount" to u["amount"],
            "vaild" to if (certified) 1 else 0, "zcCarTypeId" to u.i("zcCarTypeId")
        )
    }

    private fun order(): Obj = orders[p("carOrderId").toIntOrNull()] ?: fail("订单不存在")

    /** The token's driver's order in [state]. */
    private fun mine(state: String): Obj {
        val id = user().i("id")
        val o = order()
        if (o.i("driverId") != id) fail("订单不存在")
        if (o["state"] != state) fail("订单状态已变更")
        return o
    }

    private fun quote(o: Obj): String {
        if (o.i("spell") != 1) fail("该订单无需补款")
        if (o["bkState"] == true) fail("补款已提交")
        val v = p("volume").toDoubleOrNull() ?: 0.0
        val w = p("weight").toDoubleOrNull() ?: 0.0
        if (v <= 0 || w <= 0) fail("请输入正确的体积和重量")
        return String.format(Locale.ROOT, "%.2f", v * 100 + w * 0.5)
    }

    private fun page(list: List<Map<String, Any?>>): List<Map<String, Any?>> {
        val num = p("pageNum").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = p("pageSize").toIntOrNull()?.takeIf { it > 0 } ?: 10
        return list.drop((num - 1) * size).take(size)
    }

    private fun city(province: String, city: String) =
        seed["regions"].objs().firstOrNull { it.s("name") == province }?.get("children").objs().firstOrNull { it.s("name") == city }

    /** Point of the area whose province + city + area names make [text]. */
    private fun regionPoint(text: String): Pair<Double, Double>? {
        for (p in seed["regions"].objs()) for (c in p["children"].objs()) for (a in c["children"].objs())
            if (p.s("name") + c.s("name") + a.s("name") == text) return point(a.s("gps"))
        return null
    }

    /** "longitude,latitude" -> (longitude, latitude). */
    private fun point(s: String): Pair<Double, Double>? {
        val v = s.split(",").mapNotNull { it.trim().toDoubleOrNull() }
        return if (v.size == 2) v[0] to v[1] else null
    }

    private fun km(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val r = Math.PI / 180
        val h = sin((b.second - a.second) * r / 2).pow(2) +
            cos(a.second * r) * cos(b.second * r) * sin((b.first - a.first) * r / 2).pow(2)
        return 2 * 6371 * asin(sqrt(h))
    }

    private fun parseForm(s: String?) {
        for (kv in s?.split("&").orEmpty()) if (kv.isNotEmpty()) {
            val (k, v) = (kv.split("=", limit = 2) + "").map { URLDecoder.decode(it, "UTF-8") }
            params[k] = v
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, files: MutableList<Pair<String, ByteArray>>) {
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file == null) params[name] = String(content, Charsets.UTF_8) else if (name == "file") files += file to content
        }
    }

    private fun Map<String, Any?>.s(k: String) = this[k]?.toString() ?: ""
    private fun Map<String, Any?>.i(k: String) = (this[k] as? Number)?.toInt() ?: s(k).toIntOrNull() ?: 0
    @Suppress("UNCHECKED_CAST")
    private fun Any?.obj() = this as Obj
    @Suppress("UNCHECKED_CAST")
    private fun Any?.objs() = (this as? List<Obj>).orEmpty()
}
