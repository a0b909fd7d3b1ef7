package app.download

/**
 * A board title as TitleParser splits it. cleanTitle is the searchable title; an exception program
 * (a long-running show) gets no season and is searched without its year.
 */
data class BoardTitleInfo(
    val originalTitle: String,
    val cleanTitle: String,
    val baseTitle: String,
    val season: Int?,
    val episode: Int?,
    val date: String?,
    val year: Int?,
    val qualityTags: List<String>,
    val isExceptionProgram: Boolean
)
