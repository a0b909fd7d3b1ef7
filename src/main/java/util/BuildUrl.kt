package util

import app.util.UrlBuilder

/** This base URL with its path replaced by [path], e.g. "https://a.b".buildUrl("/") is "https://a.b/". */
fun String.buildUrl(path: String): String = UrlBuilder.withPath(this, path)
