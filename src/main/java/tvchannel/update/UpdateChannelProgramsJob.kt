package tvchannel.update

import android.content.Context
import app.data.Scraper
import com.example.tvapp.TvApplication
import kotlinx.coroutines.CancellationException

/**
 * 1. 스크래핑 데이터 가져오기
 * 2. 기존 프로그램 삭제
 * 3. 새 프로그램 삽입
 */
suspend fun updateChannelPrograms(context: Context, channelId: Long) {
    // 1. 스크래핑 데이터 가져오기
    val movies = try {
        // Loads the first page, twelve items, from the named section; any failure ends the update
        // and leaves current programs untouched.
        Scraper.loadPage(1, 12, "오늘의 핫업데이트")
    } catch (e: Exception) {
        return
    }

    // An empty result also leaves existing programs in place rather than clearing the channel.
    if (movies.isEmpty()) return

    try {
        // 2. 기존 프로그램 삭제
        deletePrograms(context, channelId)

        // 3. 새 프로그램 삽입
        val repo = TvApplication.instance.movieRepository
        for (movie in movies) {
            // 3.1 상세 정보 조회, 실패 시 원래 movie 사용
            val detailedMovie = try {
                repo.getOrFetchMovie(movie)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                movie
            }
            
            // 3.2 프로그램 삽입
            insertProgram(context, channelId, detailedMovie)
            
            // 3.3 DB 저장
             try {
                 // Saves the scraped movie, not the detailed one used for the program.
                 repo.saveMovieToDb(movie)
             } catch (e: Exception) {
                 if (e is CancellationException) throw e
             }
        }
    } catch (e: Exception) {
        // Cancellation ends the update as cancelled, not as a finished one.
        if (e is CancellationException) throw e
    }
}
