package app.tv.web

import android.widget.Toast
import app.data.Scraper
import com.example.tvapp.TvApplication

/**
 * 도메인 변경
 */
suspend fun com.example.tvapp.SettingsActivity.changeDomain(newDomain: String) {
    try {
        // URL 정규화 (http:// 또는 https://가 없으면 추가)
        val normalizedDomain = if (!newDomain.startsWith("http://") && !newDomain.startsWith("https://")) {
            "https://$newDomain"
        } else {
            newDomain
        }
        
        // 끝에 슬래시 제거
        val trimmedDomain = normalizedDomain.trimEnd('/')
        
        // 도메인 저장
        val domainRepository = (application as TvApplication).domainRepository
        // Saved first: if this throws, the cache and currentBaseUrl stay as they were.
        domainRepository.saveDomain(trimmedDomain)
        
        // 캐시 초기화 (다른 도메인이면 캐시 클리어)
        if (Scraper.currentBaseUrl != trimmedDomain) {
            Scraper.movieCache.clear()
        }
        Scraper.currentBaseUrl = trimmedDomain
        
        // UI 업데이트
        tvHomepageUrl.text = trimmedDomain
        
        Toast.makeText(this, "접속 주소가 변경되었습니다", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(this, "주소 변경 실패: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
