/*
 * Persists and reads the current domain through the Room domain config DAO, with fixed fallback
 * and backup-info addresses in the companion.
 */
package com.example.tvapp.data.local

import android.content.Context

/**
 * Room에 현재 도메인을 저장하고 조회하는 저장소
 */
class DomainRepository(context: Context) {

    companion object {
        const val TAG = "DomainRepository"

        const val FALLBACK_DOMAIN = "https://fallback.example"
        /**
         * A getter, so the system property is read on every access and its default is returned
         * when the property is unset.
         */
        val BACKUP_INFO_URL: String
            get() = System.getProperty("backup.info.url", "https://backup-info.example")
    }

    private val dao = AppDatabase.getDatabase(context).domainConfigDao()

    /**
     * Room에 저장된 현재 도메인 가져오기 (없으면 null)
     */
    suspend fun getCurrentDomain(): String? {
        return dao.getDomainConfig()?.currentDomain
    }

    /**
     * 도메인 저장
     */
    suspend fun saveDomain(domain: String) {
        // Every saved config keeps the default id of 1 and is stamped with the time of the call.
        val config = DomainConfigEntity(
            currentDomain = domain,
            lastUpdated = System.currentTimeMillis()
        )
        dao.saveDomainConfig(config)
    }

    /**
     * 도메인 초기화
     */
    suspend fun clearDomain() {
        dao.clearDomainConfig()
    }
}
