/*
 * Re-runs video URL extraction on the given web view when run. VideoUrlCallback posts it with a
 * 300 ms delay, and both kinds call extractVideoUrl in the same way.
 */
package app.tv.web

import android.webkit.WebView
import com.example.tvapp.WebViewActivity

class WebViewRetryRunnable(
    val activity: WebViewActivity,
    val webView: WebView,
    val kind: Int
) : Runnable {
    override fun run() {
        val a = activity
        when (kind) {
            0 -> a.extractVideoUrl(webView)
            else -> a.extractVideoUrl(webView)
        }
    }
}
