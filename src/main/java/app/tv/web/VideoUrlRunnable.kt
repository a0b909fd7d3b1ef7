/*
 * Loads the URL held in cleanVid, reading the holder only when run. Either kind calls
 * loadResolvedUrl, and a non-String element throws at the cast.
 */
package app.tv.web

import com.example.tvapp.WebViewActivity
import kotlin.jvm.internal.Ref

class VideoUrlRunnable(val activity: WebViewActivity, val cleanVid: Ref.ObjectRef<*>, val kind: Int) : Runnable {
    override fun run() {
        val a = activity
        when (kind) {
            0 -> a.loadResolvedUrl(cleanVid.element as String)
            else -> a.loadResolvedUrl(cleanVid.element as String)
        }
    }
}
