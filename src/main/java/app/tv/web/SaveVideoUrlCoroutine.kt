/*
 * Stores a decoded video URL on the current episode through the application's movie repository,
 * passing null as the subtitle URL.
 */
package app.tv.web

import com.example.tvapp.TvApplication
import com.example.tvapp.WebViewActivity

class SaveVideoUrlCoroutine(
    val activity: WebViewActivity,
    val decodedVideoUrl: String
) {
    suspend fun run() {
        try {
            val app = activity.application as TvApplication
            // The id passed is the part of episodeId after "_epi_". If that marker is absent,
            // substringAfter returns the whole episodeId. Any exception is printed and then
            // swallowed.
            app.movieRepository
                .updateEpisodeVideoAndSubtitleUrl(activity.episodeId.substringAfter("_epi_"), decodedVideoUrl, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
