package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * domain_config holds a single row (id 1): saving replaces it, clearing deletes it.
 */
@Dao
interface DomainConfigDao {
    /**
     * Returns the single row, or null once it has been cleared.
     */
    @Query("SELECT * FROM domain_config LIMIT 1")
    suspend fun getDomainConfig(): DomainConfigEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveDomainConfig(config: DomainConfigEntity)

    /**
     * Deletes every row, not only id 1.
     */
    @Query("DELETE FROM domain_config")
    suspend fun clearDomainConfig()
}
