/*
 * Waits up to 15 seconds for the domain, resets the non-movie episode cache, then checks for
 * updates. A timeout or any other exception skips the reset, but the update check still runs.
 */
package app.tv.web

import com.example.tvapp.SplashActivity
import com.example.tvapp.TvApplication
import kotlinx.coroutines.withTimeout

internal object SplashStartCoroutine {
    suspend fun run(activity: SplashActivity) {
        try {
            val app = activity.application as TvApplication
            withTimeout(15000L) { DomainInitCoroutine.run(app) }
            app.movieRepository.resetNonMovieEpisodeCache()
            SplashActivity.checkForUpdate(activity)
        } catch (e: Exception) {
            SplashActivity.checkForUpdate(activity)
        }
    }
}
