/*
 * Room row holding one episode's watch progress: last playback position, last watched time and a
 * completed flag, keyed by episodeId.
 */
package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "watch_history",
    indices = [Index(value = ["episodeId"])]
)
data class WatchHistoryEntity(
    @PrimaryKey val episodeId: String,
    val lastPosition: Long = 0L,
    val watchedAt: Long = System.currentTimeMillis(),
    val isCompleted: Boolean = false
)
