/*
 * Binds a list of Episode records into focusable cards that can be moved through with the D-pad.
 * Each full bind picks a thumbnail source and derives an episode number, a cleaned title and a
 * date through the companion helpers. It then paints the border from selectedPosition and
 * focusedPosition and installs key, click and focus listeners that receive this adapter. The
 * attached RecyclerView is kept so that scrollTo, which EpisodeKeyListener calls, can
 * smooth-scroll and then post a FocusItemRunnable to move focus after 120 ms. Binds that carry
 * "selection" or "focus" payloads repaint only the border.
 */
package app.tv.web

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.example.tvapp.R
import com.example.tvapp.model.Episode

/**
 * episodes is indexed directly by adapter position, and its size also limits left and right moves
 * in EpisodeKeyListener, so it must stay in step with what the RecyclerView was last told.
 */
class EpisodeAdapter(val episodes: List<Episode>, val onEpisodeClick: (Episode) -> Unit, val onEpisodeSelect: (Episode) -> Unit) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {
    /**
     * Null until onAttachedToRecyclerView runs; while it is null, scrollTo returns without doing
     * anything.
     */
    var recyclerView: RecyclerView? = null
    /**
     * -1 matches no adapter position, so no card has a border until these are set; both values are
     * compared against the bound position in the background helpers.
     */
    var selectedPosition: Int = INITIAL_SELECTED_POSITION
    var focusedPosition: Int = INITIAL_SELECTED_POSITION

