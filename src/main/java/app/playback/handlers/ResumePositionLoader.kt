/*
 * Finds where to resume the current episode or movie and seeks the player there once it is ready.
 * Movies read a single position by base id. Episodes read watch history by the full id; if that
 * gives 5000 ms or less and the id holds a known category segment, history is read again under an
 * id where that segment is swapped for a localized name. Positions above 5000 ms trigger a seek
 * and a toast.
 */
package app.playback.handlers

import android.widget.Toast

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.ui.PlaybackActivity

class ResumePositionLoader(
    private val activity: PlaybackActivity,
    private val repository: MovieRepository,
    private val player: ExoPlayer
) {
    suspend fun load() {
        val savedPosition = if (activity.isMovie(activity.episodeId)) {
            val canonical = activity.baseId(activity.episodeId)
            repository.getMovieLastPosition(canonical)
        } else {
            repository.getWatchHistory(activity.episodeId)?.lastPosition ?: 0L
        }

        // The second lookup replaces the first even when it is lower; e.g. 3000 from the first and
        // 0 for the alternative id gives 0, so no seek.
        val resumePosition = if (savedPosition <= 5000L && !activity.isMovie(activity.episodeId)) {
            val currentId = activity.episodeId
            val localizedCategory = when {
                currentId.contains("_drama_") -> "드라마"
                currentId.contains("_movie_") -> "영화"
                currentId.contains("_variety_") -> "예능"
                currentId.contains("_animation_") -> "애니"
                currentId.contains("_popular_") -> "인기영상"
                currentId.contains("_hot_") -> "오늘의 핫업데이트"
                else -> null
            }
            if (localizedCategory != null) {
                // History may have been saved under the id with the localized category name
                val localizedSegment = "_${localizedCategory}_"
                // Every known segment is replaced with the first matched name, so an id that holds
                // two of them gets both swapped.
                val alternativeId = currentId
                    .replace("_drama_", localizedSegment)
                    .replace("_movie_", localizedSegment)
                    .replace("_variety_", localizedSegment)
                    .replace("_animation_", localizedSegment)
                    .replace("_popular_", localizedSegment)
                    .replace("_hot_", localizedSegment)
                repository.getWatchHistory(alternativeId)?.lastPosition ?: 0L
            } else {
                repository.getWatchHistory(currentId)?.lastPosition ?: 0L
            }
        } else {
            savedPosition
        }

        if (resumePosition > 5000L) {
            // If the player is not yet ready, a one-shot listener seeks on the first READY state
            // and then removes itself, so later READY states do not seek again.
            if (player.playbackState == Player.STATE_READY) {
                player.seekTo(resumePosition)
            } else {
                player.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if (playbackState == Player.STATE_READY) {
                            player.seekTo(resumePosition)
                            player.removeListener(this)
                        }
                    }
                })
            }
            Toast.makeText(activity, "이전 위치부터 재생합니다", Toast.LENGTH_SHORT).show()
        }
    }
}
