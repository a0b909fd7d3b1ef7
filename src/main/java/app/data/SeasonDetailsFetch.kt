/*
 * Fetches one season of a TV series on the IO dispatcher and turns its episodes array into
 * TmdbEpisodeFull entries inside a TmdbSeasonDetailsFull. A failed status, a missing body or any
 * parsing exception returns null.
 */
package app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import remote.TmdbClient
import util.optStringOrNull

suspend fun getSeasonDetails(tvId: Int, seasonNumber: Int, language: String): TmdbSeasonDetailsFull? = withContext(Dispatchers.IO) {
    try {
        val url = "${TmdbClient.apiBase}/tv/$tvId/season/$seasonNumber?api_key=YOUR_TMDB_API_KEY&language=$language"
        val client = OkHttpClient()
        val req = Request.Builder().apply { url(url); get() }.build()
        val resp = client.newCall(req).execute()
        
        if (!resp.isSuccessful) { resp.close(); return@withContext null }
        
        val body = resp.body?.string() ?: return@withContext null
        val obj = JSONObject(body)
        
        val name = obj.optString("name")
        val episodesArray = obj.optJSONArray("episodes")
        val episodes = mutableListOf<TmdbEpisodeFull>()
        
        episodesArray?.let { array ->
            for (i in 0 until array.length()) {
                // getInt on episode_number throws for an episode without that field, so a single
                // such entry makes the whole call return null rather than a shorter list.
                val epObj = array.getJSONObject(i)
                episodes.add(
                    TmdbEpisodeFull(
                        episodeNumber = epObj.getInt("episode_number"),
                        name = epObj.optString("name"),
                        overview = epObj.optString("overview"),
                        stillPath = epObj.optStringOrNull("still_path"),
                        airDate = epObj.optString("air_date")
                    )
                )
            }
        }
        
        // seasonNumber is taken from the argument, not from the response, and a missing episodes
        // array gives an empty list.
        TmdbSeasonDetailsFull(
            seasonNumber = seasonNumber,
            name = name,
            episodes = episodes
        )
    } catch (e: Exception) {
        null
    }
}
