/*
 * Click listener that moves the adapter's selection to the clicked row. It redraws the old and new
 * rows with a "selection" payload, then passes the episode to the adapter's click callback.
 */
package app.tv.web

import android.view.View
import com.example.tvapp.model.Episode

// 에피소드 클릭 전담 — ViewHolder의 클릭 리스너
class EpisodeClickListener(
    private val adapter: EpisodeAdapter,
    private val holder: EpisodeAdapter.EpisodeViewHolder,
    private val episode: Episode
) : View.OnClickListener {
    override fun onClick(v: View) {
        val oldPosition = adapter.selectedPosition
        adapter.selectedPosition = holder.adapterPosition
        // An old position below 0 means no row was selected, so there is no old row to redraw.
        if (oldPosition >= 0) adapter.notifyItemChanged(oldPosition, "selection")
        adapter.notifyItemChanged(adapter.selectedPosition, "selection")
        adapter.onEpisodeClick(episode)
    }
}
