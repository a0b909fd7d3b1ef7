/*
 * Keeps a local cache of site programs, their episodes and playback progress, and enriches each
 * program with TMDB metadata. On a cache miss getOrFetchMovie calls fetchAndCacheMovie, which
 * scrapes details through Scraper, resolves TMDB data and writes one MovieEntity plus its
 * EpisodeEntity rows; on a hit it refreshes stale TMDB data or re-scrapes the episode list. TMDB
 * lookup tries a stored tmdbId first, then a best-match search, then a plain title search. Every
 * row is keyed by the programId from extractProgramId, and episode ids are built as programId,
 * category key and episode number, so both write paths must build them the same way. Cast, genres
 * and providers are flattened into strings or JSON on write and parsed back in toMovie.
 */
package com.example.tvapp.data.local

import android.text.format.DateUtils
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import app.download.BoardTitleInfo
import app.download.TitleParser
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import app.data.Scraper
import app.data.TmdbCast
import remote.TmdbClient
import app.data.TmdbEpisode
import app.data.TmdbMovieDetails
import app.data.TmdbSeasonDetails
import app.data.TvDetails
import java.net.URLDecoder
import java.util.regex.Pattern

/**
 * 영화 + 에피소드 + 시청기록을 통합 관리하는 Repository
 * - 사이트에서 영화 정보 가져오기
 * - 에피소드 목록 가져오기
 * - 자막 URL 저장
 * - 시청 위치 저장/복원
 * - TMDB 메타데이터 가져오기
 */
