/*
 * Picks the base URL the scraper should use, saves it as the last used domain and completes
 * domainReady so anything waiting on it can go on. If an exception is thrown, the current base URL
 * becomes the fallback, so domainReady is completed on both paths.
 */
package app.tv.web

import app.data.Scraper
import com.example.tvapp.TvApplication

// 백그라운드 도메인 재검증 코루틴
// 결과를 domainReady에 반영 → 최초 로딩 블록 해제
internal object DomainBackgroundCoroutine {
    suspend fun run(app: TvApplication) {
        try {
            val cached = app.domainRepository.getCurrentDomain()
            val savedDomain = app.prefs.getString("last_used_domain", null)
            // A null result from resolveDomain keeps the existing base URL.
            val resolved = TvApplication.resolveDomain(
                app,
                cached,
                savedDomain
            ) ?: Scraper.currentBaseUrl
            if (Scraper.currentBaseUrl != resolved) {
                Scraper.movieCache.clear()
            }
            Scraper.currentBaseUrl = resolved
            app.prefs.edit().putString("last_used_domain", resolved).apply()
            app.domainReady.complete(resolved)
        } catch (e: Exception) {
            val fallback = Scraper.currentBaseUrl
            app.prefs.edit().putString("last_used_domain", fallback).apply()
            app.domainReady.complete(fallback)
        }
    }
}
