package app.data

import app.util.UrlBuilder
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import java.net.URLDecoder
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

object Scraper {
    /**
     * Base URL for every scraped request and for relative links; detectAvailableDomain replaces it
     * at runtime.
     */
    private var currentBaseUrl: String = "https://tvchak194.com"

    private val categories = listOf(
        "오늘의 핫업데이트" to "hot",
        "영화" to "1",
        "드라마" to "2",
        "예능" to "3",
        "애니" to "4",
        "인기영상" to "100",
    )
    private val movieCache = java.util.concurrent.ConcurrentHashMap<String, List<Movie>>()
    /**
     * Strips UI button labels, placeholders, category names and episode markers from a list title;
     * returns "" when what remains is not a usable title.
     */
    private fun CleanTitle_1(title: String): String {
        if (title.isEmpty()) return ""

        var cleaned = title

        val buttonsToRemove = listOf(
            "열기", "닫기", "배열순서", "최신순", "인기순", "조회순", "전처리",
            "더보기", "접기", "펼치기", "목록", "공유", "즐겨찾기", "신고",
            "다운로드", "재생", "정지", "플레이", "좋아요", "싫어요",
            "댓글", "댓글달기", "댓글보기", "공유하기", "복사", "링크복사", "URL복사"
        )

        for (button in buttonsToRemove) {
            cleaned = cleaned.replace(button, "")
        }

        val placeholdersToRemove = listOf(
            "검색어를 입력해주세요",
            "인기영상", "스포츠", "성인", "메인", "분류"
        )

        for (placeholder in placeholdersToRemove) {
            cleaned = cleaned.replace(placeholder, "")
        }

        val categoriesToRemove = listOf(
            "한국영화", "해외영화", "애니영화", "드라마", "예능", "애니",
            "영화", "극장판", "애니메이션", "다큐멘터리", "교양"
        )

        for (category in categoriesToRemove) {
            cleaned = cleaned.replace(category, "")
        }

        // The "제 N화" form is removed before the bare "N화" pattern, so the leading "제" does not
        // remain in the title.
        cleaned = Pattern.compile("제\\s*\\d+화").matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("\\d+화").matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("\\d+회").matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("EP\\.?\\s*\\d+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            .matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("Episode\\s*\\d+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            .matcher(cleaned).replaceAll("")

        cleaned = Pattern.compile("\\s+").matcher(cleaned).replaceAll(" ")
        cleaned = cleaned.trim()
        // Runs after trim so that bullets or dashes left at the front by the removals above are
        // dropped as well.
        cleaned = Pattern.compile("^[•\\-\\s]+").matcher(cleaned).replaceAll("")

        // Short leftovers and strings of only bullets, dashes and digits are not titles
        if (cleaned.length < 10 || cleaned.matches(Regex("^[•\\-\\s\\d]+$"))) {
            cleaned = ""
        }

        return cleaned
    }
    private fun decodeUrl(url: String): String {
        try {
            var decodedUrl = url

            // Decodes repeatedly until a pass changes nothing, so a URL that was encoded several
            // times ends fully decoded; a malformed escape throws and the input is returned
            // unchanged.
            while (decodedUrl != URLDecoder.decode(decodedUrl, "UTF-8")) {
                decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8")
            }

            decodedUrl = decodedUrl.replace("\\/", "/")

            return decodedUrl
        } catch (e: Exception) {
            return url
        }
    }
    /**
     * Protocol-relative links get https; other non-http paths are resolved against the current
     * base URL; empty stays empty.
     */
    private fun normalizeUrl(url: String): String {
        var normalizedUrl = url

        if (!normalizedUrl.isEmpty()) {
            if (!normalizedUrl.startsWith("http")) {
                if (normalizedUrl.startsWith("//")) {
                    normalizedUrl = "https:$normalizedUrl"
                } else {
                    normalizedUrl = UrlBuilder.resolve(currentBaseUrl, normalizedUrl)
                }
            }
        } else {
            normalizedUrl = ""
        }

        return normalizedUrl
    }
    /**
     * Patterns are tried in list order and the first match wins, so "N화" takes priority over
     * "nid=N"; 0 means no number was found.
     */
    private fun extractEpisodeNumber(url: String):  Int {
        val patterns = listOf(
            Regex("(\\d+)화"),
            Regex("(\\d+)\\s*회"),
            Regex("제\\s*(\\d+)화"),
            Regex("제\\s*(\\d+)회"),
            Regex("Episode\\s*(\\d+)", RegexOption.IGNORE_CASE),
            Regex("EP\\.?\\s*(\\d+)", RegexOption.IGNORE_CASE),
            Regex("NID-?(\\d+)", RegexOption.IGNORE_CASE)
        )

        for (pattern in patterns) {
            val matcher = pattern.find(url)
            if (matcher != null) {
                return matcher.groupValues[1].toIntOrNull() ?: 0
            }
        }

        val nidMatcher = Regex("nid=(\\d+)").find(url)
        if (nidMatcher != null) {
            return nidMatcher.groupValues[1].toIntOrNull() ?: 0
        }

        return 0
    }

    fun checkDomainAlive(domain: String): Boolean {
        return try {
            val response = Jsoup.connect("$domain/")
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .ignoreHttpErrors(true)
                .execute()
            // Only an exact 200 counts as alive; because HTTP errors are not thrown, redirects
            // that end elsewhere or error pages return false rather than raising.
            val isAlive = response.statusCode() == 200
            response.statusCode()
            isAlive
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Builds episodes from playlist buttons that link to "/vod/play/"; all other links are
     * skipped.
     */
    fun parseEpisodes(document: org.jsoup.nodes.Document, programId: String): List<Episode> {
        val episodes = mutableListOf<Episode>()

        try {
            val episodeButtons = document.select(".content_playlist a.btn")

            if (episodeButtons.isNotEmpty()) {

                episodeButtons.forEachIndexed { _, element ->
                    var episodeUrl = element.attr("href")
                    var episodeTitle = element.text().trim()

                    if (episodeUrl.contains("/vod/play/")) {
                        val sidPattern = Regex("/sid/(\\d+)")
                        val nidPattern = Regex("/nid/(\\d+)")
                        val idPattern = Regex("/id/(\\d+)")

                        val sidMatcher = sidPattern.find(episodeUrl)
                        val nidMatcher = nidPattern.find(episodeUrl)
                        val idMatcher = idPattern.find(episodeUrl)

                        // The episode id uses the "/id/" segment, not "/sid/", and falls back to
                        // programId when it is absent.
                        val sid = idMatcher?.groupValues?.get(1) ?: programId

                        // With no "/nid/" segment, nid defaults to 1, so several such buttons
                        // would share the id "<sid>_1".
                        val nid = nidMatcher?.groupValues?.get(1)?.toIntOrNull() ?: 1

                        val episodeId = "${sid}_$nid"

                        val episodeNumFromTitle = extractEpisodeNumber(episodeTitle)
                        // A number in the button text is preferred; for example "12화" gives 12
                        // even when nid is 40.
                        val episodeNum = if (episodeNumFromTitle != 0) {
                            episodeNumFromTitle
                        } else {
                            nid
                        }


                        if (episodeTitle.isEmpty()) {
                            episodeTitle = "${nid}화"
                        }

                        if (!episodeUrl.startsWith("http")) {
                            episodeUrl = currentBaseUrl + episodeUrl
                        }

                        episodes.add(Episode(
                            id = episodeId,
                            title = episodeTitle,
                            description = "",
                            streamUrl = episodeUrl,
                            releaseDate = null,
                            episodeNumber = episodeNum
                        ))

                    }
                }

            }

            episodes.map { it.episodeNumber }.toString()

            // Sorted by episode number; on an exception the unsorted episodes gathered so far are
            // returned instead.
            return episodes.sortedBy { it.episodeNumber }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return episodes
    }

    /**
     * Category 0 is the hot-update page; 1 to 5 map to the fixed category paths and any other
     * value falls back to the movie list. Returns true only when at least one titled entry was
     * parsed.
     */
    suspend fun loadPage(page: Int, categoryId: Int, query: String) = withContext(Dispatchers.IO) {
        val isHotUpdate = categoryId == 0

        val movies = mutableListOf<Movie>()

        try {
            val document = if (isHotUpdate) {

                movies.size

                Jsoup.connect("$currentBaseUrl/vod/hot_update")
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .timeout(15000)
                    .followRedirects(true)
                    .get()
            } else {

                val categoryIndex = categoryId - 1
                val categoryPath = when (categoryIndex) {
                    0 -> "/vod/movie_part"
                    1 -> "/vod/drama_part"
                    2 -> "/vod/entertain_part"
                    3 -> "/vod/ani_part"
                    4 -> "/vod/showturen_select"
                    else -> "/vod/movie_part"
                }

                val url = "$currentBaseUrl$categoryPath"


                var response: org.jsoup.Connection.Response
                try {
                    response = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                        .timeout(15000)
                        .followRedirects(true)
                        .execute()
                } catch (e: Exception) {
                    e.message
                    throw e
                }

                response.statusCode()

                // The page is fetched a second time here; the execute() above only serves to
                // surface connection errors, which are rethrown.
                Jsoup.connect(url)
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .timeout(15000)
                    .followRedirects(true)
                    .get()
            }

            document!!.title()

            var elements = document!!.select(".contents-wrap1 > .media")
            elements.size
            if (elements.isEmpty()) {
                // Fallback selector for layouts without the ".media" wrapper: every link to a show
                // page is treated as an item.
                elements = document.select("a[href*='/vod/show/']")
            }

            elements.size
            var foundCount = 0

            for (element in elements) {

                var titleElement = element.selectFirst(".wr-subject a")
                if (titleElement == null) titleElement = element.selectFirst("h3 a")
                if (titleElement == null) titleElement = element.selectFirst("a")
                if (titleElement == null) continue

                val rawTitle = titleElement.text()
                val title = CleanTitle_1(rawTitle)
                // Entries whose title cleans down to nothing, including anything under 10
                // characters, are skipped.
                if (title.isEmpty()) continue

                var episodeDescription = ""
                // The episode number is read from the raw title, because cleaning removes these
                // markers.
                var episodeMatcher = "(\\d+)화".toRegex().find(rawTitle)
                if (episodeMatcher == null) {
                    episodeMatcher = "(\\d+)회".toRegex().find(rawTitle)
                }
                if (episodeMatcher != null) {
                    val episodeNum = episodeMatcher.groupValues[1].toIntOrNull()
                    if (episodeNum != null) {
                        episodeDescription = "${episodeNum}화"
                    }
                }

                var href = element.attr("href")

                if (href.contains("http%3A") || href.contains("https%3A")) {
                    href = decodeUrl(href)
                }

                href = href.replace("\\/", "/")
                href = href.replace("&amp;", "&")

                val idPattern = "/show/(\\d+)/".toRegex()
                val idMatcher = idPattern.find(href)
                // Without a "/show/<digits>/" segment the id is empty, and the stream URL then
                // carries an empty c_id.
                val programId = idMatcher?.groupValues?.get(1) ?: ""


                val imgElement = element.select("img").first()
                // Thumbnail sources are tried in order: lazy-load "data-original", then "src",
                // "data-src", and lastly an image inside "del".
                var thumbnailUrl = imgElement?.attr("data-original")
                if (thumbnailUrl.isNullOrEmpty()) {
                    thumbnailUrl = imgElement?.attr("src")
                }
                if (thumbnailUrl.isNullOrEmpty()) {
                    thumbnailUrl = imgElement?.attr("data-src")
                }
                if (thumbnailUrl.isNullOrEmpty()) {
                    thumbnailUrl = element.select("del img").attr("src")
                }
                thumbnailUrl = normalizeUrl(thumbnailUrl ?: "")

                if (title.isNotEmpty()) {
                    foundCount++
                    movies.add(Movie(
                        id = programId,
                        title = title,
                        description = episodeDescription,
                        thumbnailUrl = thumbnailUrl,
                        streamUrl = "$currentBaseUrl/vod/play?c_id=$programId&nid=1&timestamp=0",
                        scraperName = "TVCHAK-IMF"
                    ))

                }
            }

            if (movies.isEmpty()) {
                return@withContext false
            }

            return@withContext true

        } catch (e: Exception) {
            e.message
            return@withContext false
        }
    }

    /**
     * Order: saved domain, then the built-in default, then the fallback lookup; each is used only
     * when it answers 200. If none answers, the saved domain is kept, otherwise the default,
     * without checking it again.
     */
    suspend fun detectAvailableDomain(repository: com.example.tvapp.data.local.DomainRepository?): String {
        val savedDomain = repository?.getCurrentDomain()
        if (!savedDomain.isNullOrEmpty()) {
            if (withContext(Dispatchers.IO) { checkDomainAlive(savedDomain) }) {
                currentBaseUrl = savedDomain
                return currentBaseUrl
            }
        }

        if (withContext(Dispatchers.IO) { checkDomainAlive("https://tvchak194.com") }) {
            currentBaseUrl = "https://tvchak194.com"
            // Only a domain that passed the liveness check is saved to the repository.
            repository?.saveDomain("https://tvchak194.com")
            return currentBaseUrl
        }

        val newDomain = withContext(Dispatchers.IO) { com.example.tvapp.util.DomainFallbackLookup.getCurrentDomain() }

        if (!newDomain.isNullOrEmpty()) {
            if (withContext(Dispatchers.IO) { checkDomainAlive(newDomain) }) {
                currentBaseUrl = newDomain
                repository?.saveDomain(newDomain)
                return currentBaseUrl
            }
        }

        if (!savedDomain.isNullOrEmpty()) {
            currentBaseUrl = savedDomain
            return savedDomain
        }

        currentBaseUrl = "https://tvchak194.com"
        return "https://tvchak194.com"
    }
}
