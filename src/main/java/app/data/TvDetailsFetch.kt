/*
 * Fetches a TV series' details with one blocking GET on the IO dispatcher, appending aggregate
 * credits, images, videos and watch providers to the response. The parsing follows the movie
 * details fetch. It reads up to ten cast entries, the subscription provider names for the region
 * and the full seasons list into a TvDetails. A non-success status, a missing body or any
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
import util.parseGenres

suspend fun getTvDetails(tvId: Int, language: String, region: String): TvDetails? = withContext(Dispatchers.IO) {
    try {
        // aggregate_credits takes the place of the movie endpoint's credits, and region again
        // serves both as a query parameter and as the key for the provider lookup below.
        val url = "${TmdbClient.apiBase}/tv/$tvId?api_key=YOUR_TMDB_API_KEY&language=$language&append_to_response=aggregate_credits,images,videos,watch/providers&region=$region"
        val client = OkHttpClient()
        val req = Request.Builder().apply { url(url); get() }.build()
        val resp = client.newCall(req).execute()
        
        if (!resp.isSuccessful) { resp.close(); return@withContext null }
        
        val body = resp.body?.string() ?: return@withContext null
        val obj = JSONObject(body)
        
        val name = obj.optString("name")
        val overview = obj.optString("overview")
        val posterPath = obj.optStringOrNull("poster_path")
        val backdropPath = obj.optStringOrNull("backdrop_path")
        val voteAverage = obj.optDouble("vote_average", 0.0)
        val firstAirDate = obj.optString("first_air_date")
        val numberOfSeasons = obj.optInt("number_of_seasons", 0)
        val numberOfEpisodes = obj.optInt("number_of_episodes", 0)
        val genres = parseGenres(obj.optJSONArray("genres"))
        
        // 출연진 정보 파싱 (TV 시리즈는 aggregate_credits 사용)
        val credits = obj.optJSONObject("aggregate_credits")
        val castArray = credits?.optJSONArray("cast")
        val cast = mutableListOf<TmdbCast>()
        
        castArray?.let { array ->
            for (i in 0 until minOf(array.length(), 10)) { // 상위 10명만
                val castObj = array.getJSONObject(i)
                // Aggregate credits list characters in a roles array; only the first role's
                // character is used, and an entry with no roles gets an empty string.
                cast.add(
                    TmdbCast(
                        name = castObj.optString("name"),
                        character = castObj.optJSONArray("roles")?.optJSONObject(0)?.optString("character") ?: "",
                        profilePath = castObj.optStringOrNull("profile_path")
                    )
                )
            }
        }
        
        // 스트리밍 서비스 정보 파싱
        val watchProviders = obj.optJSONObject("watch/providers")
        // A region missing from results, or one without a flatrate list, leaves streamingServices
        // empty.
        val regionProviders = watchProviders?.optJSONObject("results")?.optJSONObject(region)
        val flatrate = regionProviders?.optJSONArray("flatrate") // 구독으로 시청 가능
        val streamingServices = mutableListOf<String>()
        
        flatrate?.let { array ->
            for (i in 0 until array.length()) {
                val provider = array.getJSONObject(i)
                streamingServices.add(provider.optString("provider_name"))
            }
        }
        
        // 시즌 정보 파싱
        val seasonsArray = obj.optJSONArray("seasons")
        val seasons = mutableListOf<TmdbSeason>()
        
        seasonsArray?.let { array ->
            for (i in 0 until array.length()) {
                // season_number is read with getInt, so one season without it fails the whole
                // call; a missing episode_count defaults to 0.
                val seasonObj = array.getJSONObject(i)
                seasons.add(
                    TmdbSeason(
                        seasonNumber = seasonObj.getInt("season_number"),
                        episodeCount = seasonObj.optInt("episode_count", 0),
                        name = seasonObj.optString("name"),
                        posterPath = seasonObj.optStringOrNull("poster_path")
                    )
                )
            }
        }

        // name is stored as title, and numberOfSeasons and numberOfEpisodes default to 0 when
        // absent; a missing id throws, and the result is then null.
        TvDetails(
            tmdbId = obj.getInt("id"),
            title = name,
            overview = overview,
            posterPath = posterPath,
            backdropPath = backdropPath,
            voteAverage = voteAverage,
            firstAirDate = firstAirDate,
            numberOfSeasons = numberOfSeasons,
            numberOfEpisodes = numberOfEpisodes,
            genres = genres,
            cast = cast,
            providers = streamingServices,
            seasons = seasons
        )
    } catch (e: Exception) {
        null
    }
}
