/*
 * Describes one cached program row that joins scraped listing fields, playback resume state and
 * optional TMDB metadata, with TMDB lists flattened into strings.
 */
package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room stores each field as a column of the movies table; programId is the primary key, so each
 * program has at most one row, and lastUpdated defaults to the object's creation time.
 */
@Entity(tableName = "movies")
data class MovieEntity(
    @PrimaryKey val programId: String,
    val title: String,
    val category: String,
    val cardImageUrl: String,
    val description: String?,
    val videoUrl: String?,
    val lastUpdated: Long = System.currentTimeMillis(),
    val lastEpisodeCheck: Long = 0,
    // حقول لتخزين معلومات الاستكمال
    val lastPosition: Long = 0L,
    val isCompleted: Boolean = false,
    // حقول TMDB
    val tmdbId: Int? = null,
    val tmdbMediaType: String? = null,
    val tmdbPosterPath: String? = null,
    val tmdbOriginalPosterPath: String? = null,
    val tmdbBackdropPath: String? = null,
    val tmdbOverview: String? = null,
    val tmdbVoteAverage: Double? = null,
    // نخزن قوائم TMDB كسلاسل نصية
    // cast يخزن كل عضو بهذا الشكل:
    // name|character|path
    val tmdbGenres: String? = null,
    val tmdbCast: String? = null,
    val tmdbProviders: String? = null,
    val tmdbYear: Int? = null,
    val tmdbCountry: String? = null,
    val tmdbLastSync: Long? = null,
    val scrapedYear: Int? = null,
    val scrapedCategory: String? = null
)
