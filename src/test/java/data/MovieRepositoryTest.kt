/*
 * Runs the movie repository against StubServers and the app's Room database. The first fetch
 * scrapes a title, matches it on TMDB and caches it. Later reads reuse the cache, and TMDB data is
 * refreshed once it is over 14 days old. Watch history and the two cache-clearing calls are
 * checked too. Each test starts from a cleared cache with Scraper pointed at the stub site, and
 * request counts taken from StubServers.requests show which calls a step made.
 */
package data

import app.data.Scraper
import com.example.tvapp.model.Movie
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.StubServers
import testutil.StandInTest

class MovieRepositoryTest : StandInTest() {
    private val site get() = StubServers.siteUrl
    private val repo get() = app.movieRepository
    private val movies get() = app.database.movieDao()

    @Before
    fun emptyCache() {
        awaitQuiet()
        Scraper.currentBaseUrl = site
        // clearAllCache also removes watch history, so no rows or positions carry over between
        // tests.
        runBlocking { repo.clearAllCache() }
    }

    /** A card as the home rows hold it. */
    private fun card(category: String, id: Long): Movie = runBlocking { Scraper.loadPage(1, 24, category) }.first { it.id == id }

    /**
     * Keeps only the TMDB-tagged requests logged after the first n. An empty result proves a step
     * made no TMDB call.
     */
    private fun tmdbSince(n: Int) = StubServers.requests.drop(n).filter { it.startsWith("tmdb ") }

    @Test
    fun firstFetchCachesMovieEpisodesAndTmdb() = runBlocking {
        // The card is read from page 1 of the "드라마" list. The first fetch fills in the TMDB id,
        // image paths, genres and cast.
        val m = repo.getOrFetchMovie(card("드라마", 2001))
        assertEquals(800201, m.tmdbId)
        assertEquals("/poster_800201.jpg", m.tmdbPosterPath)
        assertEquals("/backdrop_800201.jpg", m.tmdbBackdropPath)
        assertEquals(listOf("드라마"), m.tmdbGenres)
        assertEquals(listOf("윤하나", "김도겸"), m.tmdbCast.map { it.name })
        assertEquals("/profile_800201_0.jpg", m.tmdbCast[0].profilePath)
        // Episodes carry season 2, the season the title names
        assertEquals(listOf(1, 2, 3, 4), m.episodes.map { it.episodeNumber })
        // Repository episode ids join the program id, the English category key and the episode
        // number: 2001, "drama", 1 give "2001_drama_1".
        assertEquals("2001_drama_1", m.episodes[0].id)
        assertEquals("1화", m.episodes[0].tmdbName)
        assertEquals("/still_800201_2_1.jpg", m.episodes[0].tmdbStillPath)
        assertEquals("$site/vod/play/id/2001/sid/1/nid/2", m.episodes[1].videoUrl)
        // The stored row also holds fields Movie lacks: media type, a providers string, and a sync
        // time set within the last minute.
        val row = movies.getMovieByProgramId("2001")!!
        assertEquals("tv", row.tmdbMediaType)
        assertTrue(row.tmdbProviders!!.contains("TVING"))
        assertEquals("외딴 섬 등대지기의 편지가 육지의 사람들을 잇는다.", row.description)
        assertTrue(row.tmdbLastSync!! > System.currentTimeMillis() - 60_000)

        // A "영화" card is matched as TMDB media type "movie" and gets exactly one episode.
        val film = repo.getOrFetchMovie(card("영화", 1001))
        assertEquals(900101, film.tmdbId)
        assertEquals("movie", movies.getMovieByProgramId("1001")!!.tmdbMediaType)
        assertEquals(1, film.episodes.size)
    }

    @Test
    fun cachedReadKeepsResumeUrlsAndTmdb() = runBlocking {
        val card = card("드라마", 2001)
        repo.getOrFetchMovie(card)
        val ep1 = repo.getEpisodesByProgramId("2001").first { it.episodeNumber == 1 }
        repo.updateEpisodeVideoAndSubtitleUrl(ep1.id, "$site/media/sample.mp4", "$site/media/sample.srt")
        repo.updateMovieLastPosition("2001", 42_000)
        // The log size taken here lets the checks below see only the second read's requests.
        val n = StubServers.requests.size
        // The card object the first fetch filled in, as the details screen receives it
        val again = repo.getOrFetchMovie(card)
        // The cached read asks TMDB nothing but still requests a /vod/play page from the site.
        // Saved episode URLs, the 42,000 ms position and the single movie row survive it.
        assertEquals(emptyList<String>(), tmdbSince(n))
        assertTrue(StubServers.requests.drop(n).any { it.startsWith("site GET /vod/play") })
        assertEquals(listOf("2001"), movies.getAllProgramIds())
        assertEquals(42_000L, repo.getMovieLastPosition("2001"))
        assertEquals(800201, again.tmdbId)
        assertEquals("/poster_800201.jpg", again.tmdbPosterPath)
        assertEquals(listOf(1, 2, 3, 4), again.episodes.map { it.episodeNumber })
        again.episodes[0].let {
            assertEquals("$site/media/sample.mp4", it.videoUrl)
            assertEquals("$site/media/sample.srt", it.subtitleUrl)
            assertEquals("1화", it.tmdbName)
        }
    }

