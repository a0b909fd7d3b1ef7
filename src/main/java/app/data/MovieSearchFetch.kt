/*
 * Searches movies by title on the IO dispatcher and reduces the first page of results to one
 * TmdbSearchResult. Each result is scored on three things: a matching release year, an original
 * language that suits the query (ko for a Korean query, en otherwise) and how closely the title
 * matches. The highest score wins. A second pass records the first result and the first
 * Korean-language or KR-origin result as fallbacks. Any failed request, empty result list or
 * exception returns null.
 */
package app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import remote.TmdbClient
import util.optStringOrNull
import java.net.URLEncoder

suspend fun searchMovieWithYear(query: String, language: String, includeAdult: Boolean, region: String, year: Int? = null): TmdbSearchResult? = withContext(Dispatchers.IO) {
    try {
        // The query is URL-encoded so that spaces and non-ASCII text such as Hangul survive in the
        // query string; a non-null year adds a primary release year filter.
        val encodedQuery = URLEncoder.encode(query, "UTF-8")
        var url = "${TmdbClient.apiBase}/search/movie?api_key=YOUR_TMDB_API_KEY&query=$encodedQuery&language=$language&include_adult=$includeAdult&page=1&region=$region"
        
        // 년도 파라미터가 있으면 추가
        if (year != null) {
            url += "&primary_release_year=$year"
        }
        
        val client = OkHttpClient()
        val req = Request.Builder().apply { url(url); get() }.build()
        val resp = client.newCall(req).execute()
        
        if (!resp.isSuccessful) { resp.close(); return@withContext null }
        
        val body = resp.body?.string() ?: return@withContext null
        val results = JSONObject(body).optJSONArray("results") ?: return@withContext null
        if (results.length() == 0) return@withContext null
        
        // 결과 선택 로직
        var selectedResult: JSONObject? = null
        // Every score is at least 0, so starting at -1 means the first result always becomes
        // selectedResult.
        var bestScore = -1
        
        // 한국어 사용자인지 확인 (query가 한글이거나 language가 ko-KR인 경우)
        val isKoreanQuery = language == "ko-KR" || query.any { it.code in 0xAC00..0xD7A3 }
        
        for (i in 0 until results.length()) {
            val obj = results.getJSONObject(i)
            val releaseDate = obj.optString("release_date")
            // The year is the first four characters of release_date, so "2019-05-30" gives 2019;
            // an empty or malformed date gives null and never earns the year bonus.
            val resultYear = releaseDate.take(4).toIntOrNull()
            val originalLanguage = obj.optString("original_language")
            val title = obj.optString("title")
            val originalTitle = obj.optString("original_title")
            
            // Example for query "Parasite", language en-US, year 2019: a 2019 Korean-language
            // result titled exactly "Parasite" scores 100 + 40 = 140, while a 2019
            // English-language "Parasite Lost" scores 100 + 50 + 20 = 170 and wins.
            var score = 0
            
            // 요청된 년도와 일치
            if (year != null && resultYear == year) score += 100
            
            // 한국어 사용자인 경우 한국 영화에 우선권
            if (isKoreanQuery && originalLanguage == "ko") {
                score += 50
            } else if (!isKoreanQuery && originalLanguage == "en") {
                score += 50
            }
            
            // 제목 매칭 (정확한 매칭에 높은 점수)
            val cleanQuery = query.lowercase()
            val cleanTitle = title.lowercase()
            val cleanOriginalTitle = originalTitle.lowercase()
            
            // Matching is case-insensitive against both the localized and the original title, and
            // an exact match earns 40 instead of the 20 for a substring match, not in addition to
            // it.
            if (cleanTitle == cleanQuery || cleanOriginalTitle == cleanQuery) {
                score += 40
            } else if (cleanTitle.contains(cleanQuery) || cleanOriginalTitle.contains(cleanQuery)) {
                score += 20
            }
            
            // 원어가 한국어인 영화에 추가 점수
            if (isKoreanQuery && originalLanguage == "ko") {
                score += 30 // 한국어 쿼리에 한국 영화 추가 우선권
            }
            
            // The strict comparison keeps the earlier result on a tie, so the API's own ordering
            // breaks ties.
            if (score > bestScore) {
                bestScore = score
                selectedResult = obj
            }
        }
        
        // 원어가 한국어이거나 제작 국가에 한국이 포함된 첫 번째 결과 찾기
        var firstResult: JSONObject? = null
        var koreanResult: JSONObject? = null
        // The first result with original language "ko" or origin country "KR" is only a fallback:
        // the score above already favours Korean films for a Korean query.
        for (i in 0 until results.length()) {
            // firstResult is set on the first iteration, so the loop can break at the first Korean
            // match without losing it.
            val candidate = results.getJSONObject(i)
            if (firstResult == null) firstResult = candidate
            val candidateLanguage = candidate.optString("original_language")
            val originCountry = candidate.optJSONArray("origin_country")
            val hasKoreanCountry = originCountry?.let { countries ->
                (0 until countries.length()).any { j ->
                    countries.getString(j) == "KR"
                }
            } ?: false
            if (candidateLanguage == "ko" || hasKoreanCountry) {
                koreanResult = candidate
                break
            }
        }
        
        // 가장 적합한 결과, 없으면 한국 영화, 그것도 없으면 첫 번째
        val obj = selectedResult ?: koreanResult ?: firstResult ?: return@withContext null
        
        // release_date is stored as firstAirDate, and originCountry keeps only the first country
        // code, or null when the list is missing or empty.
        TmdbSearchResult(
            tmdbId = obj.getInt("id"),
            title = obj.optString("title"),
            originalTitle = obj.optString("original_title"),
            posterPath = obj.optStringOrNull("poster_path"),
            backdropPath = obj.optStringOrNull("backdrop_path"),
            overview = obj.optString("overview"),
            voteAverage = obj.optDouble("vote_average", 0.0),
            firstAirDate = obj.optString("release_date"),
            originalLanguage = obj.optString("original_language"),
            originCountry = obj.optJSONArray("origin_country")?.let { array ->
                if (array.length() > 0) array.getString(0) else null
            }
        )
    } catch (e: Exception) { 
        // Failures leave no trace.
        null 
    }
}
