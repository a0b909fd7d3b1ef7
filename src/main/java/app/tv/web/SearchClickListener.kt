/*
 * Search dialog button handler: trims the EditText text and, only when the result is non-empty,
 * passes it to onSearch and dismisses the dialog, so blank input leaves the dialog open.
 */
package app.tv.web

import android.app.Dialog
import android.view.View
import android.widget.EditText

class SearchClickListener(
    private val editText: EditText,
    private val onSearch: (String) -> Unit,
    private val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val query = editText.text.toString().trim()
        if (query.isNotEmpty()) {
            onSearch(query)
            dialog.dismiss()
        }
    }
}
