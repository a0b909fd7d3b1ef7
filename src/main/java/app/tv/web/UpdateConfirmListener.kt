/*
 * Starts the update download when the dialog is confirmed. Every mode, and any button index, takes
 * the same path: a toast, then the download launched in the activity's lifecycleScope. Leaving the
 * activity before the download finishes cancels it.
 */
package app.tv.web

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.download.VersionInfo
import com.example.tvapp.SplashActivity
import kotlinx.coroutines.launch

class UpdateConfirmListener(
    private val activity: SplashActivity,
    private val versionInfo: VersionInfo,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        when (mode) {
            0 -> {
                Toast.makeText(activity, "업데이트 다운로드 시작...", Toast.LENGTH_SHORT).show()
                // lifecycleScope ties the download to the SplashActivity, so it is cancelled when
                // that activity is destroyed.
                activity.lifecycleScope.launch {
                    DownloadUpdateCoroutine.run(activity, versionInfo.apkUrl)
                }
            }
            else -> {
                Toast.makeText(activity, "업데이트 다운로드 시작...", Toast.LENGTH_SHORT).show()
                activity.lifecycleScope.launch {
                    DownloadUpdateCoroutine.run(activity, versionInfo.apkUrl)
                }
            }
        }
    }
}
