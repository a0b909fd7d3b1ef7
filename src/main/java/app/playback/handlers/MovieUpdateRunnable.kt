package app.playback.handlers

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import com.example.tvapp.model.Movie

/**
 * Runs on the main thread after a TMDB batch: every card in the home rows that shows one of these
 * movies is bound again, so it picks up the new poster or backdrop path. kind records the caller
 * (6 the category prefetch, 8 the new-movies fetch); both refresh the same way.
 */
class MovieUpdateRunnable(
    private val movies: List<Movie>,
    private val kind: Int,
    private val fragment: MainFragment,
) : Runnable {
    override fun run() {
        // Nothing to refresh before the rows adapter exists.
        val rows = fragment.rowsAdapter ?: return
        for (i in 0 until rows.size()) {
            // Rows that are not ListRows backed by an ArrayObjectAdapter are skipped.
            val rowAdapter = (rows.get(i) as? ListRow)?.adapter as? ArrayObjectAdapter ?: continue
            for (j in 0 until rowAdapter.size()) {
                val item = rowAdapter.get(j)
                // Identity, not equals, so only these exact instances are rebound, never equal
                // copies.
                if (movies.any { it === item }) rowAdapter.notifyArrayItemRangeChanged(j, 1)
            }
        }
    }
}
