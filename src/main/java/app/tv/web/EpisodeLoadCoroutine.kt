/*
 * Finds the first episode whose watch history is unfinished with a position above 0. It scrolls
 * the list to that episode, then posts a focus request for its row. If anything throws, a focus
 * retry runnable is posted instead.
 */
package app.tv.web

import androidx.recyclerview.widget.RecyclerView
import tasks.FocusRetryRunnable
import com.example.tvapp.DetailsActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.model.Episode
import kotlin.jvm.internal.Ref

internal object EpisodeLoadCoroutine {
    suspend fun run(activity: DetailsActivity, view: RecyclerView, items: List<Episode>) {
        try {
            val app = activity.application as TvApplication
            val repository = app.movieRepository
            // The index starts at 0, so when no episode is partly watched the list opens at the
            // first item.
            val startIndex = Ref.IntRef()
            for ((idx, ep) in items.withIndex()) {
                val pid = activity.buildEpisodeKey(ep, idx)
                val h = repository.getWatchHistory(pid)
                if (h != null && !h.isCompleted && h.lastPosition > 0) { startIndex.element = idx; break }
            }
            // The scroll is skipped if the activity is already finishing.
            if (!activity.isFinishing) view.post {
                view.scrollToPosition(startIndex.element)
                view.post(FocusItemRunnable(view, startIndex.element))
            }
        } catch (e: Exception) {
            view.post(FocusRetryRunnable(activity, 9, view))
        }
    }
}
