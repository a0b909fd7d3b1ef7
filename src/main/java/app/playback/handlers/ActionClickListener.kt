package app.playback.handlers

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import app.textfield.IconClickDelegate
import app.textfield.PasswordToggleDelegate

import com.example.tvapp.ui.PlaybackActivity

/**
 * Dispatches on action: 0 and 1 are fixed cases, every other value is treated as the password
 * toggle, so target must match the cast each branch performs or onClick throws ClassCastException.
 */
class ActionClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val activity = target as PlaybackActivity
                Toast.makeText(activity, "자막 없음", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val settings = target as IconClickDelegate
                settings.handleIconClick()
            }
            else -> {
                val passwordHandler = target as PasswordToggleDelegate
                // With no attached field the click does nothing and the icon state is not
                // refreshed.
                val editText = passwordHandler.editText ?: return
                // The cursor is read before swapping the transformation method, because the swap
                // resets the selection; it is restored afterwards so typing continues in place.
                val cursor = editText.selectionEnd
                if (passwordHandler.editText?.transformationMethod is PasswordTransformationMethod) {
                    passwordHandler.editText!!.transformationMethod = null
                } else {
                    passwordHandler.editText!!.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                if (cursor >= 0) {
                    passwordHandler.editText!!.setSelection(cursor)
                }
                passwordHandler.refreshIconState()
            }
        }
    }
}
