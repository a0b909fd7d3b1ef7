/*
 * Downloads the APK from versionInfo.apkUrl, hands the file to the installer, then closes the
 * settings screen. A null file or any exception only shows a toast, and the activity stays open.
 */
package app.tv.web

import android.widget.Toast
import app.download.HttpClientHolder
import app.download.VersionInfo
import com.example.tvapp.SettingsActivity

suspend fun updateDownload(activity: SettingsActivity, versionInfo: VersionInfo) {
    try {
        val file = HttpClientHolder.downloadApk(versionInfo.apkUrl, activity)

        if (file != null) {
            HttpClientHolder.installApk(activity, file)
            activity.finish()
        } else {
            Toast.makeText(activity, "다운로드 실패", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(activity, "다운로드 오류: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
