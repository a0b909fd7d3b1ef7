package app.util

import java.net.URLDecoder
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Builds absolute URLs from the site's base URL. */
object UrlBuilder {
    /** Resolves a relative link against base as a browser would; an unparsable base keeps the link. */
    @JvmStatic
    fun resolve(base: String, link: String): String =
        base.toHttpUrlOrNull()?.resolve(link)?.toString() ?: link

    /** base with its path replaced by path, e.g. ("https://a.b/x?y", "/") gives "https://a.b/". */
    @JvmStatic
    fun withPath(base: String, path: String): String =
        base.toHttpUrlOrNull()?.newBuilder()?.encodedPath(path)?.query(null)?.fragment(null)?.build()?.toString()
            ?: base + path

    /**
     * url decoded when it arrives percent-encoded as a whole. A plain URL is kept as it is, since
     * decoding would change its "+" and escapes; if decoding fails, the raw string is kept too.
     */
    @JvmStatic
    fun decodeWhole(url: String): String =
        if (url.contains("://")) url else try { URLDecoder.decode(url, "UTF-8") } catch (e: Exception) { url }
}
