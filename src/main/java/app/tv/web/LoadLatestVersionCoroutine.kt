/*
 * Fetches the latest release info on the IO dispatcher, stores it in updateInfo and labels
 * tvLatestVersion as either an available update or current by comparing version codes. A null
 * result and any exception both show the same failure label.
 */
package app.tv.web

import android.content.pm.PackageManager
import android.graphics.Color
import com.example.tvapp.R
import com.example.tvapp.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsActivity.loadLatestVersion() {
    try {
        updateInfo = withContext(Dispatchers.IO) { app.download.UpdateChecker.fetchLatestVersion() }
        if (updateInfo != null) {
            // If the app's own package cannot be found, the installed code is taken as 1. Any
            // release above 1 is then shown as an update.
            val currentVersion = try { packageManager.getPackageInfo(packageName, 0).versionCode } catch (_: PackageManager.NameNotFoundException) { 1 }
            val info = updateInfo!!
            // Only a strictly greater code is highlighted; an equal or lower code gets the
            // secondary text colour.
            if (info.versionCode > currentVersion) {
                tvLatestVersion.text = "최신 버전: v${info.versionName} (업데이트 가능)"
                tvLatestVersion.setTextColor(Color.parseColor("#E50914"))
            } else {
                tvLatestVersion.text = "최신 버전: v${info.versionName} (최신)"
                tvLatestVersion.setTextColor(resources.getColor(R.color.text_secondary, null))
            }
        } else {
            tvLatestVersion.text = "최신 버전: 확인 실패"
        }
    } catch (_: Exception) {
        tvLatestVersion.text = "최신 버전: 확인 실패"
    }
}
