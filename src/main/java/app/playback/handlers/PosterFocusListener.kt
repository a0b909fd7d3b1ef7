/*
 * Gives poster cards their focus effect. Gaining focus animates the card to 108% scale and raises
 * it over 100 ms, then sets a rounded outline foreground; losing focus animates back and clears
 * the foreground. Unlike the other card listeners, it reads its colors from app resources through
 * the supplied context: the border uses focus_border and the fill uses the platform transparent
 * color.
 */
package app.playback.handlers

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import app.playback.handlers.PosterPresenter.Companion.toPx
import com.example.tvapp.R

class PosterFocusListener(
    private val presenter: PosterPresenter,
    private val context: Context,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            view.animate()
                .scaleX(1.08f).scaleY(1.08f)
                .translationZ(8f)
                .setDuration(100)
                .setInterpolator(DecelerateInterpolator())
                .start()
            val foreground = GradientDrawable()
            foreground.cornerRadius = 6.toPx().toFloat()
            foreground.setStroke(
                3.toPx(),
                ContextCompat.getColor(context, R.color.focus_border)
            )
            foreground.setColor(ContextCompat.getColor(context, android.R.color.transparent))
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
