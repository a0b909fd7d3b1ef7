/*
 * Matches a raw board post title to a TMDB movie or TV entry. findMatch parses the title and uses
 * the category and content type to choose the movie or TV search. It then scores at most the first
 * three results with scoreMatch. A Korean-origin candidate among those three replaces the
 * best-scoring item when it reaches 80% of that score. The movie search calls the TMDB HTTP API
 * directly on the IO dispatcher, while TV search goes through TvSearchCoroutine.
 */
package app.data

import app.download.BoardTitleInfo
import app.download.TitleParser
import com.example.tvapp.data.local.CategoryMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import remote.TmdbClient
import util.optStringOrNull
import java.net.URLEncoder
import java.util.Locale

/**
 * 게시판 제목 ↔ TMDB 항목 매칭 엔진
 */
object TmdbMatcher {
    
    private const val TMDB_API_KEY = "YOUR_TMDB_API_KEY"
    private const val LANGUAGE = "ko-KR"

    /**
     * Pairs the chosen TMDB item's fields with the parsed title info and the score used to pick
     * it.
     */
    data class TmdbMatchResult(
        val tmdbId: Int,
        val title: String,
        val posterPath: String?,
        val backdropPath: String?,
        val overview: String?,
        val voteAverage: Double,
        val originalLanguage: String?,
        val originCountry: String?,
        val matchScore: Int,
        val parsedInfo: BoardTitleInfo
    )

    /**
     * 매칭 점수 계산
     */
    private fun scoreMatch(
        parsedInfo: BoardTitleInfo,
        tmdbItem: TmdbSearchResult,
        isMovie: Boolean
    ): Int {
        /**
         * Bonuses add up independently. For example, parsed title 무빙 with year 2023 and season 2,
         * against an exact Korean entry first aired in 2023 with origin KR, scores
         * 150+50+40+30+20+10 = 300, the TV maximum; a movie tops out at 290.
         */
        var score = 0
        val searchTitle = tmdbItem.title.lowercase(Locale.ROOT)
        val cleanTitle = parsedInfo.cleanTitle.lowercase(Locale.ROOT)
        /**
         * Only the first four characters of the date are read as the year, so an empty or missing
         * date gives null and the year bonus is skipped.
         */
        val tmdbYear = tmdbItem.firstAirDate?.take(4)?.toIntOrNull()

        if (parsedInfo.year != null && tmdbYear != null && parsedInfo.year == tmdbYear) {
            score += 150 // 개봉 연도 일치 (강력한 신호)
        }

        if (tmdbItem.originalLanguage == "ko") {
            score += 50 // 한국어 원산지
        }

        // 제목 유사도 (간단한 포함 관계)
        if (searchTitle == cleanTitle) {
            score += 40
        } else if (searchTitle.contains(cleanTitle) || 
                   cleanTitle.contains(searchTitle)) {
            // Containment in either direction counts, so a short parsed title inside a longer TMDB
            // title still earns 20.
            score += 20
        }

        // 한글이 포함된 제목일 경우 한국 콘텐츠일 확률이 높음
        if (cleanTitle.any { it in '가'..'힣' }) {
            // The range covers the precomposed Hangul syllable block, so a Korean title against a
            // Korean-language entry gains 30 on top of the 50 above.
            if (tmdbItem.originalLanguage == "ko") score += 30
        }

        // 메타데이터 요소
        if (tmdbItem.originCountry == "KR") score += 20

        /**
         * Only TV lookups with a parsed season above 1 earn this; season 1 or no season adds
         * nothing.
         */
        if (!isMovie && parsedInfo.season != null && parsedInfo.season > 1) {
            score += 10
        }

        return score
    }

