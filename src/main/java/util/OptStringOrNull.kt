package util

import org.json.JSONObject

/** The string at name, or null when it is absent or JSON null (optString would give "null"). */
fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)
