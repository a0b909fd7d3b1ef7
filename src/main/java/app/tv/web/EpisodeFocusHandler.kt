/*
 * Function object that passes a focused episode to the details screen's bindEpisodeDetail.
 */
package app.tv.web

import com.example.tvapp.DetailsActivity
import com.example.tvapp.model.Episode

class EpisodeFocusHandler(private val activity: DetailsActivity) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        activity.bindEpisodeDetail(episode)
    }
}
