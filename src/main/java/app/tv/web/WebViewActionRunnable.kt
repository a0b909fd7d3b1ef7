/*
 * Runs one of two UI actions on WebViewActivity: action 0 simulates a tap at the centre of the
 * WebView, and any other value hides loadingOverlay. It touches views, so it must run on the UI
 * thread.
 */
package app.tv.web

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.example.tvapp.WebViewActivity

class WebViewActionRunnable(
    private val activity: WebViewActivity,
    private val action: Int,
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val x = activity.webView.width / 2f
                val y = activity.webView.height / 2f
                val downTime = SystemClock.uptimeMillis()
                // Both events share downTime, with the up event 100 ms later, at the same centre
                // point and with meta state 0. They come from MotionEvent's pool, so they are
                // recycled after dispatch.
                val downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0)
                val upEvent =
                    MotionEvent.obtain(
                        downTime,
                        downTime + 100,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        0,
                    )
                activity.webView.dispatchTouchEvent(downEvent)
                activity.webView.dispatchTouchEvent(upEvent)
                downEvent.recycle()
                upEvent.recycle()
            }

            else -> {
                activity.loadingOverlay.visibility = View.GONE
            }
        }
    }
}
