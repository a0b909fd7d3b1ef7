/*
 * Calls ensureChannel for the app and ignores any exception it throws.
 */
package app.tv.web

import com.example.tvapp.TvApplication
import tvchannel.update.ensureChannel

internal object TvChannelCoroutine {
    suspend fun run(app: TvApplication) {
        try { ensureChannel(app) } catch (e: Exception) {}
    }
}
