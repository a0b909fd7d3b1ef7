/*
 * Season summary: number, name, optional poster path and episode count.
 */
package app.data

data class TmdbSeason(
    val seasonNumber: Int,
    val name: String,
    val posterPath: String?,
    val episodeCount: Int
)
