/*
 * When the dialog appears, this posts a FocusRetryRunnable for the edit text with the value 10. It
 * is queued on the view's message queue instead of running inside onShow.
 */
package app.tv.web

import android.content.DialogInterface
import android.widget.EditText
import com.example.tvapp.MainActivity
import tasks.FocusRetryRunnable

class DialogShowListener(
    val editText: EditText,
    val activity: MainActivity
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        editText.post(FocusRetryRunnable(editText, 10, activity))
    }
}
