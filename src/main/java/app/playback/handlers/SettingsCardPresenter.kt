/*
 * Builds a static settings card for a Leanback row: a rounded dark frame with a large centered
 * glyph and a one-line bottom label. The whole card is made once in onCreateViewHolder, and
 * binding ignores the item, so every row position shows the same card. Focus styling is handed to
 * CardFocusListener with kind 0, the only kind that listener reacts to; that listener also reuses
 * this class's companion toPx.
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

class SettingsCardPresenter : Presenter() {

    val cardWidth = 200
    val cardHeight = 300
    val cornerRadius = 6

    companion object {
        /**
         * Multiplies by the system display density and truncates; at density 2.0, 200 dp gives 400
         * px and 3 dp gives 6 px.
         */
        fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val root = FrameLayout(parent.context)
        // The 200 by 300 dp card gets a margin on every side equal to the corner radius value,
        // converted to pixels.
        root.layoutParams = ViewGroup.MarginLayoutParams(cardWidth.toPx(), cardHeight.toPx()).apply {
            setMargins(cornerRadius.toPx(), cornerRadius.toPx(), cornerRadius.toPx(), cornerRadius.toPx())
        }
        root.clipChildren = false
        root.clipToPadding = false

        // Rounded card background
        val bg = GradientDrawable()
        bg.cornerRadius = 6.toPx().toFloat()
        bg.setColor(Color.parseColor("#333333"))
        root.background = bg
        root.clipToOutline = true
        root.outlineProvider = ViewOutlineProvider.BACKGROUND

        // Center icon
        val icon = TextView(parent.context)
        icon.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).also { it.gravity = Gravity.CENTER }
        icon.text = "\u2699"  // gear symbol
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
        label.text = "설정"
        // Centering the text inside the full-width label centers it horizontally across the card
        // bottom; longer text is cut to one line with an ellipsis.
        label.gravity = Gravity.CENTER
        root.addView(label)

        root.onFocusChangeListener = CardFocusListener(0, this)

        return SettingsViewHolder(root)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    class SettingsViewHolder(view: View) : ViewHolder(view)
}
