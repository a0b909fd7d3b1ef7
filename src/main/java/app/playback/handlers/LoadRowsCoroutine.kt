/*
 * Builds the browse screen rows from the scraper's categories. Two preference flags decide whether
 * the hot-update and popular categories stay in the list. Page 1 of each remaining category loads
 * concurrently, and then one row is added per non-empty category, followed by a final settings
 * row. The caches on the fragment (rowTitleCache, rowCache, rowStateCache) are keyed by rowIndex,
 * so the index must rise in step with the order rows enter rowsAdapter. Any exception outside the
 * per-category loads ends in a generic error toast.
 */
package app.playback.handlers

import android.content.Context
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ListRow
import androidx.lifecycle.lifecycleScope
import app.data.Scraper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * MainFragment 의 loadRows 코루틴 로직
 */
class LoadRowsCoroutine(
    private val fragment: MainFragment,
    private val rowsAdapter: ArrayObjectAdapter,
    private val cardPresenter: PosterPresenter
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val prefs = fragment.requireContext().getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
            val showHot = prefs.getBoolean("show_hot_update", false)
            val showPopular = prefs.getBoolean("show_popular", false)

            // sortedWith is stable, so [A, 인기영상, 오늘의 핫업데이트, B] becomes [오늘의 핫업데이트, 인기영상, A, B],
            // and categories of equal priority keep the scraper's order.
            val allCategories = Scraper.categories.sortedWith(CategoryComparator()).toMutableList()
            if (!showHot) allCategories.removeAll { it.first == "오늘의 핫업데이트" }
            if (!showPopular) allCategories.removeAll { it.first == "인기영상" }

            val deferredResults = allCategories.map { (dir, _) ->
                scope.async {
                    // Catching per category turns one failed load into an empty list, so awaitAll
                    // still returns a result for every category.
                    try {
                        val movies = Scraper.loadPage(1, fragment.pageSize, dir)
                        // The directory fills both the first and second slot, so the row header
                        // below shows the directory value.
                        Triple(dir, dir, movies)
                    } catch (e: Exception) {
                        Triple(dir, dir, emptyList())
                    }
                }
            }
            val results = deferredResults.awaitAll()

            // When every load came back empty (or failed), only the toast appears and no rows are
            // added, not even settings.
            if (results.all { it.third.isEmpty() }) {
                Toast.makeText(fragment.requireContext(), "영화 목록을 불러올 수 없습니다. 네트워크 연결을 확인해주세요.", Toast.LENGTH_LONG).show()
                return
            }

            val validResults = results.filter { triple ->
                triple.third.isNotEmpty()
            }
            var rowIndex = 0L
            if (showHot) {
                val hotResult = results.find { triple ->
                    val catName = triple.first
                    when {
                        catName == "오늘의 핫업데이트" -> true
                        else -> false
                    }
                }
                // The hot row uses its own presenter and sets fragment.movieList, but it writes
                // nothing to rowCache or rowStateCache.
                val hotMovies = hotResult?.third ?: emptyList()
                if (hotMovies.isNotEmpty()) {
                    fragment.movieList = hotMovies
                    val hotUpdateAdapter = ArrayObjectAdapter(MainFragment.HotUpdatePresenter())
                    hotMovies.forEach { hotUpdateAdapter.add(it) }
                    val header = CategoryHeaderItem.create(rowIndex, "오늘의 핫업데이트")
                    rowsAdapter.add(ListRow(header, hotUpdateAdapter))
                    fragment.rowTitleCache[rowIndex] = "오늘의 핫업데이트"
                    rowIndex++
                }
            }

            for ((dir, name, movies) in validResults) {
                // Skipped here because the block above already added the hot row when it was
                // enabled.
                if (dir == "오늘의 핫업데이트") continue
                val rowAdapter = ArrayObjectAdapter(cardPresenter)
                movies.forEachIndexed { idx, movie ->
                    rowAdapter.add(movie)
                    // The key is the title (or "" if null), an underscore and the id, mapped to
                    // (row, position). For example, title "X" with id 7 as the first card of row 2
                    // gives "X_7" → (2, 0).
                    fragment.rowStateCache["${movie.title ?: ""}_${movie.id}"] = Pair(rowIndex, idx)
                }
                val header = CategoryHeaderItem.create(rowIndex, name)
                rowsAdapter.add(ListRow(header, rowAdapter))
                fragment.rowTitleCache[rowIndex] = dir
                // The value 1 matches the page number passed to loadPage above.
                fragment.rowCache[rowIndex] = 1
                rowIndex++
            }

            val settingsRowPresenter = ClassPresenterSelector().apply {
                addClassPresenter(SettingsItem::class.java, SettingsCardPresenter())
                addClassPresenter(CacheDeleteItem::class.java, CacheDeletePresenter())
            }
            val settingsAdapter = ArrayObjectAdapter(settingsRowPresenter).apply {
                add(SettingsItem)
                add(CacheDeleteItem)
            }
            val settingsHeader = CategoryHeaderItem.create(rowIndex, "설정")
            rowsAdapter.add(ListRow(settingsHeader, settingsAdapter))
            // rowIndex is not incremented for the settings row, so it counts content rows only.
            fragment.rowTitleCache[rowIndex] = "settings"

            if (rowIndex > 0) {
                fragment.lastSource = Scraper.currentBaseUrl
                fragment.startEntranceTransition()
                fragment.lifecycleScope.launch { fragment.prefetchCategories(validResults) }
            }
        } catch (e: Exception) {
            Toast.makeText(fragment.requireContext(), "데이터를 불러오는 중 오류가 발생했습니다.", Toast.LENGTH_LONG).show()
        }
    }

    // 카테고리 우선순위 정렬
    private class CategoryComparator : Comparator<Pair<String, String>> {
        override fun compare(a: Pair<String, String>, b: Pair<String, String>): Int {
            val priority = { pair: Pair<String, String> ->
                when (pair.first) {
                    "오늘의 핫업데이트" -> 0
                    "인기영상" -> 1
                    else -> 2
                }
            }
            return compareValues(priority(a), priority(b))
        }
    }

}
