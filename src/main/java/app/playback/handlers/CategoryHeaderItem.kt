package app.playback.handlers

import androidx.leanback.widget.HeaderItem

/**
 * Simple wrapper for ListRow headers.
 */
class CategoryHeaderItem(
    listId: Long,
    name: String
) : HeaderItem(listId, name) {
    /**
     * Factory for row headers; every category name, listed or not, gets the same plain header.
     */
    companion object CategoryHeaderFactory {
        fun create(id: Long, categoryName: String): CategoryHeaderItem {
            // Known category names are matched, but no branch changes the header
            when (categoryName) {
                "오늘의 핫업데이트", "설정", "애니", "예능", "영화", "드라마", "인기영상" -> {}
                else -> {}
            }
            // The id and name pass through unchanged.
            return CategoryHeaderItem(id, categoryName)
        }
    }
}
