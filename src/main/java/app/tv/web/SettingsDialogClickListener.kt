/*
 * Handles clicks on settings buttons. Kind 0 opens a confirmation dialog for clearing movie and
 * episode data, kind 1 closes the target activity, and any other kind does nothing.
 */
package app.tv.web

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import com.example.tvapp.SettingsActivity

class SettingsDialogClickListener(
    val kind: Int,
    val target: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val activity = target as SettingsActivity
                // Confirming hands kind 0 to ConfirmClickListener, which runs clearMovieCache. The
                // negative button has no listener and only dismisses the dialog.
                AlertDialog.Builder(activity)
                    .setTitle("영화/에피소드 정보 삭제")
                    .setMessage("영화와 에피소드 정\ubce7만 삭제하시겠습니까?\n\n보존 항목:\n- 시청 기록\n- 재생 위치\n\n삭제 항목:\n- 영화/에피소드 정보\n- 이미지 캐시")
                    .setPositiveButton("삭제", ConfirmClickListener(0, activity))
                    .setNegativeButton("취소", null)
                    .show()
            }
            1 -> {
                // Kind 1 accepts any Activity, not just SettingsActivity.
                val activity = target as Activity
                activity.finish()
            }
        }
    }
}
