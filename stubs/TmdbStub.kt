/*
 * Stand-in for TMDB's API (v3), written from the app's TMDB functions (app/data: TmdbMatcher,
 * MovieSearchFetch, SearchTvWithYearCoroutine, TvSearchCoroutine, MovieDetailsFetch,
 * TvDetailsFetch, SeasonDetailsFetch). Serves /3/search/movie, /3/search/tv, /3/movie/{id},
 * /3/tv/{id} (append_to_response: credits, aggregate_credits, images, videos, watch/providers) and
 * /3/tv/{id}/season/{n} from the small data set below, which holds the stand-in site's titles
 * (SiteStub.kt) plus one same-named decoy. ko* languages get Korean names and overviews, others
 * English names and empty overviews. Image paths are not served.
 */
package stubs

import java.time.LocalDate

/** One TMDB entry; seasons holds each season's episode count (tv only); a sparse one has no backdrop or cast photos. */
class Show(
    val id: Int, val tv: Boolean, val ko: String, val en: String, val orig: String, val lang: String,
    val country: String, val date: String, val vote: Double, val genres: List<Int>,
    val cast: List<Pair<String, String>>, val providers: List<String>, val overview: String,
    val seasons: List<Int> = emptyList(), val sparse: Boolean = false
)

object TmdbStub {
    private val genreNames = mapOf(
        18 to ("드라마" to "Drama"), 10749 to ("로맨스" to "Romance"), 35 to ("코미디" to "Comedy"),
        16 to ("애니메이션" to "Animation"), 10751 to ("가족" to "Family"), 14 to ("판타지" to "Fantasy"),
        10764 to ("리얼리티" to "Reality"), 80 to ("범죄" to "Crime"), 53 to ("스릴러" to "Thriller"),
    )

    val shows = listOf(
        Show(900101, false, "한강의 마지막 여름밤", "The Last Summer Night on the Han", "한강의 마지막 여름밤", "ko", "KR",
            "2021-07-14", 7.4, listOf(18, 10749), listOf("이서윤" to "서연", "정민호" to "도윤"), listOf("Netflix"),
            "졸업을 앞둔 서연과 도윤은 한강에서 마지막 여름밤을 보내며 서로에게 하지 못한 말을 꺼낸다."),
        Show(900199, false, "한강의 마지막 여름밤", "Last Summer Night", "Last Summer Night", "en", "US",
            "1999-06-01", 5.1, listOf(18), listOf("Mark Allen" to "Tom"), emptyList(), "한 여름밤의 짧은 만남을 그린 작품."),
        Show(900102, false, "북극성으로 가는 기차", "Train to Polaris", "북극성으로 가는 기차", "ko", "KR",
            "2019-11-20", 6.9, listOf(18), listOf("한지우" to "은채", "오태석" to "기관사"), listOf("Watcha"),
            "북쪽 끝 마을로 향하는 야간열차 안에서 낯선 승객들의 하룻밤이 펼쳐진다."),
        Show(900103, false, "미드나잇 하버 라이츠", "Midnight Harbor Lights", "Midnight Harbor Lights", "en", "US",
            "2018-03-02", 6.3, listOf(80, 53), listOf("Grace Holt" to "Det. Nora Quinn", "Daniel Reyes" to "Det. Sam Ortiz"),
            listOf("Disney Plus"), "항구 도시에서 사라진 화물선을 쫓는 두 형사."),
        Show(800201, true, "작은 등대지기의 편지", "Letters from the Little Lighthouse", "작은 등대지기의 편지", "ko", "KR",
            "2022-04-02", 8.1, listOf(18), listOf("윤하나" to "하진", "김도겸" to "등대지기 준"), listOf("TVING"),
            "외딴 섬 등대지기의 편지가 육지의 사람들을 잇는다.", listOf(6, 4)),
        Show(800202, true, "골목 끝 세탁소의 겨울", "Winter at the Alley Laundromat", "골목 끝 세탁소의 겨울", "ko", "KR",
            "2023-12-01", 7.7, listOf(18, 35), listOf("최수아" to "미래", "박건우" to "태오"), listOf("wavve"),
            "세탁소를 물려받은 청년과 골목 이웃들의 겨울 이야기.", listOf(3)),
        Show(800301, true, "주말 캠핑 대작전 리턴즈", "Weekend Camping Returns", "주말 캠핑 대작전 리턴즈", "ko", "KR",
            "2024-01-06", 7.0, listOf(10764), listOf("강호준" to "본인", "이유리" to "본인"), listOf("TVING"),
            "매주 새로운 캠핑장에서 펼쳐지는 미션 도전기.", listOf(5), sparse = true),
        Show(900104, false, "괴물", "The Host", "괴물", "ko", "KR", "2006-07-27", 7.1, listOf(18, 53),
            listOf("송강호" to "강두", "박해일" to "남일"), listOf("Netflix"), "한강의 괴물에게 딸을 빼앗긴 가족의 사투."),
        Show(800401, true, "별빛 마법학교 모험단", "Starlight Magic School Adventurers", "星明かり魔法学校冒険団", "ja", "JP",
            "2020-10-03", 8.4, listOf(16, 14), listOf("佐藤ゆき" to "리아", "林れん" to "카이"), listOf("Laftel"),
            "마법학교 신입생 다섯 명이 금지된 별빛 숲의 비밀을 쫓는다.", listOf(3)),
        Show(900402, false, "구름 위의 고양이 왕국", "The Cat Kingdom Above the Clouds", "雲の上の猫王国", "ja", "JP",
            "2020-08-07", 7.8, listOf(16, 10751), listOf("森はな" to "하루"), listOf("Netflix"),
            "구름 위 고양이 왕국에 떨어진 소녀의 귀갓길 모험."),
    )

