/*
 * Submits a search from the keyboard's search or done action. The trimmed text goes to onSearch,
 * and then the dialog closes.
 */
package app.tv.web

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

class SearchEditorActionListener(
    val editText: EditText,
    val onSearch: (String) -> Unit,
    val dialog: Dialog
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Search and done both submit; a blank query leaves the dialog open
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            val query = editText.text.toString().trim()
            if (query.isNotEmpty()) {
                onSearch.invoke(query)
                dialog.dismiss()
            }
            // Returning true consumes both actions even when the query is blank, so the keyboard's
            // default handling does not run. All other actions return false and fall through.
            return true
        }
        return false
    }
}
