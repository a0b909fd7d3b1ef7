/*
 * Runs MainActivity under Robolectric against StubServers and checks the home browse screen. It
 * covers the category rows with the settings row last, the two switchable rows, the toast when the
 * site is unreachable, TMDB poster paths landing on the cards, search with return by Back, and the
 * cache-delete card. The helpers read the MainFragment's rows adapter into headers, items and
 * titles, and compare them with SiteStub's lists. Rows and card data arrive from background work,
 * so every check first polls through waitUntil, which drives the main looper.
 */
package screens

import android.app.AlertDialog
import android.view.KeyEvent
import android.widget.EditText
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.data.Scraper
import app.download.AppPrefs
import app.playback.handlers.BackgroundTmdbFetcher
import app.playback.handlers.CacheDeleteItem
import app.playback.handlers.MainFragment
import app.playback.handlers.SettingsItem
import com.example.tvapp.MainActivity
import com.example.tvapp.R
import com.example.tvapp.model.Movie
import java.net.ServerSocket
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.SiteStub
import stubs.StubServers
import testutil.StandInTest

class HomeTest : StandInTest() {
    /**
     * The headers expected when both switches are off, in order. The last one is the settings row,
     * whose items are SettingsItem and CacheDeleteItem, and matchable() drops it by position.
     */
    private val base = listOf("영화", "드라마", "예능", "애니", "설정")
    private lateinit var home: ActivityController<MainActivity>
    /**
     * Looked up on every access, so it follows whichever activity home currently holds; single()
     * throws unless there is exactly one MainFragment.
     */
    private val fragment get() = home.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()

    /**
     * Gives an empty list while the adapter is unset, so headers() is empty before any load or
     * after a failed one. Every row is cast to ListRow, so any other row type would throw here.
     */
    private fun rows(): List<ListRow> = fragment.adapter?.let { a -> (0 until a.size()).map { a.get(it) as ListRow } }.orEmpty()
    private fun headers() = rows().map { it.headerItem.name }
    private fun items(header: String) = rows().single { it.headerItem.name == header }.adapter.let { a -> (0 until a.size()).map(a::get) }
    /**
     * Cuts at the first " (", so "Midnight Harbor Lights (2018)" compares as "Midnight Harbor
     * Lights" with SiteStub's names; a card without a title throws on !!.
     */
    private fun titles(header: String) = items(header).map { (it as Movie).title!!.substringBefore(" (") }
    private fun siteNames(list: String) = SiteStub.lists.getValue(list).map { it.name }

    /**
     * The category rows' movies, less single videos that are also hot updates: the channel job may
     * cache those first under the hot-update category, which is matched as tv.
     */
    private fun matchable() = base.dropLast(1).flatMap(::items).map { it as Movie }
        .filter { m -> SiteStub.lists.getValue("hot_update").none { it.id.toLong() == m.id && it.eps == 0 } }

