/*
 * Function object that passes a clicked episode to the details screen's playEpisode.
 */
package app.tv.web

import com.example.tvapp.DetailsActivity
import com.example.tvapp.model.Episode

class EpisodeClickHandler(private val activity: DetailsActivity) : (Episode) -> Unit {
    override fun invoke(episode: Episode) {
        activity.playEpisode(episode)
    }
}
