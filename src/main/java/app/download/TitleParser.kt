/*
 * Turns a board post title into a BoardTitleInfo by removing recognised pieces from a working copy
 * in a fixed order: a date or bare year, then an episode number, then release tags, then a season
 * number. The leftover text is then normalised into the clean and base titles. The date and year
 * searches read the original title, while each later step searches only the text left by the steps
 * before it, so a piece removed earlier cannot be matched again by a later step. A final check
 * flags titles containing a listed phrase as exception programs, and those lose their season
 * guess.
 */
package app.download

object TitleParser {

    /**
     * Two-digit year/month/day. It is tried first, so a title holding both this form and a
     * four-digit dotted date takes its date from this one.
     */
    private val slashDatePattern = Regex("""(\d{2})/(\d{2})/(\d{2})""")
    private val dottedDatePattern = Regex("""(\d{4})\.(\d{2})\.(\d{2})""")
    private val dashDatePattern = Regex("""(\d{4})-(\d{2})-(\d{2})""")
    /**
     * Six bare digits read as YYMMDD. The lookarounds stop it from matching inside a longer run of
     * digits.
     */
    private val compactDatePattern = Regex("""(?<!\d)(\d{2})(\d{2})(\d{2})(?!\d)""")

    /**
     * Up to four digits followed by one of the Korean episode unit suffixes; for example, 12화
     * gives episode 12.
     */
    private val episodeUnitPattern = Regex("""(\d{1,4})\s*(회|화|부|편)\b""")
    private val episodeKeywordPattern = Regex("""(?i)(?:EP(?:ISODE)?\.?\s*)(\d{1,4})""")
    /**
     * A range such as 15-16화. parseEpisode tries this first; otherwise episodeUnitPattern would
     * match 16화 and return 16 instead of 15.
     */
    private val episodeRangePattern = Regex("""(\d{1,3})\s*[-:~]\s*(\d{1,3})\s*(회|화|부|편)""")

    /**
     * All alternatives are joined into one case-insensitive alternation. Each match is upper-cased
     * into qualityTags, and every match is stripped from the title.
     */
    private val releaseTagPattern = Regex(
        listOf(
            """(?i)\b(4K|2160p|1080p|720p|480p|360p|SD|HD|FHD|UHD)\b""",
            """(?i)\b(WEB-?DL|WEBRip|HDRip|Blu-?Ray|BDRip|HDTV|DVDRip|VOD)\b""",
            """(?i)\b(HEVC|H\.?265|x265|H\.?264|x264|AVC)\b""",
            """(?i)\b(NEXT|PAHE|TORRENTGAL|GHOST|BEAST|MOBILe)\b""",
            """(?i)\b(NEXT|AAC|AC3|DDP?5\.1|DD+|DTS|DTS-?HD|Atmos)\b""",
            """(?i)\b(WEB-DL|NF|AMZN|DSNP|ATVP|HMAX|APTV)\b""",
            """(?i)\b(자막|더빙|한국어더빙|한국어\s*더빙|한글더빙|영어더빙|일본어더빙|수어자막|완결자막|한글자막)\b"""
        ).joinToString("|")
    )

    /**
     * Compiled on each parse and tried in list order against the title left after tag removal. The
     * first pattern whose group parses as an Int sets the season and ends the search.
     */
    private val seasonPatterns = listOf(
        """(?i)(?:시즌|SEASON|\bS)\s*(\d+)""",
        """(\d+)\s*시즌""",
        """(\d+)\s*기""",
        """기\s*(\d+)"""
    )

    /**
     * Lower-cased and stripped of spaces, then checked as a substring of both the clean and base
     * titles.
     */
    private val ignoredPhrases = setOf(
        "tv 동물농장", "tv동물농장", "동물농장", "sbs 동물농장", "sbs동물농장",
        "1박2일", "일박이일", "런닝맨", "무한도전", "국민토크쇼 안녕하세요",
        "안녕하세요", "라디오스타", "문제적남자", "해피투게더", "유무료열차",
        "아는 형님", "정글의 법칙", "나 혼자 산다", "냉장고를 부탁해", "라디오스타"
    )

    /**
     * Used only to insert a space between a leading channel name and a letter directly after it.
     * The match is case-sensitive.
     */
    private val channelNames = setOf(
        "SBS", "MBC", "KBS", "tvN", "JTBC",
        "ENA", "OCN", "MBN", "ChannelA", "E Channel", "OLIVE", "ONSTYLE"
    )

