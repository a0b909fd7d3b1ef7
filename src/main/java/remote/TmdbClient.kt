/*
 * Forwards every TMDB lookup to the app.data function or TmdbMatcher call that does the same job.
 * It adds no caching, retries or error handling, so each result, null included, comes straight
 * from that call.
 */
package remote

import app.data.TmdbMatcher
import app.data.TmdbMovieDetails
import app.data.TmdbSearchResult
import app.data.TmdbSeasonDetailsFull
import app.data.TvDetails
import app.data.searchMovieWithYear
import app.data.searchTvWithYear

/**
 * The app's one entry to TMDB. Each member is the app.data function of the same job; the API base
 * can be pointed elsewhere with the system property "tmdb.api.base".
 */
object TmdbClient {
    /**
     * A getter rather than a stored value, so "tmdb.api.base" is read on every access and a later
     * System.setProperty takes effect. The public v3 address is used when the property is unset.
     */
    val apiBase: String
        get() = System.getProperty("tmdb.api.base", "https://api.themoviedb.org/3")

    suspend fun searchBestMatch(contentType: Int, rawTitle: String, category: String?): TmdbMatcher.TmdbMatchResult? =
        TmdbMatcher.findMatch(contentType, rawTitle, category)

    suspend fun getMovieDetails(movieId: Int, language: String, region: String): TmdbMovieDetails? =
        app.data.getMovieDetails(movieId, language, region)

    suspend fun getTvDetails(tvId: Int, language: String, region: String): TvDetails? =
        app.data.getTvDetails(tvId, language, region)

    suspend fun getSeasonDetails(tvId: Int, seasonNumber: Int, language: String): TmdbSeasonDetailsFull? =
        app.data.getSeasonDetails(tvId, seasonNumber, language)

    /**
     * The arguments are reordered here, because searchMovieWithYear takes includeAdult before
     * region and year.
     */
    suspend fun searchMovie(query: String, language: String, region: String, year: Int?, includeAdult: Boolean): TmdbSearchResult? =
        searchMovieWithYear(query, language, includeAdult, region, year)

    suspend fun searchTv(query: String, language: String, includeAdult: Boolean, firstAirDateYear: Int?): TmdbSearchResult? =
        searchTvWithYear(query, language, includeAdult, firstAirDateYear)
}
