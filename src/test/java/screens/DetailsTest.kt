/*
 * Exercises DetailsActivity against the site: the series and single-title layouts, the play button
 * before and after loading, deep links, and the resume prompt. Cards come from Scraper.loadPage as
 * the home rows would build them and are opened through DetailsActivity.intent. loaded waits on
 * dataLoaded, and started polls for the next launched activity. Positions are written and read
 * through PlaybackActivity's isMovie and baseId, so they land where the player itself would put
 * them.
 */
package screens

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.data.Scraper
import com.example.tvapp.DetailsActivity
import com.example.tvapp.R
import com.example.tvapp.model.Movie
import com.example.tvapp.ui.PlaybackActivity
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
import testutil.StandInTest

class DetailsTest : StandInTest() {
    /**
     * A getter, so every use reads app.movieRepository afresh.
     */
    private val repo get() = app.movieRepository

    /** A card's Movie, as the home rows scrape it from the stand-in site. */
    private fun card(category: String, name: String): Movie {
        // The site address must be known before loadPage can run.
        awaitDomain()
        // Takes the first card of page 1 (24 per page) whose title starts with name; first throws
        // if there is none.
        return runBlocking { Scraper.loadPage(1, 24, category) }.first { it.title!!.startsWith(name) }
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()

    /**
     * Fails with a message if dataLoaded is not set within 60 s.
     */
    private fun loaded(movie: Movie) = open(DetailsActivity.intent(app, movie)).also { d ->
        assertTrue("details not loaded", waitUntil(60) { d.dataLoaded })
    }

    private fun text(d: DetailsActivity, id: Int) = d.findViewById<TextView>(id).text.toString()

    /**
     * Collects the text of every TextView in the subtree, depth first, so names can be checked
     * without knowing the layout.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    private fun started(d: DetailsActivity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call of started takes one
        // launch.
        assertTrue("nothing played", waitUntil(30) { next = shadowOf(d).nextStartedActivity; next != null })
        return next!!
    }

    /** Stores a position where the player stores it for this key, and reads it back likewise. */
    private val player by lazy { Robolectric.buildActivity(PlaybackActivity::class.java).get() }
    /**
     * Movie keys store on the movie row under the base id, and other keys store in watch history
     * under the full key.
     */
    private fun saveAsPlayer(key: String, pos: Long) = runBlocking {
        if (player.isMovie(key)) repo.updateMovieLastPosition(player.baseId(key), pos) else repo.updatePlaybackPosition(key, pos)
    }
    private fun storedAsPlayer(key: String) = runBlocking {
        // Reads back the same way; a missing history row counts as 0.
        if (player.isMovie(key)) repo.getMovieLastPosition(player.baseId(key)) else repo.getWatchHistory(key)?.lastPosition ?: 0L
    }

    @Test
    fun seriesShowsTmdbDetailsAndEpisodeListWithFocusDetail() {
        // A cached title whose second episode has a known subtitle
        runBlocking { repo.getOrFetchMovie(card("드라마", "골목 끝")) }
        // Only episode 2 gets a subtitle, so the subtitle section is hidden for episode 1 and
        // shown for episode 2.
        runBlocking { repo.updateEpisodeSubtitleUrl("2002_drama_2", "${Scraper.currentBaseUrl}/media/sample.srt") }
        // The host draws its first frame only when its clock moves, after the stand-in's quick load; in
        // touch mode that late first frame keeps the list's focus, as a device's earlier one does
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val d = loaded(card("드라마", "골목 끝"))
        assertEquals("골목 끝 세탁소의 겨울", text(d, R.id.detail_title))
        assertEquals("⭐ 7.7/10", text(d, R.id.detail_rating))
        assertEquals("드라마, 코미디", text(d, R.id.detail_genres))
        assertTrue(texts(d.findViewById(R.id.cast_container)).containsAll(listOf("최수아", "미래", "박건우")))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.cast_section).visibility)
        // A series has no single play button; its episodes are played from the list.
        assertEquals(View.GONE, d.playButton.visibility)

        val list = d.findViewById<RecyclerView>(R.id.episode_recycler_view)
        // The header counts the episodes, three here.
        assertEquals("회차 (3개)", d.episodeHeader.text.toString())
        assertEquals(RecyclerView.HORIZONTAL, (list.layoutManager as LinearLayoutManager).orientation)
        assertEquals(3, list.adapter!!.itemCount)
        // Focus starts on the list, and the detail pane shows episode 1.
        assertTrue(waitUntil(10) { list.hasFocus() })
        assertEquals("골목 끝 세탁소의 겨울 시즌 1, 1번째 이야기.", text(d, R.id.episode_detail_overview))
        assertEquals(View.GONE, d.findViewById<View>(R.id.subtitle_section).visibility)

