package app.net.pool

import androidx.lifecycle.x_2
import java.net.InetSocketAddress
import java.net.Proxy

class RouteSelector(
    val address: o4.a_2,
    val routeDatabase: x_2,
    val call: RealCall,
    val eventListener: o4.o_2
) {
    var inetSocketAddresses: List<InetSocketAddress> = emptyList()
    val failedRoutes: ArrayList<o4.c0_2> = ArrayList()
    var proxies: List<Proxy> = emptyList()
    var nextProxyIndex = 0

    /**
     * This stays true while failedRoutes is non-empty, even after every proxy has been used.
     */
    operator fun hasNext(): Boolean = nextProxyIndex < proxies.size || failedRoutes.isNotEmpty()

    class RouteIterator(
        routes: ArrayList<o4.c0_2>
    ) {
        val routes: List<o4.c0_2> = routes
        var nextRouteIndex = 0

        fun hasNext(): Boolean = nextRouteIndex < routes.size
    }

    init {
        val url = address.i

        val proxiesOrNull = address.g
        // A proxy set on the address wins. Otherwise the selector is asked, falling back to a
        // single NO_PROXY when the URI has no host or the selection is null or empty.
        proxies = if (proxiesOrNull != null) {
            listOf(proxiesOrNull)
        } else {
            val uri = url.g()
            if (uri.host == null) {
                p4.b_2.k(Proxy.NO_PROXY)
            } else {
                val proxiesOrNull = address.h.select(uri)
                if (proxiesOrNull.isNullOrEmpty()) {
                    p4.b_2.k(Proxy.NO_PROXY)
                } else {
                    p4.b_2.w(proxiesOrNull)
                }
            }
        }
        nextProxyIndex = 0
    }
}
