package intents

import android.content.Intent
import com.example.tvapp.model.Movie

/** The Movie passed to DetailsActivity under the "movie" extra, or null. */
fun Intent.getMovieExtra(): Movie? = getSerializableExtra("movie") as? Movie
