/*
 * Maps a script result to a Boolean for callback: false when it is null or contains "no-video",
 * true for any other status string.
 */
package app.tv.web

import android.webkit.ValueCallback

class VideoCheckCallback(
    private val callback: (Boolean) -> Unit,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val result = value
        val hasVideo = result != null && result != "\"no-video\"" && !result.contains("no-video")
        callback(hasVideo)
    }
}
