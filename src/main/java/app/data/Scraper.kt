/*
 * Scrapes a video-listing website with Jsoup. detectAvailableDomain picks the base address and
 * stores it in currentBaseUrl, which list requests, Referer headers and relative links are then
 * built on, so it should run before the other calls. loadPage and search fetch list pages and turn
 * their entries into Movie cards through parseMovieList and cleanTitle; loadPage also keeps the
 * latest page of each category in movieCache. fetchMovieDetails reads a movie's page, rebuilds its
 * description and fills its episodes through parseEpisodes. fetchDirectVideoUrl reads a play page
 * for a video URL and a subtitle URL. Most failures end in empty or unchanged results; search is
 * the exception and lets errors reach its caller.
 */
package app.data

import app.util.UrlBuilder
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import java.net.URLDecoder
import org.json.JSONObject
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

object Scraper {
    @JvmField
    var currentBaseUrl: String = "https://tvchak194.com"

    /**
     * Display name to site key. The list order matters: loadPage maps a name's index to a page
     * path, with index 0 meaning the hot-update page.
     */
    val categories = listOf(
        "오늘의 핫업데이트" to "hot",
        "영화" to "1",
        "드라마" to "2",
        "예능" to "3",
        "애니" to "4",
        "인기영상" to "100",
    )
    /**
     * Keyed by category display name. Each entry holds only the most recent non-empty page that
     * loadPage returned for that name, whatever page number it was.
     */
    val movieCache = java.util.concurrent.ConcurrentHashMap<String, List<Movie>>()
    /**
     * Strips UI labels, category words and episode markers so that only the show name is left.
     * Example: "나의 아저씨 3화 더보기" loses "더보기", then "3화", and whitespace is collapsed and trimmed to
     * give "나의 아저씨". Words are removed as plain substrings wherever they occur, including inside
     * longer words.
     */
    private fun cleanTitle(title: String): String {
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

        // Episode markers go after the word lists. "드라마 제 12화" first becomes " 제 12화", then this
        // pattern removes "제 12화", and the collapse and trim below leave an empty string.
        cleaned = Pattern.compile("제\\s*\\d+화").matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("\\d+화").matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("\\d+회").matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("EP\\.?\\s*\\d+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            .matcher(cleaned).replaceAll("")
        cleaned = Pattern.compile("Episode\\s*\\d+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            .matcher(cleaned).replaceAll("")

        // Removals leave runs of spaces behind, so runs are collapsed to one space before
        // trimming.
        cleaned = Pattern.compile("\\s+").matcher(cleaned).replaceAll(" ")
        cleaned = cleaned.trim()
        // Leading bullets and dashes are removed after the trim, so "• 제목" becomes "제목".
        cleaned = Pattern.compile("^[•\\-\\s]+").matcher(cleaned).replaceAll("")

        // One-character leftovers and strings of only bullets, dashes and digits are not titles
        if (cleaned.length < 2 || cleaned.matches(Regex("^[•\\-\\s\\d]+$"))) {
            cleaned = ""
        }

        return cleaned
    }
    /**
     * Decodes repeatedly until a pass changes nothing, so a double-encoded "https%253A" becomes
     * "https%3A" and then "https:". Escaped "\/" sequences then become "/". URLDecoder also turns
     * "+" into a space. On a malformed escape the exception is caught and the input is returned
     * untouched.
     */
    private fun decodeUrl(url: String): String {
        try {
            var decodedUrl = url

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
     * Empty input stays empty. A value starting with "http" is kept as is. A protocol-relative
     * "//…" value gets "https:" in front. Anything else is handed to UrlBuilder.resolve with
     * currentBaseUrl as the base.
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
     * Patterns are tried in list order and the first match wins, so "EP.07" gives 7 and "3화" gives
     * 3. A lowercase "nid=5" fails the NID pattern because "=" is not a dash, so it is checked
     * separately at the end. The result is 0 when nothing matches or when the digits overflow Int.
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

    /**
     * Blocking call; the callers in detectAvailableDomain run it on Dispatchers.IO.
     */
    fun checkDomainAlive(domain: String): Boolean {
        return try {
            // ignoreHttpErrors makes 4xx and 5xx responses come back as responses instead of
            // throwing. Only a final status of 200 counts as alive, and Jsoup follows redirects by
            // default. Timeouts and DNS failures land in the catch and give false.
            val response = Jsoup.connect("$domain/")
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .ignoreHttpErrors(true)
                .execute()
            response.statusCode() == 200
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Only playlist buttons whose href contains "/vod/play/" become episodes. Example: href
     * ".../vod/play/id/123/nid/4" with text "4화" gives id "123_4" and episode number 4. With empty
     * text, the title becomes "4화" and the number comes from nid instead.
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

                        // The "/id/" segment, not "/sid/", supplies the id prefix. Without it the
                        // caller's programId is used.
                        val sid = idMatcher?.groupValues?.get(1) ?: programId

                        // A missing or overflowing nid defaults to 1, so several such buttons
                        // share the id suffix "_1".
                        val nid = nidMatcher?.groupValues?.get(1)?.toIntOrNull() ?: 1

                        val episodeId = "${sid}_$nid"

                        val episodeNumFromTitle = extractEpisodeNumber(episodeTitle)
                        val episodeNum = if (episodeNumFromTitle != 0) {
                            episodeNumFromTitle
                        } else {
                            nid
                        }


                        if (episodeTitle.isEmpty()) {
                            episodeTitle = "${nid}화"
                        }

                        if (!episodeUrl.startsWith("http")) {
                            // Plain concatenation, so a relative href must begin with "/" to form
                            // a valid URL.
                            episodeUrl = currentBaseUrl + episodeUrl
                        }

                        episodes.add(Episode(
                            id = episodeId,
                            title = episodeTitle,
                            videoUrl = episodeUrl,
                            episodeNumber = episodeNum
                        ))

                    }
                }

            }

            episodes.map { it.episodeNumber }.toString()

            // sortedBy is stable, so episodes with equal numbers keep their page order.
            return episodes.sortedBy { it.episodeNumber }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only after an exception. It returns whatever episodes were collected before the
        // failure, unsorted.
        return episodes
    }

    /**
     * categoryName is looked up in categories: the hot-update page first, then the fixed category
     * paths in list order; an unknown name falls back to the movie list. Returns at most pageSize
     * titled entries of that page, also kept in movieCache under categoryName, or an empty list on
     * failure.
     */
    suspend fun loadPage(page: Int, pageSize: Int, categoryName: String): List<Movie> = withContext(Dispatchers.IO) {
        // Index within categories. It is -1 for an unknown name, which reaches the else branch
        // below because -1 - 1 = -2.
        val categoryId = categories.indexOfFirst { it.first == categoryName }
        val isHotUpdate = categoryId == 0
        // Page 1 or lower sends no query string, so the site serves its first page.
        val pageQuery = if (page > 1) "?page=$page" else ""

        val movies = mutableListOf<Movie>()

        try {
            val document = if (isHotUpdate) {

                Jsoup.connect("$currentBaseUrl/vod/hot_update$pageQuery")
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .timeout(15000)
                    .followRedirects(true)
                    .get()
            } else {

                // Shifts past the hot-update entry. "영화" at index 1 maps to 0 ("/vod/movie_part"),
                // and "인기영상" at index 5 maps to 4 ("/vod/showturen_select").
                val categoryIndex = categoryId - 1
                val categoryPath = when (categoryIndex) {
                    0 -> "/vod/movie_part"
                    1 -> "/vod/drama_part"
                    2 -> "/vod/entertain_part"
                    3 -> "/vod/ani_part"
                    4 -> "/vod/showturen_select"
                    else -> "/vod/movie_part"
                }

                val url = "$currentBaseUrl$categoryPath$pageQuery"


                Jsoup.connect(url)
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .timeout(15000)
                    .followRedirects(true)
                    .get()
            }

            movies.addAll(parseMovieList(document, categoryName))

            // An empty parse returns early, so the cache keeps its previous entry for this
            // category.
            if (movies.isEmpty()) {
                return@withContext emptyList()
            }

            val pageMovies = movies.take(pageSize)
            movieCache[categoryName] = pageMovies
            return@withContext pageMovies

        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Parses a list page (a category page or search results) into movies of categoryName; entries
     * whose title cleans down to nothing are skipped.
     */
    private fun parseMovieList(document: org.jsoup.nodes.Document, categoryName: String?): List<Movie> {
        val movies = mutableListOf<Movie>()
        // Category pages wrap entries in ".media" blocks. When there are none, as on other page
        // layouts, every link to a show page is treated as an entry.
        var elements = document.select(".contents-wrap1 > .media")
        if (elements.isEmpty()) {
            elements = document.select("a[href*='/vod/show/']")
        }


        for (element in elements) {

            // Title link lookup order: ".wr-subject a", then "h3 a", then any anchor. An
            // entry-level anchor from the fallback selector has no inner anchor, so it is skipped
            // here.
            var titleElement = element.selectFirst(".wr-subject a")
            if (titleElement == null) titleElement = element.selectFirst("h3 a")
            if (titleElement == null) titleElement = element.selectFirst("a")
            if (titleElement == null) continue

            val rawTitle = titleElement.text()
            val title = cleanTitle(rawTitle)
            // Entries whose title cleans down to nothing, including a single character, are
            // skipped.
            if (title.isEmpty()) continue

            // The episode label comes from the raw title, because cleanTitle removes these
            // markers. "무빙 12화" gives "12화", and a "5회" title is also shown as "5화".
            var episodeDescription = ""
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

            // A ".media" container carries no href of its own: its title link does.
            var href = element.attr("href").ifEmpty { titleElement.attr("href") }

            // Only hrefs that hold a percent-encoded scheme are fully decoded; others just get
            // escaped slashes and "&amp;" entities fixed below.
            if (href.contains("http%3A") || href.contains("https%3A")) {
                href = decodeUrl(href)
            }

            href = href.replace("\\/", "/")
            href = href.replace("&amp;", "&")

            // The numeric program id must be followed by a slash, as in "/show/123/". Without a
            // match the id is "", so Movie.id becomes 0 and the play URL carries an empty c_id.
            val idPattern = "/show/(\\d+)/".toRegex()
            val idMatcher = idPattern.find(href)
            val programId = idMatcher?.groupValues?.get(1) ?: ""


            val imgElement = element.select("img").first()
            // Lazy-load attributes are tried first: data-original, then src, then data-src, then
            // an image inside a del element. The result is normalized to an absolute URL or left
            // empty.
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
                movies.add(Movie(
                    id = programId.toLongOrNull() ?: 0L,
                    title = title,
                    description = episodeDescription,
                    category = categoryName,
                    cardImageUrl = thumbnailUrl,
                    videoUrl = "$currentBaseUrl/vod/play?c_id=$programId&nid=1&timestamp=0"
                ))

            }
        }
        return movies
    }

    /**
     * Searches the site for query and parses the result page like a category list page; network
     * errors are thrown to the caller.
     */
    suspend fun search(query: String): List<Movie> = withContext(Dispatchers.IO) {
        // For a GET, Jsoup appends data() as a URL-encoded query parameter, so query needs no
        // manual encoding.
        val document = Jsoup.connect("$currentBaseUrl/vod/search")
            .data("q", query)
            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            .timeout(15000)
            .followRedirects(true)
            .get()
        // Search results have no category, so category is null on every Movie it returns.
        parseMovieList(document, null)
    }

    /**
     * Tries candidates in order: the saved domain, then the built-in default, then the domain from
     * DomainFallbackLookup. Each must pass checkDomainAlive. The first live one becomes
     * currentBaseUrl; the default and looked-up domains are also saved to repository. If none is
     * alive, the saved domain is used unchecked, and if there is none, the default is used.
     * currentBaseUrl is set on every path.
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

    /**
     * Changes the passed movie in place and returns the same instance. On any failure, changes
     * made before the exception remain and the rest are skipped.
     */
    suspend fun fetchMovieDetails(movie: Movie): Movie {
        try {
            val doc = Jsoup.connect(movie.videoUrl ?: "")
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .header("Referer", "$currentBaseUrl/")
                .get()

            // 1. Description
            var desc = doc.select(".summary.detailsTxt h2#sum_tag").first()?.text() ?: ""
            if (desc.isEmpty()) {
                desc = doc.select(".summary.detailsTxt").first()?.text() ?: ""
            }
            if (desc.isEmpty()) {
                desc = doc.select(".details").first()?.text() ?: ""
            }
            if (desc.isEmpty()) {
                desc = doc.select(".plot, .synopsis, .story").first()?.text() ?: ""
            }
            if (desc.isEmpty()) {
                desc = doc.select("meta[name=description]").attr("content") ?: ""
            }

            // 2. Meta info from .title-block.detail .scroll-content
            val scrollContent = doc.select(".title-block.detail .scroll-content").first()
            val metaTexts = scrollContent?.select("a")?.map { it.text() } ?: emptyList()
            
            // Every meta link text that is neither all digits nor one of the four language names
            // is counted as country text and joined with spaces.
            val country = metaTexts.filter { !it.matches(Regex("^\\d+$")) && it != "한국어" && it != "영어" && it != "일본어" && it != "중국어" }.joinToString(" ")
            
            val yearStr = metaTexts.find { it.matches(Regex("^\\d{4}$")) }
            val year = yearStr?.toIntOrNull()
            if (year != null) {
                movie.scrapedYear = year
            }

            // A language that is not its own link is looked up in the block's full text, checking
            // Korean, English, Japanese and Chinese in that order.
            var language = metaTexts.find { it == "한국어" || it == "영어" || it == "일본어" || it == "중국어" }
            if (language == null && scrollContent != null) {
                language = when {
                    scrollContent.text().contains("한국어") -> "한국어"
                    scrollContent.text().contains("영어") -> "영어"
                    scrollContent.text().contains("일본어") -> "일본어"
                    scrollContent.text().contains("중국어") -> "중국어"
                    else -> ""
                }
            }
            language = language ?: ""

            // 3. Actors
            val actorsElem = doc.select(".title-block.detail .starLink").first()
            val actors = actorsElem?.select("a")?.map { it.text() }?.joinToString(", ") ?: ""

            // 4. Format Description
            val cleanedDesc = cleanTitle(desc)
            val shortDesc = if (cleanedDesc.isEmpty()) "줄거리가 없습니다." else cleanedDesc
            
            // Example: country "한국", year 2023, language "한국어" and actors "A, B" give "[한국] [2023]
            // [한국어]", a blank line, "주연: A, B", a blank line, then the summary. Separating spaces
            // are added only after a part that is present.
            val descBuilder = StringBuilder()
            if (country.isNotEmpty()) {
                descBuilder.append("[$country]")
            }
            if (year != null) {
                if (country.isNotEmpty()) descBuilder.append(" ")
                descBuilder.append("[$year]")
            }
            if (language.isNotEmpty()) {
                if (country.isNotEmpty() || year != null) descBuilder.append(" ")
                descBuilder.append("[$language]")
            }
            if (country.isNotEmpty() || year != null || language.isNotEmpty()) {
                descBuilder.append("\n\n")
            }
            if (actors.isNotEmpty()) {
                descBuilder.append("주연: $actors\n\n")
            }
            descBuilder.append(shortDesc)
            movie.description = descBuilder.toString()

            // 5. Episodes
            val parsedEpisodes = parseEpisodes(doc, movie.id.toString())
            movie.episodes = parsedEpisodes

            // 6. Movie video link
            val playLinkElem = doc.select(".content_playlist a.btn").first()
            if (playLinkElem != null) {
                var href = playLinkElem.attr("href")
                if (!href.startsWith("http")) {
                    href = currentBaseUrl + href
                }
                movie.videoUrl = href
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return movie
    }

    /**
     * Returns (video URL, subtitle URL); either may be null, and both are null when nothing is
     * found or the request fails. ignoreContentType lets Jsoup accept non-HTML responses instead
     * of throwing.
     */
    suspend fun fetchDirectVideoUrl(url: String): Pair<String?, String?> {
        return try {
            val doc = Jsoup.connect(url)
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .header("Referer", "$currentBaseUrl/")
                .header("Origin", currentBaseUrl)
                .ignoreContentType(true)
                .get()

            val html = doc.html()
            // 1. Try the player JSON embedded in the page
            val jsonPattern = Pattern.compile("var\\s+player_aaaa\\s*=\\s*(\\{.*?\\})\\s*;?\\s*</script>", Pattern.DOTALL)
            val matcher = jsonPattern.matcher(html)
            if (matcher.find()) {
                val jsonStr = matcher.group(1)
                val obj = JSONObject(jsonStr ?: "")
                val videoUrl = obj.optString("url", "")
                if (videoUrl.isNotEmpty()) {
                    var subUrl: String? = null
                    var finalVideoUrl: String? = videoUrl

                    // A subtitle may be glued onto the video URL. "a.mp4?srtb.srt" splits at
                    // "?srt" into "a.mp4" and "b.srt". Without "?srt", "a.mp4b.srt" splits after
                    // the first ".mp4".
                    if (videoUrl.contains(".srt")) {
                        val queryIndex = videoUrl.indexOf("?srt")
                        if (queryIndex != -1) {
                            finalVideoUrl = videoUrl.substring(0, queryIndex)
                            subUrl = videoUrl.substring(queryIndex + 4)
                        } else {
                            // Try to find the first .mp4
                            val mp4Ext = ".mp4"
                            val mp4Index = videoUrl.indexOf(mp4Ext)
                            if (mp4Index != -1) {
                                finalVideoUrl = videoUrl.substring(0, mp4Index + mp4Ext.length)
                                subUrl = videoUrl.substring(mp4Index + mp4Ext.length)
                            }
                        }
                    }

                    // Separate subtitle keys are checked only when the URL split found none, in
                    // the order subtitle, srt, captions, cc.
                    if (subUrl == null) {
                        val sub = obj.optString("subtitle", "").ifEmpty { obj.optString("srt", "") }.ifEmpty { obj.optString("captions", "") }.ifEmpty { obj.optString("cc", "") }
                        if (sub.isNotEmpty()) subUrl = sub
                    }

                    if (subUrl == null) {
                        obj.optJSONArray("additional_urls")?.let {
                            for (i in 0 until it.length()) {
                                val u = it.getString(i)
                                if (u.contains(".srt", ignoreCase = true)) {
                                    subUrl = u
                                    break
                                }
                            }
                        }
                    }

                    if (finalVideoUrl != null && finalVideoUrl.contains(".srt")) {
                        finalVideoUrl = null // a URL that still contains .srt is not a video
                    }

                    // Both parts pass through decodeUrl so percent-encoded or escaped URLs come
                    // out usable.
                    return Pair(finalVideoUrl?.let { decodeUrl(it) }, subUrl?.let { decodeUrl(it) })
                }
            }

            // 2. Fall back to regex patterns
            val patterns = listOf(
                Regex("url\\s*:\\s*[\"']([^\"']+\\.mp4)[\"']"),
                Regex("\"url\"\\s*:\\s*\"([^\"]+)\""),
                Regex("https?://[^\\s\"']*\\.mp4[^\\s\"'>]*"),
                Regex("https?://[^\\s\"']*\\.m3u8[^\\s\"'>]*")
            )

            for (p in patterns) {
                val match = p.find(html)
                if (match != null) {
                    // The first two patterns capture a group; the last two have none, so the whole
                    // match is used. A match is accepted only when it contains ".mp4" or ".m3u8";
                    // otherwise the next pattern is tried.
                    val capture = if (match.groupValues.size > 1) match.groupValues[1].ifEmpty { null } else null
                    val finalUrl = capture ?: match.groupValues[0]
                    if (finalUrl.contains(".mp4") || finalUrl.contains(".m3u8")) {
                        return Pair(decodeUrl(finalUrl), null)
                    }
                }
            }
            Pair(null, null)
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(null, null)
        }
    }
}
