/*
 * Reads and writes per-episode watch progress in the watch_history table through Room.
 * saveWatchHistory creates or wholly replaces a row, while updatePosition and updateCompleted
 * change an existing row and refresh watchedAt, which sets the newest-first order of
 * getRecentWatchHistory.
 */
package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WatchHistoryDao {

    @Query("SELECT * FROM watch_history WHERE episodeId = :episodeId")
    suspend fun getWatchHistory(episodeId: String): WatchHistoryEntity?

    @Query("SELECT * FROM watch_history ORDER BY watchedAt DESC LIMIT 50")
    suspend fun getRecentWatchHistory(): List<WatchHistoryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveWatchHistory(history: WatchHistoryEntity)

    /**
     * Updates no rows when the episodeId has no row yet, so saveWatchHistory must run first for
     * the position to be kept.
     */
    @Query("UPDATE watch_history SET lastPosition = :position, watchedAt = :watchedAt WHERE episodeId = :episodeId")
    suspend fun updatePosition(episodeId: String, position: Long, watchedAt: Long = System.currentTimeMillis())

    @Query("UPDATE watch_history SET isCompleted = :isCompleted, watchedAt = :watchedAt WHERE episodeId = :episodeId")
    suspend fun updateCompleted(episodeId: String, isCompleted: Boolean, watchedAt: Long = System.currentTimeMillis())

    @Query("DELETE FROM watch_history WHERE episodeId = :episodeId")
    suspend fun deleteWatchHistory(episodeId: String)

    @Query("DELETE FROM watch_history")
    suspend fun deleteAllWatchHistory()
}
