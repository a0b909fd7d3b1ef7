/*
 * Resolves a page URL into a direct video URL and picks where to play it: the player for plain
 * .mp4 links or any link with subtitles, the web view otherwise. The scrape runs on the IO
 * dispatcher and the launch on Main. `launch` separately sends a page back to the web view as a
 * fallback.
 */
package app.download

import android.content.Context
import android.content.Intent
import app.data.Scraper
import com.example.tvapp.WebViewActivity
import com.example.tvapp.ui.PlaybackActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

object PlaybackLauncher {

    /**
     * Only `url` is read directly in `play`; the whole request is passed on to the launch helpers,
     * and omitted fields default to empty, zero or null.
     */
    data class PlaybackRequest(
        @JvmField
        val context: Context,
        @JvmField
        val url: String,
        @JvmField
        val episodeId: String = "",
        @JvmField
        val savedPosition: Long = 0L,
        @JvmField
        val subtitleUrl: String? = null,
        @JvmField
        val originalUrl: String? = null,
        @JvmField
        val refererUrl: String? = null,
        @JvmField
        val title: String? = null
    )

    /**
     * Reopens the original page in the web view, flagged as a fallback, with the scraper's current
     * base URL as referer.
     */
    @JvmStatic
    fun launch(
        context: PlaybackActivity,
        originalUrl: String,
        episodeId: String,
        savedPosition: Long
    ) {
        val intent = Intent(context, WebViewActivity::class.java).apply {
            putExtra("url", originalUrl)
            putExtra("fromFallback", true)
            putExtra("refererUrl", Scraper.currentBaseUrl)
            // Episode id and position are added only when non-empty or positive, so the receiver
            // sees them as absent rather than as "" or 0.
            if (episodeId.isNotEmpty()) putExtra("episodeId", episodeId)
            if (savedPosition > 0) putExtra("savedPosition", savedPosition)
            // CLEAR_TOP brings an existing web view instance to the front and finishes the
            // activities above it instead of stacking another one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
        context.startActivity(intent)
    }

    suspend fun play(request: PlaybackRequest) {
        val (videoUrl, subtitleUrl) = withContext(Dispatchers.IO) {
            Scraper.fetchDirectVideoUrl(request.url)
        }

        withContext(Dispatchers.Main) {
            // With no URL, or a URL without ".mp4", the original page URL goes to the web view
            // instead.
            if (videoUrl.isNullOrEmpty() || !videoUrl.lowercase().contains(".mp4")) {
                (LaunchWebView(request, request.url, null) as suspend CoroutineScope.() -> Unit)(this)
                return@withContext
            }

            // A subtitle URL sends the video to the player whatever its file name is.
            if (!subtitleUrl.isNullOrEmpty()) {
                (LaunchExoPlayer(request, videoUrl, subtitleUrl, null) as suspend CoroutineScope.() -> Unit)(this)
                return@withContext
            }

            // An .mp4 whose file name is a long opaque id goes to the web view instead of the player
            if (videoUrl.lowercase().contains(".mp4")) {
                val idPattern = Pattern.compile("^[A-Za-z0-9_-]{60,}$")
                val lastSlash = videoUrl.lastIndexOf("/")
                val fileName = (if (lastSlash == -1) videoUrl else videoUrl.substring(lastSlash + 1, videoUrl.length)).substringBefore(".")
                // A name like "clip" fails the 60-character pattern and goes to the player; a name
                // of 60 or more letters, digits, '_' or '-' falls through to the web view.
                val isIdFormat = idPattern.matcher(fileName).matches()
                if (!isIdFormat) {
                    // Direct MP4 link - launch the player
                    (LaunchExoPlayer(request, videoUrl, subtitleUrl, null) as suspend CoroutineScope.() -> Unit)(this)
                    return@withContext
                }
            }

            (LaunchWebView(request, request.url, null) as suspend CoroutineScope.() -> Unit)(this)
        }
    }


}
