package com.example.tvapp.data.local

/**
 * 카테고리 한글 → 영문 매핑 유틸리티
 */
object CategoryMapper {

    /**
     * 한글 카테고리 → 영문 매핑 테이블
     *
     * 키: 한글 카테고리
     * 값: 영문 카테고리
     */
    private val MAPPINGS = mapOf(
        "오늘의 핫업데이트" to "hot",
        "영화" to "movie",
        "드라마" to "drama",
        "예능" to "variety",
        "애니" to "animation",
        "인기영상" to "popular"
    )

    /**
     * 영화로 분류되는 카테고리
     */
    private val MOVIE_CATEGORIES = setOf(
        "영화",
        "한국영화",
        "해외영화",
        "애니영화",
        "[극장판] 애니메이션",
        "[극장판] 애니"
    )

    /**
     * 드라마로 분류되는 카테고리
     */
    private val DRAMA_CATEGORIES = setOf(
        "드라마",
        "한국드라마",
        "해외드라마"
    )

    /**
     * 한글 카테고리를 영문으로 변환
     *
     * @param koreanCategory 한글 카테고리 (예: "오늘의 핫업데이트")
     * @return 영문 카테고리 (예: "hot"), 매핑 실패 시 공백과 '/'를 '_'로 바꾼 원본 반환
     */
    fun toEnglish(koreanCategory: String): String {
        // Lookup and fallback both use the trimmed text, so " 영화 " maps to "movie" and an unknown
        // "SF / 판타지" becomes "SF___판타지".
        val trimmed = koreanCategory.trim()
        return MAPPINGS[trimmed] ?: sanitizeUnknown(trimmed)
    }

    /**
     * 영화 카테고리 판단 헬퍼
     *
     * @param category 원본 카테고리 (한글 or 영문)
     * @param isSeries 시리즈 모드 값
     * @return 영화면 true
     *
     * 판단 로직:
     * 1. 영문 'animation'이고 isSeries == 1 → true
     * 2. 영문 'movie' 또는 한글 영화 카테고리 → true
     */
    fun isMovie(category: String?, isSeries: Int = 0): Boolean {
        if (category == null) return false
        // The set check below uses the raw untrimmed category, so "한국영화" matches only when given
        // exactly, while toEnglish trims.
        val english = toEnglish(category)
        // 애니메이션은 isSeries == 1일 때 영화로 분류
        if (english == "animation" && isSeries == 1) return true
        // 영화
        return english == "movie" || category in MOVIE_CATEGORIES
    }

    /**
     * 드라마 카테고리 판단 헬퍼
     */
    fun isDrama(category: String?): Boolean {
        if (category == null) return false
        // Drama subtypes like "한국드라마" are not in MAPPINGS, so they count only through the
        // exact-match set.
        return toEnglish(category) == "drama" || category in DRAMA_CATEGORIES
    }

    /**
     * 애니메이션 카테고리 판단
     */
    fun isAnimation(category: String?): Boolean {
        if (category == null) return false
        return toEnglish(category) == "animation"
    }

    /**
     * 매핑에 존재하는 카테고리인지 확인
     */
    fun isKnown(category: String): Boolean {
        // Only the six mapped Korean keys are known; English values such as "movie" return false.
        return category.trim() in MAPPINGS
    }

    /**
     * Each space and slash becomes one underscore, so "a / b" gives "a___b"; other characters stay
     * as they are.
     */
    private fun sanitizeUnknown(category: String): String {
        return category.replace(" ", "_").replace("/", "_")
    }
}
