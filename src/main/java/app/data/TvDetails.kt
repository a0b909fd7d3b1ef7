package app.data

/**
 * A TV series' details, read like TmdbMovieDetails; genres and providers are plain name strings.
 */
data class TvDetails(
    val tmdbId: Int,
    val title: String,
    val overview: String?,
    val posterPath: String?,
    val backdropPath: String?,
    val voteAverage: Double,
    val firstAirDate: String?,
    val numberOfSeasons: Int,
    val numberOfEpisodes: Int,
    val genres: List<String>,
    val cast: List<TmdbCast>,
    val providers: List<String>,
    val seasons: List<TmdbSeason>
)
