/*
 * Fetches the latest version info on the IO dispatcher, then compares its versionCode with the
 * installed one. A newer version opens the update dialog, and any other result shows a toast. Any
 * exception, including a failed fetch, ends in a failure toast.
 */
package app.tv.web

import android.content.pm.PackageManager
import android.widget.Toast
import app.download.UpdateChecker
import com.example.tvapp.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 업데이트 확인 → 다이얼로그 표시
 */
suspend fun checkForUpdate(activity: SettingsActivity) {
    try {
        val info = withContext(Dispatchers.IO) {
            UpdateChecker.fetchLatestVersion()
        }

        if (info != null) {
            // If the package lookup fails, the installed code falls back to 1, so any fetched
            // versionCode of 2 or more opens the dialog.
            val currentVersionCode = try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) { 1 }

            if (info.versionCode > currentVersionCode) {
                SettingsActivity.showUpdateDialog(activity, info)
            } else {
                Toast.makeText(activity, "최신 버전입니다 (v${info.versionName})", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, "업데이트 정보를 가져올 수 없습니다", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(activity, "업데이트 확인 실패: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
