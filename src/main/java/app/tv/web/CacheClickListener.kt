/*
 * Handles a click on the settings cache control. Kind 0 first shows a confirmation dialog, and any
 * other kind clears the cache at once.
 */
package app.tv.web

import android.app.AlertDialog
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.tvapp.SettingsActivity
import kotlinx.coroutines.launch

class CacheClickListener(
    val activity: SettingsActivity,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // The positive button hands kind 1 to ConfirmClickListener, which then runs
            // clearCache. Cancelling attaches no listener and only closes the dialog.
            0 -> AlertDialog.Builder(activity)
                .setTitle("캐시 삭제")
                .setMessage("모든 캐시 데이터를 삭제하시겠습니까?\n\n삭제 항목:\n- 영화/에피소드 정보\n- 시청 기록\n- 이미지 캐시")
                .setPositiveButton("삭제", ConfirmClickListener(1, activity))
                .setNegativeButton("취소", null)
                .show()
            else -> activity.lifecycleScope.launch {
                clearCache(activity)
            }
        }
    }
}
