package app.tv.web

import android.content.Context
import android.widget.Toast
import coil.Coil
import app.data.Scraper
import com.example.tvapp.SettingsActivity
import com.example.tvapp.TvApplication

/**
 * 캐시 전체 삭제: 저장소 캐시 + 메모리 캐시 + Coil 이미지 메모리 캐시
 */
suspend fun clearCache(activity: SettingsActivity) {
    // The steps run in order. If one throws, the later steps are skipped and only the failure
    // toast shows.
    try {
        val app = activity.application as TvApplication

        // 1. 저장소 캐시 삭제
        app.movieRepository.clearAllCache()

        // 2. 메모리 캐시 삭제
        Scraper.movieCache.clear()

        // 3. Coil 이미지 메모리 캐시 삭제
        val imageLoader = Coil.imageLoader(activity.applicationContext)
        // The Coil memory cache can be null, and then nothing is cleared.
        imageLoader.memoryCache?.clear()

        // This records in preferences that a clear has happened, using apply, which writes
        // asynchronously.
        activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("cache_cleared", true)
            .apply()

        Toast.makeText(activity, "캐시가 삭제되었습니다", Toast.LENGTH_SHORT).show()

        // The homepage field is refreshed from the scraper's current base URL after clearing.
        activity.tvHomepageUrl.text = Scraper.currentBaseUrl
    } catch (e: Exception) {
        Toast.makeText(activity, "캐시 삭제 실패: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
