/*
 * Turns left and right D-pad key-down events on an episode card into EpisodeAdapter.scrollTo calls
 * for the neighbouring position.
 */
package app.tv.web

import android.view.KeyEvent
import android.view.View

class EpisodeKeyListener(
    private val position: Int,
    private val adapter: EpisodeAdapter,
) : View.OnKeyListener {
    override fun onKey(
        view: View?,
        keyCode: Int,
        event: KeyEvent,
    ): Boolean {
        val handled =
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // At the last position for right, or position 0 for left, the event is not
                    // consumed, so default focus handling takes over; key-up always returns false.
                    KeyEvent.KEYCODE_DPAD_RIGHT if position < adapter.episodes.size - 1 -> {
                        adapter.scrollTo(position + 1)
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT if position > 0 -> {
                        adapter.scrollTo(position - 1)
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        return handled
    }
}
