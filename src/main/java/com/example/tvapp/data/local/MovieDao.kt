/*
 * Reads and writes the cached movies table through Room, and every call is a suspend function.
 * Inserts replace any existing row with the same key. Targeted UPDATE queries change single
 * columns without rewriting the row: video URL, description, playback position, completion and
 * episode-check time. Only the video URL and description updates also bump lastUpdated, which
 * drives the newest-first ordering of the list queries.
 */
package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Deletes here, and REPLACE inserts, cascade to the episodes table through its foreign key.
 * deleteOldMovies with an empty list matches every row, so it clears the whole cache.
 * updateLastPosition, updateCompleted and the episode-check updates leave lastUpdated alone, so
 * playback does not reorder lists. clearMovieDataKeepTmdb has no WHERE clause and resets every
 * row, setting lastUpdated to 0 so those rows sort last.
 */
@Dao
interface MovieDao {
    // 查询所有缓存电影（按缓存时间倒序，最新的在前）
    @Query("SELECT * FROM movies ORDER BY lastUpdated DESC")
    suspend fun getAllMovies(): List<MovieEntity>

    // 查询电影（按programId）
    @Query("SELECT * FROM movies WHERE programId = :programId")
    suspend fun getMovieByProgramId(programId: String): MovieEntity?

    // 插入/替换电影缓存
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovie(movie: MovieEntity)

    // 批量插入电影缓存
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovies(movies: List<MovieEntity>)

    // 删除所有电影缓存
    @Query("DELETE FROM movies")
    suspend fun deleteAllMovies()

    // 删除指定ID的电影
    @Query("DELETE FROM movies WHERE programId IN (:programIds)")
    suspend fun deleteMoviesByProgramIds(programIds: List<String>)

    // 查询所有缓存的programId
    @Query("SELECT programId FROM movies")
    suspend fun getAllProgramIds(): List<String>

    // 删除不在指定列表中的电影（清理旧缓存）
    @Query("DELETE FROM movies WHERE programId NOT IN (:programIds)")
    suspend fun deleteOldMovies(programIds: List<String>)

    // 更新单个电影的视频URL
    @Query("UPDATE movies SET videoUrl = :videoUrl, lastUpdated = :lastUpdated WHERE programId = :programId")
    suspend fun updateVideoUrl(programId: String, videoUrl: String, lastUpdated: Long = System.currentTimeMillis())

    // 仅更新影片详细介绍
    @Query("UPDATE movies SET description = :description, lastUpdated = :lastUpdated WHERE programId = :programId")
    suspend fun updateDescription(programId: String, description: String, lastUpdated: Long = System.currentTimeMillis())

    // 更新播放进度
    @Query("UPDATE movies SET lastPosition = :position WHERE programId = :programId")
    suspend fun updateLastPosition(programId: String, position: Long)

    // 更新完结状态
    @Query("UPDATE movies SET isCompleted = :isCompleted WHERE programId = :programId")
    suspend fun updateCompleted(programId: String, isCompleted: Boolean)

    // 更新集数检查时间
    @Query("UPDATE movies SET lastEpisodeCheck = :timestamp WHERE programId = :programId")
    suspend fun updateEpisodeCheckTime(programId: String, timestamp: Long)

    // 重置指定电影的集数检查时间
    @Query("UPDATE movies SET lastEpisodeCheck = 0 WHERE programId IN (:programIds)")
    suspend fun resetEpisodeCheckTime(programIds: List<String>)

    // 根据分类查询电影
    @Query("SELECT * FROM movies WHERE category = :category ORDER BY lastUpdated DESC")
    suspend fun getMoviesByCategory(category: String): List<MovieEntity>

    // 根据分类查询programId列表
    @Query("SELECT programId FROM movies WHERE category IN (:categories)")
    suspend fun getProgramIdsByCategories(categories: List<String>): List<String>

    // 清除电影视频、简介和播放状态，保留TMDB元数据
    @Query("UPDATE movies SET videoUrl = NULL, description = NULL, lastUpdated = 0, lastEpisodeCheck = 0, lastPosition = 0, isCompleted = 0")
    suspend fun clearMovieDataKeepTmdb()
}
