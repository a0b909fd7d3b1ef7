/*
 * Runs the settings screen. onCreate fills views from the package info, the "tvapp_prefs"
 * preferences and Scraper.currentBaseUrl, then hands every switch and button to a listener object
 * or lambda. Coroutine work such as loadLatestVersion, checkForUpdate, changeDomain and
 * autoDetectDomain runs in lifecycleScope, so leaving the screen cancels it. The companion's
 * showUpdateDialog builds the version message and starts updateDownload from its positive button.
 */
package com.example.tvapp

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.tv.web.updateDownload
import app.data.Scraper
import app.download.VersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.tv.web.ActionClickListener
import app.tv.web.HotUpdateToggleListener
import app.tv.web.loadLatestVersion
import app.tv.web.SettingsToggleListener
import app.tv.web.CacheClickListener
import app.tv.web.SettingsDialogClickListener
import app.tv.web.autoDetectDomain
import app.tv.web.changeDomain
import app.tv.web.checkForUpdate

class SettingsActivity : FragmentActivity() {
    
    /**
     * These fields are public and set only in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvHomepageUrl: TextView
    lateinit var tvAppVersion: TextView
    lateinit var tvLatestVersion: TextView
    lateinit var btnClearCache: Button
    lateinit var btnClearMovieCache: Button
    lateinit var btnCheckUpdate: Button
    lateinit var btnBack: Button
    lateinit var btnChangeDomain: Button
    lateinit var switchHotUpdate: Switch
    lateinit var switchPopular: Switch
    
    var updateInfo: VersionInfo? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Hides the status bar. The flag is set before setContentView, so the layout is shown full
        // screen from the start.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        
        setContentView(R.layout.activity_settings)
        
        // The lookups must follow setContentView; without it findViewById yields null and the
        // assignment to the non-null field fails.
        tvHomepageUrl = findViewById(R.id.tv_homepage_url)
        tvAppVersion = findViewById(R.id.tv_app_version)
        tvLatestVersion = findViewById(R.id.tv_latest_version)
        btnClearCache = findViewById(R.id.btn_clear_cache)
        btnClearMovieCache = findViewById(R.id.btn_clear_movie_cache)
        btnCheckUpdate = findViewById(R.id.btn_check_update)
        btnBack = findViewById(R.id.btn_back)
        btnChangeDomain = findViewById(R.id.btn_change_domain)
        switchHotUpdate = findViewById(R.id.switch_hot_update)
        switchPopular = findViewById(R.id.switch_popular)
        
        tvHomepageUrl.text = Scraper.currentBaseUrl
        
        // Falls back to "1.0.0" when versionName is null or the package lookup fails.
        val currentVersion = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) { "1.0.0" }
        val currentCode = try {
            // Reads the int versionCode, which newer APIs deprecate; it falls back to 1 on a
            // failed lookup.
            packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) { 1 }
        
        // With versionName "1.2.0" and code 12 this shows "v1.2.0 (build 12)".
        tvAppVersion.text = "v$currentVersion (build $currentCode)"
        
        // Both switches read off when their key was never stored.
        val prefs = getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
        switchHotUpdate.isChecked = prefs.getBoolean("show_hot_update", false)
        
        switchPopular.isChecked = prefs.getBoolean("show_popular", false)
        
        // Runs beside the rest of onCreate, so its result can arrive after the listeners below are
        // set.
        lifecycleScope.launch { loadLatestVersion() }
        
        // The listeners are attached after isChecked is restored, so restoring the saved state
        // fires no change callback.
        switchHotUpdate.setOnCheckedChangeListener(HotUpdateToggleListener(this))
        
        switchPopular.setOnCheckedChangeListener(SettingsToggleListener(this, 0))
        
        btnClearCache.setOnClickListener(CacheClickListener(this, 0))
        
        btnClearMovieCache.setOnClickListener(SettingsDialogClickListener(0, this))
        
        // Each click launches a new coroutine, so quick repeated clicks can run several checks at
        // once.
        btnCheckUpdate.setOnClickListener { lifecycleScope.launch { checkForUpdate(this@SettingsActivity) } }
        
        btnBack.setOnClickListener(SettingsDialogClickListener(1, this))
        
        btnChangeDomain.setOnClickListener(ActionClickListener(2, this))
    }

    /**
     * Saves an entered site address (normalised by changeDomain) and shows it.
     */
    fun saveBaseUrl(url: String) {
        lifecycleScope.launch { changeDomain(url) }
    }

    /**
     * Detects a reachable site address and shows it.
     */
    fun autoDetectUrl() {
        lifecycleScope.launch { autoDetectDomain() }
    }
    
    companion object {
        /**
         * Makes showUpdateDialog a static method of SettingsActivity for Java callers.
         */
        @JvmStatic
        fun showUpdateDialog(activity: SettingsActivity, updateInfo: VersionInfo) {
            // The same "1.0.0" fallback as in onCreate, read from the given activity.
            val currentVersion = try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "1.0.0"
            } catch (e: android.content.pm.PackageManager.NameNotFoundException) { "1.0.0" }
            
            val message = StringBuilder()
                .append("현재 버전: $currentVersion\n")
                .append("최신 버전: ${updateInfo.versionName}\n\n")
                .append(updateInfo.updateMessage)
                .toString()
            
            AlertDialog.Builder(activity)
                .setTitle("업데이트 알림")
                .setMessage(message)
                .setPositiveButton("업데이트") { _, _ -> activity.lifecycleScope.launch { updateDownload(activity, updateInfo) } }
                .setNegativeButton("나중에", null)
                .show()
        }
    }
}
