package playback

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebView
import app.tv.web.PlayerWebViewClient
import com.example.tvapp.WebViewActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import testutil.StandInTest

/** The WebView engine: every load succeeds with its client callbacks; script calls are kept to be answered. */
@Implements(WebView::class)
class ScriptedWebView : ShadowWebView() {
    init {
        // Every load reports success through the client callbacks, so page-finished logic runs
        // under Robolectric.
        performSuccessfulPageLoadClientCallbacks()
    }

    companion object {
        /**
         * Shared by all views and tests; open clears it, so each test sees only its own scripts.
         */
        val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()

        /** Answers the newest script containing [marker] with [result], as the engine's JSON text. */
        fun answer(marker: String, result: String) =
            scripts.last { marker in it.first }.second!!.onReceiveValue(result)

        /** A string result as the engine encodes it (Chromium leaves slashes unescaped). */
        fun string(value: String) = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    }

    /** The engine lets the view's own key listener see a key first, as View.dispatchKeyEvent does. */
    @Implementation
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Reads View's private listener fields by reflection. With no OnKeyListener, or one
        // returning false, the key is reported unhandled.
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(realView)
        val listener = info?.javaClass?.getDeclaredField("mOnKeyListener")?.apply { isAccessible = true }?.get(info)
        return (listener as? View.OnKeyListener)?.onKey(realView, event.keyCode, event) == true
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script to callback
        // super still records the script in the base shadow's own state.
        super.evaluateJavascript(script, callback)
    }
}

/** The web view loads the page, extracts the video by script, plays it and saves positions. */
@Config(shadows = [ScriptedWebView::class])
class WebPlaybackTest : StandInTest() {
    private val site by lazy { awaitDomain() }
    /**
     * Encoded twice: the page script returns JSON text, which the engine hands back as a JSON
     * string.
     */
    private val empty = ScriptedWebView.string("""{"video":"","subtitle":""}""")

    /** Opens the page as routing does, lets the engine load it and answers the player probe. */
    private fun open(page: String, key: String, position: Long): WebViewActivity {
        ScriptedWebView.scripts.clear()
        val a = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)
            .putExtra("url", page).putExtra("refererUrl", site).putExtra("episodeId", key)
            .putExtra("savedPosition", position)).setup().get()
        // Runs the load callbacks so the player probe script exists before it is answered.
        shadowOf(Looper.getMainLooper()).idle()
        ScriptedWebView.answer("hasPlayer", ScriptedWebView.string("""{"hasPlayer":true,"hasVideo":false}"""))
        return a
    }

    @Test
    fun extractsPlaysAndSavesThePageVideo() {
        cacheTitle(2002, "drama", episodes = 3)
        val page = "$site/vod/play/id/2002/sid/1/nid/2"
        val a = open(page, "2002_drama_2", 30_000L)
        val web = shadowOf(a.webView)
        assertEquals(page, web.lastLoadedUrl)
        assertEquals(site, web.lastAdditionalHttpHeaders["Referer"])
        assertTrue(web.webViewClient is PlayerWebViewClient)

        // Kept invisible until a video is found.
        assertEquals(View.INVISIBLE, a.webView.visibility)
        ScriptedWebView.answer("player_aaaa.url", empty)
        // Each empty answer counts one attempt, and the next try comes after 300 ms.
        assertEquals(1, a.extractionAttempts)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val video = "$site/media/sample.mp4"
        ScriptedWebView.answer("player_aaaa.url", ScriptedWebView.string("""{"video":"$video","subtitle":""}"""))

        assertTrue(a.playbackActive)
        assertEquals(View.GONE, a.loadingOverlay.visibility)
        // savedPosition 30_000 ms becomes the "#t=30" seconds fragment on the loaded video.
        assertEquals("$video#t=30", web.lastLoadedUrl)
        assertEquals(site, web.lastAdditionalHttpHeaders["Referer"])
        val repository = app.movieRepository
        assertTrue(waitUntil(30) { runBlocking { repository.getEpisodeById("2002_drama_2") }?.videoUrl == video })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ScriptedWebView.scripts.any { "objectFit" in it.first })

        // Every 10 s the page video's position is asked for and saved under the episode key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The answer is stored as the position exactly as given.
        ScriptedWebView.answer("currentTime", "754000")
        assertTrue(waitUntil(30) { runBlocking { repository.getWatchHistory("2002_drama_2") }?.lastPosition == 754_000L })

        // Focus is the engine's (its provider takes requestFocus): the key goes to the WebView as if focused.
        assertTrue(a.webView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)))
        assertTrue(ScriptedWebView.scripts.last().first.contains("video.pause()"))
    }

    @Test
    fun aStreamUrlInThePageLogIsPlayedAsLogged() {
        val a = open("$site/vod/play/id/1003/sid/1/nid/1", "1003_movie_1", 0L)
        val signed = "$site/media/sample.mp4?sig=a+b%2Fc"
        // A console line carrying the marker is taken as the video URL, unchanged.
        shadowOf(a.webView).webChromeClient!!.onConsoleMessage(ConsoleMessage("Found player_aaaa URL: $signed", "", 1, ConsoleMessage.MessageLevel.LOG))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.playbackActive)
        assertEquals(signed, shadowOf(a.webView).lastLoadedUrl)
    }

    @Test
    fun extractionProbesTheVidAndGivesUpAfterMaxAttempts() {
        val a = open("$site/vod/play/id/1003/sid/1/nid/1", "1003_movie_1", 0L)
        // The first maxExtractionAttempts - 1 empty answers keep polling. The last one ends
        // extraction: the overlay is hidden, and no further probes come within 600 ms.
        repeat(a.maxExtractionAttempts - 1) {
            ScriptedWebView.answer("player_aaaa.url", empty)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        assertTrue(ScriptedWebView.scripts.any { "typeof vid" in it.first })
        assertFalse(a.playbackActive)
        ScriptedWebView.answer("player_aaaa.url", empty)
        assertTrue(a.playbackActive)
        assertEquals(View.GONE, a.loadingOverlay.visibility)
        val asked = ScriptedWebView.scripts.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(asked, ScriptedWebView.scripts.size)

        // A vid the page reports later is still played.
        ScriptedWebView.answer("typeof vid", ScriptedWebView.string("$site/media/sample.mp4"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("$site/media/sample.mp4", shadowOf(a.webView).lastLoadedUrl)
    }
}
