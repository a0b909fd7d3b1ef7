package app.tv.web

import androidx.recyclerview.widget.RecyclerView

class FocusItemRunnable(
    private val recyclerView: RecyclerView,
    private val position: Int,
) : Runnable {
    /**
     * The holder is null when the row is not laid out yet, such as mid-scroll, and then nothing
     * happens.
     */
    override fun run() {
        // Request focus only if a view holder exists at this position.
        recyclerView
            .findViewHolderForAdapterPosition(position)
            ?.itemView
            ?.requestFocus()
    }
}
