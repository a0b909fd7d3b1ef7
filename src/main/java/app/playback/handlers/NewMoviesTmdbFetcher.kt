/*
 * Copies TMDB fields from the repository onto the given movies in place, ten at a time, and posts
 * each batch's updated movies to the UI thread. Each batch starts one async lookup per movie in
 * the caller's scope, waits for all of them, and pairs each result with its input by index.
 */
package app.playback.handlers

import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.yield

/**
 * Fetches TMDB data for new movies and copies it onto the given movies.
 * Processes movies in batches of 10.
 */
class NewMoviesTmdbFetcher(
    private val fragment: MainFragment,
    private val movies: List<Movie>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // If the fragment is detached, requireActivity throws and the outer catch ends the run
            // with no updates.
            val app = fragment.requireActivity().application as TvApplication
            val movieRepository = app.movieRepository

            // For example, 23 movies give batches of 10, 10 and 3.
            val movieBatches = movies.chunked(10)
            movieBatches.forEach { batch ->
                val deferredMovies = batch.map { movie ->
                    scope.async {
                        // A failed lookup becomes null, so awaitAll does not throw and the rest of
                        // the batch is still applied.
                        try {
                            movieRepository.getOrFetchMovie(movie)
                        } catch (e: Exception) {

                            null
                        }
                    }
                }

                val fetchedMovies = deferredMovies.awaitAll()
                val validMovies = mutableListOf<Movie>()
                fetchedMovies.forEachIndexed { index, fetchedMovie ->
                    if (fetchedMovie != null) {
                        val originalMovie = batch[index]
                        // Fetched data is copied only when its title equals the original's, so a
                        // result for another title is dropped.
                        if (originalMovie.title == fetchedMovie.title) {
                            originalMovie.apply {
                                tmdbBackdropPath = fetchedMovie.tmdbBackdropPath
                                tmdbPosterPath = fetchedMovie.tmdbPosterPath
                                tmdbOverview = fetchedMovie.tmdbOverview
                                tmdbVoteAverage = fetchedMovie.tmdbVoteAverage
                                tmdbGenres = fetchedMovie.tmdbGenres
                                tmdbCast = fetchedMovie.tmdbCast
                            }
                            validMovies.add(originalMovie)
                        }
                    }
                }

                if (validMovies.isNotEmpty()) {
                    fragment.activity?.runOnUiThread(
                        MovieUpdateRunnable(validMovies, 8, fragment)
                    )
                }
                // Suspends between batches so other coroutines can run and cancellation is
                // noticed.
                yield()
            }
        } catch (e: Exception) {

        }
    }
}