    /** Marks the cached title's TMDB data as synced days ago, with a stale overview. */
    private fun age(programId: String, days: Long) = app.database.openHelper.writableDatabase.execSQL(
        "UPDATE movies SET tmdbOverview = 'old', tmdbLastSync = ? WHERE programId = ?",
        arrayOf<Any>(System.currentTimeMillis() - days * 86_400_000L, programId))

    @Test
    fun metadataRefreshedAfter14Days() = runBlocking {
        repo.getOrFetchMovie(card("드라마", 2002))
        val ep = repo.getEpisodesByProgramId("2002").first().id
        repo.updateEpisodeVideoUrl(ep, "$site/media/sample.mp4")
        repo.updateMovieLastPosition("2002", 5_000)
        // At 13 days the data is inside the 14-day window, so the stale "old" overview is returned
        // and TMDB is not called.
        age("2002", 13)
        var n = StubServers.requests.size
        assertEquals("old", repo.getOrFetchMovie(card("드라마", 2002)).tmdbOverview)
        assertEquals(emptyList<String>(), tmdbSince(n))

        // 15 days back is 1,296,000,000 ms. This passes the limit, so /3/tv/800202 is fetched
        // again. The new overview and sync time are stored, while the position, the saved video
        // URL and the episode names are kept.
        age("2002", 15)
        n = StubServers.requests.size
        val m = repo.getOrFetchMovie(card("드라마", 2002))
        assertTrue(tmdbSince(n).any { it.startsWith("tmdb GET /3/tv/800202") })
        assertEquals("세탁소를 물려받은 청년과 골목 이웃들의 겨울 이야기.", m.tmdbOverview)
        assertTrue(movies.getMovieByProgramId("2002")!!.tmdbLastSync!! > System.currentTimeMillis() - 60_000)
        assertEquals(5_000L, repo.getMovieLastPosition("2002"))
        assertEquals(listOf(1, 2, 3), m.episodes.map { it.episodeNumber })
        assertEquals("$site/media/sample.mp4", m.episodes.first { it.id == ep }.videoUrl)
        assertEquals("1화", m.episodes.first { it.id == ep }.tmdbName)
    }

    @Test
    fun watchHistory() = runBlocking {
        // updatePlaybackPosition overwrites the saved position. markAsCompleted keeps the position
        // at 20,000, and a later update does not clear isCompleted.
        repo.saveWatchHistory("2001_drama_1", 10_000)
        repo.updatePlaybackPosition("2001_drama_1", 20_000)
        assertEquals(20_000L, repo.getWatchHistory("2001_drama_1")!!.lastPosition)
        repo.markAsCompleted("2001_drama_1")
        repo.getWatchHistory("2001_drama_1")!!.let { assertTrue(it.isCompleted); assertEquals(20_000L, it.lastPosition) }
        repo.updatePlaybackPosition("2001_drama_1", 30_000)
        assertTrue(repo.getWatchHistory("2001_drama_1")!!.isCompleted)
        // First-time entries
        repo.updatePlaybackPosition("2001_drama_2", 7_000)
        repo.getWatchHistory("2001_drama_2")!!.let { assertFalse(it.isCompleted); assertEquals(7_000L, it.lastPosition) }
        repo.markAsCompleted("2001_drama_3")
        repo.getWatchHistory("2001_drama_3")!!.let { assertTrue(it.isCompleted); assertEquals(0L, it.lastPosition) }
        assertNull(repo.getWatchHistory("2001_drama_4"))
    }

    @Test
    fun clearCachesKeepWhatTheySay() = runBlocking {
        repo.getOrFetchMovie(card("영화", 1002))
        repo.getOrFetchMovie(card("드라마", 2002))
        repo.updateMovieLastPosition("1002", 9_000)
        repo.saveWatchHistory("2002_drama_1", 4_000)
        // Movie/episode info: non-movie titles go, movies and history stay
        repo.clearMovieAndEpisodeCache()
        assertEquals(listOf("1002"), movies.getAllProgramIds())
        assertTrue(repo.getEpisodesByProgramId("2002").isEmpty())
        assertEquals(1, repo.getEpisodesByProgramId("1002").size)
        assertEquals(9_000L, repo.getMovieLastPosition("1002"))
        assertEquals(4_000L, repo.getWatchHistory("2002_drama_1")!!.lastPosition)
        // All cache: everything, history included
        repo.clearAllCache()
        assertTrue(movies.getAllProgramIds().isEmpty())
        assertTrue(repo.getEpisodesByProgramId("1002").isEmpty())
        assertNull(repo.getWatchHistory("2002_drama_1"))
    }
}
