/*
 * Runs a scraper search for query. Each result is appended to resultsAdapter, and one row with a
 * count header is added to rowsAdapter before the entrance transition starts. Both an empty result
 * and any exception show a toast and call fragment.showRows().
 */
package app.playback.handlers

import android.widget.Toast
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import app.data.Scraper

class SearchCoroutine(
    private val query: String,
    private val fragment: MainFragment,
    private val rowsAdapter: androidx.leanback.widget.ArrayObjectAdapter,
    private val resultsAdapter: androidx.leanback.widget.ArrayObjectAdapter
) {
    suspend fun run() {
        try {
            val resultMovies = Scraper.search(query)
            if (resultMovies.isEmpty()) {
                Toast.makeText(
                    fragment.requireContext(),
                    "'$query' 검색 결과가 없습니다",
                    Toast.LENGTH_SHORT
                ).show()
                fragment.showRows()
                return
            }

            // resultsAdapter is only appended to here, so results from earlier runs stay unless
            // the caller clears it.
            resultMovies.forEach { resultsAdapter.add(it) }
            // The header always uses id 0, and the title carries the count: 3 results give "(3개)".
            val headerRow = HeaderItem(0, "'$query' 검색 결과 (${resultMovies.size}개)")
            rowsAdapter.add(ListRow(headerRow, resultsAdapter))
            fragment.startEntranceTransition()
        } catch (e: Exception) {
            Toast.makeText(
                fragment.requireContext(),
                "검색 중 오류가 발생했습니다.",
                Toast.LENGTH_SHORT
            ).show()
            fragment.showRows()
        }
    }
}
