/*
 * One episode: number, title, and optional overview, still image and air date.
 */
package app.data

data class TmdbEpisode(val episodeNumber: Int, val name: String, val overview: String?, val stillPath: String?, val airDate: String?)
