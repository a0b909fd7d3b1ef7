package app.data

import org.json.JSONObject
import org.jsoup.Jsoup
import java.util.regex.Pattern

/**
 * Returns (video URL, subtitle URL), either may be null. Any exception, including a bad page or
 * malformed JSON, yields (null, null) rather than throwing.
 */
suspend fun fetchDirectVideoUrl(url: String): Pair<String?, String?> {
        return try {
            val doc = Jsoup.connect(url)
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .header("Referer", "$currentBaseUrl/")
                .header("Origin", currentBaseUrl)
                .ignoreContentType(true)
                .get()

            val html = doc.html()
            // 1. Try the player JSON embedded in the page
            val jsonPattern = Pattern.compile("var\\s+player_aaaa\\s*=\\s*(\\{.*?\\})\\s*;?\\s*</script>", Pattern.DOTALL)
            val matcher = jsonPattern.matcher(html)
            if (matcher.find()) {
                val jsonStr = matcher.group(1)
                val obj = JSONObject(jsonStr ?: "")
                val videoUrl = obj.optString("url", "")
                if (videoUrl.isNotEmpty()) {
                    var subUrl: String? = null
                    var finalVideoUrl: String? = videoUrl

                    if (videoUrl.contains(".srt")) {
                        val queryIndex = videoUrl.indexOf("?srt")
                        if (queryIndex != -1) {
                            finalVideoUrl = videoUrl.substring(0, queryIndex)
                            // Skips the four characters of "?srt"; for "a.mp4?srt/b.srt" the video
                            // becomes "a.mp4" and the subtitle "/b.srt".
                            subUrl = videoUrl.substring(queryIndex + 4)
                        } else {
                            // Try to find the first .mp4
                            val mp4Ext = ".mp4"
                            val mp4Index = videoUrl.indexOf(mp4Ext)
                            if (mp4Index != -1) {
                                // With no "?srt" marker, everything after the first ".mp4" is
                                // taken as the subtitle part.
                                finalVideoUrl = videoUrl.substring(0, mp4Index + mp4Ext.length)
                                subUrl = videoUrl.substring(mp4Index + mp4Ext.length)
                            }
                        }
                    }

                    if (subUrl == null) {
                        // Keys are tried in order and the first non-empty value wins.
                        val sub = obj.optString("subtitle", "").ifEmpty { obj.optString("srt", "") }.ifEmpty { obj.optString("captions", "") }.ifEmpty { obj.optString("cc", "") }
                        if (sub.isNotEmpty()) subUrl = sub
                    }

                    if (subUrl == null) {
                        obj.optJSONArray("additional_urls")?.let {
                            for (i in 0 until it.length()) {
                                val u = it.getString(i)
                                if (u.contains(".srt", ignoreCase = true)) {
                                    subUrl = u
                                    break
                                }
                            }
                        }
                    }

                    // Only reached when neither split applied, so the whole string is a subtitle
                    // path rather than a playable video.
                    if (finalVideoUrl != null && finalVideoUrl.contains(".srt")) {
                        finalVideoUrl = null // a URL that still contains .srt is not a video
                    }

                    return Pair(finalVideoUrl?.let { decodeUrl(it) }, subUrl?.let { decodeUrl(it) })
                }
            }

            // 2. Fall back to regex patterns
            val patterns = listOf(
                Regex("url\\s*:\\s*[\"']([^\"']+\\.mp4)[\"']"),
                Regex("\"url\"\\s*:\\s*\"([^\"]+)\""),
                Regex("https?://[^\\s\"']*\\.mp4[^\\s\"'>]*"),
                Regex("https?://[^\\s\"']*\\.m3u8[^\\s\"'>]*")
            )

            for (p in patterns) {
                val match = p.find(html)
                if (match != null) {
                    // The bare-URL patterns have no capture group, so the whole match is used
                    // instead.
                    val capture = if (match.groupValues.size > 1) match.groupValues[1].ifEmpty { null } else null
                    val finalUrl = capture ?: match.groupValues[0]
                    // The second pattern accepts any "url" value, so a result without a video
                    // extension is dropped and later patterns are tried.
                    if (finalUrl.contains(".mp4") || finalUrl.contains(".m3u8")) {
                        return Pair(decodeUrl(finalUrl), null)
                    }
                }
            }
            Pair(null, null)
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(null, null)
        }
    }
