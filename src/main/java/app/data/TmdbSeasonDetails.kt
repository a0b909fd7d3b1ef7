/*
 * A season's number and name with its list of TmdbEpisode entries.
 */
package app.data

data class TmdbSeasonDetails(val seasonNumber: Int, val name: String, val episodes: List<TmdbEpisode>)
