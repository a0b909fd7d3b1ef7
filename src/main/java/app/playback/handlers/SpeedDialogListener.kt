/*
 * Handles the playback options menu. Item 0 opens a second dialog for choosing speed, item 1 only
 * shows a toast about quality, and any other index does nothing.
 */
package app.playback.handlers

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.example.tvapp.ui.PlaybackActivity

class SpeedDialogListener(private val activity: PlaybackActivity) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        when (which) {
            0 -> {
                // Labels and the float array are matched by position, so label 3 ("1.25x") pairs
                // with 1.25f. Both must keep the same length and order.
                arrayOf("0.5x", "0.75x", "1.0x (기본)", "1.25x", "1.5x", "2.0x").let { speeds ->
                    AlertDialog.Builder(activity).setTitle("재생속도")
                        .setItems(speeds, SpeedDialogClickListener(activity, floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f), speeds))
                        .create().show()
                }
            }
            1 -> {
                Toast.makeText(activity, "화질은 자동 설정됩니다", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
