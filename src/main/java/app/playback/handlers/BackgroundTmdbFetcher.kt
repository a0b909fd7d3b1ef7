package app.playback.handlers

import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.yield

/**
 * Fetches TMDB data for the movies of all groups and copies it onto the matching movies.
 * Processes movies in batches of 10.
 */
class BackgroundTmdbFetcher(
    private val fragment: MainFragment,
    private val movieGroups: List<Triple<String, String, List<Movie>>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val app = fragment.requireActivity().application as TvApplication
            val movieRepository = app.movieRepository

            val allMovies = mutableListOf<Movie>()
            // Groups are flattened in order, so a movie listed in several groups appears once per
            // group.
            movieGroups.forEach { (_, _, movies) ->
                allMovies.addAll(movies)
            }

            val movieBatches = allMovies.chunked(10)
            movieBatches.forEach { batch ->
                val deferredMovies = batch.map { movie ->
                    scope.async {
                        // A failed lookup becomes null, so awaitAll does not throw and the movie
                        // is skipped.
                        try {
                            movieRepository.getOrFetchMovie(movie)
                        } catch (e: Exception) {
                            null
                        }
                    }
                }

                // Results come back in batch order, so each is matched to its movie by index.
                val fetchedMetadata = deferredMovies.awaitAll()
                val updatedMovies = mutableListOf<Movie>()

                fetchedMetadata.forEachIndexed { index, fetchedMovie ->
                    if (fetchedMovie != null) {
                        // A title listed in several groups is a movie of each, and each gets the
                        // result fetched for it.
                        val existingMovie = batch.getOrNull(index)
                        if (existingMovie != null) {
                            // A null fetched title skips the copy, even when a null-titled movie
                            // was found.
                            fetchedMovie.title?.let {
                                existingMovie.apply {
                                    tmdbBackdropPath = fetchedMovie.tmdbBackdropPath
                                    tmdbPosterPath = fetchedMovie.tmdbPosterPath
                                    tmdbOverview = fetchedMovie.tmdbOverview
                                    tmdbVoteAverage = fetchedMovie.tmdbVoteAverage
                                    tmdbGenres = fetchedMovie.tmdbGenres
                                    tmdbCast = fetchedMovie.tmdbCast
                                }
                                updatedMovies.add(existingMovie)
                            }
                        }
                    }
                }

                if (updatedMovies.isNotEmpty()) {
                    // With no attached activity this batch's update is dropped.
                    fragment.activity?.runOnUiThread(
                        MovieUpdateRunnable(updatedMovies, 6, fragment)
                    )
                }
                // Suspension point between batches where cancellation can take effect.
                yield()
            }
        } catch (e: Exception) {

        }
    }
}
