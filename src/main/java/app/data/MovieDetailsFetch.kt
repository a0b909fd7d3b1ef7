/*
 * Fetches one movie's details with a single blocking GET on the IO dispatcher. The request asks
 * for credits, images, videos and watch providers in the same response. The JSON body becomes a
 * TmdbMovieDetails holding the plain fields, genres via parseGenres, up to ten cast entries and
 * the names of the subscription providers for the given region. A non-success status, a missing
 * body or any exception during parsing returns null instead of a partial result.
 */
package app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import remote.TmdbClient
import util.optStringOrNull
import util.parseGenres

/**
 * region is used twice: as a query parameter, and below as the key picked out of the
 * watch-provider results, so both must be in the same form for providers to be found.
 */
suspend fun getMovieDetails(movieId: Int, language: String, region: String): TmdbMovieDetails? = withContext(Dispatchers.IO) {
    try {
        val url = "${TmdbClient.apiBase}/movie/$movieId?api_key=YOUR_TMDB_API_KEY&language=$language&append_to_response=credits,images,videos,watch/providers&region=$region"
        val client = OkHttpClient()
        val req = Request.Builder().apply { url(url); get() }.build()
        val resp = client.newCall(req).execute()
        
        if (!resp.isSuccessful) { resp.close(); return@withContext null }
        
        val body = resp.body?.string() ?: return@withContext null
        val obj = JSONObject(body)
        
        val title = obj.optString("title")
        val overview = obj.optString("overview")
        val posterPath = obj.optStringOrNull("poster_path")
        val backdropPath = obj.optStringOrNull("backdrop_path")
        val voteAverage = obj.optDouble("vote_average", 0.0)
        val releaseDate = obj.optString("release_date")
        val genres = parseGenres(obj.optJSONArray("genres"))
        
        // 출연진 정보 파싱
        val credits = obj.optJSONObject("credits")
        val castArray = credits?.optJSONArray("cast")
        val cast = mutableListOf<TmdbCast>()
        
        castArray?.let { array ->
            for (i in 0 until minOf(array.length(), 10)) { // 상위 10명만
                val castObj = array.getJSONObject(i)
                cast.add(
                    TmdbCast(
                        name = castObj.optString("name"),
                        character = castObj.optString("character"),
                        profilePath = castObj.optStringOrNull("profile_path")
                    )
                )
            }
        }
        
        // 스트리밍 서비스 정보 파싱
        val watchProviders = obj.optJSONObject("watch/providers")
        val regionProviders = watchProviders?.optJSONObject("results")?.optJSONObject(region)
        // Only the flatrate list is read; if the region key or that list is absent,
        // streamingServices stays an empty list rather than null.
        val flatrate = regionProviders?.optJSONArray("flatrate") // 구독으로 시청 가능
        val streamingServices = mutableListOf<String>()
        
        flatrate?.let { array ->
            for (i in 0 until array.length()) {
                val provider = array.getJSONObject(i)
                streamingServices.add(provider.optString("provider_name"))
            }
        }

        // getInt on id throws when the field is missing or not numeric, and the catch below turns
        // that into a null result for the whole call.
        TmdbMovieDetails(
            tmdbId = obj.getInt("id"),
            title = title,
            overview = overview,
            posterPath = posterPath,
            backdropPath = backdropPath,
            voteAverage = voteAverage,
            releaseDate = releaseDate,
            genres = genres,
            cast = cast,
            providers = streamingServices
        )
    } catch (e: Exception) {
        // Failures leave no trace.
        null
    }
}
