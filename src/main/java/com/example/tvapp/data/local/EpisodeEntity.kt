/*
 * Room row for one cached episode, linked to its parent movie row by programId and carrying
 * optional TMDB metadata.
 */
package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a movie row, even through a REPLACE insert, also deletes its episodes; the programId
 * index serves that cascade.
 */
@Entity(
    tableName = "episodes",
    foreignKeys = [
        ForeignKey(
            entity = MovieEntity::class,
            parentColumns = ["programId"],
            childColumns = ["programId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["programId"])]
)
/**
 * lastUpdated defaults to the clock time when the object is built, not when it is saved.
 */
data class EpisodeEntity(
    @PrimaryKey
    val episodeId: String,       // 集FID
    val programId: String,       // 剧FID（关联电影）
    val episodeNumber: Int,      // 集数（如1,2,3...）
    val title: String,           // 集标题
    val thumbnailUrl: String?,   // 集缩略图
    val videoUrl: String?,       // 视频地址
    val subtitleUrl: String? = null, // 字幕地址
    val lastUpdated: Long = System.currentTimeMillis(), // 缓存时间
    val isAvailable: Boolean = true,
    val tmdbStillPath: String? = null,  // TMDB 剧集封面
    val tmdbOverview: String? = null,   // TMDB 简介
    val tmdbAirDate: String? = null,    // TMDB 播出日期
    val tmdbName: String? = null        // TMDB 标题
)
