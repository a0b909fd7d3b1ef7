/*
 * Implements the database declared in AppDatabase by building the SQLite open helper whose
 * delegate creates, drops, opens and validates the four tables at schema version 6, registering
 * those tables with the invalidation tracker, and handing out one lazily built DAO per accessor.
 * Room calls createOpenHelper when the database is built. On each open the delegate turns foreign
 * keys on and prepares invalidation tracking before any user callback runs. onValidateSchema
 * compares each live table with its expected columns, foreign keys and indices and stops at the
 * first mismatch. clearAllTables empties every table in one transaction and then compacts the
 * file.
 */
package com.example.tvapp.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.DBUtil
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Room builds, migrates and checks the schema through the callbacks set up in createOpenHelper,
 * and serves DAOs through the accessors at the end.
 */
@Suppress(names = ["CLASS_NAME_INCORRECT", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER"])
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is created on the first accessor call and reused afterwards; Kotlin's default lazy is
   * synchronized, so concurrent first calls still build a single instance.
   */
  private val _movieDao: Lazy<MovieDao> = lazy {
    MovieDao_Impl(this)
  }

  private val _episodeDao: Lazy<EpisodeDao> = lazy {
    EpisodeDao_Impl(this)
  }

  private val _watchHistoryDao: Lazy<WatchHistoryDao> = lazy {
    WatchHistoryDao_Impl(this)
  }

  private val _domainConfigDao: Lazy<DomainConfigDao> = lazy {
    DomainConfigDao_Impl(this)
  }


  /**
   * Wraps the schema delegate in a RoomOpenHelper, then has the configured factory create the
   * SQLite helper; the two hash strings let RoomOpenHelper check whether an existing file's stored
   * schema identity matches this schema.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Delegate(6) is the version the helper opens at and migrates to, so it must equal the
    // @Database version.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(6) {
      // Runs only when the file is new and produces version 6 directly; an older file gets the
      // migrations from AppDatabase instead of this method.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `movies` (`programId` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `cardImageUrl` TEXT NOT NULL, `description` TEXT, `videoUrl` TEXT, `lastUpdated` INTEGER NOT NULL, `lastEpisodeCheck` INTEGER NOT NULL, `lastPosition` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `tmdbId` INTEGER, `tmdbMediaType` TEXT, `tmdbPosterPath` TEXT, `tmdbOriginalPosterPath` TEXT, `tmdbBackdropPath` TEXT, `tmdbOverview` TEXT, `tmdbVoteAverage` REAL, `tmdbGenres` TEXT, `tmdbCast` TEXT, `tmdbProviders` TEXT, `tmdbYear` INTEGER, `tmdbCountry` TEXT, `tmdbLastSync` INTEGER, `scrapedYear` INTEGER, `scrapedCategory` TEXT, PRIMARY KEY(`programId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `episodes` (`episodeId` TEXT NOT NULL, `programId` TEXT NOT NULL, `episodeNumber` INTEGER NOT NULL, `title` TEXT NOT NULL, `thumbnailUrl` TEXT, `videoUrl` TEXT, `subtitleUrl` TEXT, `lastUpdated` INTEGER NOT NULL, `isAvailable` INTEGER NOT NULL, `tmdbStillPath` TEXT, `tmdbOverview` TEXT, `tmdbAirDate` TEXT, `tmdbName` TEXT, PRIMARY KEY(`episodeId`), FOREIGN KEY(`programId`) REFERENCES `movies`(`programId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing programId lets per-movie lookups and the cascade find episodes without scanning
        // the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_programId` ON `episodes` (`programId`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`episodeId` TEXT NOT NULL, `lastPosition` INTEGER NOT NULL, `watchedAt` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_episodeId` ON `watch_history` (`episodeId`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `domain_config` (`id` INTEGER NOT NULL, `currentDomain` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table keeps the identity hash in row 42; later opens read it back to tell
        // whether the file was built with this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b89e14a99865e473357cb6b88b72eea')")
      }

      // Used when a destructive migration is chosen: it drops the four tables and then notifies
      // each registered callback through onDestructiveMigration, after which RoomOpenHelper
      // creates the tables again.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `movies`")
        db.execSQL("DROP TABLE IF EXISTS `episodes`")
        db.execSQL("DROP TABLE IF EXISTS `watch_history`")
        db.execSQL("DROP TABLE IF EXISTS `domain_config`")
        // The callback list may be null, so the null check skips notification entirely in that
        // case.
        val _callbacks: MutableList<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Called once, after createAllTables on a new file; it only forwards to the registered
      // callbacks.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: MutableList<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      // Runs on every open, whether the file was just created, migrated or already current.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        // Stored first so that the tracker set-up and the callbacks below run against this
        // connection.
        mDatabase = db
        // SQLite leaves foreign-key enforcement off for each new connection, so without this line
        // the CASCADE on episodes would not fire.
        db.execSQL("PRAGMA foreign_keys = ON")
        // Prepares invalidation tracking on this connection so writes to the tables named in
        // createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(db)
        val _callbacks: MutableList<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Clears any FTS sync triggers before migrations run; none of the four entities here
      // declares an FTS table.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        DBUtil.dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Checks movies, episodes, watch_history and domain_config in that order, building the
      // expected TableInfo for each and reading the live one. It returns a failed result at the
      // first mismatch, and RoomOpenHelper turns that result into an exception while opening.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Capacity 25 is the number of movies columns; the map is keyed by name, so column order
        // is not part of the comparison.
        val _columnsMovies: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(25)
        // primaryKeyPosition 1 marks programId as the first and only key column; 0 on every other
        // column means it is not part of the key.
        _columnsMovies.put("programId", TableInfo.Column("programId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The third argument is notNull: true here means a live title column without NOT NULL
        // fails validation.
        _columnsMovies.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("cardImageUrl", TableInfo.Column("cardImageUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("lastEpisodeCheck", TableInfo.Column("lastEpisodeCheck", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("lastPosition", TableInfo.Column("lastPosition", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("isCompleted", TableInfo.Column("isCompleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Every tmdb column is nullable (false), which matches the migrations that add them with a
        // plain ADD COLUMN and no default.
        _columnsMovies.put("tmdbId", TableInfo.Column("tmdbId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbMediaType", TableInfo.Column("tmdbMediaType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbPosterPath", TableInfo.Column("tmdbPosterPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbOriginalPosterPath", TableInfo.Column("tmdbOriginalPosterPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbBackdropPath", TableInfo.Column("tmdbBackdropPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbOverview", TableInfo.Column("tmdbOverview", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbVoteAverage", TableInfo.Column("tmdbVoteAverage", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbGenres", TableInfo.Column("tmdbGenres", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbCast", TableInfo.Column("tmdbCast", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbProviders", TableInfo.Column("tmdbProviders", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbYear", TableInfo.Column("tmdbYear", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbCountry", TableInfo.Column("tmdbCountry", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("tmdbLastSync", TableInfo.Column("tmdbLastSync", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("scrapedYear", TableInfo.Column("scrapedYear", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMovies.put("scrapedCategory", TableInfo.Column("scrapedCategory", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // movies declares no foreign keys and no indices, so both expected sets start empty.
        val _foreignKeysMovies: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesMovies: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoMovies: TableInfo = TableInfo("movies", _columnsMovies, _foreignKeysMovies,
            _indicesMovies)
        val _existingMovies: TableInfo = TableInfo.read(db, "movies")
        if (!_infoMovies.equals(_existingMovies)) {
          // The message names the table and its entity class, then prints the expected and found
          // TableInfo so the differing columns are visible.
          return RoomOpenHelper.ValidationResult(false, """
              |movies(com.example.tvapp.data.local.MovieEntity).
              | Expected:
              |""".trimMargin() + _infoMovies + """
              |
              | Found:
              |""".trimMargin() + _existingMovies)
        }
        val _columnsEpisodes: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(13)
        _columnsEpisodes.put("episodeId", TableInfo.Column("episodeId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("programId", TableInfo.Column("programId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("episodeNumber", TableInfo.Column("episodeNumber", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("thumbnailUrl", TableInfo.Column("thumbnailUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("subtitleUrl", TableInfo.Column("subtitleUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("isAvailable", TableInfo.Column("isAvailable", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("tmdbStillPath", TableInfo.Column("tmdbStillPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("tmdbOverview", TableInfo.Column("tmdbOverview", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("tmdbAirDate", TableInfo.Column("tmdbAirDate", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEpisodes.put("tmdbName", TableInfo.Column("tmdbName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEpisodes: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // Arguments are referenced table, onDelete, onUpdate, child columns and parent columns, so
        // this expects episodes.programId → movies.programId with CASCADE on delete and NO ACTION
        // on update.
        _foreignKeysEpisodes.add(TableInfo.ForeignKey("movies", "CASCADE", "NO ACTION",
            listOf("programId"), listOf("programId")))
        val _indicesEpisodes: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        // A non-unique ascending index whose name must match the one createAllTables creates, or
        // validation fails.
        _indicesEpisodes.add(TableInfo.Index("index_episodes_programId", false,
            listOf("programId"), listOf("ASC")))
        val _infoEpisodes: TableInfo = TableInfo("episodes", _columnsEpisodes, _foreignKeysEpisodes,
            _indicesEpisodes)
        val _existingEpisodes: TableInfo = TableInfo.read(db, "episodes")
        if (!_infoEpisodes.equals(_existingEpisodes)) {
          return RoomOpenHelper.ValidationResult(false, """
              |episodes(com.example.tvapp.data.local.EpisodeEntity).
              | Expected:
              |""".trimMargin() + _infoEpisodes + """
              |
              | Found:
              |""".trimMargin() + _existingEpisodes)
        }
        val _columnsWatchHistory: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
        _columnsWatchHistory.put("episodeId", TableInfo.Column("episodeId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastPosition", TableInfo.Column("lastPosition", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("watchedAt", TableInfo.Column("watchedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("isCompleted", TableInfo.Column("isCompleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchHistory: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesWatchHistory: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        // Expected exactly as createAllTables creates it: a non-unique ascending index on
        // episodeId named index_watch_history_episodeId.
        _indicesWatchHistory.add(TableInfo.Index("index_watch_history_episodeId", false,
            listOf("episodeId"), listOf("ASC")))
        val _infoWatchHistory: TableInfo = TableInfo("watch_history", _columnsWatchHistory,
            _foreignKeysWatchHistory, _indicesWatchHistory)
        val _existingWatchHistory: TableInfo = TableInfo.read(db, "watch_history")
        if (!_infoWatchHistory.equals(_existingWatchHistory)) {
          return RoomOpenHelper.ValidationResult(false, """
              |watch_history(com.example.tvapp.data.local.WatchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoWatchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingWatchHistory)
        }
        val _columnsDomainConfig: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
        // id is the sole primary-key column, position 1, and is declared NOT NULL.
        _columnsDomainConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDomainConfig.put("currentDomain", TableInfo.Column("currentDomain", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDomainConfig.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDomainConfig.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDomainConfig: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesDomainConfig: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoDomainConfig: TableInfo = TableInfo("domain_config", _columnsDomainConfig,
            _foreignKeysDomainConfig, _indicesDomainConfig)
        val _existingDomainConfig: TableInfo = TableInfo.read(db, "domain_config")
        if (!_infoDomainConfig.equals(_existingDomainConfig)) {
          return RoomOpenHelper.ValidationResult(false, """
              |domain_config(com.example.tvapp.data.local.DomainConfigEntity).
              | Expected:
              |""".trimMargin() + _infoDomainConfig + """
              |
              | Found:
              |""".trimMargin() + _existingDomainConfig)
        }
        // Reached only when all four tables matched.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "2b89e14a99865e473357cb6b88b72eea", "54bc42f26bec7c7d537dfdca0ee1c95b")
    // Reuses the database name from the builder, tv_app_database, and installs the RoomOpenHelper
    // chain as the open callback.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // Creating the helper opens no connection; the file is opened, and created or migrated, when a
    // readable or writable database is first requested.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * There are no FTS shadow tables or views, so both maps are empty, and the four table names are
   * the ones observers can watch for changes.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "movies", "episodes", "watch_history", "domain_config")
  }

  /**
   * Removes every row in one transaction, then checkpoints the write-ahead log and vacuums to
   * shrink the file.
   */
  public override fun clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // Foreign-key checks are deferred until commit, so the order of the DELETE statements cannot
      // trip the episodes → movies constraint partway through.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      _db.execSQL("DELETE FROM `movies`")
      _db.execSQL("DELETE FROM `episodes`")
      _db.execSQL("DELETE FROM `watch_history`")
      _db.execSQL("DELETE FROM `domain_config`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // A FULL checkpoint writes the write-ahead log back into the main file, so the VACUUM below
      // can reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can match
   * them against the converters supplied to the builder.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(MovieDao::class.java, MovieDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpisodeDao::class.java, EpisodeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WatchHistoryDao::class.java, WatchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DomainConfigDao::class.java, DomainConfigDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the set is empty.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations exist, so only the manual migrations registered in AppDatabase handle
   * upgrades.
   */
  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  /**
   * Each accessor returns the same lazily built DAO on every call.
   */
  public override fun movieDao(): MovieDao = _movieDao.value

  public override fun episodeDao(): EpisodeDao = _episodeDao.value

  public override fun watchHistoryDao(): WatchHistoryDao = _watchHistoryDao.value

  public override fun domainConfigDao(): DomainConfigDao = _domainConfigDao.value
}
