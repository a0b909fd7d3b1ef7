package app.tv.web

import android.webkit.ValueCallback
import com.example.tvapp.WebViewActivity
import kotlin.jvm.internal.Ref

/**
 * Receives the page's `vid` value and loads it as the resolved URL when it is not empty.
 */
class PlayerProbeCallback(val activity: WebViewActivity, val kind: Int) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // The script result arrives JSON-quoted; null or "" means the page has no vid yet.
        val cleanVid = Ref.ObjectRef<String>()
        // Every double quote is removed, inner ones too: "\"a\"b\"" gives ab.
        cleanVid.element = value?.replace("\"", "") ?: ""
        if (cleanVid.element.isNotEmpty()) {
            activity.runOnUiThread(VideoUrlRunnable(activity, cleanVid, kind))
        }
    }
}
