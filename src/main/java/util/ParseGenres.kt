package util

import org.json.JSONArray

/** The "name" of each TMDB genre object; a missing array gives an empty list. */
fun parseGenres(genres: JSONArray?): List<String> {
    if (genres == null) return emptyList()
    // Entries that are not objects are skipped, and an object without "name" yields an empty
    // string.
    return (0 until genres.length()).mapNotNull { genres.optJSONObject(it)?.optString("name") }
}
