package com.example.tvapp

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.tv.web.JsResultCallback
import app.tv.web.PlayerWebViewClient
import app.tv.web.SaveVideoUrlCoroutine
import app.tv.web.VideoToggleKeyListener
import app.tv.web.VideoUrlCallback
import app.tv.web.WebViewChromeClient
import app.util.UrlBuilder
import kotlinx.coroutines.launch

/**
 * Plays a page the player cannot: loads it with the referer, extracts the video URL by script and
 * plays that URL in the WebView, saving the page video's position while it plays.
 */
class WebViewActivity : FragmentActivity() {

    /**
     * The views are bound in onCreate; touching them before that throws.
     */
    lateinit var webView: WebView
    lateinit var loadingOverlay: View
    lateinit var progressBar: ProgressBar

    /** Page to load, its referer, the episode key positions are saved under, and the resume point. */
    var url: String = ""
    var refererUrl: String = ""
    var episodeId: String = ""
    var savedPosition: Long = 0L

    /** Set once a video plays; page loads after that keep the WebView visible. */
    var playbackActive = false

    /** Whether the WebView shows a resolved video URL (currentUrl) rather than a page. */
    var directVideo = false
    var currentUrl: String = ""

    /** Extraction attempts so far, about 300 ms apart, and the limit for them. */
    var extractionAttempts = 0
    /**
     * At about 300 ms apart, 30 attempts give roughly 9 seconds of extraction.
     */
    var maxExtractionAttempts = 30

    /**
     * Main looper, so position saves run on the UI thread, where the WebView must be called.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Reads the page video's position every 10 s; JsResultCallback kind 0 saves it.
    private val positionSaver = object : Runnable {
        override fun run() {
            webView.evaluateJavascript(JS_VIDEO_POSITION, JsResultCallback(this@WebViewActivity, 0))
            // Reposts itself, so saves continue until schedulePositionSaves or onDestroy removes
            // it.
            handler.postDelayed(this, 10000)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        webView = findViewById(R.id.webView)
        loadingOverlay = findViewById(R.id.loadingOverlay)
        progressBar = findViewById(R.id.progressBar)

        // Missing extras become "" and 0, the values the rest of the class treats as unset.
        url = intent.getStringExtra("url") ?: ""
        refererUrl = intent.getStringExtra("refererUrl") ?: ""
        episodeId = intent.getStringExtra("episodeId") ?: ""
        savedPosition = intent.getLongExtra("savedPosition", 0L)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Lets the page video start playing without a key press.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = PlayerWebViewClient(this)
        webView.webChromeClient = WebViewChromeClient(this)
        webView.setOnKeyListener(VideoToggleKeyListener(this))
        webView.requestFocus()
        webView.loadUrl(url, mapOf("Referer" to refererUrl))
    }

    /**
     * Called after a page has loaded while nothing plays yet. A challenge page has no video at
     * first, so extraction restarts with a fresh attempt count and retries up to
     * maxExtractionAttempts.
     */
    fun handleChallengePage(view: WebView?) {
        // A page load after playback began never restarts extraction.
        if (view == null || playbackActive) return
        extractionAttempts = 0
        extractVideoUrl(view)
    }

    /** Asks the page for its video and subtitle URLs; VideoUrlCallback plays or retries. */
    fun extractVideoUrl(webView: WebView) {
        if (playbackActive) return
        webView.evaluateJavascript(JS_EXTRACT_VIDEO, VideoUrlCallback(this, webView))
    }

    /** Plays a found video URL in the WebView, stores it on the episode and starts position saves. */
    fun loadResolvedUrl(url: String) {
        // A percent-encoded URL is decoded before it is played and saved, so both see the same
        // string.
        val decodedUrl = UrlBuilder.decodeWhole(url)
        // Set before loadUrl, so the page-finished callback for this load finds playbackActive and
        // does not restart extraction.
        playbackActive = true
        directVideo = true
        currentUrl = decodedUrl
        loadingOverlay.visibility = View.GONE
        webView.visibility = View.VISIBLE
        if (episodeId.isNotEmpty()) {
            // The save runs in lifecycleScope and is cancelled if the activity is destroyed first.
            lifecycleScope.launch { SaveVideoUrlCoroutine(this@WebViewActivity, decodedUrl).run() }
        }
        // A media fragment starts the video at the resume point.
        val target = if (savedPosition > 0) "$decodedUrl#t=${savedPosition / 1000}" else decodedUrl
        // With savedPosition 95500 the target ends in "#t=95"; the part below one second is
        // dropped.
        webView.loadUrl(target, mapOf("Referer" to refererUrl))
        schedulePositionSaves()
    }

    /** Starts the periodic position save, replacing one already scheduled. */
    fun schedulePositionSaves() {
        // Removing first keeps a single chain of saves when loadResolvedUrl runs again.
        handler.removeCallbacks(positionSaver)
        handler.postDelayed(positionSaver, 10000)
    }

    /** Stores the page video's position under the episode key; without a key nothing is saved. */
    suspend fun savePlaybackPosition(pos: Long) {
        if (episodeId.isEmpty()) return
        (application as TvApplication).movieRepository.updatePlaybackPosition(episodeId, pos)
    }

    override fun onPause() {
        super.onPause()
        if (playbackActive) {
            // One more save on pause, since the next periodic save may be up to 10 s away.
            webView.evaluateJavascript(JS_VIDEO_POSITION, JsResultCallback(this, 0))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The chain is stopped before destroy, so positionSaver never calls into a destroyed
        // WebView.
        handler.removeCallbacks(positionSaver)
        webView.destroy()
    }

    companion object {
        /** The page video's position in ms, or 0 without a video. */
        private const val JS_VIDEO_POSITION =
            "(function() { var v = document.querySelector('video'); " +
                "return v ? Math.floor(v.currentTime * 1000) : 0; })();"

        /**
         * Returns {video, subtitle} as JSON: the player JSON's url (player_aaaa) first, then the
         * page video's source, and the first track's source as the subtitle.
         */
        private const val JS_EXTRACT_VIDEO = """(function() {
            var video = '';
            if (typeof player_aaaa !== 'undefined' && player_aaaa && player_aaaa.url) video = player_aaaa.url;
            if (!video) {
                var v = document.querySelector('video');
                if (v) video = v.currentSrc || v.src || '';
                var s = document.querySelector('video source');
                if (!video && s) video = s.src || '';
            }
            var t = document.querySelector('video track');
            return JSON.stringify({video: video, subtitle: t ? (t.src || '') : ''});
        })();"""

        /** Fits the page video to the screen on black and starts it. */
        private const val JS_FULLSCREEN = """(function() {
            var v = document.querySelector('video');
            if (!v) return;
            document.body.style.margin = '0';
            document.body.style.background = '#000';
            v.style.width = '100%';
            v.style.height = '100%';
            v.style.objectFit = 'contain';
            v.play();
        })();"""

        /**
         * A null view does nothing.
         */
        @JvmStatic
        fun injectFullscreenScript(view: WebView?) {
            view?.evaluateJavascript(JS_FULLSCREEN, null)
        }
    }
}
