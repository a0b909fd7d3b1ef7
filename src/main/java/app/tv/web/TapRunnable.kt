/*
 * Runnable for the web player. Kind 0 fakes a single touch tap at the centre of the web view, and
 * any other kind hides the loading overlay.
 */
package app.tv.web

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.example.tvapp.WebViewActivity

class TapRunnable(
    val activity: WebViewActivity,
    val kind: Int
) : Runnable {
    override fun run() {
        val a = activity
        when (kind) {
            0 -> {
                // Simulated tap in the centre of the web view
                val tapX = a.webView.width / 2f
                val tapY = a.webView.height / 2f
                // Both events share downTime, so they form one gesture. The up event is stamped
                // 100 ms later, e.g. down at 5000 and up at 5100. Width and height are read when
                // the runnable runs, so a view not yet laid out is tapped at 0,0.
                val downTime = SystemClock.uptimeMillis()
                val downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, tapX, tapY, 0)
                val upEvent = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_UP, tapX, tapY, 0)
                a.webView.dispatchTouchEvent(downEvent)
                a.webView.dispatchTouchEvent(upEvent)
                // MotionEvent.obtain draws from a shared pool, so each event is recycled after it
                // is dispatched.
                downEvent.recycle()
                upEvent.recycle()
            }
            else -> a.loadingOverlay.visibility = View.GONE
        }
    }
}
