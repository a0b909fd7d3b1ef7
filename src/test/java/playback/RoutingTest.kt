package playback

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.data.Scraper
import app.download.PlaybackLauncher
import app.download.PlaybackLauncher.PlaybackRequest
import com.example.tvapp.WebViewActivity
import com.example.tvapp.ui.PlaybackActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testutil.StandInTest

/** The play page's player JSON decides between the player and the web view. */
class RoutingTest : StandInTest() {
    /**
     * Lazy host activity whose lifecycleScope runs the launcher as the details screen would.
     */
    private val host by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    /** Plays the request as the details screen does, and returns the activity it starts. */
    private fun route(url: String, key: String, position: Long, original: String? = null): Intent {
        // The launched activity is observed through the host's next started intent, not a return
        // value.
        host.lifecycleScope.launch { PlaybackLauncher.play(PlaybackRequest(host, url, key, position, originalUrl = original)) }
        var started: Intent? = null
        waitUntil(30) { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        // Fails the test if no activity was started.
        return started ?: throw AssertionError("nothing started for $url")
    }

    @Test
    fun directMp4GoesToThePlayerWithSubtitleRefererAndResume() {
        val site = awaitDomain()
        val page = "$site/vod/play/id/1001/sid/1/nid/1"
        val movie = route(page, "1001_movie_1", 42_000L, original = page)
        assertEquals(PlaybackActivity::class.java.name, movie.component?.className)
        assertEquals("$site/media/sample.mp4", movie.getStringExtra("VideoUrl"))
        assertEquals("$site/media/sample.srt", movie.getStringExtra("SubtitleUrl"))
        assertEquals("1001_movie_1", movie.getStringExtra("EpisodeId"))
        assertEquals(42_000L, movie.getLongExtra("InitialPosition", -1))
        assertEquals(page, movie.getStringExtra("OriginalUrl"))
        // The referer is built from the original URL's scheme and host only.
        assertEquals("http://127.0.0.1/", movie.getStringExtra("RefererUrl"))
        // Without a referer or a readable original URL, the site's root is the referer
        assertEquals("$site/", route(page, "1001_movie_1", 0L, original = "").getStringExtra("RefererUrl"))

        // An episode without subtitle or position: those extras stay out, the page is the original.
        val episodePage = "$site/vod/play/id/3001/sid/1/nid/2"
        val episode = route(episodePage, "3001_variety_2", 0L)
        assertEquals(PlaybackActivity::class.java.name, episode.component?.className)
        assertEquals("$site/media/sample.mp4", episode.getStringExtra("VideoUrl"))
        // A position of 0 leaves InitialPosition out, just as a missing subtitle leaves
        // SubtitleUrl out.
        assertFalse(episode.hasExtra("SubtitleUrl") || episode.hasExtra("InitialPosition"))
        assertEquals(episodePage, episode.getStringExtra("OriginalUrl"))
    }

    @Test
    fun embedOrUnreadablePageGoesToTheWebView() {
        val site = awaitDomain()
        val page = "$site/vod/play/id/2002/sid/1/nid/3"
        val web = route(page, "2002_drama_3", 61_000L)
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals(page, web.getStringExtra("url"))
        // The web view's referer is the scraper's current base URL.
        assertEquals(Scraper.currentBaseUrl, web.getStringExtra("refererUrl"))
        assertEquals("2002_drama_3", web.getStringExtra("episodeId"))
        assertEquals(61_000L, web.getLongExtra("savedPosition", -1))

        // A play page the site does not serve has no player JSON: the web view gets it too.
        val missing = route("$site/vod/play/id/2002/sid/1/nid/9", "2002_drama_9", 0L)
        assertEquals(WebViewActivity::class.java.name, missing.component?.className)
        // A position of 0 leaves savedPosition out.
        assertFalse(missing.hasExtra("savedPosition"))
    }
}
