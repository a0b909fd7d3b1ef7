/*
 * Loads a URL into the web player when run. Both kind branches call loadResolvedUrl in the same
 * way.
 */
package app.tv.web

import com.example.tvapp.WebViewActivity
import kotlin.jvm.internal.Ref

/**
 * The url holder is read only when run, so the value loaded is whatever it holds at that moment.
 * The secondary constructor wraps a plain String. A non-String element throws at the cast.
 */
class UrlLoadRunnable(val activity: WebViewActivity, val url: Ref.ObjectRef<*>, val kind: Int) : Runnable {
    constructor(activity: WebViewActivity, url: String, kind: Int) :
        this(activity, Ref.ObjectRef<String>().apply { element = url }, kind)

    override fun run() {
        val a = activity
        when (kind) {
            0 -> a.loadResolvedUrl(url.element as String)
            else -> a.loadResolvedUrl(url.element as String)
        }
    }
}
