/*
 * Reacts to focus changes on the cache-delete card. On gaining focus it animates the card to 108%
 * scale and raises it over 100 ms, then overlays a rounded outline. On losing focus it animates
 * the card back and removes the outline.
 */
package app.playback.handlers

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.playback.handlers.CacheDeletePresenter.Companion.toPx

class CacheDeleteFocusListener(
    private val presenter: CacheDeletePresenter,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            view.animate()
                .scaleX(1.08f).scaleY(1.08f)
                .translationZ(8f)
                .setDuration(100)
                .setInterpolator(DecelerateInterpolator())
                .start()
            // A new outline drawable is built on every focus gain and set as the foreground, so it
            // draws above the card's children; its 6 dp radius matches the card background's
            // corners.
            val foreground = GradientDrawable()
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
