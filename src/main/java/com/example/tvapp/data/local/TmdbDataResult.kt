package com.example.tvapp.data.local

import app.data.TmdbCast
import app.data.TmdbSeasonDetails

/**
 * TMDB 데이터 조회 결과 데이터 클래스
 * @param episodeDetails 에피소드 상세 정보 (기본값: null)
 * @param mediaType 미디어 유형
 * @param providers 제공자 목록 (기본값: 빈 목록)
 * @param year 연도
 * @param country 국가
 */
data class TmdbDataResult(
    val tmdbId: Int,
    val title: String,
    val posterPath: String?,
    val backdropPath: String?,
    val overview: String?,
    val voteAverage: Double,
    val genres: List<String>,
    val cast: List<TmdbCast>,
    val episodeDetails: TmdbSeasonDetails? = null,
    val mediaType: String? = null,
    val providers: List<String> = emptyList(),
    val year: Int? = null,
    val country: String? = null
)
