/*
 * Plays one progressive video stream from intent extras with Media3 ExoPlayer, optionally merged
 * with a side-loaded SubRip subtitle, and remembers where the viewer stopped. onStart builds the
 * player with request headers chosen from the stream host and referer, seeks to a start position,
 * then starts a 10 s save ticker and a delayed playbackRunnable. onStop saves, cancels both and
 * releases the player, so each start gets a fresh one. Positions go to the movie repository, keyed
 * by base id for movies and by full episode id otherwise.
 */
package com.example.tvapp.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import app.util.UrlBuilder
import com.example.tvapp.R
import com.example.tvapp.TvApplication
import kotlinx.coroutines.launch
import app.playback.handlers.ActionClickListener
import playback.InitialSeekListener
import app.playback.handlers.PlaybackRunnable
import app.playback.handlers.PlaybackStateListener
import app.playback.handlers.ResumePositionLoader
import app.playback.handlers.SpeedCycleClickListener
import app.playback.handlers.SpeedDialogListener
import app.playback.handlers.SubtitleToggleListener
import app.data.Scraper
import util.buildUrl

/**
 * Opt-in is needed because ProgressiveMediaSource, MergingMediaSource, SubtitleExtractor and other
 * builders used here are Media3 unstable APIs.
 */
@OptIn(UnstableApi::class)
class PlaybackActivity : FragmentActivity() {

    /**
     * Set in onCreate; onStart, onKeyDown and setupControls assume it is initialized.
     */
    internal lateinit var playerView: PlayerView
    internal lateinit var bufferingSpinner: ProgressBar
    /**
     * Null before the first onStart and after each onStop; it is assigned at the end of onStart
     * even when setup failed, so onStop still releases it.
     */
    internal var player: ExoPlayer? = null

    /** Episode/movie identifier from the intent; empty string until onCreate() reads it. */
    var episodeId: String = ""

    /** Whether the current stream has an external subtitle track. */
    var hasSubtitles: Boolean = false

    /**
     * Reset to 0 each time onStart builds a new player.
     */
    var retryCount: Int = 0

    var isPrepared: Boolean = false

    /**
     * Reset to false each time onStart builds a new player.
     */
    var hasStartedPlayback: Boolean = false

    var handled: Boolean = false

    /** Set once the activity is destroyed, so a late playbackRunnable does nothing. */
    var released: Boolean = false

    /** Whether the working stream URL has been stored on the episode in this session. */
    var isUrlUpdated: Boolean = false

    /** Whether the subtitle track is shown; the external subtitle is selected by default. */
    var subtitlesOn: Boolean = true

    /** Main-thread handler. */
    val handler = Handler(Looper.getMainLooper())

    val maxRetryCount = 4
    private var autoplay = true

