/*
 * Declares the Room database over four entity tables at schema version 6 and hands out one shared
 * instance per process. Callers get it through getDatabase, which builds it on first use with the
 * three hand-written migrations registered, while the abstract DAO accessors are filled in by
 * AppDatabase_Impl. An installed file at a version with no registered path to 6, for example
 * version 2, is dropped and rebuilt by Room's destructive fallback instead of failing to open.
 */
package com.example.tvapp.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version here must equal the Delegate(6) passed in AppDatabase_Impl and the highest migration
 * target, 6; raising it without a matching Migration sends every upgrade to the destructive
 * fallback.
 */
@Database(
    entities = [
        MovieEntity::class,
        EpisodeEntity::class,
        WatchHistoryEntity::class,
        DomainConfigEntity::class
    ],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun movieDao(): MovieDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun domainConfigDao(): DomainConfigDao

    companion object {
        /**
         * Volatile so the unlocked read in getDatabase sees an instance that another thread has
         * fully published.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // v3 → v4: TMDB 연동을 위한 컬럼 추가
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // ADD COLUMN with no NOT NULL and no default leaves every existing row with NULL in
            // each new column, which is what lets these nullable columns pass schema validation
            // afterwards.
            override fun migrate(db: SupportSQLiteDatabase) {
                // MovieEntity에 TMDB 필드 추가
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbId INTEGER")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbPosterPath TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbBackdropPath TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbOverview TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbVoteAverage REAL")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbGenres TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbCast TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbLastUpdated INTEGER")

                // EpisodeEntity에 TMDB 필드 추가
                db.execSQL("ALTER TABLE episodes ADD COLUMN tmdbStillPath TEXT")
                db.execSQL("ALTER TABLE episodes ADD COLUMN tmdbOverview TEXT")
                db.execSQL("ALTER TABLE episodes ADD COLUMN tmdbAirDate TEXT")
            }
        }

        // v4 → v5: 카테고리 매핑 테이블 추가
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // id is AUTOINCREMENT, so on a newly created table the six preset rows below get
                // ids 1 through 6 in insertion order.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryMapping` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `oldCategory` TEXT NOT NULL, `newCategory` TEXT NOT NULL)")
                
                // 초기 프리셋 데이터 주입
                db.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('오늘의 핫업데이트', 'hot')")
                db.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('영화', 'movie')")
                db.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('드라마', 'drama')")
                db.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('예능', 'variety')")
                db.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('애니', 'animation')")
                db.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('인기영상', 'popular')")
            }
        }

        // v5 → v6: TMDB 상세 정보 확장
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            // A version-3 file runs 3→4, then 4→5, then this step, in that order; rows carried
            // over keep NULL in the added columns until written.
            override fun migrate(db: SupportSQLiteDatabase) {
                // MovieEntity에 확장된 TMDB 필드 추가
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbMediaType TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbOriginalPosterPath TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbProviders TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbYear INTEGER")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbCountry TEXT")
                db.execSQL("ALTER TABLE movies ADD COLUMN tmdbLastSync INTEGER")

                // EpisodeEntity에 회차 이름 추가
                db.execSQL("ALTER TABLE episodes ADD COLUMN tmdbName TEXT")
            }
        }

        /**
         * Builds from applicationContext so the process-wide singleton never holds on to an
         * Activity.
         */
        fun getDatabase(context: Context): AppDatabase {
            // The null check is repeated inside the block, so a second thread that waited on the
            // lock returns the instance the first one built.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The name tv_app_database picks the file on disk; changing it opens a new empty
                // database rather than migrating the old one.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "tv_app_database"
                )
                .addMigrations(MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                .fallbackToDestructiveMigration()
                .build()
                // Stored before returning so every later call takes the fast path outside the
                // lock.
                INSTANCE = instance
                instance
            }
        }
    }
}
