/*
 * Checks TMDB lookups through TmdbClient against the stub TMDB server. searchBestMatch takes an
 * int content type plus a category, and the year, season and exception rules decide between movie
 * and TV search and which result wins. The direct search calls rank by score, apply year filters
 * and keep the requested language. JSON nulls must stay null. searchesSince counts the /3/search/
 * requests a step made.
 */
package data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import remote.TmdbClient
import stubs.StubServers
import testutil.StandInTest

class TmdbTest : StandInTest() {
    @Before
    fun settle() = awaitQuiet()

    private fun searchesSince(n: Int) = StubServers.requests.drop(n).filter { it.startsWith("tmdb GET /3/search/") }

    @Test
    fun bestMatchByYearCategoryAndSeason() = runBlocking {
        var n = StubServers.requests.size
        // Content type 0 with "영화" makes one movie search, with language ko-KR and the parsed year
        // 2021 as primary_release_year.
        val movie = TmdbClient.searchBestMatch(0, "한강의 마지막 여름밤 (2021)", "영화")!!
        assertEquals(900101, movie.tmdbId)
        assertEquals("한강의 마지막 여름밤", movie.title)
        assertEquals(2021, movie.parsedInfo.year)
        searchesSince(n).single().let {
            assertTrue(it, it.startsWith("tmdb GET /3/search/movie?") && "language=ko-KR" in it && "primary_release_year=2021" in it)
        }
        // The year picks the same-named 1999 film
        assertEquals(900199, TmdbClient.searchBestMatch(0, "한강의 마지막 여름밤 1999", "영화")?.tmdbId)

        n = StubServers.requests.size
        // "시즌2" sets season 2. The result carries origin country KR, and exactly one TV search is
        // made.
        val tv = TmdbClient.searchBestMatch(4, "작은 등대지기의 편지 시즌2 4화", "드라마")!!
        assertEquals(800201, tv.tmdbId)
        assertEquals(2, tv.parsedInfo.season)
        assertEquals("KR", tv.originCountry)
        assertTrue(searchesSince(n).single().startsWith("tmdb GET /3/search/tv?"))
        // An exception program is searched on TV without its year
        n = StubServers.requests.size
        // An exception program is searched on TV with no first_air_date_year, and here that finds
        // nothing.
        assertNull(TmdbClient.searchBestMatch(1, "런닝맨 231015 674회", "예능"))
        assertTrue(searchesSince(n).single().let { "/search/tv?" in it && "first_air_date_year" !in it })

        // Animation: a single video is a movie, a series is TV
        assertEquals(900402, TmdbClient.searchBestMatch(1, "구름 위의 고양이 왕국", "애니")?.tmdbId)
        assertEquals(800401, TmdbClient.searchBestMatch(3, "별빛 마법학교 모험단 3화", "애니")?.tmdbId)
        assertNull(TmdbClient.searchBestMatch(3, "구름 위의 고양이 왕국", "애니"))
        assertNull(TmdbClient.searchBestMatch(0, "가", "영화"))

        // JSON nulls (no backdrop, no cast photo) stay null, not the text "null"
        assertNull(TmdbClient.searchBestMatch(3, "주말 캠핑 대작전 리턴즈 3화", "예능")!!.backdropPath)
        TmdbClient.getTvDetails(800301, "ko-KR", "KR")!!.let { assertNull(it.backdropPath); assertNull(it.cast[0].profilePath) }
    }

    @Test
    fun searchPicksTheBestScoreAndKeepsLanguage() = runBlocking {
        // The English original scores higher on an English query than the Korean film listed first
        val en = TmdbClient.searchMovie("Last Summer Night", "en-US", "KR", null, true)!!
        assertEquals(900199, en.tmdbId)
        assertEquals("Last Summer Night", en.title)
        assertEquals("The Last Summer Night on the Han", TmdbClient.searchMovie("Han", "en-US", "KR", null, true)?.title)
        // The year filter is applied: 1999 finds 900199, and 2005 finds nothing.
        assertEquals(900199, TmdbClient.searchMovie("한강의 마지막 여름밤", "ko-KR", "KR", 1999, true)?.tmdbId)
        assertNull(TmdbClient.searchMovie("한강의 마지막 여름밤", "ko-KR", "KR", 2005, true))

        // first_air_date_year filters the same way: 2022 matches "2022-04-02", and 2019 gives
        // null.
        assertEquals("2022-04-02", TmdbClient.searchTv("작은 등대지기의 편지", "ko-KR", true, 2022)?.firstAirDate)
        assertNull(TmdbClient.searchTv("작은 등대지기의 편지", "ko-KR", true, 2019))

        // Genres come back in the requested language. An unknown id, 999, gives null rather than
        // an exception.
        assertEquals(listOf("Crime", "Thriller"), TmdbClient.getMovieDetails(900103, "en-US", "KR")?.genres)
        assertNull(TmdbClient.getMovieDetails(999, "ko-KR", "KR"))
    }
}