    private val missing get() = jsonReply(mapOf("success" to false, "status_code" to 34,
        "status_message" to "The resource you requested could not be found."), 404)

    private fun norm(s: String) = s.replace(" ", "").lowercase()

    /**
     * Unlike TMDB's API, which answers 401 when no valid api_key or bearer token is sent, this
     * stub ignores credentials and answers every request.
     */
    fun route(path: String, q: Map<String, String>): Reply {
        val ko = q["language"].orEmpty().startsWith("ko")
        val p = path.removePrefix("/3")
        Regex("^/search/(movie|tv)$").find(p)?.let { m ->
            val tv = m.groupValues[1] == "tv"
            val query = norm(q["query"].orEmpty())
            val year = (if (tv) q["first_air_date_year"] else q["primary_release_year"] ?: q["year"])?.toIntOrNull()
            val hits = shows.filter { s ->
                s.tv == tv && query.isNotEmpty() && listOf(s.ko, s.en, s.orig).any { norm(it).contains(query) } &&
                    (year == null || s.date.startsWith("$year"))
            }
            // TMDB pages search results and honors the page parameter, but this stub ignores page
            // and always returns every hit as page 1 of 1.
            return jsonReply(mapOf("page" to 1, "results" to hits.map { summary(it, ko) },
                "total_pages" to 1, "total_results" to hits.size))
        }
        val m = Regex("^/(movie|tv)/(\\d+)(/season/(\\d+))?$").find(p) ?: return missing
        val s = shows.find { it.id == m.groupValues[2].toInt() && it.tv == (m.groupValues[1] == "tv") } ?: return missing
        if (m.groupValues[4].isNotEmpty()) return season(s, m.groupValues[4].toInt(), ko)?.let { jsonReply(it) } ?: missing
        return jsonReply(details(s, ko, q["append_to_response"].orEmpty().split(",")))
    }

