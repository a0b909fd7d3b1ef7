/*
 * Checks TitleParser.parse on raw board titles. It should pull out dates, years, season and
 * episode numbers and quality tags, and leave a cleanTitle for searching. baseTitle and the
 * exception-program flag are checked as well.
 */
package data

import app.download.BoardTitleInfo
import app.download.TitleParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TitleParserTest {
    private fun p(raw: String?): BoardTitleInfo = TitleParser.parse(raw)

    @Test
    fun datesAndYears() {
        // A two-digit year in yy/mm/dd form becomes 1998 here. The date is normalised to
        // yyyy-mm-dd and removed from the title.
        p("가요무대 98/12/31").let { assertEquals("1998-12-31", it.date); assertEquals(1998, it.year); assertEquals("가요무대", it.cleanTitle) }
        p("나 혼자 산다 2024.03.01").let { assertEquals("2024-03-01", it.date); assertEquals("나 혼자 산다", it.cleanTitle) }
        // A space is inserted after the "SBS" prefix in cleanTitle.
        p("SBS동물농장 2024-01-07").let { assertEquals("2024-01-07", it.date); assertEquals("SBS 동물농장", it.cleanTitle) }
        // "231015" is read as yymmdd, giving 2023-10-15, and "674회" gives episode 674.
        p("런닝맨 231015 674회").let { assertEquals("2023-10-15", it.date); assertEquals(2023, it.year); assertEquals(674, it.episode) }
        // Six digits that are no date stay in the title
        p("다큐멘터리 991332").let { assertNull(it.date); assertNull(it.year); assertEquals("다큐멘터리 991332", it.cleanTitle) }
        p("한강의 마지막 여름밤 (2021)").let { assertEquals(2021, it.year); assertNull(it.date); assertEquals("한강의 마지막 여름밤", it.cleanTitle) }
        // Quality tags are upper-cased, so "1080p" becomes "1080P", and they are removed from
        // cleanTitle.
        p("Midnight Harbor Lights 2018 1080p WEB-DL").let {
            assertEquals(2018, it.year)
            assertEquals(listOf("1080P", "WEB-DL"), it.qualityTags)
            assertEquals("Midnight Harbor Lights", it.cleanTitle)
        }
    }

    @Test
    fun episodesSeasonsAndTags() {
        // A range "15-16화" gives its first number. A space-separated "2" after a Korean title is
        // kept in the title, not read as a season.
        p("오징어 게임 2 15-16화").let { assertEquals(15, it.episode); assertEquals("오징어 게임 2", it.cleanTitle) }
        p("작은 등대지기의 편지 시즌2 4화").let { assertEquals(2, it.season); assertEquals(4, it.episode); assertEquals("작은 등대지기의 편지", it.cleanTitle) }
        p("스파이 패밀리 2기 EP 5").let { assertEquals(2, it.season); assertEquals(5, it.episode); assertEquals("스파이 패밀리", it.cleanTitle) }
        p("The Office Season 3 Episode 12").let { assertEquals(3, it.season); assertEquals(12, it.episode); assertEquals("The Office", it.cleanTitle) }
        p("오징어 게임 S2 EP3").let { assertEquals(2, it.season); assertEquals(3, it.episode); assertEquals("오징어 게임", it.cleanTitle) }
        // A trailing number glued to a Korean word, or after an English title, is the season
        p("상견니3").let { assertEquals(3, it.season); assertEquals("상견니", it.cleanTitle) }
        p("Stranger Things 4").let { assertEquals(4, it.season); assertEquals("Stranger Things", it.cleanTitle) }
        // Bracketed "[자막]" and trailing "HD" both become tags.
        p("[자막] 진격의 거인 파이널 12화 HD").let {
            assertEquals(listOf("자막", "HD"), it.qualityTags)
            assertEquals(12, it.episode)
            assertEquals("진격의 거인 파이널", it.cleanTitle)
        }
        // "다시보기" stays in cleanTitle but is removed from baseTitle.
        p("꽃보다할배 다시보기").let { assertEquals("꽃보다할배 다시보기", it.cleanTitle); assertEquals("꽃보다할배", it.baseTitle) }
    }

    @Test
    fun exceptionTitles() {
        // For an exception program "시즌4" is not taken as a season, though "200회" is still the
        // episode.
        p("1박2일 시즌4 200회").let {
            assertTrue(it.isExceptionProgram)
            assertNull(it.season)
            assertEquals(200, it.episode)
            assertEquals("1박2일", it.cleanTitle)
        }
        assertTrue(p("tv동물농장 2024-01-07").isExceptionProgram)
        assertEquals("tv 동물농장", p("tv동물농장 2024-01-07").cleanTitle)
        assertFalse(p("작은 등대지기의 편지 시즌2").isExceptionProgram)
        // Blank input gives an empty cleanTitle, and null input gives an empty originalTitle.
        p("  ").let { assertEquals("", it.cleanTitle); assertNull(it.year); assertFalse(it.isExceptionProgram) }
        assertEquals("", p(null).originalTitle)
    }
}
