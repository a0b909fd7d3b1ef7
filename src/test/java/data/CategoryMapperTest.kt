/*
 * Checks CategoryMapper on Korean site category names. toEnglish should give English keys,
 * isMovie, isDrama and isAnimation should classify names, and isKnown should accept only known
 * site names.
 */
package data

import com.example.tvapp.data.local.CategoryMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CategoryMapperTest {
    @Test
    fun mapsAndClassifiesCategories() {
        assertEquals("hot", CategoryMapper.toEnglish("오늘의 핫업데이트"))
        // Surrounding spaces are trimmed before lookup, so " 영화 " maps like "영화".
        assertEquals("movie", CategoryMapper.toEnglish(" 영화 "))
        assertEquals("variety", CategoryMapper.toEnglish("예능"))
        // An unmapped name comes back as is, with each space and slash replaced by one underscore:
        // " / " is three characters and becomes "___".
        assertEquals("SF___판타지", CategoryMapper.toEnglish("SF / 판타지"))

        assertTrue(CategoryMapper.isMovie("영화"))
        assertTrue(CategoryMapper.isMovie("movie"))
        assertTrue(CategoryMapper.isMovie("[극장판] 애니"))
        // For "애니" the second argument decides: 1 makes it a movie, 3 does not. For "드라마" even 1
        // gives false.
        assertTrue(CategoryMapper.isMovie("애니", 1))
        assertFalse(CategoryMapper.isMovie("애니", 3))
        assertFalse(CategoryMapper.isMovie("드라마", 1))
        assertFalse(CategoryMapper.isMovie(null))

        assertTrue(CategoryMapper.isDrama("드라마"))
        // A name that includes "드라마", like "한국드라마", counts as drama.
        assertTrue(CategoryMapper.isDrama("한국드라마"))
        assertFalse(CategoryMapper.isDrama("예능"))
        assertTrue(CategoryMapper.isAnimation("애니"))
        // "애니영화" is not animation, so that check is not a plain prefix or substring match.
        assertFalse(CategoryMapper.isAnimation("애니영화"))

        assertTrue(CategoryMapper.isKnown(" 인기영상 "))
        // isKnown takes site names, trimmed, and not the English keys, so "movie" is unknown.
        assertFalse(CategoryMapper.isKnown("movie"))
    }
}
