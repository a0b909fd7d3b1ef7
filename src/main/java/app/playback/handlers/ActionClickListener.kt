package app.playback.handlers

import android.view.View
import android.widget.Toast


import com.example.tvapp.ui.PlaybackActivity

/**
 * Dispatches on action: 0 shows the no-subtitles toast on a PlaybackActivity target.
 */
class ActionClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val activity = target as PlaybackActivity
                Toast.makeText(activity, "자막 없음", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
