package com.example.tvapp.model

import app.data.TmdbCast
import java.io.Serializable

/**
 * A title as the screens show it: scraped fields, plus the raw TMDB paths and metadata once
 * matched. Screens prepend the TMDB image base to tmdbPosterPath and tmdbBackdropPath.
 */
data class Movie(
    var id: Long = 0L,
    var title: String? = null,
    var description: String? = null,
    var category: String? = null,
    var videoUrl: String? = null,
    var cardImageUrl: String? = null,
    var backgroundImageUrl: String? = null,
    var tmdbId: Int? = null,
    var tmdbPosterPath: String? = null,
    var tmdbBackdropPath: String? = null,
    var tmdbOverview: String? = null,
    var tmdbVoteAverage: Double? = null,
    var tmdbGenres: List<String> = emptyList(),
    var tmdbCast: List<TmdbCast> = emptyList(),
    var episodes: List<Episode> = emptyList(),
    var scrapedYear: Int? = null
) : Serializable
