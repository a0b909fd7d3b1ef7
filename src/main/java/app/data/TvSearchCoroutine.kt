/*
 * Looks up a title in TMDB's TV search for the cleaned title from BoardTitleInfo and turns each
 * result into a TmdbSearchResult. The first-air-date year filter is added only for titles not
 * marked as exception programs. The request is a blocking OkHttp call made on the caller's thread;
 * the method does not switch dispatcher. It returns null for a failed HTTP status, a missing body
 * or any exception, and an empty list when the response has no results array.
 */
package app.data

import app.download.BoardTitleInfo
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import remote.TmdbClient
import util.optStringOrNull

class TvSearchCoroutine(private val titleInfo: BoardTitleInfo, private val language: String, private val includeAdult: Boolean) {

    suspend fun tvSearch(): List<TmdbSearchResult>? {
        return try {
            var url = "${TmdbClient.apiBase}/search/tv?" +
                "api_key=YOUR_TMDB_API_KEY" +
                "&query=${java.net.URLEncoder.encode(titleInfo.cleanTitle, "UTF-8")}" +
                "&language=$language" +
                "&include_adult=$includeAdult" +
                "&page=1"

            // Exception programs are searched without a year, so a year read from their title
            // cannot filter out the match.
            if (!titleInfo.isExceptionProgram) {
                val year = titleInfo.year
                if (year != null) {
                    url = url + "&first_air_date_year=$year"
                }
            }

            val client = OkHttpClient()
            val requestBuilder = Request.Builder().url(url).get()

            val response = client.newCall(requestBuilder.build()).execute()
            if (response.isSuccessful) {
                // string() reads the whole body and closes the response. A missing body returns
                // null from tvSearch.
                val bodyString = response.body?.string() ?: return null

                val json = JSONObject(bodyString)
                // Absence of a results array is treated as "no matches" (empty list) rather than
                // as a failure (null).
                val results :JSONArray= json.optJSONArray("results") ?: return emptyList()

                val list = ArrayList<TmdbSearchResult>()

                var i = 0
                val length = results.length()
                while (i < length) {
                    val obj = results.getJSONObject(i)
                    // getInt throws when a result has no numeric id. The catch then discards the
                    // whole list and returns null.
                    val id = obj.getInt("id")
                    val name = obj.optString("name")
                    val originalName = obj.optString("original_name")
                    val posterPath = obj.optStringOrNull("poster_path")
                    val backdropPath = obj.optStringOrNull("backdrop_path")
                    val overview = obj.optString("overview")
                    val rating = obj.optDouble("vote_average", 0.0)
                    val firstAirDate = obj.optString("first_air_date")
                    val originalLanguage = obj.optString("original_language")
                    // Only the first origin country is kept; an absent or empty array gives null.
                    val country: String? = obj.optJSONArray("origin_country").let {
                        if (it != null) {
                            if (it.length() > 0) it.getString(0) else null
                        }else {
                            null
                        }
                    }
                    list.add(TmdbSearchResult(id, name, originalName, posterPath, backdropPath, overview, rating, firstAirDate, originalLanguage, country))
                    i++
                }

                list
            } else {
                // Failed responses are closed here because their body is never read.
                response.close()
                return null
            }
        } catch (e: Exception) {
            return null
        }
    }
}