    /** The fields of a search result: title/release_date for movies, name/first_air_date for tv. */
    private fun summary(s: Show, ko: Boolean): Map<String, Any?> {
        val (name, date) = if (s.tv) "name" to "first_air_date" else "title" to "release_date"
        return mapOf(
            "id" to s.id, name to (if (ko) s.ko else s.en), "original_$name" to s.orig,
            "original_language" to s.lang, "overview" to (if (ko) s.overview else ""),
            "poster_path" to "/poster_${s.id}.jpg", "backdrop_path" to "/backdrop_${s.id}.jpg".takeUnless { s.sparse },
            date to s.date, "vote_average" to s.vote, "genre_ids" to s.genres, "adult" to false,
        ) + (if (s.tv) mapOf("origin_country" to listOf(s.country)) else emptyMap())
    }

    private fun details(s: Show, ko: Boolean, append: List<String>): Map<String, Any?> {
        val extra = mutableMapOf<String, Any?>(
            "genres" to s.genres.map { mapOf("id" to it, "name" to genreNames.getValue(it).let { g -> if (ko) g.first else g.second }) },
            "origin_country" to listOf(s.country),
        )
        if (s.tv) {
            extra["number_of_seasons"] = s.seasons.size
            extra["number_of_episodes"] = s.seasons.sum()
            extra["seasons"] = s.seasons.mapIndexed { i, count ->
                mapOf("season_number" to i + 1, "episode_count" to count, "name" to seasonName(i + 1, ko),
                    "poster_path" to "/season_${s.id}_${i + 1}.jpg", "air_date" to airDate(s, i + 1, 1))
            }
        }
        val cast = s.cast.mapIndexed { i, (name, role) -> Triple(name, role, "/profile_${s.id}_$i.jpg".takeUnless { s.sparse }) }
        if ("credits" in append) extra["credits"] = mapOf("cast" to cast.mapIndexed { i, (name, role, profile) ->
            mapOf("name" to name, "character" to role, "profile_path" to profile, "order" to i) })
        if ("aggregate_credits" in append) extra["aggregate_credits"] = mapOf("cast" to cast.map { (name, role, profile) ->
            mapOf("name" to name, "profile_path" to profile, "roles" to listOf(mapOf("character" to role, "episode_count" to s.seasons.sum()))) })
        // TMDB fills images and videos for titles that have them, but this stub always returns
        // empty backdrops, posters and video results.
        if ("images" in append) extra["images"] = mapOf("backdrops" to emptyList<Any>(), "posters" to emptyList<Any>())
        if ("videos" in append) extra["videos"] = mapOf("results" to emptyList<Any>())
        // TMDB's watch/providers groups results under many country codes, but this stub returns
        // only KR, and only as flatrate entries.
        if ("watch/providers" in append) extra["watch/providers"] = mapOf("results" to mapOf("KR" to mapOf(
            "link" to "https://www.themoviedb.org/${if (s.tv) "tv" else "movie"}/${s.id}/watch?locale=KR",
            "flatrate" to s.providers.map { mapOf("provider_name" to it, "logo_path" to "/logo_$it.jpg") })))
        return summary(s, ko) + extra
    }

    private fun season(s: Show, n: Int, ko: Boolean): Map<String, Any?>? {
        val count = s.seasons.getOrNull(n - 1) ?: return null
        return mapOf("id" to s.id * 10 + n, "season_number" to n, "name" to seasonName(n, ko), "air_date" to airDate(s, n, 1),
            "episodes" to (1..count).map { e ->
                mapOf("episode_number" to e, "season_number" to n, "name" to (if (ko) "${e}화" else "Episode $e"),
                    "overview" to (if (ko) "${s.ko} 시즌 $n, ${e}번째 이야기." else ""),
                    "still_path" to "/still_${s.id}_${n}_$e.jpg", "air_date" to airDate(s, n, e))
            })
    }

    private fun seasonName(n: Int, ko: Boolean) = if (ko) "시즌 $n" else "Season $n"

    /** Season n starts n-1 years after the first air date; episodes are a week apart. */
    private fun airDate(s: Show, n: Int, e: Int) =
        LocalDate.parse(s.date).plusYears(n - 1L).plusWeeks(e - 1L).toString()
}
