package app.data

/** VideoRouter's entry to the play-page reader: (video URL, subtitle URL), either may be null. */
suspend fun FetchDirectVideoUrl(url: String): Pair<String?, String?> = Scraper.fetchDirectVideoUrl(url)