class MovieRepository(
    private val movieDao: MovieDao,
    private val episodeDao: EpisodeDao,
    private val watchHistoryDao: WatchHistoryDao
) {
    companion object {
        /**
         * Used against DateUtils.DAY_IN_MILLIS in getOrFetchMovie, so metadata counts as stale
         * after 14 × 86,400,000 = 1,209,600,000 ms.
         */
        private const val TMDB_SYNC_TTL_DAYS = 14L
        private const val CACHE_VALID_HOURS = 0L

        // 에피소드 캐시 유효 시간 (0이면 항상 갱신)
        private const val CACHE_VALID_TIME = 0L
    }

    /**
     * 한국어 포함 여부 확인
     */
    private fun containsKorean(text: String): Boolean {
        for (char in text) {
            val codePoint = char.code
            if ((codePoint in 0xAC00..0xD7A3) ||  // 한글 음절
                (codePoint in 0x3131..0x3163)) {  // 한글 자모
                return true
            }
        }
        return false
    }

    /**
     * videoUrl에서 에피소드 번호 추출
     * - 파일명 내 .E13. 형태의 패턴 우선
     * - 없으면 URL 전체에서 처음 나오는 E\d{2,3} 패턴 사용
     */
    private fun extractEpisodeNumberFromVideoUrl(videoUrl: String): Int? {
        // Decoding first lets percent-encoded separators match the patterns; a malformed escape
        // makes URLDecoder throw, which is caught and turned into null.
        return try {
            val decoded = URLDecoder.decode(videoUrl, "UTF-8")
            // 파일명 구분자 사이의 E화 패턴 (예: Name.E13.WEB)
            val regex1 = Regex("""[.\-_]E(\d+)[.\-_]""", RegexOption.IGNORE_CASE)
            // The return inside let exits the whole function. For example, "Show.E13.1080p.mp4"
            // matches ".E13." and yields 13.
            regex1.find(decoded)?.let { return it.groupValues[1].toIntOrNull() }
            // URL 전체에서 E + 2~3자리 숫자
            val regex2 = Regex("""E(\d{2,3})""", RegexOption.IGNORE_CASE)
            // Runs only without a delimited match. For example, "ShowE07x.mp4" has no separator
            // before the E but matches "E07" and yields 7, and a lone "E5" matches neither
            // pattern.
            regex2.find(decoded)?.let { return it.groupValues[1].toIntOrNull() }
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * TMDB 데이터 가져오기
     * 실패 시 null 반환
     */
    private suspend fun fetchTmdbData(
        cleanTitle: String,
        category: String? = null,
        tmdbId: Int? = null,
        episodeCount: Int = 0
    ): TmdbDataResult? {
        // A blank title gives null at once, so no network call is made for nameless entries.
        if (cleanTitle.isNullOrBlank()) return null

        try {
            // A known id skips all title parsing and searching, so a season number in the title
            // has no effect on this path.
            if (tmdbId != null) return fetchTmdbDataById(tmdbId, category)

            // The parsed title is used only for this length check, the season and the year; the
            // search below receives the raw title.
            val info = TitleParser.parse(cleanTitle)
            if (info.cleanTitle.length < 2) return null
            // 매칭 실패 시 제목 정보 기반 폴백 검색
            val searchResult = TmdbClient.searchBestMatch(episodeCount, cleanTitle, category)
                ?: return fetchTmdbDataFallback(cleanTitle, category, info)

            // The media type is decided by category and scraped episode count, not by what the
            // search returned.
            val mediaType = if (CategoryMapper.isMovie(category, episodeCount)) "movie" else "tv"
            val language = "ko-KR"
            // Details are fetched with Korean language and KR region; the when blocks below pick
            // providers, cast and genres out of either result type, and any other result gives
            // empty lists.
            val details: Any? = if (mediaType == "movie") {
                TmdbClient.getMovieDetails(searchResult.tmdbId, language, "KR")
            } else {
                TmdbClient.getTvDetails(searchResult.tmdbId, language, "KR")
            }
            val providers = when (details) {
                is TmdbMovieDetails -> details.providers
                is TvDetails -> details.providers
                else -> null
            } ?: emptyList()

            // Only TV fetches season details, defaulting to season 1 when the title carries no
            // season, so "Show S2" reads season 2.
            val seasonNumber = info.season ?: 1
            val episodeDetails = if (mediaType == "tv") {
                TmdbClient.getSeasonDetails(searchResult.tmdbId, seasonNumber, language)?.let { season ->
                    TmdbSeasonDetails(
                        season.seasonNumber,
                        season.name,
                        season.episodes.map {
                            TmdbEpisode(it.episodeNumber, it.name, it.overview, it.stillPath, it.airDate)
                        }
                    )
                }
            } else null

            val cast = when (details) {
                is TmdbMovieDetails -> details.cast
                is TvDetails -> details.cast
                else -> emptyList()
            }
            val genres = when (details) {
                is TmdbMovieDetails -> details.genres
                is TvDetails -> details.genres
                else -> emptyList()
            }

            // The year parsed from the title wins over the year from the search match, and a
            // missing origin country becomes "KR".
            return TmdbDataResult(
                searchResult.tmdbId,
                searchResult.title,
                searchResult.posterPath,
                searchResult.backdropPath,
                searchResult.overview,
                searchResult.voteAverage,
                genres = genres,
                cast = cast,
                episodeDetails = episodeDetails,
                mediaType = mediaType,
                providers = providers,
                year = info.year ?: searchResult.parsedInfo.year,
                country = searchResult.originCountry ?: "KR"
            )
        } catch (e: Exception) {
            // A cancelled caller stops here, rather than going on to cache a missing result.
            if (e is kotlinx.coroutines.CancellationException) throw e
        }

        // Reached only after a non-cancellation exception was swallowed; a missing result is
        // always null.
        return null
    }

    /**
     * TMDB ID를 알 때 TMDB에서 직접 데이터 가져오기
     */
    private suspend fun fetchTmdbDataById(
        tmdbId: Int,
        category: String? = null
    ): TmdbDataResult? {
        try {
            // If the movie lookup returns null, execution falls through to the TV lookup with the
            // same id instead of giving up.
            if (CategoryMapper.isMovie(category)) {
                val details = TmdbClient.getMovieDetails(tmdbId, "ko-KR", "KR")
                if (details != null) {
                    return TmdbDataResult(
                        tmdbId,
                        details.title,
                        details.posterPath,
                        details.backdropPath,
                        details.overview,
                        details.voteAverage,
                        details.genres,
                        details.cast,
                        mediaType = "movie",
                        providers = details.providers,
                        year = details.releaseDate?.take(4)?.toIntOrNull(),
                        country = "KR"
                    )
                }
            }

            val details = TmdbClient.getTvDetails(tmdbId, "ko-KR", "KR")
                ?: return null

            // Season 1 is always fetched here; episodes of later seasons find no TMDB match in
            // updateEpisodesWithTmdbData or fetchAndCacheMovie.
            val seasonDetails = TmdbClient.getSeasonDetails(tmdbId, 1, "ko-KR")?.let { season ->
                TmdbSeasonDetails(
                    season.seasonNumber,
                    season.name,
                    season.episodes.map {
                        TmdbEpisode(it.episodeNumber, it.name, it.overview, it.stillPath, it.airDate)
                    }
                )
            }

            return TmdbDataResult(
                tmdbId,
                details.title,
                details.posterPath,
                details.backdropPath,
                details.overview,
                details.voteAverage,
                genres = details.genres,
                cast = details.cast,
                episodeDetails = seasonDetails,
                mediaType = "tv",
                providers = details.providers,
                year = details.firstAirDate?.take(4)?.toIntOrNull(),
                country = "KR"
            )
        } catch (e: Exception) {
        }
        // Any failure, including an exception from either details call, ends in null.
        return null
    }

    /**
     * 폴백: 제목 정보로 TMDB 직접 검색 (연도 포함 검색 후 실패 시 연도 없이 재검색)
     */
    private suspend fun fetchTmdbDataFallback(
        cleanTitle: String,
        category: String?,
        boardInfo: BoardTitleInfo
    ): TmdbDataResult? {
        val searchTitle = boardInfo.cleanTitle
        var year = boardInfo.year
        val isMovie = CategoryMapper.isMovie(category)
        val language = "ko-KR"
        val region = "KR"
        // Movies are searched with the board year first and again without a year if that finds
        // nothing; when the year is null both calls are the same unfiltered search.
        val searchResult = if (isMovie) {
            TmdbClient.searchMovie(searchTitle, language, region, year, true)
                ?: TmdbClient.searchMovie(searchTitle, language, region, null, true)
        } else {
            // An exception program is searched without the year filter for tv; the no-year search then runs alone.
            val withYear = if (!boardInfo.isExceptionProgram && year != null) {
                TmdbClient.searchTv(searchTitle, language, true, year)
            } else null
            withYear ?: TmdbClient.searchTv(searchTitle, language, true, null)
        } ?: return null

        val mediaType = if (isMovie) "movie" else "tv"
        // A missing year is taken from the match's firstAirDate; for example "2021-10-01" gives
        // 2021.
        if (year == null) {
            year = searchResult.firstAirDate?.take(4)?.toIntOrNull()
        }
        // 원어가 한국어면 KR, 아니면 제작 국가
        val country = if (searchResult.originalLanguage == "ko") "KR" else searchResult.originCountry ?: "KR"

        val genres: List<String>
        val cast: List<TmdbCast>
        val providers: List<String>
        // Null details do not fail the fallback; providers, cast and genres just become empty
        // while search fields stay.
        if (mediaType == "movie") {
            val details = TmdbClient.getMovieDetails(searchResult.tmdbId, language, region)
            providers = details?.providers ?: emptyList()
            cast = details?.cast ?: emptyList()
            genres = details?.genres ?: emptyList()
        } else {
            val details = TmdbClient.getTvDetails(searchResult.tmdbId, language, region)
            providers = details?.providers ?: emptyList()
            cast = details?.cast ?: emptyList()
            genres = details?.genres ?: emptyList()
        }

        // episodeDetails is always null here, so fallback matches never fill per-episode TMDB
        // fields.
        return TmdbDataResult(
            searchResult.tmdbId,
            searchResult.title,
            searchResult.posterPath,
            searchResult.backdropPath,
            searchResult.overview,
            searchResult.voteAverage,
            genres = genres,
            cast = cast,
            episodeDetails = null,
            mediaType = mediaType,
            providers = providers,
            year = year,
            country = country
        )
    }

    // ══════════════════════════════════════════════════════
    // DB → Movie 모델 변환
    // ══════════════════════════════════════════════════════

    private fun toEpisode(entity: EpisodeEntity): Episode {
        return Episode(
            entity.episodeId,
            entity.title,
            entity.thumbnailUrl,
            entity.videoUrl,
            entity.subtitleUrl,
            entity.episodeNumber,
            entity.tmdbStillPath,
            entity.tmdbOverview,
            entity.tmdbAirDate,
            entity.tmdbName
        )
    }

    private fun toMovie(entity: MovieEntity, episodes: List<Episode>): Movie {
        // Reverses the "name|character|profile" format written by updateMovieWithTmdbData and
        // fetchAndCacheMovie. For example "A|Lead|/a.jpg|B|Side|" splits into six parts, divides
        // by 3, and gives two entries with B's empty profile turned into null.
        val cast: List<TmdbCast> = entity.tmdbCast?.let { castStr ->
            val parts = castStr.split("|")
            when {
                parts.size % 3 == 0 -> parts.chunked(3).filter { it.size == 3 }
                    .map { TmdbCast(name = it[0], character = it[1], profilePath = it[2].ifEmpty { null }) }
                // Checked only when the count is not a multiple of three, so six parts are always
                // read as triples. An empty string splits into one part, matches neither rule and
                // yields no cast.
                parts.size % 2 == 0 -> parts.chunked(2).filter { it.size == 2 }
                    .map { TmdbCast(name = it[0], character = it[1], profilePath = null) }
                else -> emptyList()
            }
        } ?: emptyList()

        val genres: List<String> = entity.tmdbGenres?.split(",")?.map { it.trim() } ?: emptyList()

        // Empty or null TMDB paths give no backdrop URL, and image URLs use the w1280 size for
        // backdrops and w500 for posters.
        val backdropUrl = entity.tmdbBackdropPath?.let { if (it.isNotEmpty()) "https://image.tmdb.org/t/p/w1280$it" else null }

        // The numeric id comes from the programId hash, so it stays the same for the same
        // programId across loads.
        return Movie(
            id = entity.programId.hashCode().toLong(),
            title = entity.title,
            description = entity.tmdbOverview ?: entity.description,
            backgroundImageUrl = backdropUrl,
            cardImageUrl = entity.tmdbPosterPath?.let { if (it.isNotEmpty()) "https://image.tmdb.org/t/p/w500$it" else null }
                ?: entity.cardImageUrl,
            videoUrl = entity.videoUrl,
            category = entity.category,
            episodes = episodes,
            tmdbId = entity.tmdbId,
            tmdbPosterPath = entity.tmdbPosterPath,
            tmdbBackdropPath = entity.tmdbBackdropPath,
            tmdbOverview = entity.tmdbOverview,
            tmdbVoteAverage = entity.tmdbVoteAverage,
            tmdbGenres = genres,
            tmdbCast = cast
        )
    }

    /**
     * programId로 캐시된 MovieEntity 조회
     */
    suspend fun getMovieEntityByProgramId(programId: String): MovieEntity? {
        return movieDao.getMovieByProgramId(programId)
    }

    /**
     * 에피소드 videoUrl만 빠르게 가져오기 (로컬 DB)
     */
    suspend fun getEpisodeWithVideoUrl(episodeId: String): EpisodeEntity? {
        return episodeDao.getEpisodeById(episodeId)
    }

    // ══════════════════════════════════════════════════════
    // 전체 캐시 삭제
    // ══════════════════════════════════════════════════════

    suspend fun clearAllCache() {
        // Empties all three tables, so resume positions and completion flags are lost as well.
        episodeDao.deleteAllEpisodes()
        movieDao.deleteAllMovies()
        watchHistoryDao.deleteAllWatchHistory() // 시리즈/에피소드의 이어보기 데이터도 초기화
    }

    /**
     * 영화 외 항목의 영화·에피소드 캐시 삭제.
     * 영화 캐시와 시청 기록은 유지한다.
     */
    suspend fun clearMovieAndEpisodeCache() {
        // Programs whose stored category is exactly one of these three strings keep their rows;
        // watch history is never touched here.
        val movieProgramIds = movieDao.getProgramIdsByCategories(listOf("movie", "movies", "영화"))
        val allIds = movieDao.getAllProgramIds()
        val targetIds = allIds.filter { it !in movieProgramIds }
        // Returns before any delete when every cached program counts as a movie or the cache is
        // empty.
        if (targetIds.isEmpty()) return
        episodeDao.deleteEpisodesByProgramIds(targetIds)
        movieDao.deleteMoviesByProgramIds(targetIds)
    }

    // ══════════════════════════════════════════════════════
    // TMDB 데이터 반영
    // ══════════════════════════════════════════════════════

    private suspend fun updateEpisodesWithTmdbData(
        programId: String,
        episodeDetails: TmdbSeasonDetails?,
        episodes: List<EpisodeEntity>
    ) {
        // Nothing is written when a lookup gave no season data or the program has no cached
        // episodes.
        if (episodeDetails == null || episodes.isEmpty()) return

        episodes.forEach { episode ->
            val tmdbEpisode = episodeDetails.episodes.find { it.episodeNumber == episode.episodeNumber }
            if (tmdbEpisode != null) {
                episodeDao.updateTmdbData(
                    episodeId = episode.episodeId,
                    stillPath = tmdbEpisode.stillPath,
                    overview = tmdbEpisode.overview,
                    airDate = tmdbEpisode.airDate,
                    name = tmdbEpisode.name
                )
            }
        }
    }

    /**
     * TMDB 데이터로 MovieEntity 업데이트
     */
    private suspend fun updateMovieWithTmdbData(entity: MovieEntity, tmdbData: TmdbDataResult) {
        // TMDB providers 변환: ["Netflix", "Disney+"] → {"KR":{"flatrate":[{"provider_name":"Netflix"},...]}}
        val providersJson = if (tmdbData.providers.isNotEmpty()) {
            // Produces the same JSON shape as fetchAndCacheMovie, e.g.
            // {"KR":{"flatrate":[{"provider_name":"Netflix"}]}}; an empty provider list stores
            // null.
            JSONObject().apply {
                put("KR", JSONObject().apply {
                    put("flatrate", JSONArray().apply {
                        tmdbData.providers.forEach { name ->
                            put(JSONObject().apply { put("provider_name", name) })
                        }
                    })
                })
            }.toString()
        } else null

        // cast 직렬화: "이름|역할|프로필경로"
        val castStr = tmdbData.cast.joinToString("|") { "${it.name}|${it.character}|${it.profilePath ?: ""}" }

        // copy keeps the program's playback position, completion flag and episode-check time and
        // changes only the TMDB fields and sync time.
        val updatedEntity = entity.copy(
            tmdbId = tmdbData.tmdbId,
            tmdbMediaType = tmdbData.mediaType,
            tmdbPosterPath = tmdbData.posterPath,
            tmdbOriginalPosterPath = tmdbData.posterPath,
            tmdbBackdropPath = tmdbData.backdropPath,
            tmdbOverview = tmdbData.overview,
            tmdbVoteAverage = tmdbData.voteAverage,
            tmdbGenres = tmdbData.genres.joinToString(","),
            tmdbCast = castStr,
            tmdbProviders = providersJson,
            tmdbYear = tmdbData.year,
            tmdbCountry = tmdbData.country,
            tmdbLastSync = System.currentTimeMillis()
        )

        // Written through the same insert used for new rows; getOrFetchMovie relies on this and
        // writes the episodes back right after.
        movieDao.insertMovie(updatedEntity)
    }

    // ══════════════════════════════════════════════════════
    // 핵심 기능
    // ══════════════════════════════════════════════════════

    // ── videoUrl에서 programId 추출 ──
    fun extractProgramId(movieUrl: String): String {
        // The path forms /vod/detail/id/<id> and /vod/play/id/<id> are tried first; then an id or c_id query parameter; otherwise
        // the URL's hashCode as text, which can be negative, e.g. "-12345". An empty URL yields
        // "0", never an empty string.
        val pattern = Pattern.compile("/vod/(?:detail|play)/id/([^/?&]+)")
        val matcher = pattern.matcher(movieUrl)
        return if (matcher.find()) {
            matcher.group(1) ?: movieUrl
        } else {
            // Runs only when the path form is absent. For example "list?page=2&c_id=99&x=1" yields
            // "99", and the pattern also accepts a plain "id=" parameter.
            val altPattern = Pattern.compile("[?&](?:c_)?id=([^&]+)")
            val altMatcher = altPattern.matcher(movieUrl)
            if (altMatcher.find()) {
                altMatcher.group(1) ?: movieUrl.hashCode().toString()
            } else {
                movieUrl.hashCode().toString()
            }
        }
    }

    /**
     * 사이트에서 상세 정보·에피소드를 가져오고 TMDB 메타데이터와 함께 DB에 캐시
     */
    suspend fun fetchAndCacheMovie(movie: Movie): Movie {
        // A movie without a videoUrl is keyed by the id of the empty string.
        val programId = extractProgramId(movie.videoUrl ?: "")

        // 기존 데이터 확인 (tmdbId, 이어보기 정보 등)
        val existingEntity = movieDao.getMovieByProgramId(programId)
        val existingEpisodes = episodeDao.getEpisodesByProgramId(programId)
        // associateBy keeps the last row per number, so duplicate episode numbers collapse to one
        // cached entry.
        val existingByNumber = existingEpisodes.associateBy { it.episodeNumber }

        // 사이트에서 상세 정보 가져오기 (실패 시 전달받은 movie 사용)
        val detailedMovie = try {
            // A scrape failure falls back to the given movie, so its own title, description and
            // episode list are cached instead.
            Scraper.fetchMovieDetails(movie)
        } catch (e: Exception) {
            movie
        }

        // TMDB 데이터 가져오기 (실패 시 null)
        val tmdbData = fetchTmdbData(
            cleanTitle = detailedMovie.title ?: movie.title ?: "",
            category = movie.category,
            tmdbId = existingEntity?.tmdbId,
            episodeCount = detailedMovie.episodes?.size ?: 0
        )

        // The entity built next stamps tmdbLastSync with the current time even when tmdbData is
        // null, so getOrFetchMovie does not retry TMDB until the 14-day TTL passes; its
        // isCompleted and lastPosition carry over from any existing row.
        val providersJson = if (tmdbData != null && tmdbData.providers.isNotEmpty()) {
            JSONObject().apply {
                put("KR", JSONObject().apply {
                    put("flatrate", JSONArray().apply {
                        tmdbData.providers.forEach { name ->
                            put(JSONObject().apply { put("provider_name", name) })
                        }
                    })
                })
            }.toString()
        } else null

        // MovieEntity 생성 (TMDB 실패 시 null 값으로 저장)
        val entity = MovieEntity(
            programId = programId,
            title = detailedMovie.title ?: "",
            category = movie.category ?: "",
            cardImageUrl = tmdbData?.posterPath?.takeIf { it.isNotEmpty() }?.let { "https://image.tmdb.org/t/p/w500$it" } ?: movie.cardImageUrl ?: "",
            description = tmdbData?.overview ?: detailedMovie.description,
            videoUrl = detailedMovie.videoUrl,
            lastEpisodeCheck = System.currentTimeMillis(),
            lastUpdated = System.currentTimeMillis(),
            // 기존 데이터 유지
            isCompleted = existingEntity?.isCompleted ?: false,
            lastPosition = existingEntity?.lastPosition ?: 0L,
            // TMDB 메타데이터 (실패 시 null)
            tmdbId = tmdbData?.tmdbId,
            tmdbMediaType = tmdbData?.mediaType,
            tmdbPosterPath = tmdbData?.posterPath,
            tmdbOriginalPosterPath = tmdbData?.posterPath,
            tmdbBackdropPath = tmdbData?.backdropPath,
            tmdbOverview = tmdbData?.overview,
            tmdbVoteAverage = tmdbData?.voteAverage,
            tmdbGenres = tmdbData?.genres?.joinToString(","),
            tmdbCast = tmdbData?.cast?.joinToString("|") { "${it.name}|${it.character}|${it.profilePath ?: ""}" },
            tmdbProviders = providersJson,
            tmdbYear = tmdbData?.year,
            tmdbCountry = tmdbData?.country,
            tmdbLastSync = System.currentTimeMillis()
        )

        // DB에 저장 (INSERT 또는 REPLACE)
        movieDao.insertMovie(entity)

        // An empty scraped list leaves stored episodes as they are, with no rows added or removed.
        if (detailedMovie.episodes.isNotEmpty()) {
            val categoryKey = CategoryMapper.toEnglish(movie.category ?: "unknown")
            // hot/popular/variety는 TMDB 에피소드 정보를 매칭하지 않음
            val skipTmdbEpisodes = listOf("hot", "popular", "variety").contains(categoryKey)
            val newNumbers = LinkedHashSet<Int>()
            val newEpisodes = detailedMovie.episodes.mapIndexed { index, episode ->
                // 번호: id 끝의 숫자 → 없으면 순번, episodeNumber가 있으면 그것 우선
                var episodeNumber = episode.id?.split("_")?.lastOrNull()?.toIntOrNull() ?: (index + 1)
                if (episode.episodeNumber > 0) episodeNumber = episode.episodeNumber
                newNumbers.add(episodeNumber)
                // The id format matches getOrRefreshEpisodes, so the same program, category and
                // number always map to the same row id.
                val episodeId = "${programId}_${categoryKey}_$episodeNumber"
                val cached = existingByNumber[episodeNumber]
                val tmdbEpisode = if (!skipTmdbEpisodes) {
                    tmdbData?.episodeDetails?.episodes?.find { it.episodeNumber == episodeNumber }
                } else null
                // TMDB episode fields come only from this lookup, not from the cached row, so an
                // unmatched episode is written with null TMDB fields.
                EpisodeEntity(
                    episodeId,
                    programId,
                    episodeNumber,
                    episode.title ?: "",
                    episode.thumbnailUrl,
                    cached?.videoUrl ?: episode.videoUrl,
                    cached?.subtitleUrl ?: episode.subtitleUrl,
                    System.currentTimeMillis(),
                    true,
                    tmdbEpisode?.stillPath,
                    tmdbEpisode?.overview,
                    tmdbEpisode?.airDate,
                    tmdbEpisode?.name
                )
            }
            // 새 목록에 없는 기존 에피소드는 유지
            val keptEpisodes = existingEpisodes.filter { it.episodeNumber !in newNumbers }
            // Stored episodes missing from the new scrape are written back alongside the new ones.
            // For example, with 1–10 cached and 1–5 scraped, rows 6–10 are kept.
            episodeDao.insertEpisodes(keptEpisodes + newEpisodes)
        }

        // The result is read back from the database, so kept episodes appear in the returned movie
        // too.
        val episodes = episodeDao.getEpisodesByProgramId(programId)
        return toMovie(entity, episodes.map { toEpisode(it) })
    }

    // ── 에피소드 목록 가져오기 (캐시 만료 시 사이트에서 재파싱) ──
    suspend fun getOrRefreshEpisodes(programId: String, movieUrl: String): List<Episode> {
        val existingEpisodes = episodeDao.getEpisodesByProgramId(programId)
        val now = System.currentTimeMillis()
        if (existingEpisodes.isNotEmpty()) {
            val lastCheck = movieDao.getMovieByProgramId(programId)?.lastEpisodeCheck ?: 0L
            // With CACHE_VALID_TIME at 0 this is false whenever the clock has not moved backward,
            // so a fresh scrape is attempted.
            if (now - lastCheck < CACHE_VALID_TIME) {
                return existingEpisodes.map { toEpisode(it) }
            }
        }

        try {
            // get() throws on network or HTTP errors, which lands in the catch below and returns
            // the stored list.
            val document: Document = Jsoup.connect(movieUrl)
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64;x64) AppleWebKit/537.36")
                .get()
            val scrapedEpisodes = Scraper.parseEpisodes(document, programId)
            // An empty parse still stamps the check time and returns whatever was stored, so
            // existing rows are never wiped.
            if (scrapedEpisodes.isEmpty()) {
                movieDao.updateEpisodeCheckTime(programId, now)
                return existingEpisodes.map { toEpisode(it) }
            }
            val scrapedNumbers = scrapedEpisodes.map { it.episodeNumber }.toSet()
            // A program missing from the movie table uses the mapping of "unknown" as its category
            // key.
            val categoryKey = CategoryMapper.toEnglish(movieDao.getMovieByProgramId(programId)?.category ?: "unknown")
            val existingByNumber = existingEpisodes.associateBy { it.episodeNumber }
            // 기존 URL·TMDB 정보는 유지
            val newEpisodes = scrapedEpisodes.map { episode ->
                val cached = existingByNumber[episode.episodeNumber]
                // Unlike fetchAndCacheMovie, cached TMDB episode fields and URLs are copied over,
                // so a re-scrape never loses metadata.
                EpisodeEntity(
                    "${programId}_${categoryKey}_${episode.episodeNumber}",
                    programId,
                    episode.episodeNumber,
                    episode.title ?: "",
                    episode.thumbnailUrl,
                    cached?.videoUrl ?: episode.videoUrl,
                    cached?.subtitleUrl ?: episode.subtitleUrl,
                    System.currentTimeMillis(),
                    true,
                    cached?.tmdbStillPath,
                    cached?.tmdbOverview,
                    cached?.tmdbAirDate,
                    cached?.tmdbName
                )
            }
            // Episodes no longer on the page are kept, so the stored list only grows or updates.
            val keptEpisodes = existingEpisodes.filter { it.episodeNumber !in scrapedNumbers }
            episodeDao.insertEpisodes(keptEpisodes + newEpisodes)
            movieDao.updateEpisodeCheckTime(programId, now)
            return episodeDao.getEpisodesByProgramId(programId).map { toEpisode(it) }
        } catch (e: Exception) {
            // Failures still record the attempt time, so getOrFetchMovie sees a recent check after
            // a failed scrape.
            movieDao.updateEpisodeCheckTime(programId, now)
            return existingEpisodes.map { toEpisode(it) }
        }
    }

    // ── DB에서 에피소드 조회 ──
    suspend fun getEpisodesByProgramId(programId: String): List<Episode> {
        return episodeDao.getEpisodesByProgramId(programId).map { toEpisode(it) }
    }

    // ── 에피소드 ID로 DB에서 조회 ──
    suspend fun getEpisodeById(episodeId: String): EpisodeEntity? {
        return episodeDao.getEpisodeById(episodeId)
    }

    // ── 시청 위치 저장 ──
    suspend fun saveWatchHistory(episodeId: String, positionMs: Long, isCompleted: Boolean = false) {
        // Builds a full record stamped with the current time, so the completion flag is written as
        // given, false by default.
        val entity = WatchHistoryEntity(
            episodeId = episodeId,
            lastPosition = positionMs,
            watchedAt = System.currentTimeMillis(),
            isCompleted = isCompleted
        )
        watchHistoryDao.saveWatchHistory(entity)
    }

    // ── videoUrl 업데이트 + episodeNumber 재추출 ──
    /**
     * 에피소드의 videoUrl·subtitleUrl 저장 후
     * URL에서 파싱한 episodeNumber로 에피소드 번호도 함께 갱신
     */
    suspend fun updateEpisodeVideoAndSubtitleUrl(
        episodeId: String,
        videoUrl: String,
        subtitleUrl: String?
    ) {
        // A blank URL stops before any write, so a subtitle passed with it is not saved either.
        if (videoUrl.isBlank()) {
            return
        }

        // videoUrl + subtitleUrl 저장
        episodeDao.updateVideoUrl(episodeId, videoUrl, subtitleUrl)

        // URL에서 에피소드 번호 재추출
        val correctedNum = extractEpisodeNumberFromVideoUrl(videoUrl)
        // The episode number is corrected only when the URL carries an E-number; the episodeId
        // keeps the number it was built with.
        if (correctedNum != null) {
            episodeDao.updateEpisodeNumber(episodeId, correctedNum)
        }
    }

    suspend fun updateEpisodeVideoUrl(episodeId: String, videoUrl: String) {
        episodeDao.updateVideoUrl(episodeId, videoUrl)
    }

    suspend fun updateEpisodeSubtitleUrl(episodeId: String, subtitleUrl: String) {
        // The DAO call sets both URLs, so the current video URL is passed back unchanged, or ""
        // when it is null; a missing episode means nothing is written.
        val current = episodeDao.getEpisodeById(episodeId)
        if (current != null) {
            episodeDao.updateVideoUrl(episodeId, current.videoUrl ?: "", subtitleUrl)
        }
    }

    // ── 시청 위치 복원 ──
    suspend fun getWatchHistory(episodeId: String): WatchHistoryEntity? {
        return watchHistoryDao.getWatchHistory(episodeId)
    }

    suspend fun updatePlaybackPosition(episodeId: String, positionMs: Long) {
        val exists = watchHistoryDao.getWatchHistory(episodeId)
        // A first save creates a record that is not completed; later saves change only the
        // position and keep the completion flag.
        if (exists == null) {
            watchHistoryDao.saveWatchHistory(
                WatchHistoryEntity(episodeId = episodeId, lastPosition = positionMs, watchedAt = System.currentTimeMillis(), isCompleted = false)
            )
        } else {
            watchHistoryDao.updatePosition(episodeId, positionMs)
        }
    }

    suspend fun markAsCompleted(episodeId: String) {
        val exists = watchHistoryDao.getWatchHistory(episodeId)
        // A new record starts at position 0; an existing one keeps its position and only sets the
        // flag.
        if (exists == null) {
            watchHistoryDao.saveWatchHistory(
                WatchHistoryEntity(episodeId = episodeId, lastPosition = 0L, watchedAt = System.currentTimeMillis(), isCompleted = true)
            )
        } else {
            watchHistoryDao.updateCompleted(episodeId, true)
        }
    }

    // ══════════════════════════════════════════════════════
    // 영화 전용 기능
    // ══════════════════════════════════════════════════════

    // ── 영화 시청 위치 저장 ──
    suspend fun updateMovieLastPosition(programId: String, positionMs: Long) {
        // Stored on the movie row itself, apart from the per-episode watch history table.
        movieDao.updateLastPosition(programId, positionMs)
    }

    // ── 영화 시청 위치 조회 ──
    suspend fun getMovieLastPosition(programId: String): Long {
        // Uncached programs read as position 0.
        return movieDao.getMovieByProgramId(programId)?.lastPosition ?: 0L
    }

    // ── 영화 완료 상태 표시 ──
    suspend fun markMovieAsCompleted(programId: String) {
        movieDao.updateCompleted(programId, true)
    }

    // ── programId로 영화 조회 ──
    suspend fun getMovieByProgramId(programId: String): Movie? {
        // Returns null for programs never cached; episodes are read fresh from the table each
        // time.
        val movieEntity = movieDao.getMovieByProgramId(programId) ?: return null
        val episodes = episodeDao.getEpisodesByProgramId(programId).map { toEpisode(it) }
        return toMovie(movieEntity, episodes)
    }

    // ── 캐시 우선 영화 조회 (만료 시 TMDB·에피소드 갱신) ──
    suspend fun getOrFetchMovie(movie: Movie): Movie {
        val programId = extractProgramId(movie.videoUrl ?: "")

        val entity = movieDao.getMovieByProgramId(programId)

        // A first open fetches and caches, and any failure returns the given movie so the caller
        // still has something to show.
        if (entity == null) {
            // 첫 시청: 가져와서 캐시 (실패 시 전달받은 movie 반환)
            return try {
                fetchAndCacheMovie(movie)
            } catch (e: Exception) {
                movie
            }
        }

        try {
            // 캐시 있는 경우: TMDB 만료 체크 및 갱신
            val isTmdbStale = entity.tmdbLastSync == null ||
                System.currentTimeMillis() - entity.tmdbLastSync!! > TMDB_SYNC_TTL_DAYS * DateUtils.DAY_IN_MILLIS
            val needsEpisodeRefresh = entity.lastEpisodeCheck == 0L ||
                System.currentTimeMillis() - entity.lastEpisodeCheck > CACHE_VALID_TIME
            if (isTmdbStale) {
                val tmdbData = fetchTmdbData(entity.title, entity.category, entity.tmdbId)
                if (tmdbData != null) {
                    // Episodes are read before the movie row is replaced, since that list is what
                    // gets written back.
                    val episodes = episodeDao.getEpisodesByProgramId(programId)
                    updateMovieWithTmdbData(entity, tmdbData)
                    // Replacing the movie row cascades its episodes away, so they are written back.
                    episodeDao.insertEpisodes(episodes)
                    // Uses the list read before the rewrite, matched by episode number as in
                    // updateEpisodesWithTmdbData.
                    updateEpisodesWithTmdbData(programId, tmdbData.episodeDetails, episodes)
                    val updatedEntity = movieDao.getMovieByProgramId(programId)
                    // A successful TMDB refresh returns here, so the episode re-scrape waits for a
                    // later call even when it is due.
                    if (updatedEntity != null) {
                        val updatedEpisodes = episodeDao.getEpisodesByProgramId(programId).map { toEpisode(it) }
                        return toMovie(updatedEntity, updatedEpisodes)
                    }
                }
            }

            // 에피소드 목록 갱신 (실패 시 DB 값 사용)
            if (needsEpisodeRefresh) {
                // The URL passed in wins over the stored one; with neither set, the episode
                // refresh is skipped.
                val videoUrl = movie.videoUrl ?: entity.videoUrl
                if (!videoUrl.isNullOrEmpty()) {
                    try {
                        val refreshedEpisodes = getOrRefreshEpisodes(programId, videoUrl)
                        val refreshedEntity = movieDao.getMovieByProgramId(programId)
                        // Uses the re-read row when present so the updated episode-check time is
                        // reflected.
                        return toMovie(refreshedEntity ?: entity, refreshedEpisodes)
                    } catch (e: Exception) {
                        // DB 값으로 진행
                    }
                }
            }

            // DB에서 반환
            val latestEntity = movieDao.getMovieByProgramId(programId) ?: entity
            val episodes = episodeDao.getEpisodesByProgramId(programId).map { toEpisode(it) }
            return toMovie(latestEntity, episodes)
        } catch (e: Exception) {
            // Any other failure falls back to the cached row and its current episodes.
            val episodes = episodeDao.getEpisodesByProgramId(programId).map { toEpisode(it) }
            return toMovie(entity, episodes)
        }
    }

    suspend fun refreshMovie(movie: Movie): Movie {
        // Always re-scrapes and rewrites, whatever the TMDB and episode cache ages.
        return fetchAndCacheMovie(movie)
    }

    // ── 기본 정보만 DB 저장 (사이트 접속 없이) ──
    suspend fun saveMovieToDb(movie: Movie) {
        val programId = extractProgramId(movie.videoUrl ?: "")
        if (programId.isEmpty()) return

        // 이미 있으면 스킵
        if (movieDao.getMovieByProgramId(programId) != null) return

        // Only basic site fields are set, so a later getOrFetchMovie finds this row and takes the
        // cached path instead of a full fetch.
        val entity = MovieEntity(
            programId = programId,
            title = movie.title ?: "",
            category = movie.category ?: "",
            cardImageUrl = movie.cardImageUrl ?: "",
            description = null,
            videoUrl = movie.videoUrl
        )
        movieDao.insertMovie(entity)
    }

    /**
     * 영화 외 항목의 에피소드 확인 시각 초기화 (영화는 유지)
     */
    suspend fun resetNonMovieEpisodeCache() {
        // Uses the same movie category list as clearMovieAndEpisodeCache, so the two always agree
        // on which programs count as movies.
        val movieProgramIds = movieDao.getProgramIdsByCategories(listOf("movie", "movies", "영화"))
        val allIds = movieDao.getAllProgramIds()
        val nonMovieIds = allIds.filter { it !in movieProgramIds }
        if (nonMovieIds.isNotEmpty()) {
            // Only the check time changes; episode rows and watch history stay, and no DAO call is
            // made when every program is a movie.
            movieDao.resetEpisodeCheckTime(nonMovieIds)
        }
    }

}
