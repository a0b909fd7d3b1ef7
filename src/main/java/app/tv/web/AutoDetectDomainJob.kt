/*
 * Asks Scraper.detectAvailableDomain for a working address, shows it in tvHomepageUrl, and reports
 * the start, success or exception message by toast.
 */
package app.tv.web

import android.widget.Toast
import app.data.Scraper
import com.example.tvapp.TvApplication

/**
 * 새 도메인을 자동 감지하여 표시
 */
suspend fun com.example.tvapp.SettingsActivity.autoDetectDomain() {
    try {
        Toast.makeText(this, "사용 가능한 주소를 검색 중...", Toast.LENGTH_SHORT).show()
        val domainRepository = (application as TvApplication).domainRepository
        val detectedDomain = Scraper.detectAvailableDomain(domainRepository)
        // Only the label changes here; unlike changeDomain, this makes no saveDomain call and no
        // Scraper.currentBaseUrl update.
        tvHomepageUrl.text = detectedDomain
        Toast.makeText(this, "접속 주소가 감지되었습니다", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(this, "주소 감지 실패: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
