// Stands in for RxHttp's awaitable reply (rxhttp.IAwait, toClass, await, tryAwait) over OkHttp and Gson.
package rxhttp

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import rxhttp.wrapper.param.RxHttp
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.cancellation.CancellationException

class IAwait<T> internal constructor(internal val request: Request, internal val type: Type)

private val gson = Gson()

inline fun <reified T> RxHttp<*>.toClass(): IAwait<T> = toClass(object : TypeToken<T>() {}.type)

@PublishedApi
internal fun <T> RxHttp<*>.toClass(type: Type): IAwait<T> = IAwait(buildRequest(), type)

suspend fun <T> IAwait<T>.await(): T = withContext(Dispatchers.IO) {
    // A reply outside the 2xx range throws a plain IOException in this stub, where RxHttp throws
    // its own HttpStatusCodeException.
    RxHttpPlugins.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
        val body = response.body!!.string()
        @Suppress("UNCHECKED_CAST")
        if (type == String::class.java && !body.trimStart().startsWith("\"")) body as T
        else gson.fromJson<T>(body, type) ?: throw JsonParseException("empty reply from ${request.url}")
    }
}

suspend fun <T> IAwait<T>.tryAwait(): T? = try {
    await()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    e.printStackTrace()
    null
}
