/*
 * Renders Movie items as poster cards in a Leanback row. onCreateViewHolder builds each card once:
 * a focusable rounded frame holding a full-size poster image, a bottom gradient strip and a title,
 * with PosterFocusListener attached. The holder keeps the image and title views so that binding
 * can reach them directly. onBindViewHolder picks an image URL and loads it asynchronously with
 * Coil, or clears the image when there is none, and then sets the title and content description.
 * onUnbindViewHolder drops the shown image when the holder is recycled.
 */
package app.playback.handlers

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.content.res.Resources
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import coil.Coil
import coil.dispose
import coil.request.ImageRequest
import com.example.tvapp.R
import com.example.tvapp.model.Movie

class PosterPresenter : Presenter() {

    val cardWidth = 200
    val cardHeight = 300
    val cornerRadius = 6

    companion object {
        fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // These casts assume the presenter only receives holders it created and Movie items;
        // anything else throws ClassCastException.
        val holder = viewHolder as PosterViewHolder
        val movie = item as Movie
        val context = holder.view.context
        holder.view.contentDescription = movie.title ?: context.getString(R.string.movie_poster_desc)

        // Prefer the TMDB poster, then the card image
        val tmdbPosterPath = movie.tmdbPosterPath
        // A non-empty TMDB poster path is appended to the fixed w500 image base. Otherwise
        // cardImageUrl is used, and if both are missing the result is the empty string, which
        // takes the else branch below. For example, a null path with a present cardImageUrl yields
        // that cardImageUrl.
        val imageUrl = (if (!tmdbPosterPath.isNullOrEmpty()) {
            "https://image.tmdb.org/t/p/w500$tmdbPosterPath"
        } else {
            null
        }) ?: movie.cardImageUrl ?: ""

        val posterView = holder.posterView
        if (imageUrl.length > 0) {
            val loader = Coil.imageLoader(posterView.context)
            val builder = ImageRequest.Builder(posterView.context).data(imageUrl).target(posterView)
            // The request decodes at 400 by 600 px and shows the same placeholder color while
            // loading and on failure, so a failed load looks like an empty card.
            builder.size(400, 600)
            builder.crossfade(true)
            builder.placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.card_placeholder)))
            builder.error(ColorDrawable(ContextCompat.getColor(context, R.color.card_placeholder)))
            loader.enqueue(builder.build())
        } else {
            // Cancels a recycled holder's pending load and clears its image, so a stale poster
            // does not show for this movie.
            posterView.dispose()
            posterView.setImageDrawable(null)
        }
        // A null title shows as blank text, whereas the content description above falls back to
        // the poster description string.
        holder.titleView.text = movie.title ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context

        val root = FrameLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(cardWidth.toPx(), cardHeight.toPx()).apply {
                setMargins(cornerRadius.toPx(), cornerRadius.toPx(), cornerRadius.toPx(), cornerRadius.toPx())
            }
            // The card itself takes the D-pad focus, which the focus listener reacts to.
            isFocusable = true
            clipChildren = false
            clipToPadding = false
            // Card background
            background = GradientDrawable().apply {
                cornerRadius = 6.toPx().toFloat()
                setColor(ContextCompat.getColor(context, R.color.card_background))
            }
            clipToOutline = true
            outlineProvider = ViewOutlineProvider.BACKGROUND
        }

        // Poster image
        val posterView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            contentDescription = context.getString(R.string.movie_poster_desc)
        }
        root.addView(posterView)

        // Bottom gradient fade
        val gradientView = View(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 80.toPx()
            ).apply { gravity = Gravity.BOTTOM }
            // The 80 dp strip fades from transparent at its top to the overlay color at the
            // bottom. It sits behind the title because it is added first, and FrameLayout draws
            // later children on top.
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    ContextCompat.getColor(context, android.R.color.transparent),
                    ContextCompat.getColor(context, R.color.gradient_overlay),
                )
            )
        }
        root.addView(gradientView)

        // Title text
        val titleView = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.BOTTOM }
            setPadding(10.toPx(), 4.toPx(), 10.toPx(), 8.toPx())
            setTextColor(ContextCompat.getColor(context, R.color.text_white))
            textSize = 12f
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setShadowLayer(4f, 0f, 2f, ContextCompat.getColor(context, R.color.netflix_black))
        }
        root.addView(titleView)

        root.onFocusChangeListener = PosterFocusListener(this, context)
        return PosterViewHolder(root, posterView, titleView)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as PosterViewHolder).posterView.setImageDrawable(null)
    }

    class PosterViewHolder(
        layout: FrameLayout,
        val posterView: ImageView,
        val titleView: TextView,
    ) : ViewHolder(layout)
}