    /**
     * 제목으로 TMDB 매칭
     */
    suspend fun findMatch(contentType: Int, rawTitle: String, category: String?): TmdbMatchResult? {
        val parsedInfo = TitleParser.parse(rawTitle)
        // Titles that parse down to fewer than two characters are never searched.
        if (parsedInfo.cleanTitle.length < 2) return null

        // Animation counts as a movie only when contentType is 1; any other type with that
        // category goes to TV search.
        val isAnimation = CategoryMapper.toEnglish(category ?: "") == "animation" && contentType == 1
        
        // 영화 여부 판단
        val isMovie = category in listOf(
            "영화",
            "한국영화",
            "해외영화",
            "애니영화",
            "movie",
            "movies",
            "[극장판]",
            "[극장판] 애니",
            "[극장판] 애니메이션"
        ) || isAnimation

        val searchResults = if (isMovie) {
            searchMovie(parsedInfo.cleanTitle, parsedInfo.year)
        } else {
            searchTv(parsedInfo)
        }

        // A failed request (null) and an empty result list both end with no match.
        if (searchResults.isNullOrEmpty()) return null

        // 상위 3개 결과 중 최고 점수 항목 선택
        val topItem = searchResults.take(3).maxByOrNull { scoreMatch(parsedInfo, it, isMovie) } ?: return null
        // maxByOrNull keeps the earliest of tied items, so API order breaks ties; the score is
        // computed again here because maxByOrNull returns only the item.
        val topScore = scoreMatch(parsedInfo, topItem, isMovie)
        
        // 상위 3개 중 첫 번째 한국 콘텐츠가 최고 점수의 80% 이상이면 그 항목 선택
        val koreanItem = searchResults.take(3).find { 
            it.originalLanguage == "ko" || it.originCountry == "KR" 
        }

        // The comparison uses data-class equality. Example: a top score of 200 and a Korean item
        // scoring 160 gives 160 >= 160, so the Korean item is chosen, while 159 would keep the top
        // item.
        val finalItem = if (koreanItem != null && koreanItem != topItem) {
            val koreanScore = scoreMatch(parsedInfo, koreanItem, isMovie)
            if (koreanScore >= topScore * 0.8) koreanItem else topItem
        } else {
            topItem
        }

        // matchScore carries topScore even when the Korean item was picked.
        return TmdbMatchResult(
            tmdbId = finalItem.tmdbId,
            title = finalItem.title,
            posterPath = finalItem.posterPath,
            backdropPath = finalItem.backdropPath,
            overview = finalItem.overview,
            voteAverage = finalItem.voteAverage,
            originalLanguage = finalItem.originalLanguage,
            originCountry = finalItem.originCountry,
            matchScore = topScore,
            parsedInfo = parsedInfo
        )
    }

    private suspend fun searchMovie(query: String, year: Int?): List<TmdbSearchResult>? = withContext(Dispatchers.IO) {
        val baseUrl = "${TmdbClient.apiBase}/search/movie"
        val urlBuilder = StringBuilder("$baseUrl?api_key=$TMDB_API_KEY")
            .append("&query=${URLEncoder.encode(query, "UTF-8")}")
            .append("&language=$LANGUAGE")
            .append("&include_adult=true")
            .append("&page=1")
            .append("&region=KR")

        // A known year is sent as primary_release_year, which narrows the server-side search to
        // that release year.
        if (year != null) {
            urlBuilder.append("&primary_release_year=$year")
        }
        val requestUrl = urlBuilder.toString()

        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(requestUrl).get().build()
            val response = client.newCall(request).execute()
            // Returns null for a non-success status or a missing body, unlike the empty list
            // returned when the JSON has no results array.
            if (!response.isSuccessful) { response.close(); return@withContext null }
            val body = response.body ?: return@withContext null
            val jsonString = body.string()
            
            val json = JSONObject(jsonString)
            val results = json.optJSONArray("results") ?: return@withContext emptyList()
            
            val list = mutableListOf<TmdbSearchResult>()
            for (i in 0 until results.length()) {
                val item = results.getJSONObject(i)
                // Missing string fields come back from optString as empty strings, while the
                // poster and backdrop paths go through optStringOrNull.
                list.add(TmdbSearchResult(
                    tmdbId = item.getInt("id"),
                    title = item.optString("title"),
                    originalTitle = item.optString("original_title"),
                    posterPath = item.optStringOrNull("poster_path"),
                    backdropPath = item.optStringOrNull("backdrop_path"),
                    overview = item.optString("overview"),
                    voteAverage = item.optDouble("vote_average", 0.0),
                    firstAirDate = item.optString("release_date"),
                    originalLanguage = item.optString("original_language"),
                    originCountry = item.optJSONArray("origin_country")?.let {
                        // Only the first listed origin country is kept; an empty or absent array
                        // gives null.
                        if (it.length() > 0) it.getString(0) else null
                    }
                ))
            }
            return@withContext list
        } catch (e: Exception) {
            // Any network or JSON exception yields null, including one from a result without an
            // integer id.
            return@withContext null
        }
    }

    private suspend fun searchTv(parsedInfo: BoardTitleInfo): List<TmdbSearchResult>? = withContext(Dispatchers.IO) {
        // Delegates to TvSearchCoroutine with the shared language, on the IO dispatcher.
        TvSearchCoroutine(parsedInfo, LANGUAGE, true).tvSearch()
    }
}
