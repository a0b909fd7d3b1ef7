/*
 * Steps the player through the activity's playbackSpeeds on each click, wrapping with modulo; e.g.
 * with four speeds, index 3 goes back to 0. The new index is stored on the activity and shown in a
 * toast.
 */
package app.playback.handlers

import android.view.View
import android.widget.Toast

import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer

import com.example.tvapp.ui.PlaybackActivity

class SpeedCycleClickListener(
    private val activity: PlaybackActivity,
    private val player: ExoPlayer
) : View.OnClickListener {
    override fun onClick(v: View) {
        val idx = (activity.currentSpeedIndex + 1) % activity.playbackSpeeds.size
        activity.currentSpeedIndex = idx
        val sp = activity.playbackSpeeds[idx]
        player.playbackParameters = PlaybackParameters(sp)
        Toast.makeText(activity, "${sp}x 속도", Toast.LENGTH_SHORT).show()
    }
}
