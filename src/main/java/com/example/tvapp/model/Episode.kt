package com.example.tvapp.model

import java.io.Serializable

/** One episode of a series, with its TMDB fields once matched. */
data class Episode(
    var id: String = "",
    var title: String? = null,
    var thumbnailUrl: String? = null,
    var videoUrl: String? = null,
    var subtitleUrl: String? = null,
    var episodeNumber: Int = 0,
    var tmdbStillPath: String? = null,
    var tmdbOverview: String? = null,
    var tmdbAirDate: String? = null,
    var tmdbName: String? = null,
    var tmdbEpisodeNumber: Int = 0
) : Serializable
