/*
 * Reacts to player state changes and errors for a PlaybackActivity, reading and writing the
 * activity's shared fields: bufferingSpinner, handler, playbackRunnable, retryCount,
 * hasStartedPlayback and isUrlUpdated. Reaching READY clears the retry count and sets
 * hasStartedPlayback, which turns off every later error retry, while reaching ENDED records
 * completion through the repository. Errors before playback starts are retried up to maxRetryCount
 * times, each 1500 ms later. Once retries run out, a non-mp4 stream is relaunched from its
 * OriginalUrl (or VideoUrl) at the current position.
 */
package app.playback.handlers

import android.view.View
import android.widget.Toast

import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

import com.example.tvapp.TvApplication
import com.example.tvapp.ui.PlaybackActivity

import app.download.PlaybackLauncher

import kotlinx.coroutines.launch

class PlaybackStateListener(
    private val activity: PlaybackActivity
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE      -> activity.bufferingSpinner.visibility = View.GONE
            Player.STATE_BUFFERING -> activity.bufferingSpinner.visibility = View.VISIBLE
            Player.STATE_READY     -> {
                activity.bufferingSpinner.visibility = View.GONE
                // Cancels a pending playbackRunnable now that the stream is ready, and resets
                // retryCount so the counter starts from zero again.
                activity.handler.removeCallbacks(activity.playbackRunnable)
                activity.retryCount = 0
                activity.hasStartedPlayback = true
                // Store the working stream URL once per session
                if (!activity.isUrlUpdated && activity.episodeId.isNotEmpty()) {
                    activity.isUrlUpdated = true
                    val freshUrl = activity.intent.getStringExtra("VideoUrl")
                    if (!freshUrl.isNullOrEmpty()) {
                        // The repository write is a suspend call, so it runs in the activity's
                        // lifecycle scope; failures are swallowed and, since isUrlUpdated is
                        // already set, are not tried again.
                        activity.lifecycleScope.launch {
                            try {
                                val repository = (activity.application as TvApplication).movieRepository
                                // The subtitle URL argument is passed as null. The episode row's id is the
                                // key's part after "_epi_", or the whole key when it has none.
                                repository.updateEpisodeVideoAndSubtitleUrl(activity.episodeId.substringAfter("_epi_"), freshUrl, null)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
            Player.STATE_ENDED -> {
                activity.bufferingSpinner.visibility = View.GONE
                if (activity.episodeId.isNotEmpty()) {
                    val repository = (activity.application as TvApplication).movieRepository
                    activity.lifecycleScope.launch {
                        try {
                            // Movies are marked by the id from baseId, so variant keys of one
                            // movie share a single completion record; episodes use the full key.
                            if (activity.isMovie(activity.episodeId)) {
                                val canonical = activity.baseId(activity.episodeId)
                                repository.markMovieAsCompleted(canonical)
                            } else {
                                repository.markAsCompleted(activity.episodeId)
                            }
                            Toast.makeText(activity, "시청 완료", Toast.LENGTH_SHORT).show()
                        } catch (ex: Exception) { ex.printStackTrace() }
                    }
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        activity.bufferingSpinner.visibility = View.GONE
        val handler = activity.handler
        handler.removeCallbacks(activity.playbackRunnable)

        // A missing VideoUrl becomes empty, which is not mp4 and so falls through to the
        // retryPlayback branch.
        val resolvedUrl = activity.intent.getStringExtra("VideoUrl") ?: ""
        val isDirectMp4 = resolvedUrl.lowercase().contains(".mp4")

        // Errors after playback has started are not retried
        if (activity.hasStartedPlayback) {
            return
        }

        // Direct mp4 URLs are retried by setting the same media item again; e.g. with
        // maxRetryCount 3, the first to third errors each schedule a retry 1500 ms later and the
        // fourth shows the error toast.
        if (isDirectMp4) {
            activity.retryCount++
            if (activity.retryCount <= activity.maxRetryCount) {
                handler.postDelayed({
                    activity.player?.setMediaItem(MediaItem.fromUri(resolvedUrl.toUri()))
                    activity.player?.prepare()
                }, 1500)
            } else {
                Toast.makeText(
                    activity,
                    "재생 오류: ${error.errorCodeName}",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            activity.retryCount++
            if (activity.retryCount <= activity.maxRetryCount) {
                // Other streams retry through the activity's own retryPlayback.
                handler.postDelayed({ activity.retryPlayback() }, 1500)
            } else {
                // OriginalUrl is preferred; an empty or missing one falls back to VideoUrl.
                val originalUrl = activity.intent.getStringExtra("OriginalUrl")
                    ?.takeIf { it.isNotEmpty() }
                    ?: activity.intent.getStringExtra("VideoUrl")

                if (!originalUrl.isNullOrEmpty()) {
                    val currentPosition = activity.player?.currentPosition ?: 0L
                    // Hands the URL, episode id and current position to PlaybackLauncher, then
                    // finishes this activity.
                    PlaybackLauncher.launch(activity, originalUrl, activity.episodeId, currentPosition)
                    activity.finish()
                } else {
                    Toast.makeText(
                        activity,
                        "재생 오류: ${error.errorCodeName}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
