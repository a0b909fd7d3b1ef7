/*
 * Runs the launch screen. onCreate starts SplashStartCoroutine in lifecycleScope. The companion's
 * checkForUpdate fetches the latest version on the IO dispatcher, then either shows the update
 * dialog or calls openMainAfterDelay, which opens MainActivity after 1500 ms and finishes the
 * splash. The check and the dialog share the "tvapp_prefs" keys skip_update_version and
 * update_failed_time.
 */
package com.example.tvapp

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.tv.web.SplashStartCoroutine
import app.download.UpdateChecker
import app.download.VersionInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.tv.web.DialogConfirmListener
import app.tv.web.UpdateConfirmListener

/**
 * Silences the lint check that flags a custom splash activity.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : FragmentActivity() {
    
    companion object {
        @JvmStatic
        suspend fun checkForUpdate(activity: SplashActivity) {
            try {
                // The network fetch leaves the main thread; a null result sends the user on to the
                // main screen.
                val updateInfo = withContext(Dispatchers.IO) { UpdateChecker.fetchLatestVersion() }
                
                val currentVersionCode = try {
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
                } catch (e: android.content.pm.PackageManager.NameNotFoundException) { 1 }
                
                val prefs = activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                val skipVersionCode = prefs.getInt("skip_update_version", -1)
                val failedTime = prefs.getLong("update_failed_time", 0)
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an Int. A failure
                // stored two hours ago suppresses the dialog; one from 25 hours ago does not.
                val shouldShowUpdate = failedTime == 0L || (System.currentTimeMillis() - failedTime > 24 * 60 * 60 * 1000)
                
                // All four checks must pass. With installed code 10, latest 12 and skip code 12,
                // no dialog appears; the default skip code of -1 means none is skipped.
                if (updateInfo != null && updateInfo.versionCode > currentVersionCode && updateInfo.versionCode != skipVersionCode && shouldShowUpdate) {
                    activity.showUpdateDialog(updateInfo)
                } else {
                    activity.openMainAfterDelay()
                }
            } catch (e: Exception) {
                // A cancelled check (the splash destroyed) stops here; it opens no screen.
                if (e is CancellationException) throw e
                // Any other failure still moves on to the main screen, so a failed check never
                // strands the user.
                activity.openMainAfterDelay()
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        
        setContentView(R.layout.activity_splash)
        
        lifecycleScope.launch {
            SplashStartCoroutine.run(this@SplashActivity)
        }
    }
    
    fun showUpdateDialog(updateInfo: VersionInfo) {
        val currentVersion = try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) { "1.0.0" }
        
        val message = StringBuilder()
            .append("현재 버전: $currentVersion\n")
            .append("최신 버전: ${updateInfo.versionName}\n\n")
            .append(updateInfo.updateMessage)
            .toString()
        
        val builder = AlertDialog.Builder(this)
            .setTitle("업데이트 알림")
            .setMessage(message)
            .setCancelable(!updateInfo.forceUpdate)
        
        if (updateInfo.forceUpdate) {
            builder.setPositiveButton("업데이트", UpdateConfirmListener(this, updateInfo, 0))
        } else {
            // Only an optional update offers skipping.
            builder.setNeutralButton("이 버전 건너뛰기") { _, _ ->
                // The skipped version is not offered again at launch.
                getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                    .edit().putInt("skip_update_version", updateInfo.versionCode).apply()
                openMainAfterDelay()
            }
            builder.setNegativeButton("나중에", DialogConfirmListener(this, 1))
            builder.setPositiveButton("업데이트", UpdateConfirmListener(this, updateInfo, 1))
        }
        
        builder.show()
    }
    
    fun openMainAfterDelay() {
        // The runnable is posted to the main looper and is not tied to the activity's lifecycle.
        // That is why it checks isDestroyed itself.
        Handler(Looper.getMainLooper()).postDelayed({
            // A splash the user has already left opens nothing.
            if (isDestroyed) return@postDelayed
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return to it.
            finish()
        }, 1500)
    }
}
