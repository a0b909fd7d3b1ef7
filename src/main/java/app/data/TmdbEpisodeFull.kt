/*
 * Episode record with the same five fields as TmdbEpisode, as a separate type.
 */
package app.data

data class TmdbEpisodeFull(
    val episodeNumber: Int,
    val name: String,
    val overview: String?,
    val stillPath: String?,
    val airDate: String?
)
