/*
 * Entry point of the stand-ins for the servers the app talks to, written from the app's callers.
 * StubServers.start() serves, in-process on 127.0.0.1 (ephemeral ports): the video site
 * (SiteStub.kt), TMDB's API (TmdbStub.kt), the update server (version.json and app.apk) and the
 * backup-info page (both below). It points the app's address overrides at them and sends every
 * other HTTP(S) request of this JVM to a refusing local proxy, so no outside host is contacted.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** One HTTP answer. */
class Reply(val code: Int, val type: String, val body: ByteArray)

internal fun html(text: String) = Reply(200, "text/html; charset=utf-8", text.toByteArray())
internal fun jsonReply(value: Any?, code: Int = 200) =
    Reply(code, "application/json; charset=utf-8", json(value).toByteArray())
internal val notFound = Reply(404, "text/plain", "not found".toByteArray())

/** A file of stubs/media, read from the project directory (the tests' working directory). */
internal fun media(name: String, type: String) =
    File(System.getProperty("basedir") ?: ".", "stubs/media/$name").takeIf { it.isFile }
        ?.let { Reply(200, type, it.readBytes()) }

/** Maps, lists, strings, numbers, booleans and null as JSON text. */
internal fun json(v: Any?): String = when (v) {
    null -> "null"
    is String -> "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
    is Map<*, *> -> v.entries.joinToString(",", "{", "}") { json(it.key.toString()) + ":" + json(it.value) }
    is Iterable<*> -> v.joinToString(",", "[", "]") { json(it) }
    else -> v.toString()
}

object StubServers {
    /** The video site stand-in, "http://127.0.0.1:<port>": save it as the app's domain. */
    lateinit var siteUrl: String
        private set
    /** Value of `tmdb.api.base`: TMDB's API stand-in, ".../3". */
    lateinit var tmdbUrl: String
        private set
    /** Value of `update.json.url`: the update server's version.json. */
    lateinit var updateUrl: String
        private set
    /** Value of `backup.info.url`: the backup-info page naming the site's address. */
    lateinit var backupUrl: String
        private set

    /**
     * Every request answered, in order, as "<server> GET /path?query"; server is site, tmdb,
     * update, backup or outside (the refusing proxy, for plain-http requests to other hosts).
     */
    val requests = CopyOnWriteArrayList<String>()
    /** Requests being answered now, and when the last answer was sent: background work is over when both settle. */
    val busy = AtomicInteger()
    @Volatile var lastAnswered = 0L

    /** The build the update server offers; 1 is the app's own versionCode, so no newer version. */
    @Volatile var versionCode = 1
    @Volatile var forceUpdate = false
    /** false makes /app.apk answer 404, for a failed download. */
    @Volatile var apkOk = true

    private var started = false

    /**
     * Starts the servers once (per class loader; Robolectric gives each sandbox its own) and, on
     * every call, points the app's override properties at them. Returns the site's address.
     */
    @Synchronized
    @JvmStatic
    fun start(): String {
        if (!started) {
            siteUrl = serve("site") { path, q -> SiteStub.route(siteUrl, path, q) }
            tmdbUrl = serve("tmdb") { path, q -> TmdbStub.route(path, q) } + "/3"
            val update = serve("update") { path, _ -> updateRoute(path) }
            updateUrl = "$update/version.json"
            backupUrl = serve("backup") { path, _ -> if (path == "/") backupPage() else notFound } + "/"
            guard = serve("outside") { _, _ -> Reply(403, "text/plain", "outside hosts are not served here".toByteArray()) }
            started = true
        }
        System.setProperty("tmdb.api.base", tmdbUrl)
        System.setProperty("update.json.url", updateUrl)
        System.setProperty("backup.info.url", backupUrl)
        val guardPort = URI(guard).port
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                if (uri.host == "127.0.0.1" || uri.host == "localhost") listOf(Proxy.NO_PROXY)
                else listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", guardPort)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) {}
        })
        return siteUrl
    }

    private lateinit var guard: String

    private fun updateRoute(path: String): Reply = when (path) {
        "/version.json" -> jsonReply(mapOf(
            "versionCode" to versionCode,
            "versionName" to versionName(),
            "updateMessage" to "v${versionName()}: 재생 안정성 개선과 버그 수정",
            "forceUpdate" to forceUpdate,
            "apkUrl" to updateUrl.replace("/version.json", "/app.apk")
        ))
        "/app.apk" -> if (apkOk) Reply(200, "application/vnd.android.package-archive", apk) else notFound
        else -> notFound
    }

    /** 1 is "1.0.0", 2 is "1.1.0", and so on. */
    fun versionName() = "1.${versionCode - 1}.0"

    /** A small zip standing in for the APK file. */
    private val apk: ByteArray by lazy {
        ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
                zip.write("stand-in APK".toByteArray())
            }
        }.toByteArray()
    }

    /** The first absolute http(s) link is the site's current address. */
    private fun backupPage() = html("""<html><head><title>주소 안내</title></head><body>
<h1>현재 접속 주소 안내</h1><p><a href="/notice">공지사항</a></p>
<p>새 주소: <a href="$siteUrl">$siteUrl</a></p></body></html>""")

    /** Starts one server on an ephemeral port; its route answers by path and decoded query. */
    private fun serve(name: String, route: (String, Map<String, String>) -> Reply?): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            busy.incrementAndGet()
            try {
                requests += "$name ${ex.requestMethod} ${ex.requestURI}"
                val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
                    .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
                val reply = try {
                    route(ex.requestURI.path, query) ?: notFound
                } catch (e: Exception) {
                    Reply(500, "text/plain", e.toString().toByteArray())
                }
                ex.responseHeaders.add("Content-Type", reply.type)
                val noBody = reply.body.isEmpty() || ex.requestMethod == "HEAD"
                ex.sendResponseHeaders(reply.code, if (noBody) -1 else reply.body.size.toLong())
                if (!noBody) ex.responseBody.write(reply.body)
            } finally {
                ex.close()
                lastAnswered = System.currentTimeMillis()
                busy.decrementAndGet()
            }
        }
        server.executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }
}