        // Right moves focus to episode 2, which refills the pane with its title and subtitle note.
        d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(waitUntil(10) { text(d, R.id.episode_detail_overview).contains("2번째 이야기") })
        assertEquals("2화", text(d, R.id.episode_detail_title))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.subtitle_section).visibility)
        assertEquals("자막 제공", text(d, R.id.subtitle_info))
    }

    @Test
    fun singleVideoShowsScrapedTextAndPlayWaitsForLoading() {
        // No TMDB match (a hot-update title is looked up as tv): the scraped description and meta line stay
        val hot = loaded(card("오늘의 핫업데이트", "한강의 마지막 여름밤"))
        val desc = text(hot, R.id.detail_description)
        assertTrue(desc, desc.startsWith("[한국] [2021] [한국어]\n\n주연: 이서윤, 정민호\n\n졸업을 앞둔 두 친구"))
        // With no match there is no rating, so its view is hidden.
        assertEquals(View.GONE, hot.findViewById<View>(R.id.detail_rating).visibility)
        assertEquals(View.VISIBLE, hot.playButton.visibility)
        // This title is already loaded, so the press plays at once with the page's video and
        // subtitle.
        hot.playButton.performClick()
        val play = started(hot)
        assertEquals(PlaybackActivity::class.java.name, play.component?.className)
        assertTrue(play.getStringExtra("VideoUrl")!!.endsWith("/media/sample.mp4"))
        assertTrue(play.getStringExtra("SubtitleUrl")!!.endsWith("/media/sample.srt"))

        // A movie shows the play button at once; pressed before loading it waits, then plays once
        val screen = Robolectric.buildActivity(DetailsActivity::class.java, DetailsActivity.intent(app, card("영화", "북극성으로")))
        // Only create runs, so loading has begun but the screen is not yet resumed.
        val movie = screen.create().get()
        assertEquals(View.VISIBLE, movie.playButton.visibility)
        // Both presses come before the data: they wait, and the spinner shows.
        movie.playButton.performClick()
        movie.playButton.performClick()
        assertFalse(movie.dataLoaded)
        assertEquals(View.VISIBLE, movie.loadingSpinner.visibility)
        // Moving the lifecycle on lets loading finish, and the waiting press then launches
        // playback.
        screen.start().resume().visible()
        val later = started(movie)
        assertEquals(PlaybackActivity::class.java.name, later.component?.className)
        assertTrue(later.getStringExtra("EpisodeId")!!.startsWith("1002_movie_"))
        assertEquals(View.GONE, movie.loadingSpinner.visibility)
        // Waits 3 s on a predicate that never holds, then checks that the second press launched
        // nothing more.
        waitUntil(3) { false }
        assertNull(shadowOf(movie).nextStartedActivity)
    }

    @Test
    fun deepLinkShowsCachedTitleAndClosesOnUnknownId() {
        runBlocking { repo.getOrFetchMovie(card("영화", "북극성으로")) }
        // The deep link carries only the id, and the title cached above is shown for it.
        val cached = open(Intent(Intent.ACTION_VIEW, Uri.parse("nooflix://detail/1002")))
        assertTrue(waitUntil(30) { text(cached, R.id.detail_title).startsWith("북극성으로 가는 기차") })
        assertFalse(cached.isFinishing)

        // An id with no data closes the screen after an error toast.
        val unknown = open(Intent(Intent.ACTION_VIEW, Uri.parse("nooflix://detail/999999")))
        assertTrue(waitUntil(30) { unknown.isFinishing })
        assertEquals("영상 정보를 가져오지 못했습니다.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Movie mode (playCurrentVideo) serves titles without a playlist; every stand-in title has one,
     * so it is called as the play button would for those.
     */
    @Test
    fun resumeChoiceAsksForSeriesAndResumesMovie() {
        val series = loaded(card("오늘의 핫업데이트", "한강의 마지막 여름밤"))
        series.playCurrentVideo()
        val key = started(series).getStringExtra("EpisodeId")!!
        // 90 000 ms is stored under the key just played, where the player would keep it.
        saveAsPlayer(key, 90_000)
        series.playCurrentVideo()
        // With a stored position a series asks first, and the positive button resumes from it.
        assertTrue(waitUntil(30) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("이어보기", ask.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(90_000L, started(series).getLongExtra("InitialPosition", 0))

        series.playCurrentVideo()
        // getLatestDialog would still return ask until a new dialog shows, hence the identity
        // check.
        assertTrue(waitUntil(30) { ShadowDialog.getLatestDialog() !== ask && ShadowDialog.getLatestDialog()?.isShowing == true })
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("처음부터", again.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        // From the start: no InitialPosition is sent, and the stored position is reset to 0.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(started(series).hasExtra("InitialPosition"))
        assertEquals(0L, storedAsPlayer(key))

        val movie = loaded(card("영화", "북극성으로"))
        movie.playCurrentVideo()
        val movieKey = started(movie).getStringExtra("EpisodeId")!!
        saveAsPlayer(movieKey, 90_000)
        // A movie with a stored position resumes directly, without asking.
        movie.playCurrentVideo()
        assertEquals(90_000L, started(movie).getLongExtra("InitialPosition", 0))
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing)
    }
}
