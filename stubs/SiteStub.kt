/*
 * Stand-in for the video site, written from the app's scraper (app/data/Scraper.kt: loadPage,
 * search, checkDomainAlive, parseEpisodes, fetchMovieDetails, fetchDirectVideoUrl) and the ids the
 * app reads from its URLs. It answers from the small data set below: list pages per category
 * (/vod/<list>), search (/vod/search?q=), detail pages (/vod/show/<id>/, /vod/detail/id/<id>) with
 * their /vod/play/ links, and play pages (/vod/play/id/<id>/sid/1/nid/<n>, and the lists' own
 * /vod/play?c_id=<id>&nid=<n>) that repeat the detail blocks and carry the `player_aaaa` JSON: it
 * points at stubs/media/sample.mp4 (and sample.srt) for direct-mp4 titles, at an embed page
 * (/embed/<id>/<n>) for the others. It serves the media files too.
 */
package stubs

/** One title of the site. eps 0 is a single video; subs lists the episode numbers with subtitles. */
class Title(
    val id: Int, val cat: String, val name: String, val year: Int, val eps: Int, val mp4: Boolean,
    val subs: Set<Int>, val country: String, val lang: String, val actors: String, val summary: String
) {
    /** The list text: a single video shows its year, a series its latest episode. */
    val label get() = if (eps == 0) "$name ($year)" else "$name ${eps}화"
}

object SiteStub {
    val titles = listOf(
        Title(1001, "영화", "한강의 마지막 여름밤", 2021, 0, true, setOf(1), "한국", "한국어", "이서윤,정민호",
            "졸업을 앞둔 두 친구가 한강에서 보내는 마지막 여름밤의 이야기."),
        Title(1002, "영화", "북극성으로 가는 기차", 2019, 0, true, emptySet(), "한국", "한국어", "한지우,오태석",
            "북쪽 끝 마을로 떠나는 야간열차에서 낯선 승객들이 서로의 사연을 듣게 된다."),
        Title(1003, "영화", "Midnight Harbor Lights", 2018, 0, false, emptySet(), "미국", "영어", "Grace Holt,Daniel Reyes",
            "한밤의 항구 도시에서 사라진 화물선을 쫓는 두 형사의 추격전."),
        Title(1004, "영화", "괴물", 2006, 0, true, emptySet(), "한국", "한국어", "송강호,박해일",
            "한강에 나타난 괴물에게 딸을 빼앗긴 가족이 딸을 찾아 나선다."),
        Title(2001, "드라마", "작은 등대지기의 편지 시즌2", 2023, 4, true, setOf(2), "한국", "한국어", "윤하나,김도겸",
            "외딴 섬의 등대지기가 바다에 띄운 편지가 다시 육지의 누군가에게 닿는다."),
        Title(2002, "드라마", "골목 끝 세탁소의 겨울", 2023, 3, false, emptySet(), "한국", "한국어", "최수아,박건우",
            "오래된 세탁소를 물려받은 청년이 골목 사람들의 겨울옷과 함께 그들의 사정을 맡게 된다."),
        Title(3001, "예능", "주말 캠핑 대작전 리턴즈", 2024, 3, true, emptySet(), "한국", "한국어", "강호준,이유리",
            "네 명의 출연자가 매주 새로운 캠핑장에서 주어진 미션에 도전한다."),
        Title(4001, "애니", "별빛 마법학교 모험단", 2020, 3, true, setOf(1, 2, 3), "일본", "일본어", "사토 유키,하야시 렌",
            "마법학교 신입생 다섯 명이 금지된 별빛 숲의 비밀을 밝혀 나간다."),
        Title(4002, "애니", "구름 위의 고양이 왕국", 2020, 0, true, emptySet(), "일본", "일본어", "모리 하나",
            "구름 위 고양이들의 왕국에 떨어진 소녀가 집으로 돌아갈 길을 찾는다."),
    )
    private val byId = titles.associateBy { it.id }

    /** The list pages by their path under /vod/, as Scraper.loadPage names them. */
    val lists: Map<String, List<Title>> = mapOf(
        "hot_update" to listOf(2001, 3001, 1001, 4001).map(byId::getValue),
        "showturen_select" to listOf(1002, 2002, 4002).map(byId::getValue),
    ) + mapOf("movie_part" to "영화", "drama_part" to "드라마", "entertain_part" to "예능", "ani_part" to "애니")
        .mapValues { (_, cat) -> titles.filter { it.cat == cat } }

    /** Items per list or search page. */
    const val PAGE_SIZE = 24

