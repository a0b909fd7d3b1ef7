/*
 * A season's number and name with its episodes as TmdbEpisodeFull records.
 */
package app.data

data class TmdbSeasonDetailsFull(
    val seasonNumber: Int,
    val name: String,
    val episodes: List<TmdbEpisodeFull>
)
