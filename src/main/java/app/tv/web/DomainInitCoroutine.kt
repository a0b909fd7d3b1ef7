/*
 * Suspends until domainReady is completed, then returns the domain it holds.
 */
package app.tv.web

import com.example.tvapp.TvApplication

internal object DomainInitCoroutine {
    suspend fun run(app: TvApplication) = app.domainReady.await()
}
