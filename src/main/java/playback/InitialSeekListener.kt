package playback

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Seeks [player] to [position] once it first reaches STATE_READY, then removes itself.
 */
class InitialSeekListener(
    private val player: ExoPlayer,
    private val position: Long
) : Player.Listener {
    /**
     * Removing itself after the first seek keeps later READY states, such as after rebuffering,
     * from seeking back.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            player.seekTo(position)
            player.removeListener(this)
        }
    }
}
