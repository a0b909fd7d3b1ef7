/*
 * Supplies Leanback row headers as a horizontal row of two white text views, vertically centered
 * in a wrap-content container: a larger one for an icon, then a single-line label. Only
 * onCreateViewHolder is overridden, so binding is inherited from RowHeaderPresenter; neither view
 * gets any text here.
 */
package app.playback.handlers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

class RowHeaderTextPresenter : RowHeaderPresenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context: Context = parent.context

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // This padding and the icon's end margin are plain pixel values, not converted from
            // dp, so their on-screen size changes with display density.
            setPadding(16, 8, 16, 8)
            gravity = android.view.Gravity.CENTER_VERTICAL
        }

        val iconTextView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = 8
            }
            textSize = 20f
            setTextColor(android.graphics.Color.WHITE)
        }

        val labelTextView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textSize = 16f
            setTextColor(android.graphics.Color.WHITE)
            setSingleLine(true)
        }

        container.addView(iconTextView)
        container.addView(labelTextView)

        return RowHeaderViewHolder(container)
    }

    class RowHeaderViewHolder(view: View) : ViewHolder(view)
}
