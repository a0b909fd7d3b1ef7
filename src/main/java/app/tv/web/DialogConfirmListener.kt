/*
 * Handles a dialog button press. Kind 0 launches an update check from the settings screen. Any
 * other kind records an update failure on the splash screen and then moves on.
 */
package app.tv.web

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.example.tvapp.SettingsActivity
import com.example.tvapp.SplashActivity
import kotlinx.coroutines.launch

class DialogConfirmListener(
    val activity: androidx.fragment.app.FragmentActivity,
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val settings = activity as SettingsActivity
                settings.lifecycleScope.launch { checkForUpdate(settings) }
            }
            else -> with(activity as SplashActivity) {
                // The current time is stored as update_failed_time in tvapp_prefs. Because apply
                // writes asynchronously, openMainAfterDelay is called without waiting for the disk
                // write.
                val failedTime = System.currentTimeMillis()
                val prefs = getSharedPreferences("tvapp_prefs", android.content.Context.MODE_PRIVATE)
                prefs.edit().putLong("update_failed_time", failedTime).apply()
                openMainAfterDelay()
            }
        }
    }
}
