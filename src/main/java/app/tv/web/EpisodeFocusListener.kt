/*
 * Focus listener for an episode row. On gaining focus it raises and enlarges the row, draws the
 * focus border and fires the adapter's focus and select callbacks. On losing focus it shrinks the
 * row back and removes the border unless the row is the selected one.
 */
package app.tv.web

import android.view.View
import com.example.tvapp.R
import com.example.tvapp.model.Episode

// 에피소드 포커스 변경 전담 — 1 Handler = 포커스 시각 효과 + 이웃 갱신 + 콜백
class EpisodeFocusListener(
    private val adapter: EpisodeAdapter,
    private val position: Int,
    private val holder: EpisodeAdapter.EpisodeViewHolder,
    private val episode: Episode
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val prevPos = adapter.focusedPosition
        adapter.focusedPosition = if (hasFocus) position else -1
        val container = holder.thumbnailContainer
        if (hasFocus) {
            v.translationZ = 10.0f
            v.bringToFront()
            v.animate().scaleX(1.08f).scaleY(1.08f)
                .setDuration(150L).start()
            container.setBackgroundResource(R.drawable.focues_border)
            adapter.onFocusChanged?.invoke(position)
            adapter.onEpisodeSelect?.invoke(episode)
        } else {
            v.translationZ = 0.0f
            v.animate().scaleX(1.0f).scaleY(1.0f)
                .setDuration(150L).start()
            if (position != adapter.selectedPosition) container.background = null
        }
        // Redraw the previously focused row with a "focus" payload. This is skipped when no row
        // had focus (-1) or when it was this same row.
        if (prevPos >= 0 && prevPos != position) {
            adapter.notifyItemChanged(prevPos, "focus")
        }
    }
}
