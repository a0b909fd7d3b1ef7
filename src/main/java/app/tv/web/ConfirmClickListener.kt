/*
 * Runs a confirmed cache-clearing action when a dialog button is pressed. The kind picks the
 * action, and target is cast to the owner that matches it.
 */
package app.tv.web

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.example.tvapp.SettingsActivity
import kotlinx.coroutines.launch
import app.playback.handlers.clearAllCache
import app.playback.handlers.MainFragment

class ConfirmClickListener(
    val kind: Int,
    val target: Any
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Kinds 0 and 1 expect a SettingsActivity, and any other kind expects a MainFragment. A
        // target of the wrong type throws ClassCastException at the cast. Kind 0 runs
        // clearMovieCache, kind 1 clearCache and other kinds clearAllCache, each in its owner's
        // lifecycleScope.
        when (kind) {
            0 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch { activity.clearMovieCache() }
            }
            1 -> {
                val activity = target as SettingsActivity
                activity.lifecycleScope.launch { clearCache(activity) }
            }
            else -> {
                val fragment = target as MainFragment
                fragment.lifecycleScope.launch { fragment.clearAllCache() }
            }
        }
    }
}
