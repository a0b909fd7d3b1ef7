/*
 * When a view is clicked, opens DetailsActivity with the bound Movie passed as the "movie" extra.
 * The holder's view supplies the context used to start it.
 */
package app.playback.handlers

import android.content.Intent
import android.view.View
import androidx.leanback.widget.Presenter
import com.example.tvapp.DetailsActivity
import com.example.tvapp.model.Movie

class MovieClickListener(
    private val holder: Presenter.ViewHolder,
    private val movie: Movie,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(holder.view.context, DetailsActivity::class.java)
        intent.putExtra("movie", movie)
        holder.view.context.startActivity(intent)
    }
}