    /**
     * The observer is added before setup(), so listen gets the adapter at each ON_RESUME,
     * including the pause/resume done by setSwitches.
     */
    private fun open(headers: List<String> = base, listen: (ObjectAdapter) -> Unit = {}) {
        home = Robolectric.buildActivity(MainActivity::class.java)
        home.get().lifecycle.addObserver(LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) fragment.adapter?.let(listen) })
        home.setup()
        // The result of waitUntil is ignored; if 60 seconds pass, the assertEquals below reports
        // the headers actually reached.
        waitUntil(60) { headers() == headers }
        assertEquals(headers, headers())
    }

    /**
     * commit() writes synchronously before the pause/resume cycle, and the callers then wait for
     * the headers to follow the new values.
     */
    private fun setSwitches(on: Boolean) {
        AppPrefs.getPrefs(app).edit().putBoolean("show_hot_update", on).putBoolean("show_popular", on).commit()
        home.pause().resume()
    }

    @Test
    fun rowsPerCategoryWithSwitchedRowsAndSettingsLast() {
        open()
        // Each category header is paired with its SiteStub list, and the card titles must match
        // that list in the same order.
        mapOf("영화" to "movie_part", "드라마" to "drama_part", "예능" to "entertain_part", "애니" to "ani_part")
            .forEach { (row, list) -> assertEquals(siteNames(list), titles(row)) }
        assertEquals(listOf(SettingsItem, CacheDeleteItem), items("설정"))
        // The remote's focus lands on the cards themselves
        waitUntil(2) { fragment.rowsSupportFragment.findRowViewHolderByPosition(0) != null }
        val firstRow = fragment.rowsSupportFragment.findRowViewHolderByPosition(0) as ListRowPresenter.ViewHolder
        assertTrue((firstRow.gridView.findViewHolderForAdapterPosition(0) as ItemBridgeAdapter.ViewHolder).viewHolder.view.isFocusable)

        setSwitches(true)
        // With the switches on, the hot-update row comes first, then the popular row, then the
        // base rows.
        val all = listOf("오늘의 핫업데이트", "인기영상") + base
        waitUntil(60) { headers() == all }
        assertEquals(all, headers())
        assertEquals(siteNames("hot_update"), titles("오늘의 핫업데이트"))
        assertEquals(siteNames("showturen_select"), titles("인기영상"))
        // After the switch the first row is the hot-update row. Its cards must use
        // HotUpdatePresenter, and the cast throws if the row is not an ArrayObjectAdapter.
        val hot = rows().first().adapter as ArrayObjectAdapter
        assertTrue(hot.getPresenter(hot.get(0)) is MainFragment.HotUpdatePresenter)

        setSwitches(false)
        waitUntil(60) { headers() == base }
        assertEquals(base, headers())
    }

    @Test
    fun unreachableSiteShowsToast() {
        // The resolved site is kept so that the finally block can restore Scraper.currentBaseUrl,
        // which later tests in the shared sandbox read.
        val site = awaitDomain()
        // ServerSocket(0) takes a free local port and use closes it again, so the base URL points
        // at a port where nothing listens.
        Scraper.currentBaseUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        try {
            home = Robolectric.buildActivity(MainActivity::class.java).setup()
            assertTrue(waitUntil(60) { ShadowToast.getTextOfLatestToast() == "영화 목록을 불러올 수 없습니다. 네트워크 연결을 확인해주세요." })
            // No row was ever added, so headers() is empty.
            assertEquals(emptyList<String>(), headers())
        } finally {
            Scraper.currentBaseUrl = site
        }
    }

    @Test
    fun cardsGetTmdbPathsAndAreRefreshed() {
        // With the domain known the rows adapter is set on resume; the cards may be fetched while the
        // activity is still being set up, so each row is watched from its insertion on.
        awaitDomain()
        val changed = mutableListOf<Any>()
        open { rows ->
            rows.registerObserver(object : ObjectAdapter.DataObserver() {
                // Each inserted row gets its own observer. Only onItemRangeChanged records
                // anything, so cards inserted as the row fills do not count as refreshed.
                override fun onItemRangeInserted(start: Int, count: Int) = (start until start + count).forEach { i ->
                    val row = (rows.get(i) as ListRow).adapter
                    row.registerObserver(object : ObjectAdapter.DataObserver() {
                        override fun onItemRangeChanged(start: Int, count: Int) {
                            (start until start + count).forEach { changed += row.get(it) }
                        }
                    })
                }
            })
        }
        val movies = matchable()
        // A card passes only when it has a poster path and that very object (===) was reported as
        // changed, that is, updated in place and announced to its row.
        assertTrue(waitUntil(90) { movies.all { m -> m.tmdbPosterPath != null && changed.any { it === m } } })
        assertEquals("/poster_900103.jpg", movies.single { it.title == "Midnight Harbor Lights (2018)" }.tmdbPosterPath)
        assertEquals("/poster_800202.jpg", movies.single { it.title == "골목 끝 세탁소의 겨울" }.tmdbPosterPath)

        // A title listed in two groups (the hot row repeats series) gets its data in both
        val twins = List(2) { movies.single { it.id == 2001L }.copy(tmdbPosterPath = null) }
        // The fetcher is run directly, to completion inside runBlocking, on two groups that each
        // hold one copy of movie 2001 with its poster path cleared.
        runBlocking { BackgroundTmdbFetcher(fragment, listOf(Triple("hot", "hot", twins.take(1)), Triple("drama", "drama", twins.drop(1))))(this) }
        // Both copies must receive the same path, so data for a title reaches every group that
        // lists it.
        assertEquals(listOf("/poster_800201.jpg", "/poster_800201.jpg"), twins.map { it.tmdbPosterPath })
    }

    /**
     * A blank query must leave the dialog open, and it is dismissed here; any other query must
     * close it.
     */
    private fun search(query: String) {
        fragment.titleViewAdapter!!.searchAffordanceView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.search_edit_text).setText(query)
        dialog.findViewById<android.view.View>(R.id.btn_search_submit).performClick()
        assertEquals(query.isBlank(), dialog.isShowing)
        if (query.isBlank()) dialog.dismiss()
    }

    private fun back() {
        // Sends both ACTION_DOWN and ACTION_UP, the way a remote's key press arrives.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { home.get().dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
    }

    @Test
    fun searchShowsResultRowAndBackRestoresRows() {
        open()
        // Kept so the test can check that Back and a failed search bring back this same adapter
        // instance.
        val rowsAdapter = fragment.adapter
        search("  ")
        // A blank query starts no loading.
        assertFalse(fragment.loading)

        search("기")
        // The result header shows the query in quotes and a count of 2, matching the two titles
        // checked next.
        waitUntil(30) { headers() == listOf("'기' 검색 결과 (2개)") }
        assertEquals(listOf("'기' 검색 결과 (2개)"), headers())
        assertEquals(listOf("북극성으로 가는 기차", "작은 등대지기의 편지 시즌2"), titles("'기' 검색 결과 (2개)"))
        back()
        // Back restores the exact earlier adapter (===) instead of finishing the activity.
        assertTrue(fragment.adapter === rowsAdapter && !home.get().isFinishing)

        search("없는제목")
        assertTrue(waitUntil(30) { ShadowToast.getTextOfLatestToast() == "'없는제목' 검색 결과가 없습니다" })
        // A search with no match keeps the rows adapter and ends loading.
        assertTrue(fragment.adapter === rowsAdapter && !fragment.loading)
        assertEquals(base, headers())
    }

    /**
     * Keeps the TMDB search requests logged from index from on, URL-decodes each, and takes its
     * query value. For example, "...?query=Midnight%20Harbor&page=1" yields "Midnight Harbor".
     * toSet() merges repeated searches.
     */
    private fun tmdbQueries(from: Int) = StubServers.requests.drop(from).filter { it.startsWith("tmdb GET /3/search/") }
        .map { URLDecoder.decode(it, "UTF-8").substringAfter("query=").substringBefore("&") }.toSet()

    @Test
    fun cacheDeleteCardClearsCachesAndReloadsRows() {
        open()
        val movies = matchable()
        // The first round of card data must be complete, and the servers quiet, before the cache
        // is cleared. Otherwise earlier requests could be logged after from.
        assertTrue(waitUntil(90) { movies.all { it.tmdbPosterPath != null } })
        awaitQuiet()
        val before = fragment.adapter
        val last = rows().size - 1
        // Selects the settings row, which is last, so its view holder gets laid out. Position 1 in
        // it is the CacheDeleteItem, as the first test checks.
        fragment.setSelectedPosition(last, false)
        waitUntil(2) { fragment.rowsSupportFragment.findRowViewHolderByPosition(last) != null }
        val settingsRow = fragment.rowsSupportFragment.findRowViewHolderByPosition(last) as ListRowPresenter.ViewHolder
        (settingsRow.gridView.findViewHolderForAdapterPosition(1) as ItemBridgeAdapter.ViewHolder).viewHolder.view.performClick()

        // Taken before confirming, so tmdbQueries sees only requests caused by the deletion and
        // the reload.
        val from = StubServers.requests.size
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("캐시 삭제", shadowOf(ask).title)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil(30) { ShadowToast.getTextOfLatestToast() == "에피소드 캐시가 삭제되었습니다" })
        // The reload must install a new adapter (!==) that shows the base headers again.
        assertTrue(waitUntil(60) { fragment.adapter !== before && headers() == base })
        val reloaded = matchable()
        assertTrue(waitUntil(90) { reloaded.all { it.tmdbPosterPath != null } })
        val queried = tmdbQueries(from)
        // The two named titles must be searched again, while no title starting with either prefix
        // may be. queried.toString() shows the whole set on failure.
        assertTrue(queried.toString(), queried.containsAll(listOf("골목 끝 세탁소의 겨울", "주말 캠핑 대작전 리턴즈")))
        assertTrue(queried.toString(), queried.none { it.startsWith("북극성") || it.startsWith("Midnight") })
    }
}
