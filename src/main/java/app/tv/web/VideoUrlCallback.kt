/*
 * Receives the result of a JavaScript probe for the video URL and either loads the URL found or
 * schedules another attempt. Attempts are counted on the activity's extractionAttempts against
 * maxExtractionAttempts, so the count is shared across retries. Retries call extractVideoUrl again
 * after 300 ms. Once the limit is reached, the overlay is hidden and playback is marked active
 * anyway.
 */
package app.tv.web

import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.example.tvapp.WebViewActivity
import org.json.JSONObject

class VideoUrlCallback(
    val activity: WebViewActivity,
    val webView: WebView?
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val a = activity
        val wv = webView
        try {
            // The script result arrives as a quoted, escaped JSON string
            var cleanUrl = value
            if (cleanUrl != null && cleanUrl.isNotEmpty() &&
                cleanUrl.startsWith("\"") && cleanUrl.endsWith("\"")) {
                cleanUrl = cleanUrl.substring(1, cleanUrl.length - 1)
            }
            cleanUrl = cleanUrl?.replace("\\\"", "\"")
                ?.replace("\\\\", "\\")
                ?.replace("\\/", "/")

            // Only a JSON object is examined. A null, empty or plain-string result goes straight
            // to the retry path.
            if (cleanUrl != null && cleanUrl.startsWith("{")) {
                val json = JSONObject(cleanUrl)
                val url = json.optString("video", "")
                val subtitle = json.optString("subtitle", "")
                val hasValidUrl = url.isNotEmpty() && url.startsWith("http") &&
                    (url.contains("bodaponi") || url.contains(".mp4") ||
                     url.contains(".m3u8") || url.contains("b-cdn.net") ||
                     url.contains("wiselife.blog") || url.contains("cdn"))
                if (hasValidUrl) {
                    a.loadResolvedUrl(url)
                    return
                }
            }
            // No usable URL yet: retry until the attempt limit is reached
            a.extractionAttempts++
            if (a.extractionAttempts < a.maxExtractionAttempts) {
                // After more than 10 attempts, each retry also asks the page for a global vid
                // value. That result is handed to PlayerProbeCallback with kind 1, alongside the
                // delayed retry.
                if (a.extractionAttempts > 10 && wv != null) {
                    wv.evaluateJavascript(
                        "(function() { return typeof vid !== 'undefined' ? vid : ''; })();",
                        PlayerProbeCallback(a, 1)
                    )
                }
                // With a null webView no retry is posted, so extraction stops without reaching the
                // fallback below.
                wv?.postDelayed(WebViewRetryRunnable(a, wv, 0), 300)
            } else {
                // Attempts are exhausted here. Playback is marked active, the overlay is hidden
                // and position saving starts even though no URL was loaded.
                a.playbackActive = true
                a.loadingOverlay.visibility = View.GONE
                a.schedulePositionSaves()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse or other failure also counts as an attempt. The retry uses kind 1, which
            // WebViewRetryRunnable handles the same as kind 0.
            a.extractionAttempts++
            if (a.extractionAttempts < a.maxExtractionAttempts) {
                if (wv != null) {
                    wv.postDelayed(WebViewRetryRunnable(a, wv, 1), 300)
                }
            } else {
                a.playbackActive = true
                a.loadingOverlay.visibility = View.GONE
                a.schedulePositionSaves()
            }
        }
    }
}