    fun parse(raw: String?): BoardTitleInfo {
        // Null, empty and blank input all end up blank here and return the empty result below.
        val originalTitle = raw?.trim().orEmpty()
        if (originalTitle.isBlank()) {
            return BoardTitleInfo("", "", "", null, null, null, null, emptyList(), false)
        }

        var workingTitle = originalTitle
        val tags = mutableListOf<String>()

        var detectedYear: Int? = null
        var detectedEpisode: Int? = null

        // 1) Date detection (YYYY.MM.DD / YYYY-MM-DD / YY/MM/DD / YYMMDD)
        var dateText: String? = null
        var yearMatch: MatchResult? = slashDatePattern.find(originalTitle)
        if (yearMatch != null) {
            val yy = yearMatch.groupValues[1].toIntOrNull() ?: 0
            val mm = yearMatch.groupValues[2].toIntOrNull() ?: 0
            val dd = yearMatch.groupValues[3].toIntOrNull() ?: 0
            if (mm in 1..12 && dd in 1..31) {
                // Years 50 to 99 become 19xx and 00 to 49 become 20xx. For example, 23/05/14 gives
                // year 2023 and date 2023-05-14. Month and day are only checked against 1..12 and
                // 1..31.
                detectedYear = if (yy >= 50) yy + 1900 else yy + 2000
                dateText = "%04d-%02d-%02d".format(detectedYear, mm, dd)
                // String.replace removes every occurrence of the matched text, not just the first.
                workingTitle = workingTitle.replace(yearMatch.value, "")
            }
        }
        // The dotted and dashed forms skip the month/day range check. Their date text is rebuilt
        // from the three groups joined by dashes.
        if (dateText == null) {
            var dateMatch = dottedDatePattern.find(originalTitle)
            if (dateMatch != null) {
                detectedYear = dateMatch.groupValues[1].toIntOrNull()
                dateText = "${dateMatch.groupValues[1]}-${dateMatch.groupValues[2]}-${dateMatch.groupValues[3]}"
                workingTitle = workingTitle.replace(dateMatch.value, "")
            }
            if (dateText == null) {
                dateMatch = dashDatePattern.find(originalTitle)
                if (dateMatch != null) {
                    detectedYear = dateMatch.groupValues[1].toIntOrNull()
                    dateText = "${dateMatch.groupValues[1]}-${dateMatch.groupValues[2]}-${dateMatch.groupValues[3]}"
                    workingTitle = workingTitle.replace(dateMatch.value, "")
                }
            }
            if (dateText == null) {
                // Tried last, so six bare digits count as a date only when no separated form was
                // found.
                val compact = compactDatePattern.find(originalTitle)
                if (compact != null) {
                    val yy = compact.groupValues[1].toIntOrNull() ?: 0
                    val mm = compact.groupValues[2].toIntOrNull() ?: 0
                    val dd = compact.groupValues[3].toIntOrNull() ?: 0
                    if (mm in 1..12 && dd in 1..31) {
                        detectedYear = if (yy >= 50) yy + 1900 else yy + 2000
                        dateText = "%04d-%02d-%02d".format(detectedYear, mm, dd)
                        workingTitle = workingTitle.replace(compact.value, "")
                    }
                }
            }
        }

        // Bare year (1980-2099) when no date supplied one
        if (detectedYear == null) {
            // Matches only 1980 to 2099, and only when no date already supplied a year.
            val yearOnly = Regex("""\b(19[89]\d|20\d{2})\b""").find(originalTitle)
            if (yearOnly != null) {
                detectedYear = yearOnly.value.toIntOrNull()
                workingTitle = workingTitle.replace(yearOnly.value, "")
            }
        }

        // 2) Episode detection
        val (episodeNumber, epText) = parseEpisode(workingTitle)
        detectedEpisode = episodeNumber
        workingTitle = epText

        // 3) Release tags detection
        val tagMatches = releaseTagPattern.findAll(workingTitle).map { it.value.uppercase() }.toList()
        if (tagMatches.isNotEmpty()) {
            // distinct keeps the first-seen order, so the same tag written twice is stored once.
            tags.addAll(tagMatches.distinct())
            workingTitle = workingTitle.replace(releaseTagPattern, "")
        }

        // 4) Season detection
        var seasonGuess: Int? = null
        for (pattern in seasonPatterns) {
            val m = Regex(pattern).find(workingTitle)
            if (m != null) {
                val s = m.groupValues[1].toIntOrNull()
                if (s != null) {
                    seasonGuess = s
                    workingTitle = workingTitle.replace(m.value, "")
                    break
                }
            }
        }

        // Fallback heuristics that read a trailing number as the season.
        if (seasonGuess == null) {
            // A trailing number glued to a Korean word, or after an English phrase, is taken as the season
            val m1 = Regex("""([가-힣]+)(\d+)\s*$""").find(workingTitle)
            if (m1 != null) {
                val num = m1.groupValues[2].toIntOrNull()
                // Requires at least two Korean letters directly before the number and a value from
                // 1 to 30. A two-syllable word followed by 2 keeps the word and sets season 2. A
                // null num fails the range test.
                if (num in 1..30 && m1.groupValues[1].length >= 2) {
                    seasonGuess = num
                    workingTitle = workingTitle.replace(m1.value, m1.groupValues[1])
                }
            }
            if (seasonGuess == null) {
                // English letters and spaces, then whitespace, then a trailing number. The number
                // is dropped and the words are kept.
                val m2 = Regex("""([A-Za-z\s]+)\s+(\d+)\s*$""").find(workingTitle)
                if (m2 != null) {
                    val num = m2.groupValues[2].toIntOrNull()
                    if (num in 1..30 && m2.groupValues[1].trim().length >= 2) {
                        seasonGuess = num
                        workingTitle = workingTitle.replace(m2.value, m2.groupValues[1].trim())
                    }
                }
            }
        }

        // 5) Cleanup
        var cleanTitle = workingTitle
            .trim()
            .replace(Regex("""\s+"""), " ")

        // Separates a leading tv from a letter glued to it; for example, tvX becomes tv X.
        cleanTitle = cleanTitle
            .replace(Regex("""^tv([가-힣A-Za-z])""", RegexOption.IGNORE_CASE), "tv $1")

        channelNames.forEach { ch ->
            val pattern = """^($ch)([가-힣A-Za-z])"""
            cleanTitle = cleanTitle.replace(Regex(pattern), "$1 $2")
        }

        // Removes each bracketed segment, from an opening bracket to the nearest closing bracket
        // of any kind. It then strips every character other than letters, digits, whitespace and .
        // , ! ? ' -.
        cleanTitle = cleanTitle
            .replace(Regex("""[\[({].*?[)}\]]"""), "")
            .replace(Regex("""[^\p{L}\p{N}\s\.,!?'-]"""), "")
            .trim()
            .replace(Regex("""\s+"""), " ")

        // Drops one trailing marker word from the fixed list, along with the spaces around it.
        val baseTitle = cleanTitle
            .replace(Regex("""\s*(완결|새창|다시보기|재방송)\s*$"""), "")
            .trim()

        // A phrase hit in either the clean or the base title, ignoring case and spaces, marks the
        // title.
        val isIgnored = cleanTitle.lowercase().replace(" ", "").let { clean ->
            ignoredPhrases.any { it.lowercase().replace(" ", "").let { ig -> clean.contains(ig) || baseTitle.lowercase().replace(" ", "").contains(ig) } }
        }

        // Exception programs keep their episode, date and year, but their season is reported as
        // null.
        return BoardTitleInfo(
            originalTitle = originalTitle,
            cleanTitle = cleanTitle,
            baseTitle = baseTitle,
            season = if (isIgnored) null else seasonGuess,
            episode = detectedEpisode,
            date = dateText,
            year = detectedYear,
            qualityTags = tags,
            isExceptionProgram = isIgnored
        )
    }

