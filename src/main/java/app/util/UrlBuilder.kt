package app.util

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
}
