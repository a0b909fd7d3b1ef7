/*
 * Room queries for the episodes table, where rows are keyed by episodeId and grouped by programId.
 * They cover reads, replace-on-conflict inserts, single-column updates, and bulk deletes or
 * resets. deleteOldEpisodes works with the inserts to drop a program's rows whose ids are missing
 * from a fresh id list. The clear queries wipe playback fields but keep the TMDB columns.
 */
package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EpisodeDao {
    /**
     * Rows come back in ascending episodeNumber order, and an unknown programId yields an empty
     * list.
     */
    @Query("SELECT * FROM episodes WHERE programId = :programId ORDER BY episodeNumber ASC")
    suspend fun getEpisodesByProgramId(programId: String): List<EpisodeEntity>

    @Query("SELECT * FROM episodes WHERE episodeId = :episodeId")
    suspend fun getEpisodeById(episodeId: String): EpisodeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEpisodes(episodes: List<EpisodeEntity>)

    /**
     * REPLACE deletes any row with the same primary key and inserts this one, so every column
     * takes the entity's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEpisode(episode: EpisodeEntity)

    /**
     * name defaults to null, so a call that omits it also sets tmdbName to NULL.
     */
    @Query("UPDATE episodes SET tmdbStillPath = :stillPath, tmdbOverview = :overview, tmdbAirDate = :airDate, tmdbName = :name WHERE episodeId = :episodeId")
    suspend fun updateTmdbData(episodeId: String, stillPath: String?, overview: String?, airDate: String?, name: String? = null)

    @Query("UPDATE episodes SET episodeNumber = :episodeNumber, lastUpdated = :lastUpdated WHERE episodeId = :episodeId")
    suspend fun updateEpisodeNumber(episodeId: String, episodeNumber: Int, lastUpdated: Long = System.currentTimeMillis())

    @Query("UPDATE episodes SET videoUrl = :videoUrl, subtitleUrl = :subtitleUrl, lastUpdated = :lastUpdated WHERE episodeId = :episodeId")
    suspend fun updateVideoUrl(episodeId: String, videoUrl: String, subtitleUrl: String? = null, lastUpdated: Long = System.currentTimeMillis())

    @Query("UPDATE episodes SET isAvailable = :isAvailable WHERE episodeId = :episodeId")
    suspend fun updateAvailability(episodeId: String, isAvailable: Boolean)

    /**
     * This is scoped to one program, and with an empty episodeIds list NOT IN matches, and so
     * deletes, every row of that program.
     */
    @Query("DELETE FROM episodes WHERE episodeId NOT IN (:episodeIds) AND programId = :programId")
    suspend fun deleteOldEpisodes(programId: String, episodeIds: List<String>)

    @Query("DELETE FROM episodes")
    suspend fun deleteAllEpisodes()

    // 선택적 TMDB 에피소드 데이터 관리
    @Query("DELETE FROM episodes WHERE programId IN (:programIds)")
    suspend fun deleteEpisodesByProgramIds(programIds: List<String>)

    /**
     * This resets the URLs, the timestamp and availability, but leaves the TMDB columns and
     * episodeNumber untouched.
     */
    @Query("UPDATE episodes SET videoUrl = NULL, subtitleUrl = NULL, lastUpdated = 0, isAvailable = 0 WHERE programId IN (:programIds)")
    suspend fun clearEpisodeDataByProgramIds(programIds: List<String>)

    /**
     * The same reset as the previous query, applied to every program.
     */
    @Query("UPDATE episodes SET videoUrl = NULL, subtitleUrl = NULL, lastUpdated = 0, isAvailable = 0")
    suspend fun clearEpisodeDataKeepTmdb()

    @Query("SELECT episodeId FROM episodes WHERE programId = :programId")
    suspend fun getEpisodeIdsByProgramId(programId: String): List<String>
}
