/*
 * Finds the movie for the activity's programId and shows it. It first asks the repository on the
 * IO dispatcher. If that finds nothing, it loads page 1 (50 items) of each category in turn until
 * one holds an item with the same programId. On success it stores the movie and builds the screen
 * on the main thread. If no movie is found, or any exception is thrown, it shows a toast and
 * finishes the activity.
 */
package app.tv.web

import app.data.Scraper
import com.example.tvapp.DetailsActivity
import com.example.tvapp.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailsActivity.loadMovieFromDeepLink() {
    try {
        val tvApp = application as TvApplication
        val movieRepository = tvApp.movieRepository

        var foundMovie = withContext(Dispatchers.IO) {
            movieRepository.getMovieByProgramId(this@loadMovieFromDeepLink.programId)
        }

        // 저장소에 없으면 카테고리 목록을 차례로 불러와 같은 프로그램 ID를 찾는다
        if (foundMovie == null) {
            // The categories are searched in this order, and the loop stops at the first match, so
            // later pages are only fetched when earlier ones miss.
            val categories = listOf("오늘의 핫업데이트", "영화", "드라마", "예능", "애니")

            for (category in categories) {
                val moviesInPage = withContext(Dispatchers.IO) {
                    Scraper.loadPage(1, 50, category)
                }
                // An item with a null videoUrl is checked as an empty string.
                val match = moviesInPage.firstOrNull { movieRepository.extractProgramId(it.videoUrl ?: "") == this@loadMovieFromDeepLink.programId }
                if (match != null) {
                    foundMovie = match
                    break
                }
            }
        }

        if (foundMovie != null) {
            // The movie is set on the caller's dispatcher, before switching to the main thread for
            // setupUI.
            this@loadMovieFromDeepLink.movie = foundMovie
            withContext(Dispatchers.Main) {
                this@loadMovieFromDeepLink.setupUI(foundMovie)
            }
        } else {
            withContext(Dispatchers.Main) {
                android.widget.Toast.makeText(this@loadMovieFromDeepLink, "콘텐츠를 찾을 수 없습니다.", android.widget.Toast.LENGTH_SHORT).show()
                this@loadMovieFromDeepLink.finish()
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            android.widget.Toast.makeText(this@loadMovieFromDeepLink, "로딩 중 오류가 발생했습니다.", android.widget.Toast.LENGTH_SHORT).show()
            this@loadMovieFromDeepLink.finish()
        }
    }
}
