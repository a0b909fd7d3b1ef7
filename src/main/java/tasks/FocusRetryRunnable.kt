package tasks

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView

/**
 * kind selects the focus task: 9 (DetailsActivity, RecyclerView) focuses the episode list again;
 * 10 (EditText, MainActivity) focuses the field and shows the keyboard.
 */
class FocusRetryRunnable(
    private val first: Any,
    private val kind: Int,
    private val second: Any,
) : Runnable {
    /**
     * first is unused for kind 9, and any other kind does nothing. The casts throw
     * ClassCastException if the arguments do not match the kind.
     */
    override fun run() {
        when (kind) {
            9 -> (second as RecyclerView).requestFocus()
            10 -> {
                val editText = first as EditText
                editText.requestFocus()
                val imm = (second as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