    /**
     * Tries the range, unit and keyword patterns in that order. It returns at the first one whose
     * number parses, together with the input minus every occurrence of the matched text. If none
     * matches, it returns null and the input unchanged.
     */
    private fun parseEpisode(workingTitle: String): Pair<Int?, String> {
        var detectedEpisode: Int? = null
        var newTitle = workingTitle

        // Pattern 1: "15-16화" (range, first number is used)
        val m3 = episodeRangePattern.find(newTitle)
        if (m3 != null) {
            val start = m3.groupValues[1].toIntOrNull()
            if (start != null) {
                detectedEpisode = start
                newTitle = workingTitle.replace(m3.value, "")
                return Pair(detectedEpisode, newTitle)
            }
        }

        // Pattern 2: "N회/화/부/편"
        val m1 = episodeUnitPattern.find(newTitle)
        if (m1 != null) {
            detectedEpisode = m1.groupValues[1].toIntOrNull()
            if (detectedEpisode != null) {
                newTitle = workingTitle.replace(m1.value, "")
                return Pair(detectedEpisode, newTitle)
            }
        }

        // Pattern 3: "EP 3", "Episode 5"
        val m2 = episodeKeywordPattern.find(newTitle)
        if (m2 != null) {
            detectedEpisode = m2.groupValues[1].toIntOrNull()
            if (detectedEpisode != null) {
                newTitle = workingTitle.replace(m2.value, "")
                return Pair(detectedEpisode, newTitle)
            }
        }

        return Pair(null, newTitle)
    }
}