    // Playback speed
    val playbackSpeeds = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f).toList()
    /**
     * Index 2 points at 1.0f in playbackSpeeds, so playback starts at normal speed.
     */
    var currentSpeedIndex = 2

    /**
     * The instance posted 20 s after onStart and cancelled in onStop; retryPlayback posts a
     * different instance built with 1 instead of 0.
     */
    val playbackRunnable = PlaybackRunnable(this, 0)

    /**
     * True between onPause and onResume, so the ticker stops saving while the activity is in the
     * background.
     */
    private var isPaused = false
    /**
     * Delay in ms (20 s) before playbackRunnable first runs after the player is started.
     */
    private val retryDelayMs = 20000L

    // Periodic position save handler
    private val positionTicker = object : Runnable {
        // Runs every 10 s on the main thread and always reposts itself, so it stops only through
        // removeCallbacks in onStop or onDestroy.
        override fun run() {
            if (!isPaused && player?.isPlaying == true) {
                saveCurrentPosition()
            }
            handler.postDelayed(this, 10000)
        }
    }

    /**
     * Strips the episode suffix from [id] to derive the movie-level base ID.
     */
    fun baseId(id: String): String {
        // Example: "abc_drama_12" matches with group "abc"; "a_b_c_3" gives "a_b" since .+ is
        // greedy; "abc_1" has too few underscores to match and drops "_1"; "abc_x" falls back to
        // "abc"; an id without underscores is returned unchanged.
        val regex = Regex("^(.+)_[^_]+_\\d+$")
        return regex.find(id)?.groupValues?.get(1)
            ?: if (id.endsWith("_1")) id.removeSuffix("_1")
            else if (id.contains("_")) id.substringBeforeLast("_")
            else id
    }

    /** True when [id] identifies a movie rather than a TV episode. */
    fun isMovie(id: String): Boolean =
        !id.contains("_epi_") && !id.contains("_nid_") && (
            id.contains("_movie_", ignoreCase = true) || (
                // Series-type tags never count as movies; otherwise a trailing "_1" marks one
                !id.contains("_drama_", ignoreCase = true) &&
                !id.contains("_variety_", ignoreCase = true) &&
                !id.contains("_animation_", ignoreCase = true) &&
                !id.contains("_popular_", ignoreCase = true) &&
                !id.contains("_hot_", ignoreCase = true) &&
                id.endsWith("_1")
            )
        )

    /** Saves the current playback position once it is at least 5 s in. */
    fun saveCurrentPosition() {
        // An empty id means onCreate found no EpisodeId extra, so there is no key to save under.
        if (episodeId.isEmpty()) return
        val currentPlayer = player ?: return
        val pos = currentPlayer.currentPosition
        // Positions under 5 s are never written, e.g. 4,999 ms returns here while 5,000 ms is
        // saved.
        if (pos < 5000) return

        val repository = (application as TvApplication).movieRepository
        // The position is read on the main thread before launching; the write runs in
        // lifecycleScope, so it is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            try {
                // Movies keep one position per base id, e.g. "title_1" is stored under "title";
                // episodes keep it per full id.
                if (isMovie(episodeId)) {
                    repository.updateMovieLastPosition(baseId(episodeId), pos)
                } else {
                    repository.updatePlaybackPosition(episodeId, pos)
                }
            } catch (e: Exception) {
                // A failed write is only logged; playback continues.
                e.printStackTrace()
            }
        }
    }

    @OptIn(UnstableApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_playback)
        playerView = findViewById(R.id.video_view)
        // While the controller is hidden the D-pad reaches onKeyDown; a focused PlayerView would
        // take every D-pad key to show the controller instead.
        playerView.isFocusable = false
        bufferingSpinner = findViewById(R.id.buffering_spinner)
        // A missing extra becomes an empty id, which turns off position saving and the repository
        // resume lookup.
        episodeId = intent.getStringExtra("EpisodeId") ?: ""
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Right adds 10 s, clamped to the duration; e.g. at 95 s of a 100 s stream the
                // seek goes to 100 s.
                player?.let { p ->
                    // An unknown duration (still loading, or a live stream) sets no upper bound.
                    val newPos = (p.currentPosition + 10_000).coerceAtMost(if (p.duration == C.TIME_UNSET) Long.MAX_VALUE else p.duration)
                    p.seekTo(newPos)
                }
                // Each handled key returns true even with no player, so the default key handling
                // never also runs.
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                player?.let { p ->
                    val newPos = (p.currentPosition - 10_000).coerceAtLeast(0)
                    p.seekTo(newPos)
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                player?.let { p ->
                    if (p.isPlaying) p.pause() else p.play()
                }
                true
            }
            KeyEvent.KEYCODE_MENU -> {
                // Both options go to SpeedDialogListener, which receives the chosen index.
                val options = arrayOf<CharSequence>("재생속도", "화질 설정")
                AlertDialog.Builder(this).setTitle("설정")
                    .setItems(options, SpeedDialogListener(this))
                    .create().show()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        super.onPause()
        // Set before saving so the ticker, if it fires, skips saving while paused.
        isPaused = true
        saveCurrentPosition()
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    @OptIn(UnstableApi::class)
    override fun onStart() {
        super.onStart()
        // onStop nulls player, so a new one is built on each start after a stop; a non-null player
        // is kept as is.
        if (player != null) return

        retryCount = 0
        hasStartedPlayback = false

        val videoUrl = intent.getStringExtra("VideoUrl")
        val subtitleUrl = intent.getStringExtra("SubtitleUrl")

        // Without a URL the activity finishes before any player is built.
        if (videoUrl.isNullOrEmpty()) {
            Toast.makeText(this, "Invalid video URL", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // "http" also accepts "https"; any other scheme is rejected.
        if (!videoUrl.startsWith("http")) {
            Toast.makeText(this, "Invalid URL format", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        bufferingSpinner.visibility = View.VISIBLE

        // Host matching and all requests below use the decoded URL.
        val decodedUrl = UrlBuilder.decodeWhole(videoUrl)

        val refererUrl = intent.getStringExtra("RefererUrl")
        val baseUrl = Scraper.currentBaseUrl

        val actualReferer = when {
            decodedUrl.contains("wiselife.blog", ignoreCase = true) -> "https://wiselife.blog/"
            decodedUrl.contains("bodaponi", ignoreCase = true) -> {
                if (refererUrl?.isNotEmpty() == true) refererUrl else baseUrl.buildUrl("/")
            }
            refererUrl?.isNotEmpty() == true -> {
                try {
                    val uri = Uri.parse(refererUrl)
                    "${uri.scheme}://${uri.host}/"
                } catch (e: Exception) {
                    baseUrl.buildUrl("/")
                }
            }
            else -> baseUrl.buildUrl("/")
        }

        val actualOrigin = Uri.parse(actualReferer).let { "${it.scheme}://${it.encodedAuthority}" }

        // Every video request carries these browser-like headers; redirects may switch between
        // http and https, and a 302 keeps POST.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setDefaultRequestProperties(mapOf(
                "Referer" to actualReferer,
                "Origin" to actualOrigin,
                "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                "Accept" to "*/*",
                "Accept-Language" to "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7",
                "Connection" to "keep-alive"
            ))
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(25000)
            .setReadTimeoutMs(45000)
            .setKeepPostFor302Redirects(true)

        // Keep at least 15 s, load up to 60 s, start after 3 s and resume after a rebuffer at 5 s;
        // -1 (C.LENGTH_UNSET) lets the byte target be computed from the tracks, and time
        // thresholds win over size.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(15_000, 60_000, 3_000, 5_000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .setTargetBufferBytes(-1)
            .build()

        // Caps selection at 1920x1080 and prefers Korean audio and text tracks.
        val trackSelector = DefaultTrackSelector(this).apply {
            parameters = buildUponParameters()
                .setMaxVideoSize(1920, 1080)
                .setPreferredAudioLanguage("ko")
                .setPreferredTextLanguage("ko")
                .setForceHighestSupportedBitrate(false)
                .build()
        }

        // Decoder fallback lets another decoder be tried when the first one fails to initialize.
        val newPlayer = ExoPlayer.Builder(this)
            .setLoadControl(loadControl)
            .setTrackSelector(trackSelector)
            .setRenderersFactory(
                DefaultRenderersFactory(this).setEnableDecoderFallback(true)
            )
            .build()

        playerView.player = newPlayer
        playerView.setShowNextButton(false)
        playerView.setShowPreviousButton(false)

        // White text with a black outline and no background or window colour.
        playerView.subtitleView?.setStyle(
            CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null)
        )

        try {
            val mediaItemBuilder = MediaItem.Builder().setUri(decodedUrl)

            // With a subtitle URL the video and subtitle are separate progressive sources merged
            // into one; without it only the video source is set.
            if (!subtitleUrl.isNullOrEmpty()) {
                // The subtitle request sends the same Referer, Origin and User-Agent but none of
                // the other video headers.
                val subDataSource = DefaultHttpDataSource.Factory()
                    .setDefaultRequestProperties(mapOf(
                        "Referer" to actualReferer,
                        "Origin" to actualOrigin,
                        "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
                    ))
                    .setAllowCrossProtocolRedirects(true)

                // Describes the subtitle as Korean SubRip, selected by default; only its URI, MIME
                // type, language and flags are used below.
                val subtitle = MediaItem.Subtitle(
                    Uri.parse(subtitleUrl),
                    "application/x-subrip",
                    "ko",
                    C.SELECTION_FLAG_DEFAULT
                )

                val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItemBuilder.build())
                // The renderers take parsed cues only, so the file is parsed as it is extracted,
                // as DefaultMediaSourceFactory does for side-loaded subtitles.
                val subtitleFormat = Format.Builder().setSampleMimeType(subtitle.mimeType)
                    .setLanguage(subtitle.language).setSelectionFlags(subtitle.selectionFlags).build()
                val subtitleSource = ProgressiveMediaSource.Factory(subDataSource, ExtractorsFactory {
                    arrayOf<Extractor>(SubtitleExtractor(DefaultSubtitleParserFactory().create(subtitleFormat), subtitleFormat))
                }).createMediaSource(MediaItem.fromUri(subtitle.uri))

                newPlayer.setMediaSource(MergingMediaSource(videoSource, subtitleSource))
                // Set only on this path, so setupControls enables the subtitle button only when a
                // subtitle source was merged.
                hasSubtitles = true
            } else {
                val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
                newPlayer.setMediaSource(
                    mediaSourceFactory.createMediaSource(mediaItemBuilder.build())
                )
            }

            newPlayer.prepare()

            // The intent position wins when above 5 s; otherwise a non-empty episodeId starts a
            // repository lookup, and with neither, playback starts from 0.
            val initialPosition = intent.getLongExtra("InitialPosition", 0)
            if (initialPosition > 5000) {
                // Right after prepare() the player is normally still buffering, so the seek is
                // deferred to InitialSeekListener.
                if (newPlayer.playbackState == Player.STATE_READY) {
                    newPlayer.seekTo(initialPosition)
                } else {
                    newPlayer.addListener(InitialSeekListener(newPlayer, initialPosition))
                }
                Toast.makeText(this, "이전 위치부터 재생합니다", Toast.LENGTH_SHORT).show()
            } else if (episodeId.isNotEmpty()) {
                val repository = (application as TvApplication).movieRepository
                lifecycleScope.launch {
                    ResumePositionLoader(this@PlaybackActivity, repository, newPlayer).load()
                }
            }

            // play() sets playWhenReady, so playback begins once enough is buffered.
            newPlayer.play()
            setupControls(newPlayer)
            handler.postDelayed(playbackRunnable, retryDelayMs)
            // Posted tasks run after onStart returns, by which point player is assigned.
            handler.post(positionTicker)
            newPlayer.addListener(PlaybackStateListener(this))

        } catch (e: Exception) {
            // On setup failure the activity finishes; newPlayer is still stored below so onStop
            // releases it.
            e.printStackTrace()
            bufferingSpinner.visibility = View.GONE
            Toast.makeText(this, "Playback error: ${e.message}", Toast.LENGTH_SHORT).show()
            finish()
        }

        player = newPlayer
    }

    /** Re-prepares and restarts the player on the main thread. */
    fun retryPlayback() {
        // Posting to the main-looper handler lets callers on any thread use this.
        handler.post(PlaybackRunnable(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        released = true
        // Removing the ticker here as well as in onStop stops it from reposting itself.
        handler.removeCallbacks(positionTicker)
    }

    override fun onStop() {
        super.onStop()
        // Saving must come before release, since saveCurrentPosition reads the position from
        // player and returns when it is null.
        saveCurrentPosition()
        handler.removeCallbacks(positionTicker)
        handler.removeCallbacks(playbackRunnable)
        // Releasing and nulling the player lets the next onStart build a fresh one.
        player?.release()
        player = null
    }

    private fun setupControls(playerInstance: ExoPlayer) {
        // Both buttons are looked up in the PlayerView's controller layout.
        val subtitleButton = playerView.findViewById<ImageButton>(R.id.btn_subtitle)
        val speedButton = playerView.findViewById<ImageButton>(R.id.btn_speed)

        if (hasSubtitles) {
            subtitleButton.setImageResource(android.R.drawable.ic_menu_compass)
            subtitleButton.setOnClickListener(SubtitleToggleListener(this, playerInstance))
        } else {
            subtitleButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            // Alpha 77 of 255 (about 30%) dims the icon to show no subtitle is available.
            subtitleButton.imageAlpha = 77
            subtitleButton.setOnClickListener(ActionClickListener(0, this))
        }

        speedButton.setImageResource(android.R.drawable.ic_menu_view)
        speedButton.setOnClickListener(SpeedCycleClickListener(this, playerInstance))
    }
}
