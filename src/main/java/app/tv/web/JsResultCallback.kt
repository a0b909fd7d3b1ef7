/*
 * Handles the string result of a WebView evaluateJavascript call, choosing the work by type. Code
 * 0 parses a playback position and saves it through WebViewActivity on an IO coroutine. Code 1
 * treats the result as a stream URL and loads it via UrlLoadRunnable on the UI thread. Any other
 * code parses a JSON object and loads its iframeSrc in the WebView passed as target. target is
 * cast to match the type, so a caller pairing them wrongly gets a ClassCastException.
 */
package app.tv.web

import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebView
import com.example.tvapp.WebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class JsResultCallback(
    private val target: KeyEvent.Callback,
    private val type: Int,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        when (type) {
            SAVE_POSITION -> {
                val activity = target as WebViewActivity
                val raw = value
                try {
                    // Results arrive JSON-encoded, so a string comes wrapped in quotes. Null or
                    // non-numeric text becomes 0, which is never saved. Example: "\"12000\"" gives
                    // 12000, which exceeds 5000 and is saved.
                    val cleanValue = raw?.replace("\"", "") ?: "0"
                    val position = cleanValue.toLongOrNull() ?: 0L
                    if (position > MIN_POSITION_TO_SAVE) {
                        CoroutineScope(Dispatchers.IO).launch {
                            activity.savePlaybackPosition(position)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            PLAY_STREAM_URL -> {
                val activity = target as WebViewActivity
                val raw = value
                // "\"\"" is an empty script string, and the length check counts the surrounding
                // quotes.
                if (raw != null && raw.isNotEmpty() && raw != "\"\"" && raw.length > MIN_URL_LENGTH) {
                    val url = raw.replace("\"", "")
                    // URLs containing neither of the two substrings are dropped silently.
                    if (url.contains(".m3u8") ||
                        url.contains("wiselife")
                    ) {
                        activity.runOnUiThread(
                            UrlLoadRunnable(
                                activity,
                                url,
                                PLAY_STREAM_URL,
                            ),
                        )
                    }
                }
            }

            else -> {
                val webView = target as WebView?
                var jsonString = value
                if (jsonString != null && jsonString.isNotEmpty()) {
                    try {
                        // When the JSON text came back as an encoded string, the outer quotes are
                        // removed and the escaped quotes, backslashes and slashes are restored
                        // before parsing.
                        if (jsonString.startsWith("\"") && jsonString.endsWith("\"")) {
                            jsonString = jsonString.substring(1, jsonString.length - 1)
                            jsonString = jsonString.replace("\\\"", "\"").replace("\\\\", "\\").replace("\\/", "/")
                        }
                        if (jsonString.startsWith("{")) {
                            var iframeSrc = JSONObject(jsonString).optString("iframeSrc", "")
                            // Sources containing "loading" or "buffer" are skipped, and any parse
                            // exception ends the call without loading.
                            if (iframeSrc.isNotEmpty() &&
                                !iframeSrc.contains("loading") &&
                                !iframeSrc.contains("buffer")
                            ) {
                                // A protocol-relative source such as "//host/path" gets the https:
                                // scheme.
                                if (iframeSrc.startsWith("//")) iframeSrc = "https:$iframeSrc"
                                webView?.loadUrl(iframeSrc)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    companion object {
        private const val SAVE_POSITION = 0
        private const val PLAY_STREAM_URL = 1
        private const val MIN_POSITION_TO_SAVE = 5000
        private const val MIN_URL_LENGTH = 10
    }
}
