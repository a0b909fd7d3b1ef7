/*
 * Searches TMDB for a TV series on the IO dispatcher and returns one best-scoring hit from the
 * first results page, or null. It builds the request URL from the query, language, adult flag and
 * an optional first-air year, then scores each JSON result. Points come from a year match, the
 * original language fitting the query, exact or partial title matches, and a bonus for Korean
 * works. The winner is mapped into a TmdbSearchResult.
 */
package app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import remote.TmdbClient
import util.optStringOrNull

/**
 * Suspends while the blocking HTTP call and JSON parsing run on Dispatchers.IO.
 */
suspend fun searchTvWithYear(
    query: String,
    language: String,
    includeAdult: Boolean,
    firstAirDateYear: Int?
): TmdbSearchResult? = withContext(Dispatchers.IO) {
    try {
        // Only page 1 is requested; the query is URL-encoded as UTF-8, while the other parameters
        // are inserted as given.
        var urlStr = "${TmdbClient.apiBase}/search/tv?api_key=YOUR_TMDB_API_KEY&query=${URLEncoder.encode(query, "UTF-8")}&language=$language&include_adult=$includeAdult&page=1"
        if (firstAirDateYear != null) {
            urlStr += "&first_air_date_year=$firstAirDateYear"
        }
        val client = OkHttpClient()
        val request = Request.Builder().url(urlStr).get().build()
        val response = client.newCall(request).execute()
        // A non-2xx response is closed before returning null, so its connection is released.
        if (!response.isSuccessful) { response.close(); return@withContext null }
        val body = response.body?.string() ?: return@withContext null
        val json = JSONObject(body)
        val results = json.optJSONArray("results") ?: return@withContext null

        if (results.length() == 0) return@withContext null

        // Korean intent comes from the ko-KR language or from any character in the Hangul
        // syllables range.
        val isKoreanQuery = language == "ko-KR" || query.any { it in '\uAC00'..'\uD7A3' }

        val queryLower = query.lowercase()

        // 점수가 가장 높은 작품 1개 찾기
        var bestMatch: JSONObject? = null
        // Starts at -1, so the first result, whose score is at least 0, becomes bestMatch.
        var maxScore = -1

        for (i in 0 until results.length()) {
            val result = results.getJSONObject(i)
            // A missing or malformed first_air_date gives null here, so that result never earns
            // the year bonus.
            val year = result.optString("first_air_date").take(4).toIntOrNull()
            val originalLanguage = result.optString("original_language")
            val name = result.optString("name")
            val originalName = result.optString("original_name")

            // 점수 계산
            var score = 0

            // 연도 일치 (가장 중요)
            if (firstAirDateYear != null && year == firstAirDateYear) score += 100

            // 언어 일치
            if ((isKoreanQuery && originalLanguage == "ko") || (!isKoreanQuery && originalLanguage == "en")) score += 50

            // 제목 일치
            val nameLower = name.lowercase()
            val originalNameLower = originalName.lowercase()
            if (nameLower == queryLower || originalNameLower == queryLower) {
                score += 40
            } else if (nameLower.contains(queryLower) || originalNameLower.contains(queryLower)) {
                score += 20
            }

            // 한국 작품 우선
            if (isKoreanQuery && originalLanguage == "ko") {
                score += 30
            }

            // The strict comparison keeps the earlier result on ties. For example, on a Korean
            // query a ko result from the requested year with an exact title scores 100+50+40+30 =
            // 220, while a same-year en result with a partial title scores 100+20 = 120.
            if (score > maxScore) {
                maxScore = score
                bestMatch = result
            }
        }

        // 한국 작품 (최고 점수 결과가 없을 때의 대안)
        val preferredResult = (0 until results.length())
            .firstOrNull { index ->
                val result = results.getJSONObject(index)
                // A result with language ko or country KR; the score above already favours them.
                val originalLanguage = result.optString("original_language")
                val originCountry = result.optJSONArray("origin_country")
                val isKorean =
                    originalLanguage == "ko" || (originCountry?.let { countries -> (0 until countries.length()).any { countries.getString(it) == "KR" } } == true)

                isKorean
            }?.let { results.getJSONObject(it) }

        // 최고 점수 결과를 사용하고, 없으면 한국 작품, 그다음 첫 번째 결과 사용
        val selectedResult: JSONObject = when {
            // Because the loop always set bestMatch on a non-empty array, the later branches are
            // unreachable.
            bestMatch != null -> {
                // 최고 점수 결과
                bestMatch
            }
            preferredResult != null -> {
                // 한국 작품 fallback
                preferredResult
            }
            else -> {
                // 마지막 fallback - 첫 번째 결과
                results.getJSONObject(0)
            }
        } ?: return@withContext null

        // Only the first origin country is kept; an absent or empty array yields null.
        val originCountryArray = selectedResult.optJSONArray("origin_country")
        val originCountry =
            if (originCountryArray != null && originCountryArray.length() > 0) originCountryArray.getString(
                0
            ) else null

        // getInt throws when id is missing, and the catch turns that into null; the other fields
        // fall back to empty strings or 0.0.
        TmdbSearchResult(
            selectedResult.getInt("id"),
            selectedResult.optString("name"),
            selectedResult.optString("original_name"),
            selectedResult.optStringOrNull("poster_path"),
            selectedResult.optStringOrNull("backdrop_path"),
            selectedResult.optString("overview"),
            selectedResult.optDouble("vote_average", 0.0),
            selectedResult.optString("first_air_date"),
            selectedResult.optString("original_language"),
            originCountry
        )
    } catch (e: Exception) {
        // Network, body and JSON errors all become null, just like a search with no results.
        null
    }
}
