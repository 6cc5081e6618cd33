// Stands in for RxHttp's request builders (rxhttp.wrapper.param.RxHttp and its GET / form params) over OkHttp.
package rxhttp.wrapper.param

import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import rxhttp.RxHttpPlugins
import java.io.File
import java.net.URLConnection

abstract class RxHttp<P : RxHttp<P>> internal constructor(private val url: String) {
    protected val params = mutableListOf<Pair<String, String>>()
    private val headers = Headers.Builder()

    fun add(key: String, value: Any?): P {
        if (value != null) params.add(key to value.toString())
        return self()
    }

    fun addHeader(key: String, value: String): P {
        headers.add(key, value)
        return self()
    }

    @Suppress("UNCHECKED_CAST")
    protected fun self() = this as P

    protected fun httpUrl(): HttpUrl =
        (if (url.startsWith("http")) url else RxHttpPlugins.baseUrl.trimEnd('/') + "/" + url.trimStart('/')).toHttpUrl()

    protected fun request(url: HttpUrl, body: RequestBody?): Request =
        Request.Builder().url(url).headers(headers.build()).method(if (body == null) "GET" else "POST", body).build()

    @PublishedApi
    internal abstract fun buildRequest(): Request

    companion object {
        @JvmStatic
        fun get(url: String) = RxHttpNoBodyParam(url)

        @JvmStatic
        fun postForm(url: String) = RxHttpFormParam(url)
    }
}

class RxHttpNoBodyParam internal constructor(url: String) : RxHttp<RxHttpNoBodyParam>(url) {
    override fun buildRequest(): Request {
        val url = httpUrl().newBuilder()
        params.forEach { (key, value) -> url.addQueryParameter(key, value) }
        return request(url.build(), null)
    }
}

class RxHttpFormParam internal constructor(url: String) : RxHttp<RxHttpFormParam>(url) {
    private val files = mutableListOf<Pair<String, File>>()

    fun addFile(key: String, file: File): RxHttpFormParam {
        files.add(key to file)
        return this
    }

    override fun buildRequest(): Request {
        val body = if (files.isEmpty()) {
            FormBody.Builder().apply { params.forEach { (key, value) -> add(key, value) } }.build()
        } else {
            MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                params.forEach { (key, value) -> addFormDataPart(key, value) }
                files.forEach { (key, file) ->
                    val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                    addFormDataPart(key, file.name, file.asRequestBody(type.toMediaType()))
                }
            }.build()
        }
        return request(httpUrl(), body)
    }
}
