/*
 * Applies the settings card's focus effect. On focus the view scales to 108%, lifts by a
 * translationZ of 8 and gets a rounded 3 dp outline as its foreground; losing focus undoes all
 * three. Which effect runs depends on kind, and only kind 0 is handled, so any other value leaves
 * focus changes with no visible effect.
 */
package app.playback.handlers

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.playback.handlers.SettingsCardPresenter.Companion.toPx

/**
 * Focus listener whose behaviour is chosen by kind: 0 animates the card itself.
 */
class CardFocusListener(
    private val kind: Int,
    private val target: Any
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                if (hasFocus) {
                    view.animate()
                        .scaleX(1.08f).scaleY(1.08f)
                        .translationZ(8f)
                        .setDuration(100)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                    val foreground = GradientDrawable()
                    // toPx comes from SettingsCardPresenter's companion, so sizes follow the
                    // system display density.
                    foreground.cornerRadius = 6.toPx().toFloat()
                    foreground.setStroke(3.toPx(), Color.parseColor("#E50914"))
                    foreground.setColor(Color.TRANSPARENT)
                    view.foreground = foreground
                } else {
                    view.animate()
                        .scaleX(1f).scaleY(1f)
                        .translationZ(0f)
                        .setDuration(100)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                    view.foreground = null
                }
            }
        }
    }
}
