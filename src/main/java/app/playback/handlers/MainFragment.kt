/*
 * Leanback browse screen that builds its rows after connecting to the server, reloads them when
 * needed, and overlays search results. onViewCreated wires the listeners and starts the first
 * load, and onResume starts another one whenever a reload flag, a filter pref, the scraper source
 * or a one-shot cache flag says the rows are stale. loadRowsWithDomainCheck waits for the server
 * connection, then either reattaches pendingAdapter or creates a new adapter and hands it to
 * LoadRowsCoroutine. A search replaces the shown adapter but keeps pendingAdapter, so showRows and
 * the back callback can restore the browse rows. The public fields are shared state that
 * clearAllCache and SearchQueryHandler also read and write.
 */
package app.playback.handlers

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.lifecycle.lifecycleScope
import app.data.Scraper
import app.download.AppPrefs
import app.tv.web.ConfirmClickListener
import coil.imageLoader
import coil.request.ImageRequest
import com.example.tvapp.DetailsActivity
import com.example.tvapp.R
import com.example.tvapp.SettingsActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class MainFragment : BrowseSupportFragment() {

    companion object {
        private const val DEFAULT_TITLE = "NETFLIX"
    }

    /**
     * Starts true, so the first onResume always passes the reload check; clearAllCache sets it
     * again.
     */
    var needsReload = true
    var rowsAdapter: ArrayObjectAdapter? = null
    /**
     * Keeps the browse rows adapter while search results are shown, so it can be swapped back in
     * without reloading; set to null wherever the rows must be rebuilt.
     */
    var pendingAdapter: ArrayObjectAdapter? = null
    /**
     * True while search results replace the browse rows; it blocks opening another search and lets
     * back restore the rows.
     */
    var loading = false
    /**
     * The (show_hot_update, show_popular) prefs seen at the last reload; it is null until then, so
     * the first comparison always differs.
     */
    private var lastFilters: Pair<Boolean, Boolean>? = null
    var lastSource: String? = null
    val rowCache = LinkedHashMap<Long, Any>()
    val rowTitleCache = LinkedHashMap<Long, String>()
    val rowStateCache = LinkedHashMap<String, Any>()
    val loadedRowKeys = LinkedHashSet<String>()
    val pageSize = 30
    var movieList: List<Movie> = emptyList()

    override fun onResume() {
        super.onResume()
        val prefs = requireContext().let { AppPrefs.getPrefs(it) }
        val hotUpdateEnabled = prefs.getBoolean("show_hot_update", false)
        val popularEnabled = prefs.getBoolean("show_popular", false)
        val currentFilters = Pair(hotUpdateEnabled, popularEnabled)
        val currentSource = Scraper.currentBaseUrl
        
        // 캐시 삭제 완료 플래그 확인
        val cacheCleared = requireContext().let { AppPrefs.getPrefs(it) }.getBoolean("cache_cleared", false)
        if (cacheCleared) {
            requireContext().let { AppPrefs.getPrefs(it) }
                .edit().putBoolean("cache_cleared", false).apply()
        }

        // Example: turning show_popular on changes currentFilters from (false, false) to (false,
        // true), so coming back to this screen rebuilds the rows.
        if (needsReload || lastFilters != currentFilters || lastSource != currentSource || cacheCleared) {
            lastFilters = currentFilters
            lastSource = currentSource
            needsReload = false
            // 로딩 중인 pendingAdapter 초기화
            pendingAdapter = null
            rowsAdapter = null
            adapter = null
            rowStateCache.clear()
            rowCache.clear()
            rowTitleCache.clear()
            loadRowsWithDomainCheck()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 타이틀을 NETFLIX로 설정
        title = DEFAULT_TITLE
    
        // 항상 헤더 표시
        headersState = BrowseSupportFragment.HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true
    
        searchAffordanceColor = resources.getColor(android.R.color.holo_red_dark, null)
    
        // 뷰 생성 이후 타이틀 뷰를 상단 중앙에 배치
        this.view?.post {
            val titleView = requireView().findViewById<View>(androidx.leanback.R.id.browse_title_group)
    
            if (titleView != null) {
                if (titleView.layoutParams is android.widget.FrameLayout.LayoutParams) {
                    val p = titleView.layoutParams as android.widget.FrameLayout.LayoutParams
                    p.gravity = android.view.Gravity.CENTER_HORIZONTAL or android.view.Gravity.TOP
                    p.topMargin = 0
                    titleView.layoutParams = p
                }
                
                // 타이틀 뷰 패딩 제거
                titleView.setPadding(0, 0, 0, 0)
            }
        }

        // Search is ignored while search results are showing.
        setOnSearchClickedListener { if (!loading) showSearchDialog() }

        setOnItemViewClickedListener { _, item, _, _ ->
            when (item) {
                is Movie -> requireContext().startActivity(DetailsActivity.intent(requireContext(), item))
                // The settings row: the Settings card opens the settings screen, and the
                // Cache-delete card asks before clearing the caches and reloading the rows.
                SettingsItem -> startActivity(Intent(requireContext(), SettingsActivity::class.java))
                CacheDeleteItem -> AlertDialog.Builder(requireContext())
                    .setTitle("캐시 삭제")
                    .setMessage("영화/에피소드 캐시를 삭제하고 목록을 다시 불러오시겠습니까?")
                    .setPositiveButton("삭제", ConfirmClickListener(2, this))
                    .setNegativeButton("취소", null)
                    .show()
            }
        }
        setOnItemViewSelectedListener { _, _, _, _ ->
            // 선택이 바뀌어도 현재 헤더 상태 유지
            val currentHeaderState = headersState
            headersState = currentHeaderState
        }
        
        // The first load happens here; onResume may start another one if its reload check passes.
        loadRowsWithDomainCheck()

        // Tied to the view lifecycle; the callback starts disabled and is enabled only while
        // search results are shown.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    }

    /**
     * Presenter for wide cards: the root is sized to 320x180 dp, so on a screen with density 2.0
     * it is 640x360 px. Items that are not Movie are left unbound. The image is the TMDB backdrop
     * at w780 if present, else the background URL, else the card URL.
     */
    class HotUpdatePresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_hot_update_card, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
            val movie = item as? Movie ?: return
            val root = viewHolder.view.findViewById<ViewGroup>(R.id.hot_update_root)
            val imageView = viewHolder.view.findViewById<ImageView>(R.id.hot_update_image)
            val titleView = viewHolder.view.findViewById<TextView>(R.id.hot_update_title)

            root.layoutParams.width = (320 * root.context.resources.displayMetrics.density).toInt()
            root.layoutParams.height = (180 * root.context.resources.displayMetrics.density).toInt()

            titleView.text = movie.title ?: ""

            val imageUrl = movie.tmdbBackdropPath?.let { "https://image.tmdb.org/t/p/w780$it" }
                ?: movie.backgroundImageUrl
                ?: movie.cardImageUrl
            imageView.context.imageLoader.enqueue(
                ImageRequest.Builder(imageView.context)
                    .data(imageUrl)
                    .crossfade(true)
                    .placeholder(R.drawable.ic_placeholder_image)
                    .error(R.drawable.ic_placeholder_image)
                    .target(imageView)
                    .build()
            )

            // Each bind replaces the listener, so a recycled card always opens the movie it
            // currently shows.
            root.setOnClickListener {
                it.context.startActivity(DetailsActivity.intent(it.context, movie))
            }
        }

        /**
         * Clearing the image on unbind keeps a recycled view from showing the previous movie's
         * picture.
         */
        override fun onUnbindViewHolder(viewHolder: ViewHolder) {
            viewHolder.view.findViewById<ImageView>(R.id.hot_update_image).setImageDrawable(null)
        }
    }

    /**
     * Shows a 288 dp wide, full-height panel at the end edge, with the screen behind it dimmed to
     * 0.6. The submit button and the search or Enter key both trim the text, ignore blank queries,
     * and dismiss the dialog before the search runs.
     */
    private fun showSearchDialog() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_search)
        dialog.window?.setLayout(
            (288 * resources.displayMetrics.density).toInt(),
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.window?.setGravity(android.view.Gravity.CENTER_VERTICAL or android.view.Gravity.END)
        dialog.window?.attributes?.dimAmount = 0.6f
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.attributes?.windowAnimations = R.style.SearchDialogAnimation

        val editText = dialog.findViewById<EditText>(R.id.search_edit_text)
        dialog.findViewById<View>(R.id.btn_search_submit).setOnClickListener {
            editText.text.toString().trim().takeIf { it.isNotEmpty() }?.let { query ->
                dialog.dismiss()
                SearchQueryHandler(this@MainFragment)(query)
            }
        }

        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                val q = editText.text.toString().trim()
                if (q.isNotEmpty()) {
                    dialog.dismiss()
                    SearchQueryHandler(this@MainFragment)(q)
                }
                // Returns true for search or Enter even on a blank query, so the key is consumed
                // and the dialog stays open.
                true
            } else false
        }

        dialog.show()
        editText.requestFocus()
    }

    // 검색 전에 만들어 둔 로우 어댑터로 되돌림
    fun showRows() {
        // Does nothing when there is no pendingAdapter, so the results stay shown and loading
        // stays true.
        pendingAdapter?.let { pending ->
            rowsAdapter = pending
            adapter = pending
            loading = false
            backCallback.isEnabled = false
            title = DEFAULT_TITLE
        }
    }

    fun loadRowsWithDomainCheck() {
        lifecycleScope.launch {
            val application = requireActivity().application as TvApplication
            // A null result, such as when the 15000 ms timeout runs out, only shows a toast; the
            // rows are still restored or built below.
            val loadSuccess = withTimeoutOrNull(15000) {
                application.connectToServer()
            }
            
            if (loadSuccess == null) {
                android.widget.Toast.makeText(
                    requireContext(),
                    "서버 연결에 실패했습니다. 잠시 후 다시 시도해주세요.",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
            
            // A rows adapter from an earlier load is reattached and search mode is reset instead
            // of reloading; onResume and clearAllCache null it to force a rebuild.
            pendingAdapter?.let { pending ->
                rowsAdapter = pending
                adapter = pending
                loading = false
                backCallback.isEnabled = false
                title = DEFAULT_TITLE
                return@launch
            }

            val listRowAdapter = ArrayObjectAdapter(ListRowPresenter().apply {
                shadowEnabled = false
                headerPresenter = RowHeaderTextPresenter()
            })
            val cardPresenter = PosterPresenter()
            rowsAdapter = listRowAdapter
            adapter = listRowAdapter
            // The new adapter becomes both current and pending before loading starts, so a search
            // begun during the load can still return to these rows.
            pendingAdapter = listRowAdapter

            // LoadRowsCoroutine runs in its own child coroutine in the lifecycle scope and
            // receives that coroutine's scope.
            lifecycleScope.launch { LoadRowsCoroutine(this@MainFragment, listRowAdapter, cardPresenter).run(this) }
        }
    }

    /**
     * Fetches TMDB data for the loaded rows' movies in the background and refreshes their cards.
     */
    suspend fun prefetchCategories(groups: List<Triple<String, String, List<Movie>>>) = coroutineScope {
        // Each Triple holds two strings and that row's movies; coroutineScope keeps this call
        // suspended until any coroutines started in that scope finish.
        BackgroundTmdbFetcher(this@MainFragment, groups)(this)
    }

    /**
     * Starts disabled, so during normal browsing back behaves as usual; when enabled, it restores
     * the rows only while loading is true.
     */
    val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (loading) showRows()
        }
    }

}