    fun route(base: String, path: String, q: Map<String, String>): Reply? {
        val page = (q["page"] ?: Regex("/page/(\\d+)").find(path)?.groupValues?.get(1))?.toIntOrNull() ?: 1
        Regex("^/vod/(\\w+)(/page/\\d+)?/?$").find(path)?.let { m ->
            lists[m.groupValues[1]]?.let { return html(listPage(m.groupValues[1], it, page)) }
        }
        if (path == "/vod/search") {
            val word = q["q"].orEmpty().replace(" ", "")
            val hits = titles.filter { word.isNotEmpty() && it.name.replace(" ", "").contains(word, ignoreCase = true) }
            return html(listPage("검색: $word", hits, page))
        }
        Regex("^/vod/(?:detail/id|show)/(\\d+)").find(path)?.let { m ->
            return byId[m.groupValues[1].toInt()]?.let { html(page(it.name, detail(it))) }
        }
        // Episode links, and the list's own play link /vod/play?c_id=<id>&nid=<n>
        val play = Regex("^/vod/play/id/(\\d+)/sid/\\d+/nid/(\\d+)").find(path)?.groupValues
            ?: if (path == "/vod/play") listOf("", q["c_id"].orEmpty(), q["nid"] ?: "1") else null
        if (play != null) {
            val t = play[1].toIntOrNull()?.let { byId[it] } ?: return null
            val n = play[2].toIntOrNull() ?: return null
            return if (n in 1..maxOf(t.eps, 1)) html(page("${t.name} $n", detail(t) + playerScript(base, t, n))) else null
        }
        Regex("^/embed/(\\d+)/(\\d+)$").find(path)?.let { m ->
            return byId[m.groupValues[1].toInt()]?.let {
                html(page("${it.name} ${m.groupValues[2]}", """<video id="player" src="/media/sample.mp4" controls></video>"""))
            }
        }
        return when {
            path == "/" -> html(page("홈", lists.keys.joinToString(" ") { "<a href=\"/vod/$it\">$it</a>" }))
            path == "/media/sample.mp4" -> media("sample.mp4", "video/mp4")
            path == "/media/sample.srt" -> media("sample.srt", "application/x-subrip; charset=utf-8")
            path.matches(Regex("^/img/\\d+\\.jpg$")) -> media("thumb.jpg", "image/jpeg")
            else -> null
        }
    }

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body>\n$body\n</body></html>"

    /** Cards in the shape loadPage reads: `.contents-wrap1 > .media`, whose title links to /vod/show/<id>/. */
    private fun listPage(name: String, items: List<Title>, page: Int) = page(name,
        items.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).joinToString("\n", "<div class=\"contents-wrap1\">\n", "\n</div>") {
            """<div class="media"><img data-original="/img/${it.id}.jpg" alt=""><h3><a href="/vod/show/${it.id}/">${it.label}</a></h3></div>"""
        })

    /** Description, meta links (country, year, language), actors and the playlist of /vod/play/ links. */
    private fun detail(t: Title): String {
        val buttons = (1..maxOf(t.eps, 1)).joinToString("") { n ->
            """<a class="btn" href="/vod/play/id/${t.id}/sid/1/nid/$n">${if (t.eps == 0) "본편" else "${n}화"}</a>"""
        }
        return """<div class="title-block detail"><h1>${t.label}</h1>
<div class="scroll-content"><a href="/vod/area/${t.country}">${t.country}</a> <a href="/vod/year/${t.year}">${t.year}</a> <a href="/vod/lang/${t.lang}">${t.lang}</a></div>
<div class="starLink">${t.actors.split(",").joinToString(" ") { "<a href=\"/vod/actor/$it\">$it</a>" }}</div></div>
<div class="summary detailsTxt"><h2 id="sum_tag">${t.summary}</h2></div>
<div class="content_playlist">$buttons</div>"""
    }

    /**
     * The player JSON, slashes escaped as many JSON encoders write them: the stand-in mp4 (with its
     * subtitle for the listed episodes) or an embed page.
     */
    private fun playerScript(base: String, t: Title, n: Int): String {
        val src = if (t.mp4) "$base/media/sample.mp4" else "$base/embed/${t.id}/$n"
        val player = mapOf("flag" to "play", "id" to "${t.id}", "nid" to n, "url" to src) +
            (if (t.mp4 && n in t.subs) mapOf("subtitle" to "$base/media/sample.srt") else emptyMap())
        val frame = if (t.mp4) "" else "<iframe src=\"$src\"></iframe>"
        return "\n<div class=\"player\">$frame</div>\n<script type=\"text/javascript\">var player_aaaa=${json(player).replace("/", "\\/")};</script>"
    }
}
