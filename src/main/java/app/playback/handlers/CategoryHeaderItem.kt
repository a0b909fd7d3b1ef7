/*
 * Subclasses HeaderItem unchanged, adding only a companion factory that forwards an id and name to
 * the constructor.
 */
package app.playback.handlers

import androidx.leanback.widget.HeaderItem

/**
 * Simple wrapper for ListRow headers.
 */
class CategoryHeaderItem(
    listId: Long,
    name: String
) : HeaderItem(listId, name) {
    companion object CategoryHeaderFactory {
        fun create(id: Long, categoryName: String): CategoryHeaderItem {
            return CategoryHeaderItem(id, categoryName)
        }
    }
}
