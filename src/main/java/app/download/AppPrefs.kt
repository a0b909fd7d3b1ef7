package app.download

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preferences file, "tvapp_prefs", that every screen reads and writes.
 */
object AppPrefs {
    /**
     * MODE_PRIVATE keeps the file readable only by this app's own user id.
     */
    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
}
