/*
 * Shows the chosen episode's title in the details screen header, with known label prefixes
 * removed. If nothing is left, it shows a label built from the episode number instead. An index
 * outside the list does nothing.
 */
package app.tv.web

import com.example.tvapp.DetailsActivity
import com.example.tvapp.model.Episode

class EpisodeSelectionListener(
    private val activity: DetailsActivity,
    private val episodes: List<Episode>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index >= 0 && index < episodes.size) {
            val selectedEpisode = episodes[index]

            // 제목에서 접두어를 떼어내고, 남는 것이 없으면 회차 정보로 대신 표시
            var displayText = (selectedEpisode.title ?: "").trim()
                .removePrefix("제목: ")
                .removePrefix("부제: ")
                .removePrefix("에피소드 ")
                .removePrefix("Episode ")
                .trim()

            val episodeNum = selectedEpisode.episodeNumber
            val header = activity.episodeHeader
            if (displayText.isEmpty()) {
                // The prefixes come off in the order written, each at most once. For example, a
                // null title becomes empty: with episodeNumber 3 the header reads "제3화", and with
                // episodeNumber 0 at index 4 it reads "회차 5".
                displayText = if (episodeNum > 0) {
                    "제${episodeNum}화"
                } else {
                    "회차 ${index + 1}"
                }
            }
            header.text = displayText
        }
    }
}
