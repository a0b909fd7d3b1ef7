/*
 * Builds a fixed card for a Leanback row that does not depend on its item: a rounded dark frame
 * with a large centered glyph and a one-line bottom label. CacheDeleteFocusListener supplies the
 * card's focus effect. All layout work happens once per holder in onCreateViewHolder. Binding and
 * unbinding do nothing, so every bound item shows the same card. Sizes are written in dp and
 * converted through the companion's toPx.
 */
package app.playback.handlers

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter

class CacheDeletePresenter : Presenter() {

    val cardWidth = 200
    val cardHeight = 300
    val cornerRadius = 6

    companion object {
        /**
         * Converts dp to pixels using the system display density and truncates toward zero; at
         * density 1.5, 6 becomes 9 and 200 becomes 300.
         */
        fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val root = FrameLayout(parent.context)
        // The card is 200 by 300 dp, with a margin on every side equal to the corner radius value.
        root.layoutParams = ViewGroup.MarginLayoutParams(cardWidth.toPx(), cardHeight.toPx()).apply {
            setMargins(cornerRadius.toPx(), cornerRadius.toPx(), cornerRadius.toPx(), cornerRadius.toPx())
        }
        root.clipChildren = false
        root.clipToPadding = false

        val bg = GradientDrawable()
        bg.cornerRadius = 6.toPx().toFloat()
        bg.setColor(Color.parseColor("#333333"))
        root.background = bg
        // Clipping to the background's outline makes the children follow the rounded corners
        // instead of the rectangular bounds.
        root.clipToOutline = true
        root.outlineProvider = ViewOutlineProvider.BACKGROUND

        // Center icon
        val icon = TextView(parent.context)
        icon.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).also { it.gravity = Gravity.CENTER }
        icon.text = "\uD83D\uDDD1"  // 🗑 trash can
        icon.setTextColor(Color.parseColor("#E50914"))
        icon.textSize = 64f
        root.addView(icon)

        // Bottom label
        val label = TextView(parent.context)
        label.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).also { it.gravity = Gravity.BOTTOM }
        label.setPadding(10.toPx(), 4.toPx(), 10.toPx(), 8.toPx())
        label.setTextColor(Color.WHITE)
        label.textSize = 16f
        label.maxLines = 1
        label.ellipsize = TextUtils.TruncateAt.END
        label.text = "캐시 삭제"
        label.gravity = Gravity.CENTER
        root.addView(label)

        root.onFocusChangeListener = CacheDeleteFocusListener(this)
        return CacheDeleteViewHolder(root)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // No poster to load — just display the static delete icon
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        // Nothing to clear
    }

    class CacheDeleteViewHolder(view: View) : ViewHolder(view)
}
