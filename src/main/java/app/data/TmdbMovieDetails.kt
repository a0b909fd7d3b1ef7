/*
 * Movie details: id, title, text, images, rating and release date, plus genre names, cast and
 * provider names.
 */
package app.data

data class TmdbMovieDetails(
    val tmdbId: Int,
    val title: String,
    val overview: String?,
    val posterPath: String?,
    val backdropPath: String?,
    val voteAverage: Double,
    val releaseDate: String?,
    val genres: List<String>,
    val cast: List<TmdbCast>,
    val providers: List<String>
)
