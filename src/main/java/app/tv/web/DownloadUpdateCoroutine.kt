/*
 * Downloads an update package on the IO dispatcher. On success it starts installation and closes
 * the splash screen. On a null result or any exception it records the failure time and goes on to
 * the main screen after a delay. The update_failed_time preference is reset to 0 after a
 * successful download and set to the current time after a failure.
 */
package app.tv.web

import android.content.Context
import android.widget.Toast
import app.download.HttpClientHolder
import com.example.tvapp.SplashActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object DownloadUpdateCoroutine {
    suspend fun run(activity: SplashActivity, url: String) {
        try {
            val file = withContext(Dispatchers.IO) { HttpClientHolder.downloadApk(url, activity) }
            if (file != null) {
                Toast.makeText(activity, "다운로드 완료, 설치 중...", Toast.LENGTH_SHORT).show()
                HttpClientHolder.installApk(activity, file)
                activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                    .edit().putLong("update_failed_time", 0L).apply()
                // Return here so the failure handling below does not also run after a successful
                // download.
                activity.finish(); return
            }
            Toast.makeText(activity, "다운로드 실패", Toast.LENGTH_SHORT).show()
            activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                .edit().putLong("update_failed_time", System.currentTimeMillis()).apply()
            activity.openMainAfterDelay()
        } catch (e: Exception) {
            Toast.makeText(activity, "다운로드 오류: ${e.message}", Toast.LENGTH_SHORT).show()
            activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                .edit().putLong("update_failed_time", System.currentTimeMillis()).apply()
            activity.openMainAfterDelay()
        }
    }
}
