/*
 * Drives PlaybackActivity under Robolectric against the site's sample video and subtitle. The
 * tests check remote keys and control buttons, resuming from a stored position, completion
 * marking, timed and lifecycle position saves, and the hand-off to WebViewActivity. Each test
 * first caches rows with cacheTitle so the activity finds its episode or movie in the database. It
 * then starts the activity with play, which builds the intent extras and runs the activity through
 * setup. Player state and database rows are polled with waitUntil, through reaches and db, and the
 * main looper is advanced by hand where a timer must fire.
 */
package playback

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import com.example.tvapp.R
import com.example.tvapp.WebViewActivity
import com.example.tvapp.data.local.EpisodeEntity
import com.example.tvapp.data.local.MovieEntity
import com.example.tvapp.ui.PlaybackActivity
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServers
import testutil.StandInTest

/** Caches a title and its episodes (ids as the repository gives them, play pages as URLs), as details leaves them. */
internal fun StandInTest.cacheTitle(id: Int, cat: String, episodes: Int = 0, position: Long = 0L) = runBlocking {
    // The movie row is keyed by the bare id, and lastPosition is the value the player resumes a
    // movie from; the movie test stores 42 000 ms here.
    app.database.movieDao().insertMovie(MovieEntity("$id", "title $id", cat, "", null, null, lastPosition = position))
    // Numbers run 1..episodes, so the default 0 inserts an empty list; for example, id 2001, cat
    // drama, episodes 2 gives keys 2001_drama_1 and 2001_drama_2, pointing at play pages nid 1 and
    // nid 2.
    app.database.episodeDao().insertEpisodes((1..episodes).map {
        EpisodeEntity("${id}_${cat}_$it", "$id", it, "${it}화", null, "${StubServers.siteUrl}/vod/play/id/$id/sid/1/nid/$it")
    })
}

/** The player on the stand-in video (30 s) and subtitle. */
class PlayerTest : StandInTest() {
    /**
     * Lazy, so awaitDomain runs on first use only; every media URL below is built on this base.
     */
    private val site by lazy { awaitDomain() }

    /**
     * The extras are the ones PlaybackActivity reads: VideoUrl and EpisodeId always, SubtitleUrl
     * and OriginalUrl only when asked for. setup() runs create through resume, and callers then
     * take get() or drive pause and stop on the controller.
     */
    private fun play(key: String, video: String = "$site/media/sample.mp4", subtitle: Boolean = false, original: String? = null) =
        Intent(app, PlaybackActivity::class.java).putExtra("VideoUrl", video).putExtra("EpisodeId", key)
            .apply { if (subtitle) putExtra("SubtitleUrl", "$site/media/sample.srt") }
            .apply { original?.let { putExtra("OriginalUrl", it) } }
            .let { Robolectric.buildActivity(PlaybackActivity::class.java, it).setup() }

    /**
     * Player states rise as ints from IDLE to ENDED, so >= READY also accepts ENDED; a null player
     * counts as 0 and keeps the wait going for up to 30 s.
     */
    private fun PlaybackActivity.reaches(state: Int) = waitUntil(30) { (player?.playbackState ?: 0) >= state }

