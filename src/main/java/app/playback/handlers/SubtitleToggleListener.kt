/*
 * Click handler that flips the activity's subtitlesOn flag. When the player's track selector is a
 * DefaultTrackSelector, it also enables or disables text tracks to match and shows a toast.
 */
package app.playback.handlers

import android.view.View
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.example.tvapp.ui.PlaybackActivity

class SubtitleToggleListener(
    private val activity: PlaybackActivity,
    private val player: ExoPlayer
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The flag flips even when the cast below fails, and in that case no track change or toast
        // follows.
        activity.subtitlesOn = !activity.subtitlesOn
        val sel = player.trackSelector as? DefaultTrackSelector
        if (sel != null) {
            // Text tracks are disabled when subtitlesOn is false, so turning it back on lets the
            // selector pick a text track again.
            sel.setParameters(sel.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !activity.subtitlesOn))
            Toast.makeText(
                activity, if (activity.subtitlesOn) "자막 켜짐" else "자막 꺼짐",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
