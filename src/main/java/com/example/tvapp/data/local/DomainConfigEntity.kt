package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// 도메인 정보를 Room에 저장
@Entity(tableName = "domain_config")
data class DomainConfigEntity(
    @PrimaryKey
    val id: Int = 1,
    val currentDomain: String,
    val lastUpdated: Long = System.currentTimeMillis(),
    val isActive: Boolean = true
)
