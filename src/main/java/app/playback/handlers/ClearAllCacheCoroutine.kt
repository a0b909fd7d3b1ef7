/*
 * Extension on the browse fragment that, in its lifecycle scope, wipes the database, scraper and
 * row caches, drops every rows adapter and rebuilds the rows, reporting success or the exception
 * message in a short toast.
 */
package app.playback.handlers

import androidx.lifecycle.lifecycleScope
import app.data.Scraper
import com.example.tvapp.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MainFragment.clearAllCache() {
    lifecycleScope.launch {
        // 모든 캐시 삭제 후 다시 불러오기
        try {
            val app = requireActivity().application as TvApplication
            val repo = app.movieRepository
            
            // 1. DB 캐시 삭제
            repo.clearMovieAndEpisodeCache()
            
            // 2. 메모리 캐시 삭제
            Scraper.movieCache.clear()
            
            // 3. 로우 캐시 삭제
            rowStateCache.clear()
            rowCache.clear()
            rowTitleCache.clear()
            // Nulling pendingAdapter is required: loadRowsWithDomainCheck reattaches any non-null
            // pending adapter instead of building fresh rows, so the old rows would come back.
            pendingAdapter = null
            rowsAdapter = null
            adapter = null
            
            // 4. 새로고침 플래그 설정
            needsReload = true
            
            // 5. 메인 스레드에서 콘텐츠 다시 로드
            withContext(Dispatchers.Main) { loadRowsWithDomainCheck() }
            
            android.widget.Toast.makeText(requireContext(), "에피소드 캐시가 삭제되었습니다", android.widget.Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            android.widget.Toast.makeText(requireContext(), "삭제 실패: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
