package com.example.tvapp.util

import com.example.tvapp.data.local.DomainRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup

/**
 * Reads the backup-info page, which lists the site's current address.
 */
object DomainFallbackLookup {
    /**
     * The first absolute http(s) link on the page, without a trailing slash; null on any failure
     * or when the page has none.
     */
    fun getCurrentDomain(): String? {
        // OkHttp's execute() blocks on the network, so callers must stay off the main thread. A
        // non-2xx status or an empty body returns null before parsing.
        return try {
            val request = Request.Builder().url(DomainRepository.BACKUP_INFO_URL).get().build()
            val response = OkHttpClient().newCall(request).execute()
            val html = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return null
            Jsoup.parse(html).select("a[href]")
                .map { it.attr("href").trim() }
                .firstOrNull { it.startsWith("http://") || it.startsWith("https://") }
                ?.trimEnd('/')
        } catch (e: Exception) {
            null
        }
    }
}
