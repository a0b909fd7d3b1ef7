/*
 * Clears movie and episode data from the repository, the scraper's in-memory movieCache and Coil's
 * memory image cache. It then sets the cache_cleared preference flag and refreshes the displayed
 * base URL. Any exception is reported in a short toast.
 */
package app.tv.web

import android.widget.Toast
import app.data.Scraper
import coil.Coil
import com.example.tvapp.SettingsActivity
import com.example.tvapp.TvApplication

internal suspend fun SettingsActivity.clearMovieCache() {
    try {
        val repository = (application as TvApplication).movieRepository
        repository.clearMovieAndEpisodeCache()
        Scraper.movieCache.clear()
        val imageLoader = Coil.imageLoader(applicationContext)
        // Only the memory cache is cleared here; memoryCache may be null, in which case nothing
        // happens.
        imageLoader.memoryCache?.clear()
        getSharedPreferences("tvapp_prefs", android.content.Context.MODE_PRIVATE).edit().putBoolean("cache_cleared", true).apply()
        Toast.makeText(this, "영화/에피소드 정보가 삭제되었습니다\n시청 기록은 보존", Toast.LENGTH_LONG).show()
        tvHomepageUrl.text = Scraper.currentBaseUrl
    } catch (e: Exception) {
        Toast.makeText(this, "삭제 실패: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