    // 포커스 변경 콜백
    var onFocusChanged: ((Int) -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.episode_item, parent, false)
        // Making the item focusable, also in touch mode, lets the key and focus listeners set in
        // onBindViewHolder receive D-pad events.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        return EpisodeViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: EpisodeViewHolder,
        position: Int,
    ) {
        val episode = episodes[position]

        // 0. 썸네일 결정
        val stillPath = episode.tmdbStillPath
        // A non-empty still path is appended to the fixed image base URL; null or empty gives
        // null, so the thumbnail choice below falls through to thumbnailUrl.
        val tmdbStill =
            if (!stillPath.isNullOrEmpty()) {
                "https://image.tmdb.org/t/p/w780$stillPath"
            } else {
                null
            }
        val imageTarget = holder.thumbnail
        val numberLabel = holder.placeholderView

        // Priority: still-path image, then thumbnailUrl, then the placeholder drawable with a text
        // label. In the two image branches a failed load shows the error drawable while the label
        // stays hidden.
        when {
            !tmdbStill.isNullOrEmpty() -> {
                imageTarget.load(tmdbStill) {
                    crossfade(true)
                    placeholder(R.drawable.ic_placeholder_image)
                    error(R.drawable.ic_placeholder_image)
                }
                numberLabel.visibility = View.GONE
            }

            !episode.thumbnailUrl.isNullOrEmpty() -> {
                imageTarget.load(episode.thumbnailUrl) {
                    crossfade(true)
                    placeholder(R.drawable.ic_placeholder_image)
                    error(R.drawable.ic_placeholder_image)
                }
                numberLabel.visibility = View.GONE
            }

            else -> {
                // 썸네일이 없는 경우 기본 이미지로 설정
                imageTarget.setImageResource(R.drawable.ic_placeholder_image)

                // 회차 번호가 있으면 회차, 없으면 날짜를 표시
                val effectiveEpNumber = resolveEpisodeNumber(episode, position)
                val rawTitle = episode.title ?: ""
                val tmdbDate = episode.tmdbAirDate ?: extractDate(rawTitle)

                // resolveEpisodeNumber falls back to position + 1, so the number is at least 1
                // unless the digits matched in the title parse to zero. Only then is the date text
                // used. Example: at position 3 with no numbers and no title match, the label shows
                // 4 followed by the suffix character.
                val finalText =
                    if (effectiveEpNumber > 0) {
                        "${effectiveEpNumber}회"
                    } else {
                        tmdbDate ?: ""
                    }
                numberLabel.text = finalText
                // An empty label is hidden rather than shown as a blank box.
                numberLabel.visibility = if (finalText.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

        // 1. 회차 번호 결정
        val effectiveEpNumber = resolveEpisodeNumber(episode, position)

        // 2. 제목 처리: 필요한 경우에만 정제
        val finalTitle =
            episode.tmdbName?.ifBlank { null } ?: run {
                // Used only when tmdbName is null or blank. Each prefix is removed at most once,
                // in this order. Example: "Episode Pilot 240105" loses "Episode ", has no
                // episode-number match, gets date "24/01/05", and after the raw digits are removed
                // it trims to "Pilot". A title that cleans to blank gives "".
                val t = episode.title ?: ""
                val date = extractDate(t) ?: ""
                t
                    .trim()
                    .removePrefix("제목: ")
                    .removePrefix("부제: ")
                    .removePrefix("에피소드 ")
                    .removePrefix("Episode ")
                    .replace(episodeNumberRegex, "")
                    .trim()
                    .replace(date, "")
                    // A bare YYMMDD date is returned reformatted, so its raw digits go too.
                    .replace(date.replace("/", ""), "")
                    .trim()
                    .ifBlank { null } ?: ""
            }

        // 3. 텍스트 뷰 바인딩 (제목만 설정)
        holder.titleView.text = finalTitle

        // 4. 날짜 뷰 바인딩
        val tmdbDate = episode.tmdbAirDate ?: extractDate(episode.title ?: "")
        // tmdbAirDate wins over any date found in the title; the view is hidden only when neither
        // exists.
        holder.dateView.apply {
            if (tmdbDate != null) {
                text = tmdbDate
                visibility = View.VISIBLE
            } else {
                text = ""
                visibility = View.GONE
            }
        }

        // 5. 테두리(선택/포커스) 상태 업데이트
        updateViewBackgrounds(holder, position)

        // 6. 리스너 설정
        holder.itemView.setOnKeyListener(EpisodeKeyListener(position, this))
        // Each full bind replaces the listeners, so the position and episode they capture follow
        // whatever item this recycled holder now shows.
        holder.itemView.setOnClickListener(EpisodeClickListener(this, holder, episode))
        holder.itemView.setOnFocusChangeListener(EpisodeFocusListener(this, position, holder, episode))
    }

    override fun onBindViewHolder(
        holder: EpisodeViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Empty payloads mean a full bind. Otherwise only the border changes; a list that holds
        // both payloads runs the selection check and then the focus check, and any other payload
        // values are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (payloads.contains("selection")) {
                updateBackgroundForPosition(
                    holder,
                    position,
                    selectedPosition,
                )
            }
            if (payloads.contains("focus")) {
                updateBackgroundForPosition(
                    holder,
                    position,
                    focusedPosition,
                )
            }
        }
    }

    /**
     * Draws the border when currentPos equals targetPos. It clears the border only when the item
     * is neither focused nor selected. Example: with selected 2 and focused 5, a focus payload at
     * position 2 leaves the selection border untouched.
     */
    private fun updateBackgroundForPosition(
        holder: EpisodeViewHolder,
        currentPos: Int,
        targetPos: Int,
    ) {
        val background = holder.thumbnailContainer
        if (currentPos == targetPos) {
            background.setBackgroundResource(R.drawable.focues_border)
        } else if (currentPos != focusedPosition && currentPos != selectedPosition) {
            background.background = null
        }
    }

    /**
     * The net result of the two passes is that the border is set exactly when position equals
     * selectedPosition or focusedPosition, and cleared otherwise.
     */
    private fun updateViewBackgrounds(
        holder: EpisodeViewHolder,
        position: Int,
    ) {
        val background = holder.thumbnailContainer
        background.apply {
            if (position == selectedPosition) {
                setBackgroundResource(R.drawable.focues_border)
            } else if (position != focusedPosition) {
                this.background = null
            }

            if (position == focusedPosition) {
                setBackgroundResource(R.drawable.focues_border)
            } else if (position != selectedPosition) {
                this.background = null
            }
        }
    }

    /**
     * Returns silently when the adapter is not attached, and smooth-scrolls only with a
     * LinearLayoutManager. The focus request is posted 120 ms later because the target holder may
     * not exist until the scroll lays it out; FocusItemRunnable does nothing if it is still
     * absent.
     */
    fun scrollTo(position: Int) {
        val rv = recyclerView ?: return
        (rv.layoutManager as? LinearLayoutManager)?.smoothScrollToPosition(rv, null, position)
        rv.postDelayed(FocusItemRunnable(rv, position), 120)
    }

    override fun getItemCount(): Int = episodes.size

    /**
     * The views are looked up once per holder so binds do not repeat findViewById. All five ids
     * must exist in the item layout, or construction fails on the non-null types.
     */
    class EpisodeViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {
        val thumbnailContainer: View = view.findViewById(R.id.thumbnail_container)
        val thumbnail: ImageView = view.findViewById(R.id.episode_thumbnail)
        val titleView: TextView = view.findViewById(R.id.episode_title)
        val dateView: TextView = view.findViewById(R.id.episode_date)
        val placeholderView: TextView = view.findViewById(R.id.episode_placeholder_text)
    }

    companion object {
        /**
         * Compiled once and shared by two callers. Group 1 is the digit run, which
         * resolveEpisodeNumber reads, while the title cleanup deletes the whole match.
         */
        private val episodeNumberRegex =
            Regex("(?:\uc81c\\s*)?(\\d+)\\s*[\ud654\ud68c]")

        /**
         * 텍스트에서 날짜 패턴(YY/MM/DD, YYYY.MM.DD, YYYY-MM-DD, YYMMDD)을 추출합니다.
         */
        fun extractDate(text: String): String? {
            // 1. 전통적인 구두점 포맷 먼저 체크
            val datePatterns =
                listOf(
                    "\\d{2}/\\d{2}/\\d{2}",
                    "\\d{4}\\.\\d{2}\\.\\d{2}",
                    "\\d{4}-\\d{2}-\\d{2}", // 2025-12-31
                )

            // The patterns are tried in list order and the first one found wins, regardless of
            // where it sits in the text.
            for (pattern in datePatterns) {
                val date = Regex(pattern).find(text)?.value
                if (date != null) return date
            }

            // 2. 구두점 없는 6자리 날짜(YYMMDD) 체크 (강력한 경계 조건)
            val pattern6 = "(?<!\\d)(\\d{6})(?!\\d)"
            // Only the first six-digit run that has no neighbouring digits is checked. "240105"
            // gives "24/01/05", while a month of 13 or a day of 00 returns null without trying any
            // later run.
            val r6 = Regex(pattern6).find(text)
            if (r6 != null) {
                val s = r6.groupValues[1]
                val m = s.substring(2, 4).toIntOrNull() ?: 0
                val dd = s.substring(4, 6).toIntOrNull() ?: 0
                if (m in 1..12 && dd in 1..31) {
                    return "${s.substring(0, 2)}/${s.substring(2, 4)}/${s.substring(4, 6)}"
                }
            }

            return null
        }

        /**
         * Checks tmdbEpisodeNumber, then episodeNumber, then the title regex, then position + 1.
         * Example: both numbers 0, no match, position 4 gives 5. A digit run too large for Int
         * also falls back to position + 1.
         */
        fun resolveEpisodeNumber(
            episode: Episode,
            position: Int,
        ): Int {
            // TMDB 번호 -> 에피소드 번호 -> 제목 정규식 -> 인덱스 + 1 순으로 결정
            return when {
                episode.tmdbEpisodeNumber > 0 -> episode.tmdbEpisodeNumber
                episode.episodeNumber > 0 -> episode.episodeNumber
                else -> {
                    val title = episode.title ?: ""
                    val match = episodeNumberRegex.find(title)
                    if (match != null) {
                        match.groupValues[1].toIntOrNull() ?: (position + 1)
                    } else {
                        position + 1
                    }
                }
            }
        }

        private const val INITIAL_SELECTED_POSITION = -1
    }
}
