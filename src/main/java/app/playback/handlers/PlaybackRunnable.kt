/*
 * Runnable whose behaviour depends on action. Action 0 runs only while the activity is neither
 * released nor handled. If the VideoUrl extra, lowercased, doesn't end in .mp4, it hands
 * OriginalUrl (or VideoUrl if that is empty), the episode id and the player position to
 * PlaybackLauncher, then finishes the activity. Any other action prepares and plays the player.
 */
package app.playback.handlers

import app.download.PlaybackLauncher
import com.example.tvapp.ui.PlaybackActivity

class PlaybackRunnable(
    private val activity: PlaybackActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                if (!activity.released && !activity.handled) {
                    val videoUrl = activity.intent.getStringExtra("VideoUrl").orEmpty().lowercase()
                    if (!videoUrl.endsWith(".mp4")) {
                        // handled is set before the URL lookup, so later action-0 runs do nothing
                        // even if no URL is found and the activity keeps going.
                        activity.handled = true
                        var original = activity.intent.getStringExtra("OriginalUrl")
                        if (original.isNullOrEmpty()) original = activity.intent.getStringExtra("VideoUrl")
                        if (!original.isNullOrEmpty()) {
                            // Resumes from 0 when there is no player.
                            val pos = activity.player?.currentPosition ?: 0L
                            PlaybackLauncher.launch(activity, original, activity.episodeId, pos)
                            activity.finish()
                        }
                    }
                }
            }
            else -> {
                activity.player?.prepare()
                activity.player?.play()
            }
        }
    }
}