    /** A remote key, the controller hidden as it is after a few seconds of playback. */
    private fun PlaybackActivity.press(code: Int) {
        // With animation off the controller hides at once, so every press meets the same hidden
        // controller whatever the previous key did.
        findViewById<PlayerView>(R.id.video_view).apply { setControllerAnimationEnabled(false) }.hideController()
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /**
     * MENU opens a list dialog, and pick then clicks row item of the newest dialog.
     */
    private fun PlaybackActivity.menu(item: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        pick(item)
    }

    /**
     * Clicking through the ListView runs the dialog's item listener with that position; the cast
     * fails if the newest dialog is not an AlertDialog.
     */
    private fun pick(item: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())

    /**
     * Blocks on a suspend DAO or repository call so that it can sit inside a waitUntil predicate.
     */
    private fun <T> db(query: suspend () -> T) = runBlocking { query() }

    @Test
    fun playsTheEpisodeWithItsSubtitleStoresItsUrlAndMarksItWatched() {
        // Two episodes are cached so that key 2001_drama_2 has a row for the URL and history
        // writes checked at the end.
        cacheTitle(2001, "drama", episodes = 2)
        val a = play("2001_drama_2", subtitle = true).get()
        // The player error goes into the message, so a failed load says why.
        assertTrue("not ready: ${a.player?.playerError}", a.reaches(Player.STATE_READY))
        val p = a.player!!
        // The file given as SubtitleUrl must appear as a selected text track tagged ko.
        assertTrue(p.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected && it.getTrackFormat(0).language == "ko" })

        // Center toggles: the first press pauses and the second resumes.
        a.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(p.playWhenReady)
        a.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(p.playWhenReady)
        // Left seeks back, and near the start it clamps at 0 rather than going negative.
        a.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(0L, p.currentPosition)
        // Each right press seeks 10 s, so three presses reach the end of the 30 s clip; the -1
        // allows for a millisecond of rounding.
        repeat(3) { a.press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertTrue(p.currentPosition >= p.duration - 1)

        // The played URL is written back to the episode row under its full key.
        assertTrue(waitUntil(30) { db { app.movieRepository.getEpisodeById("2001_drama_2") }?.videoUrl == "$site/media/sample.mp4" })
        assertTrue(waitUntil(30) { db { app.movieRepository.getWatchHistory("2001_drama_2") }?.isCompleted == true })
        assertTrue(waitUntil(5) { ShadowToast.getTextOfLatestToast() == "시청 완료" })
    }

    @Test
    fun speedSubtitleAndMenuControlsAct() {
        // A signed link is requested as given: its "+" and escapes are not decoded
        val signed = "$site/media/sample.mp4?sig=a+b%2Fc"
        // The signed URL is passed as VideoUrl just as it stands.
        val a = play("2001_drama_1", video = signed, subtitle = true).get()
        val p = a.player!!
        // Comparing the URI's string form checks that the media item kept the exact text.
        assertEquals(signed, p.currentMediaItem?.localConfiguration?.uri.toString())
        val speed = a.findViewById<PlayerView>(R.id.video_view).findViewById<ImageButton>(R.id.btn_speed)
        speed.performClick()
        // Each tap steps the speed one level, here from 1.0 to 1.25.
        assertEquals(1.25f, p.playbackParameters.speed)
        assertEquals("1.25x 속도", ShadowToast.getTextOfLatestToast())
        // Four more taps from 1.25 end at 0.5, so the steps wrap round rather than stop at the
        // fastest.
        repeat(4) { speed.performClick() }
        assertEquals(0.5f, p.playbackParameters.speed)

        val subtitles = a.findViewById<PlayerView>(R.id.video_view).findViewById<ImageButton>(R.id.btn_subtitle)
        // Read on each call, because the selector's parameters are replaced on every change.
        val params = { (p.trackSelector as DefaultTrackSelector).parameters }
        // The subtitle button toggles: off adds TRACK_TYPE_TEXT to the disabled types, and on
        // removes it again.
        subtitles.performClick()
        assertEquals("자막 꺼짐", ShadowToast.getTextOfLatestToast())
        assertTrue(C.TRACK_TYPE_TEXT in params().disabledTrackTypes)
        subtitles.performClick()
        assertEquals("자막 켜짐", ShadowToast.getTextOfLatestToast())
        assertFalse(C.TRACK_TYPE_TEXT in params().disabledTrackTypes)

        // Menu row 0 opens the speed dialog, whose title is read from appcompat's alert title
        // view.
        a.menu(0)
        val speeds = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("재생속도", speeds.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text)
        // Row 4 of the speed list is 1.5x.
        pick(4)
        assertEquals(1.5f, p.playbackParameters.speed)
        assertEquals("속도: 1.5x", ShadowToast.getTextOfLatestToast())
        // Row 1 only shows a toast.
        a.menu(1)
        assertEquals("화질은 자동 설정됩니다", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun movieResumesFromItsStoredPositionAndIsMarkedFinishedUnderItsBaseId() {
        // 42 000 ms is stored on the movie row, past the end of the 30 s clip.
        cacheTitle(1001, "movie", position = 42_000L)
        val a = play("1001_movie_1").get()
        assertTrue(a.reaches(Player.STATE_READY))
        // Sought to the stored 42 s, past this 30 s clip's end, rather than played through.
        val ready = SystemClock.uptimeMillis()
        // Reaching ENDED within a second of READY shows that the stored position was sought;
        // playing through would take about 30 s.
        assertTrue(a.reaches(Player.STATE_ENDED) && SystemClock.uptimeMillis() - ready < 1000)
        // Completion goes to the movie row under base id 1001, and the movie key gets no
        // watch-history row.
        assertTrue(waitUntil(30) { db { app.database.movieDao().getMovieByProgramId("1001") }?.isCompleted == true })
        assertNull(db { app.movieRepository.getWatchHistory("1001_movie_1") })
        assertTrue(waitUntil(5) { ShadowToast.getTextOfLatestToast() == "시청 완료" })
        // showedToast searches every toast, since the completion toast has replaced the resume one
        // as the latest.
        assertTrue(ShadowToast.showedToast("이전 위치부터 재생합니다"))

        // No SubtitleUrl was passed, so the subtitle button can only report that there is none.
        a.findViewById<PlayerView>(R.id.video_view).findViewById<ImageButton>(R.id.btn_subtitle).performClick()
        assertEquals("자막 없음", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failingOrStalledNonMp4FallsBackToTheWebView() {
        // Passed as OriginalUrl; the fallback must hand this exact page to the web view.
        val page = "$site/vod/play/id/1003/sid/1/nid/1"
        val failing = play("1003_movie_1", video = "$site/embed/1003/1", original = page).get()
        var web: Intent? = null
        // Up to 60 s are allowed so that the retries can run out before the web view starts.
        assertTrue(waitUntil(60) { shadowOf(failing).nextStartedActivity?.also { web = it } != null })
        assertEquals(WebViewActivity::class.java.name, web!!.component?.className)
        assertEquals(page, web!!.getStringExtra("url"))
        assertEquals("1003_movie_1", web!!.getStringExtra("episodeId"))
        // A retry count past the maximum and a finishing activity show that the hand-off came only
        // after the retries, and that the player closed itself.
        assertTrue(failing.retryCount > failing.maxRetryCount && failing.isFinishing)

        // A direct .mp4 that fails is retried in the player and only reported.
        val missing = play("1002_movie_1", video = "$site/media/missing.mp4").get()
        // The error is only toasted, and no activity is started for a direct .mp4.
        assertTrue(waitUntil(60) { ShadowToast.getTextOfLatestToast()?.startsWith("재생 오류") == true })
        assertNull(shadowOf(missing).nextStartedActivity)

        // A source that never answers is handed to the web view after 20 s.
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { silent ->
            val stalled = play("1003_movie_1", video = "http://127.0.0.1:${silent.localPort}/live/1003", original = page).get()
            // The socket accepts connections but never answers, so loading stalls; 19 s of looper
            // time stays short of the 20 s limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19))
            assertNull(shadowOf(stalled).nextStartedActivity)
            // Two more seconds pass the 20 s mark, so the stalled source is handed to the web view
            // with the page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(page, shadowOf(stalled).nextStartedActivity?.getStringExtra("url"))
        }
    }

    @Test
    fun savesPositionsOver5sEvery10sOnPauseAndOnStop() {
        cacheTitle(2001, "drama", episodes = 2)
        cacheTitle(1001, "movie")
        // Taken before launch, because the position ticker counts from the start of playback.
        val start = SystemClock.uptimeMillis()
        val episode = play("2001_drama_1")
        val a = episode.get()
        assertTrue(a.reaches(Player.STATE_READY))
        val saved = { db { app.movieRepository.getWatchHistory("2001_drama_1") }?.lastPosition ?: 0L }
        // A pause under 5 s saves nothing, so the history stays empty for the whole second.
        episode.pause()
        assertFalse("under 5 s", waitUntil(1) { saved() > 0 })
        episode.resume()
        val before = a.player!!.currentPosition
        a.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Right adds 10 000 ms; the 100 ms tolerance covers play during the key press.
        assertEquals(before + 10_000.0, a.player!!.currentPosition.toDouble(), 100.0)
        assertTrue(waitUntil(10) { a.player!!.isPlaying })
        // The position ticker runs from the start every 10 s; the episode is saved under its key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((start + 10_000 - SystemClock.uptimeMillis()).coerceAtLeast(0)))
        // At least 10 000 ms, because the seek took the position past 10 s.
        assertTrue(waitUntil(30) { saved() >= 10_000 })

        // A movie, under its base id: on pause, then on stop.
        val movie = play("1001_movie_1")
        val m = movie.get()
        // A movie's position is read from the movie row under base id 1001.
        val position = { db { app.movieRepository.getMovieLastPosition("1001") } }
        assertTrue(m.reaches(Player.STATE_READY))
        // One press moves past 10 s, and pausing saves that position.
        m.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        movie.pause()
        assertTrue(waitUntil(10) { position() >= 10_000 })
        // A second press moves past 20 s, and stop saves again.
        m.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        movie.stop()
        assertTrue(waitUntil(10) { position() >= 20_000 })
        // Neither save creates a watch-history row under the movie key.
        assertNull(db { app.movieRepository.getWatchHistory("1001_movie_1") })
    }
}
