// Stands in for RxHttp's settings (rxhttp.RxHttpPlugins): the base URL relative paths resolve against.
package rxhttp

import okhttp3.OkHttpClient

object RxHttpPlugins {
    @JvmStatic
    var baseUrl: String = ""

    internal val client = OkHttpClient()
}
