/*
 * Holds app-wide objects: a static instance, lazily built database and repositories, a preferences
 * file and a one-shot domainReady value. onCreate starts three GlobalScope coroutines on the IO
 * dispatcher. These open the database, run the background domain check, and set up the home-screen
 * channel once connectToServer returns. resolveDomain picks a working site address in a fixed
 * order of preference.
 */
package com.example.tvapp

import android.app.Application
import android.content.Context
import com.example.tvapp.data.local.AppDatabase
import com.example.tvapp.data.local.DomainRepository
import com.example.tvapp.data.local.MovieRepository
import app.data.Scraper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.tv.web.DomainBackgroundCoroutine
import app.tv.web.DomainInitCoroutine
import app.tv.web.TvChannelCoroutine

/**
 * Application 클래스
 */
class TvApplication : Application() {
    
    companion object {
        /**
         * Set in onCreate; reading it before the application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: TvApplication
            private set
        
        @JvmStatic
        suspend fun resolveDomain(
            app: TvApplication,
            currentUrl: String?,
            detectedUrl: String?
        ): String? {
            // Null or empty addresses skip the Scraper.checkDomainAlive call. A live current
            // address wins, and the detected one is tried only after that check fails.
            val isCurrentAlive = currentUrl != null && currentUrl.isNotEmpty() && Scraper.checkDomainAlive(currentUrl)
            if (isCurrentAlive) return currentUrl
            
            val isDetectedAlive = detectedUrl != null && detectedUrl.isNotEmpty() && Scraper.checkDomainAlive(detectedUrl)
            // A live detected address that differs from the current one is saved and returned. For
            // example, dead current "a" and live detected "b" saves and returns "b".
            if (detectedUrl != null && isDetectedAlive && detectedUrl != currentUrl) {
                app.domainRepository.saveDomain(detectedUrl)
                return detectedUrl
            }
            
            // The last resort's result can be null, hence the nullable return type.
            return Scraper.detectAvailableDomain(app.domainRepository)
        }
    }
    
    /**
     * Kotlin's default lazy is synchronized, so the IO coroutines below that touch these objects
     * build each one once.
     */
    val database by lazy { AppDatabase.getDatabase(this) }

    val movieRepository by lazy {
        MovieRepository(
            database.movieDao(),
            database.episodeDao(),
            database.watchHistoryDao()
        )
    }
    
    val domainRepository by lazy { DomainRepository(this) }

    /**
     * "app_prefs" is a separate file from the "tvapp_prefs" used by the activities.
     */
    val prefs by lazy { getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }

    /**
     * A CompletableDeferred can be completed only once; later complete calls return false and
     * leave the value unchanged.
     */
    val domainReady = CompletableDeferred<String>()

    /**
     * Suspends until the background domain check has resolved the site's domain, and returns it.
     */
    suspend fun connectToServer() = DomainInitCoroutine.run(this)
    
    override fun onCreate() {
        super.onCreate()
        instance = this
        
        // Opens or creates the database file off the main thread, ahead of its first real use.
        GlobalScope.launch(Dispatchers.IO) { database.openHelper.writableDatabase }
        
        // GlobalScope work is not cancelled with any screen and lasts as long as the process.
        GlobalScope.launch(Dispatchers.IO) { DomainBackgroundCoroutine.run(this@TvApplication) }

        // The home-screen channel is set up once per app start, after the domain is resolved.
        GlobalScope.launch(Dispatchers.IO) {
            connectToServer()
            TvChannelCoroutine.run(this@TvApplication)
        }
    }
}
