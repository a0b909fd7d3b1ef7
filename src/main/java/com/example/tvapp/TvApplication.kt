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
import web.PreloadDatabaseCoroutine
import web.PreloadDomainCoroutine

/**
 * Application 클래스
 */
class TvApplication : Application() {
    
    companion object {
        lateinit var instance: TvApplication
            private set
        
        /**
         * Tries the current URL first, then the detected URL, then a full detection. The first
         * reachable one wins.
         */
        @JvmStatic
        suspend fun resolveDomain(
            app: TvApplication,
            currentUrl: String?,
            detectedUrl: String?
        ): String? {
            val isCurrentAlive = currentUrl != null && currentUrl.isNotEmpty() && Scraper.isDomainAlive(currentUrl)
            if (isCurrentAlive) return currentUrl
            
            val isDetectedAlive = detectedUrl != null && detectedUrl.isNotEmpty() && Scraper.isDomainAlive(detectedUrl)
            // A detected URL is saved only when it differs from the current one, so a dead current
            // URL equal to it is not written again.
            if (detectedUrl != null && isDetectedAlive && detectedUrl != currentUrl) {
                app.domainRepository.saveDomain(detectedUrl)
                return detectedUrl
            }
            
            // If neither given URL responds, the result of a full detection is returned, and that
            // result may be null.
            return Scraper.detectAvailableDomain(app.domainRepository)
        }
    }
    
    /**
     * The database, the repositories and the preferences are created on first access, so building
     * the Application object does no I/O.
     */
    private val databaseLazy = lazy { AppDatabase.Companion.getDatabase(this) }

    val database by databaseLazy

    private val movieRepositoryLazy = lazy {
        MovieRepository(
            database.movieDao(),
            database.episodeDao(),
            database.watchHistoryDao()
        )
    }
    
    val movieRepository: MovieRepository
        get() = movieRepositoryLazy.value
    
    private val domainRepositoryLazy = lazy { DomainRepository(this) }

    val domainRepository by domainRepositoryLazy

    private val prefsLazy = lazy { getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }

    val prefs by prefsLazy

    /**
     * Code that needs a resolved domain can await this deferred. It suspends until the deferred is
     * completed.
     */
    val domainReady = CompletableDeferred<Unit>()
    
    override fun onCreate() {
        super.onCreate()
        // The instance is set before the preload coroutines start, so they and any later caller
        // can read it.
        instance = this
        
        // Both preloads run on the IO dispatcher, in parallel and off the main thread. They are
        // not tied to any activity's lifecycle.
        GlobalScope.launch(Dispatchers.IO, block = PreloadDatabaseCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        
        GlobalScope.launch(Dispatchers.IO, block = PreloadDomainCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
    }
}
