/*
 * Checks Scraper against the stub site: list and search parsing, detail pages and playlist
 * parsing, player pages resolved to a video and subtitle URL, and the order in which
 * detectAvailableDomain tries addresses. Before each test it waits for domain detection and then
 * sets currentBaseUrl to the stub site, since several tests change it.
 */
package data

import app.data.Scraper
import com.example.tvapp.model.Movie
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.StubServers
import testutil.StandInTest

class ScraperTest : StandInTest() {
    private val site get() = StubServers.siteUrl
    /**
     * Used as a base address that yields no pages. An empty result shows that failure gives an
     * empty list rather than an exception.
     */
    private val dead = "http://127.0.0.1:1"

    @Before
    fun useSite() {
        awaitDomain()
        Scraper.currentBaseUrl = site
    }

    @Test
    fun listAndSearchPages() = runBlocking {
        val drama = Scraper.loadPage(1, 24, "드라마")
        assertEquals(listOf("작은 등대지기의 편지 시즌2", "골목 끝 세탁소의 겨울"), drama.map { it.title })
        drama[0].let {
            assertEquals(2001L, it.id)
            // A series card's description is its episode-count text. A movie card has an empty
            // description.
            assertEquals("4화", it.description)
            assertEquals("드라마", it.category)
            assertEquals("$site/img/2001.jpg", it.cardImageUrl)
            // The card's videoUrl is the site's play query with nid=1 and timestamp=0, not the
            // episode URL.
            assertEquals("$site/vod/play?c_id=2001&nid=1&timestamp=0", it.videoUrl)
        }
        assertEquals("", Scraper.loadPage(1, 24, "영화").first { it.id == 1001L }.description)
        // A year in the site title stays in Movie.title. single() also asserts that the id appears
        // only once.
        assertEquals("괴물 (2006)", Scraper.loadPage(1, 24, "영화").single { it.id == 1004L }.title)
        // The page-size argument limits results: 2 returns only the first two cards.
        assertEquals(listOf(2001L, 3001L), Scraper.loadPage(1, 2, "오늘의 핫업데이트").map { it.id })
        assertEquals(listOf(1002L, 2002L, 4002L), Scraper.loadPage(1, 24, "인기영상").map { it.id })
        assertEquals(listOf(4001L, 4002L), Scraper.loadPage(1, 24, "애니").map { it.id })
        assertEquals(listOf(2001L), Scraper.search("등대").map { it.id })
        assertTrue(Scraper.search("없는 제목").isEmpty())
        Scraper.currentBaseUrl = dead
        assertTrue(Scraper.loadPage(1, 24, "드라마").isEmpty())
    }

