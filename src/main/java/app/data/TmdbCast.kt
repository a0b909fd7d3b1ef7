/*
 * Serializable cast entry: actor name, character played, optional profile image path.
 */
package app.data

import java.io.Serializable

data class TmdbCast(val name: String, val character: String, val profilePath: String?) : Serializable
