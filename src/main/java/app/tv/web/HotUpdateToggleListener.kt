/*
 * Saves a toggle's checked state as the show_hot_update boolean in tvapp_prefs on every change.
 * Because apply is asynchronous, the value may not be on disk yet when the callback returns.
 */
package app.tv.web

import android.widget.CompoundButton
import com.example.tvapp.SettingsActivity

class HotUpdateToggleListener(
    val activity: SettingsActivity
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val prefs = activity.getSharedPreferences("tvapp_prefs", android.content.Context.MODE_PRIVATE)
        prefs.edit().putBoolean("show_hot_update", isChecked).apply()
    }
}
