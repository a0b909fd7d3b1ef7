/*
 * Saves a toggle's checked state as the show_popular boolean in tvapp_prefs when kind is 0. Other
 * kinds ignore the change.
 */
package app.tv.web

import android.view.KeyEvent
import android.widget.CompoundButton
import com.example.tvapp.SettingsActivity

class SettingsToggleListener(
    val target: KeyEvent.Callback,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                // kind 0 requires a SettingsActivity target.
                val activity = target as SettingsActivity
                val prefs = activity.getSharedPreferences("tvapp_prefs", android.content.Context.MODE_PRIVATE)
                prefs.edit().putBoolean("show_popular", isChecked).apply()
            }
        }
    }
}
