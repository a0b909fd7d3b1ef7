/*
 * A single TV search hit built by searchTvWithYear; originCountry holds only the first listed
 * country code.
 */
package app.data

data class TmdbSearchResult(
    val tmdbId: Int,
    val title: String,
    val originalTitle: String,
    val posterPath: String?,
    val backdropPath: String?,
    val overview: String?,
    val voteAverage: Double,
    val firstAirDate: String?,
    val originalLanguage: String?,
    val originCountry: String?
)