    @Test
    fun detailAndEpisodePages() = runBlocking {
        // Description is built from the bracketed tags, the cast line and the synopsis, joined by
        // blank lines. The year in the tags becomes scrapedYear, and videoUrl becomes the first
        // episode's play URL.
        val series = Scraper.fetchMovieDetails(Movie(id = 2001, videoUrl = "$site/vod/show/2001/"))
        assertEquals("[한국] [2023] [한국어]\n\n주연: 윤하나, 김도겸\n\n외딴 섬의 등대지기가 바다에 띄운 편지가 다시 육지의 누군가에게 닿는다.", series.description)
        assertEquals(2023, series.scrapedYear)
        assertEquals(listOf(1, 2, 3, 4), series.episodes.map { it.episodeNumber })
        // Scraped episode ids are program id and number, "2001_3". The repository later builds its
        // own ids.
        assertEquals("2001_3", series.episodes[2].id)
        assertEquals("$site/vod/play/id/2001/sid/1/nid/3", series.episodes[2].videoUrl)
        assertEquals("$site/vod/play/id/2001/sid/1/nid/1", series.videoUrl)
        val single = Scraper.fetchMovieDetails(Movie(id = 1003, videoUrl = "$site/vod/detail/id/1003"))
        // A single-video detail page yields one episode titled "본편".
        assertEquals(listOf("본편"), single.episodes.map { it.title })
        assertTrue(single.description!!.startsWith("[미국] [2018] [영어]\n\n주연: Grace Holt, Daniel Reyes\n\n"))

        val doc = Jsoup.parse("""<div class="content_playlist">
            <a class="btn" href="/vod/play/id/7/sid/1/nid/40">12화</a>
            <a class="btn" href="/vod/play/id/7/sid/1/nid/3"></a>
            <a class="btn" href="/vod/trailer/7">예고편</a>
            <a class="btn" href="http://127.0.0.1:1/vod/play/sid/2">EP.5</a></div>""")
        // The trailer link is dropped and the result is sorted by number. Numbers come from the
        // link text when it has one (12, 5) and otherwise from nid (3). The ids use nid, so "12화"
        // gets "7_40". The link without /id/ takes its id from the passed "p9". Relative hrefs are
        // resolved against the site, and absolute ones are kept as is.
        val eps = Scraper.parseEpisodes(doc, "p9")
        assertEquals(listOf(3, 5, 12), eps.map { it.episodeNumber })
        assertEquals(listOf("7_3", "p9_1", "7_40"), eps.map { it.id })
        assertEquals(listOf("3화", "EP.5", "12화"), eps.map { it.title })
        assertEquals("$site/vod/play/id/7/sid/1/nid/3", eps[0].videoUrl)
        assertEquals("http://127.0.0.1:1/vod/play/sid/2", eps[1].videoUrl)
    }

    @Test
    fun playerPages() = runBlocking {
        val mp4 = "$site/media/sample.mp4"
        // Each result pairs a video URL with a subtitle URL. Both path-style and c_id query play
        // pages resolve. A page pointing to an embed address returns that address, and an unknown
        // id gives null to null.
        assertEquals(mp4 to "$site/media/sample.srt", Scraper.fetchDirectVideoUrl("$site/vod/play/id/1001/sid/1/nid/1"))
        assertEquals(mp4 to null, Scraper.fetchDirectVideoUrl("$site/vod/play?c_id=1002&nid=1"))
        assertEquals("$site/embed/2002/2" to null, Scraper.fetchDirectVideoUrl("$site/vod/play/id/2002/sid/1/nid/2"))
        assertEquals(null to null, Scraper.fetchDirectVideoUrl("$site/vod/play/id/9999/sid/1/nid/1"))
    }

    @Test
    fun domainDetectionOrder() = runBlocking {
        val repo = app.domainRepository
        fun backupAsked(from: Int) = StubServers.requests.drop(from).any { it.startsWith("backup ") }
        try {
            // A live saved domain is used as it is
            repo.saveDomain(site)
            var n = StubServers.requests.size
            Scraper.currentBaseUrl = dead
            assertEquals(site, Scraper.detectAvailableDomain(repo))
            assertEquals(site, Scraper.currentBaseUrl)
            assertTrue(!backupAsked(n))
            // A dead saved domain and the unreachable built-in one lead to the backup page's address, which is saved
            repo.saveDomain(dead)
            n = StubServers.requests.size
            assertEquals(site, Scraper.detectAvailableDomain(repo))
            assertEquals(site, repo.getCurrentDomain())
            assertTrue(backupAsked(n))
            // Without a backup answer the saved domain is kept, and with none saved the built-in one
            System.setProperty("backup.info.url", "$dead/")
            repo.saveDomain(dead)
            assertEquals(dead, Scraper.detectAvailableDomain(repo))
            repo.clearDomain()
            val builtIn = Scraper.detectAvailableDomain(repo)
            assertTrue(builtIn.startsWith("https://") && builtIn != site)
            assertEquals(null, repo.getCurrentDomain())
        } finally {
            System.setProperty("backup.info.url", StubServers.backupUrl)
            Scraper.currentBaseUrl = site
        }
    }
}
