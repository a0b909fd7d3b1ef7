package app.data

import com.example.tvapp.model.Movie
import org.jsoup.Jsoup

/**
 * Mutates and returns the same movie; on any failure the fields set so far are kept and the rest
 * are left unchanged.
 */
suspend fun fetchMovieDetails(movie: Movie): Movie {
        try {
            // movie.videoUrl is the detail page here; step 6 overwrites it with the play link.
            val doc = Jsoup.connect(movie.videoUrl ?: "")
                .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                .timeout(15000)
                .header("Referer", "$currentBaseUrl/")
                .get()

            // 1. Description
            var desc = doc.select(".summary.detailsTxt h2#sum_tag").first()?.text() ?: ""
            if (desc.isEmpty()) {
                desc = doc.select(".summary.detailsTxt").first()?.text() ?: ""
            }
            if (desc.isEmpty()) {
                desc = doc.select(".details").first()?.text() ?: ""
            }
            if (desc.isEmpty()) {
                desc = doc.select(".plot, .synopsis, .story").first()?.text() ?: ""
            }
            if (desc.isEmpty()) {
                desc = doc.select("meta[name=description]").attr("content") ?: ""
            }

            // 2. Meta info from .title-block.detail .scroll-content
            val scrollContent = doc.select(".title-block.detail .scroll-content").first()
            val metaTexts = scrollContent?.select("a")?.map { it.text() } ?: emptyList()
            
            // Every non-numeric, non-language link text is treated as country, so genre links
            // would be joined in as well.
            val country = metaTexts.filter { !it.matches(Regex("^\\d+$")) && it != "한국어" && it != "영어" && it != "일본어" && it != "중국어" }.joinToString(" ")
            
            val yearStr = metaTexts.find { it.matches(Regex("^\\d{4}$")) }
            val year = yearStr?.toIntOrNull()
            if (year != null) {
                movie.scrapedYear = year
                movie.title
            }

            // Language falls back to a substring search over the whole block when no link text
            // matches exactly.
            var language = metaTexts.find { it == "한국어" || it == "영어" || it == "일본어" || it == "중국어" }
            if (language == null && scrollContent != null) {
                language = when {
                    scrollContent.text().contains("한국어") -> "한국어"
                    scrollContent.text().contains("영어") -> "영어"
                    scrollContent.text().contains("일본어") -> "일본어"
                    scrollContent.text().contains("중국어") -> "중국어"
                    else -> ""
                }
            }
            language = language ?: ""

            // 3. Actors
            val actorsElem = doc.select(".title-block.detail .starLink").first()
            val actors = actorsElem?.select("a")?.map { it.text() }?.joinToString(", ") ?: ""

            // 4. Format Description
            val cleanedDesc = cleanTitle(desc)
            val shortDesc = if (cleanedDesc.isEmpty()) "줄거리가 없습니다." else cleanedDesc
            
            val descBuilder = StringBuilder()
            if (country.isNotEmpty()) {
                descBuilder.append("[$country]")
            }
            if (year != null) {
                if (country.isNotEmpty()) descBuilder.append(" ")
                descBuilder.append("[$year]")
            }
            if (language.isNotEmpty()) {
                // A space is added only if an earlier bracket was written, giving e.g. "[한국]
                // [2020] [한국어]".
                if (country.isNotEmpty() || year != null) descBuilder.append(" ")
                descBuilder.append("[$language]")
            }
            // The blank line separates the bracket line from the body only when at least one
            // bracket exists.
            if (country.isNotEmpty() || year != null || language.isNotEmpty()) {
                descBuilder.append("\n\n")
            }
            if (actors.isNotEmpty()) {
                descBuilder.append("주연: $actors\n\n")
            }
            descBuilder.append(shortDesc)
            movie.description = descBuilder.toString()

            // 5. Episodes
            val parsedEpisodes = parseEpisodes(doc, movie.id.toString())
            movie.episodes = parsedEpisodes

            // 6. Movie video link
            val playLinkElem = doc.select(".content_playlist a.btn").first()
            if (playLinkElem != null) {
                var href = playLinkElem.attr("href")
                // Relative hrefs are prefixed with the base URL; "/play/1" becomes currentBaseUrl
                // + "/play/1".
                if (!href.startsWith("http")) {
                    href = currentBaseUrl + href
                }
                movie.videoUrl = href
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return movie
    }
