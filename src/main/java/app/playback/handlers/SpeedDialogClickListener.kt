/*
 * Applies the speed picked in a dialog: which indexes speedValues for the player and speeds for
 * the toast label, so the two arrays must line up. A null player skips only the speed change.
 */
package app.playback.handlers

import android.content.DialogInterface
import android.widget.Toast

import androidx.media3.common.PlaybackParameters

import com.example.tvapp.ui.PlaybackActivity

class SpeedDialogClickListener(
    private val activity: PlaybackActivity,
    private val speedValues: FloatArray,
    private val speeds: Array<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val player = activity.player
        player?.setPlaybackParameters(PlaybackParameters(speedValues[which]))
        Toast.makeText(activity, "속도: ${speeds[which]}", Toast.LENGTH_SHORT).show()
    }
}
