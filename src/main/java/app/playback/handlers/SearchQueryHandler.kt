/*
 * Runs a search by giving the fragment a new empty rows adapter and turning on search mode
 * (loading, back callback enabled), then starting SearchCoroutine in the fragment's lifecycle
 * scope. pendingAdapter is left unchanged, so the browse rows can be restored.
 */
package app.playback.handlers

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class SearchQueryHandler(private val fragment: MainFragment) : (String) -> Unit {

    override fun invoke(query: String) {
        val listRowAdapter = ArrayObjectAdapter(ListRowPresenter().apply { setShadowEnabled(false) })
        val cardPresenter = PosterPresenter()
        val gridAdapter = ArrayObjectAdapter(cardPresenter)
        fragment.rowsAdapter = listRowAdapter
        fragment.adapter = listRowAdapter
        fragment.loading = true
        fragment.backCallback.isEnabled = true

        fragment.lifecycleScope.launch {
            SearchCoroutine(query, fragment, listRowAdapter, gridAdapter).run()
        }
    }

}
