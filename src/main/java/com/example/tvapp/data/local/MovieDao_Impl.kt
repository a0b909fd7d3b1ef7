/*
 * Maps the movies table to MovieEntity objects and back for the MovieDao interface, and runs every
 * query and write through CoroutinesRoom so callers suspend instead of blocking. Writes take one
 * of three paths. The insertion adapter binds all 25 columns of an entity. Fixed updates reuse a
 * SharedSQLiteStatement that is acquired, bound, executed and released. List-based statements
 * build an IN (...) clause with one placeholder per list element. Reads take a pooled
 * RoomSQLiteQuery, run it through DBUtil.query, find each column index by name, copy every row
 * into a MovieEntity, then close the cursor and release the query in a finally block. Every write
 * runs inside beginTransaction, setTransactionSuccessful and endTransaction, so a failure part way
 * through rolls the change back.
 */
package com.example.tvapp.data.local

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

/**
 * Room implementation of MovieDao, written in the shape room-compiler generates (it cannot run in
 * this build): each method runs its annotation's SQL with bound arguments through CoroutinesRoom.
 */
class MovieDao_Impl(
  __db: RoomDatabase
) : MovieDao {
  /**
   * The one database that every statement, adapter and query in this class compiles against and
   * runs on; it is assigned once in init and never changed.
   */
  private val __db: RoomDatabase

  /**
   * Binds all 25 columns of a MovieEntity into one INSERT OR REPLACE; insertMovie and insertMovies
   * both use it, so changing its column list changes both.
   */
  private val __insertionAdapterOfMovieEntity: EntityInsertionAdapter<MovieEntity>

  /**
   * Each SharedSQLiteStatement field holds one fixed SQL text and hands out a compiled statement
   * on acquire(). The caller must give it back with release() so the next call can reuse it
   * instead of compiling the SQL again.
   */
  private val __preparedStmtOfDeleteAllMovies: SharedSQLiteStatement

  /**
   * Sets videoUrl and lastUpdated together, so storing a new URL also moves the row within the
   * lastUpdated DESC ordering of the list queries.
   */
  private val __preparedStmtOfUpdateVideoUrl: SharedSQLiteStatement

  /**
   * Uses the same pairing as the video URL statement: changing the description also refreshes
   * lastUpdated.
   */
  private val __preparedStmtOfUpdateDescription: SharedSQLiteStatement

  /**
   * Writes only the playback position; lastUpdated is left alone, so saving progress does not
   * reorder the lists.
   */
  private val __preparedStmtOfUpdateLastPosition: SharedSQLiteStatement

  /**
   * Holds the completion flag statement; updateCompleted binds the Boolean as 1 or 0.
   */
  private val __preparedStmtOfUpdateCompleted: SharedSQLiteStatement

  /**
   * Writes lastEpisodeCheck for a single row; resetEpisodeCheckTime resets many rows to zero with
   * its own statement built per call.
   */
  private val __preparedStmtOfUpdateEpisodeCheckTime: SharedSQLiteStatement

  /**
   * Resets playback and scraped text fields on every row at once, because its SQL has no WHERE
   * clause.
   */
  private val __preparedStmtOfClearMovieDataKeepTmdb: SharedSQLiteStatement

  /**
   * All statement holders are created here, but none compiles its SQL yet; each createQuery runs
   * later, when its statement is first acquired or the adapter is first used.
   */
  init {
    // Stored before the anonymous objects below are built, although each of them also receives the
    // constructor argument directly.
    this.__db = __db
    this.__insertionAdapterOfMovieEntity = object : EntityInsertionAdapter<MovieEntity>(__db) {
      // With OR REPLACE, a row that clashes on a unique constraint is removed and the new row
      // inserted whole. Every column, including lastPosition and isCompleted, therefore takes the
      // value carried by the entity instead of keeping the stored one. The 25 names and 25
      // placeholders must stay in the same order as the bind indexes below.
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `movies` (`programId`,`title`,`category`,`cardImageUrl`,`description`,`videoUrl`,`lastUpdated`,`lastEpisodeCheck`,`lastPosition`,`isCompleted`,`tmdbId`,`tmdbMediaType`,`tmdbPosterPath`,`tmdbOriginalPosterPath`,`tmdbBackdropPath`,`tmdbOverview`,`tmdbVoteAverage`,`tmdbGenres`,`tmdbCast`,`tmdbProviders`,`tmdbYear`,`tmdbCountry`,`tmdbLastSync`,`scrapedYear`,`scrapedCategory`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds by 1-based position in the column list of createQuery. Non-null properties are bound
      // directly. Each nullable property is checked first and written with bindNull when absent,
      // because bindString and bindLong take non-null values.
      public override fun bind(statement: SupportSQLiteStatement, entity: MovieEntity) {
        // Positions 1 to 4 come from non-null properties and are bound without a check; the
        // readers rely on these columns never holding NULL.
        statement.bindString(1, entity.programId)
        statement.bindString(2, entity.title)
        statement.bindString(3, entity.category)
        statement.bindString(4, entity.cardImageUrl)
        // Description and video URL may be absent; a null here is stored as NULL, which the
        // readers turn back into null.
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpDescription)
        }
        // Position 6; clearMovieDataKeepTmdb later sets this same column back to NULL on every
        // row.
        val _tmpVideoUrl: String? = entity.videoUrl
        if (_tmpVideoUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpVideoUrl)
        }
        // lastUpdated, lastEpisodeCheck and lastPosition are non-null Long values, so a zero is
        // stored as 0 and never as NULL.
        statement.bindLong(7, entity.lastUpdated)
        statement.bindLong(8, entity.lastEpisodeCheck)
        statement.bindLong(9, entity.lastPosition)
        // True is stored as 1 and false as 0; the readers treat any non-zero value as true.
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        // Int values are widened with toLong because integer binding takes only a Long; for
        // example, a tmdbId of 42 is bound as 42L.
        val _tmpTmdbId: Int? = entity.tmdbId
        if (_tmpTmdbId == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpTmdbId.toLong())
        }
        // Positions 12 to 16 hold nullable strings and follow the same null-or-bindString pattern.
        val _tmpTmdbMediaType: String? = entity.tmdbMediaType
        if (_tmpTmdbMediaType == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpTmdbMediaType)
        }
        val _tmpTmdbPosterPath: String? = entity.tmdbPosterPath
        if (_tmpTmdbPosterPath == null) {
          statement.bindNull(13)
        } else {
          statement.bindString(13, _tmpTmdbPosterPath)
        }
        val _tmpTmdbOriginalPosterPath: String? = entity.tmdbOriginalPosterPath
        if (_tmpTmdbOriginalPosterPath == null) {
          statement.bindNull(14)
        } else {
          statement.bindString(14, _tmpTmdbOriginalPosterPath)
        }
        val _tmpTmdbBackdropPath: String? = entity.tmdbBackdropPath
        if (_tmpTmdbBackdropPath == null) {
          statement.bindNull(15)
        } else {
          statement.bindString(15, _tmpTmdbBackdropPath)
        }
        val _tmpTmdbOverview: String? = entity.tmdbOverview
        if (_tmpTmdbOverview == null) {
          statement.bindNull(16)
        } else {
          statement.bindString(16, _tmpTmdbOverview)
        }
        // The vote average is bound as a REAL through bindDouble, so its fraction survives; 7.5 is
        // read back as 7.5.
        val _tmpTmdbVoteAverage: Double? = entity.tmdbVoteAverage
        if (_tmpTmdbVoteAverage == null) {
          statement.bindNull(17)
        } else {
          statement.bindDouble(17, _tmpTmdbVoteAverage)
        }
        // Genres, cast and providers are each stored in a single string column; whatever format
        // the caller packs into them is stored unchanged and returned unchanged.
        val _tmpTmdbGenres: String? = entity.tmdbGenres
        if (_tmpTmdbGenres == null) {
          statement.bindNull(18)
        } else {
          statement.bindString(18, _tmpTmdbGenres)
        }
        val _tmpTmdbCast: String? = entity.tmdbCast
        if (_tmpTmdbCast == null) {
          statement.bindNull(19)
        } else {
          statement.bindString(19, _tmpTmdbCast)
        }
        val _tmpTmdbProviders: String? = entity.tmdbProviders
        if (_tmpTmdbProviders == null) {
          statement.bindNull(20)
        } else {
          statement.bindString(20, _tmpTmdbProviders)
        }
        // tmdbYear is another nullable Int widened to Long; a null year becomes NULL, not 0.
        val _tmpTmdbYear: Int? = entity.tmdbYear
        if (_tmpTmdbYear == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmpTmdbYear.toLong())
        }
        val _tmpTmdbCountry: String? = entity.tmdbCountry
        if (_tmpTmdbCountry == null) {
          statement.bindNull(22)
        } else {
          statement.bindString(22, _tmpTmdbCountry)
        }
        // tmdbLastSync is a nullable Long, so unlike lastUpdated it is stored as NULL when the
        // entity carries null.
        val _tmpTmdbLastSync: Long? = entity.tmdbLastSync
        if (_tmpTmdbLastSync == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmpTmdbLastSync)
        }
        // Positions 24 and 25 close the list. A new column has to be added to createQuery, to this
        // bind sequence and to all three full-row readers at the same position.
        val _tmpScrapedYear: Int? = entity.scrapedYear
        if (_tmpScrapedYear == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpScrapedYear.toLong())
        }
        val _tmpScrapedCategory: String? = entity.scrapedCategory
        if (_tmpScrapedCategory == null) {
          statement.bindNull(25)
        } else {
          statement.bindString(25, _tmpScrapedCategory)
        }
      }
    }
    // Deletes every row with no filter; deleteAllMovies uses it.
    this.__preparedStmtOfDeleteAllMovies = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM movies"
        return _query
      }
    }
    // Placeholders are filled in SQL order: 1 is videoUrl, 2 is lastUpdated, 3 is programId.
    // updateVideoUrl binds in that order.
    this.__preparedStmtOfUpdateVideoUrl = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE movies SET videoUrl = ?, lastUpdated = ? WHERE programId = ?"
        return _query
      }
    }
    // Uses the same three-slot layout as the video URL update, with description in slot 1.
    this.__preparedStmtOfUpdateDescription = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE movies SET description = ?, lastUpdated = ? WHERE programId = ?"
        return _query
      }
    }
    // Has two slots: 1 is the position, 2 is programId.
    this.__preparedStmtOfUpdateLastPosition = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE movies SET lastPosition = ? WHERE programId = ?"
        return _query
      }
    }
    // Has two slots: 1 is the 0 or 1 flag, 2 is programId.
    this.__preparedStmtOfUpdateCompleted = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE movies SET isCompleted = ? WHERE programId = ?"
        return _query
      }
    }
    // Has two slots: 1 is the timestamp value, 2 is programId.
    this.__preparedStmtOfUpdateEpisodeCheckTime = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE movies SET lastEpisodeCheck = ? WHERE programId = ?"
        return _query
      }
    }
    // Takes no arguments. It nulls the video URL and description and zeroes lastUpdated,
    // lastEpisodeCheck, lastPosition and isCompleted on all rows. Title, category, cardImageUrl
    // and every tmdb and scraped column keep their values. Afterwards every row has lastUpdated 0,
    // so the lastUpdated DESC ordering no longer tells rows apart.
    this.__preparedStmtOfClearMovieDataKeepTmdb = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE movies SET videoUrl = NULL, description = NULL, lastUpdated = 0, lastEpisodeCheck = 0, lastPosition = 0, isCompleted = 0"
        return _query
      }
    }
  }

  /**
   * Returns all rows, largest lastUpdated first, as a new list; an empty table gives an empty
   * list.
   */
  public override suspend fun getAllMovies(): List<MovieEntity> {
    val _sql: String = "SELECT * FROM movies ORDER BY lastUpdated DESC"
    // Takes a zero-argument query from Room's shared pool; the finally block inside call releases
    // it once the cursor has been read.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    // Passing false means no transaction is opened for this read. The Callable runs off the
    // caller's thread, and its return value resumes the suspended caller.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<MovieEntity>> {
      public override fun call(): List<MovieEntity> {
        // With maybeCopy false, rows are read straight from the database cursor and not copied
        // into memory first.
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          // Indexes are looked up by column name once, before the loop, so the column order of
          // SELECT * does not matter. A missing column makes getColumnIndexOrThrow throw before
          // any row is read.
          val _cursorIndexOfProgramId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "programId")
          val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfCategory: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "category")
          val _cursorIndexOfCardImageUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "cardImageUrl")
          val _cursorIndexOfDescription: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "description")
          val _cursorIndexOfVideoUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl")
          val _cursorIndexOfLastUpdated: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated")
          val _cursorIndexOfLastEpisodeCheck: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEpisodeCheck")
          val _cursorIndexOfLastPosition: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPosition")
          val _cursorIndexOfIsCompleted: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted")
          val _cursorIndexOfTmdbId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId")
          val _cursorIndexOfTmdbMediaType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbMediaType")
          val _cursorIndexOfTmdbPosterPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbPosterPath")
          val _cursorIndexOfTmdbOriginalPosterPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOriginalPosterPath")
          val _cursorIndexOfTmdbBackdropPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbBackdropPath")
          val _cursorIndexOfTmdbOverview: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOverview")
          val _cursorIndexOfTmdbVoteAverage: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbVoteAverage")
          val _cursorIndexOfTmdbGenres: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbGenres")
          val _cursorIndexOfTmdbCast: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCast")
          val _cursorIndexOfTmdbProviders: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbProviders")
          val _cursorIndexOfTmdbYear: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbYear")
          val _cursorIndexOfTmdbCountry: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCountry")
          val _cursorIndexOfTmdbLastSync: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbLastSync")
          val _cursorIndexOfScrapedYear: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedYear")
          val _cursorIndexOfScrapedCategory: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedCategory")
          // getCount sizes the list up front, so adding one entity per row never grows it.
          val _result: MutableList<MovieEntity> = ArrayList<MovieEntity>(_cursor.getCount())
          // The cursor starts before the first row, so an empty result skips the loop and returns
          // the empty list.
          while (_cursor.moveToNext()) {
            val _item: MovieEntity
            // The first four columns are read without a NULL check into non-null String values, so
            // a NULL in any of them fails here instead of producing an entity.
            val _tmpProgramId: String
            _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpCategory: String
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory)
            val _tmpCardImageUrl: String
            _tmpCardImageUrl = _cursor.getString(_cursorIndexOfCardImageUrl)
            // Each nullable column is tested with isNull before it is read, and the absent case is
            // set to null explicitly.
            val _tmpDescription: String?
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
            }
            val _tmpVideoUrl: String?
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
            }
            // These three columns are read with getLong and no NULL check. The adapter always
            // binds them, and clearMovieDataKeepTmdb sets them to 0, not NULL.
            val _tmpLastUpdated: Long
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
            val _tmpLastEpisodeCheck: Long
            _tmpLastEpisodeCheck = _cursor.getLong(_cursorIndexOfLastEpisodeCheck)
            val _tmpLastPosition: Long
            _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
            // isCompleted comes back as an integer: 0 gives false and any other value gives true,
            // so the 1 written by the adapter reads as true.
            val _tmpIsCompleted: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted)
            _tmpIsCompleted = _tmp != 0
            // The isNull check is what keeps a missing tmdbId as null, since getInt alone does not
            // tell a NULL apart from a stored 0.
            val _tmpTmdbId: Int?
            if (_cursor.isNull(_cursorIndexOfTmdbId)) {
              _tmpTmdbId = null
            } else {
              _tmpTmdbId = _cursor.getInt(_cursorIndexOfTmdbId)
            }
            val _tmpTmdbMediaType: String?
            if (_cursor.isNull(_cursorIndexOfTmdbMediaType)) {
              _tmpTmdbMediaType = null
            } else {
              _tmpTmdbMediaType = _cursor.getString(_cursorIndexOfTmdbMediaType)
            }
            val _tmpTmdbPosterPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbPosterPath)) {
              _tmpTmdbPosterPath = null
            } else {
              _tmpTmdbPosterPath = _cursor.getString(_cursorIndexOfTmdbPosterPath)
            }
            val _tmpTmdbOriginalPosterPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOriginalPosterPath)) {
              _tmpTmdbOriginalPosterPath = null
            } else {
              _tmpTmdbOriginalPosterPath = _cursor.getString(_cursorIndexOfTmdbOriginalPosterPath)
            }
            val _tmpTmdbBackdropPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbBackdropPath)) {
              _tmpTmdbBackdropPath = null
            } else {
              _tmpTmdbBackdropPath = _cursor.getString(_cursorIndexOfTmdbBackdropPath)
            }
            val _tmpTmdbOverview: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOverview)) {
              _tmpTmdbOverview = null
            } else {
              _tmpTmdbOverview = _cursor.getString(_cursorIndexOfTmdbOverview)
            }
            // The vote average is read as a Double only when present, matching bindDouble in the
            // adapter.
            val _tmpTmdbVoteAverage: Double?
            if (_cursor.isNull(_cursorIndexOfTmdbVoteAverage)) {
              _tmpTmdbVoteAverage = null
            } else {
              _tmpTmdbVoteAverage = _cursor.getDouble(_cursorIndexOfTmdbVoteAverage)
            }
            val _tmpTmdbGenres: String?
            if (_cursor.isNull(_cursorIndexOfTmdbGenres)) {
              _tmpTmdbGenres = null
            } else {
              _tmpTmdbGenres = _cursor.getString(_cursorIndexOfTmdbGenres)
            }
            val _tmpTmdbCast: String?
            if (_cursor.isNull(_cursorIndexOfTmdbCast)) {
              _tmpTmdbCast = null
            } else {
              _tmpTmdbCast = _cursor.getString(_cursorIndexOfTmdbCast)
            }
            val _tmpTmdbProviders: String?
            if (_cursor.isNull(_cursorIndexOfTmdbProviders)) {
              _tmpTmdbProviders = null
            } else {
              _tmpTmdbProviders = _cursor.getString(_cursorIndexOfTmdbProviders)
            }
            val _tmpTmdbYear: Int?
            if (_cursor.isNull(_cursorIndexOfTmdbYear)) {
              _tmpTmdbYear = null
            } else {
              _tmpTmdbYear = _cursor.getInt(_cursorIndexOfTmdbYear)
            }
            val _tmpTmdbCountry: String?
            if (_cursor.isNull(_cursorIndexOfTmdbCountry)) {
              _tmpTmdbCountry = null
            } else {
              _tmpTmdbCountry = _cursor.getString(_cursorIndexOfTmdbCountry)
            }
            // tmdbLastSync and scrapedYear use the same isNull guard, so an unset value never
            // turns into a 0 in the entity.
            val _tmpTmdbLastSync: Long?
            if (_cursor.isNull(_cursorIndexOfTmdbLastSync)) {
              _tmpTmdbLastSync = null
            } else {
              _tmpTmdbLastSync = _cursor.getLong(_cursorIndexOfTmdbLastSync)
            }
            val _tmpScrapedYear: Int?
            if (_cursor.isNull(_cursorIndexOfScrapedYear)) {
              _tmpScrapedYear = null
            } else {
              _tmpScrapedYear = _cursor.getInt(_cursorIndexOfScrapedYear)
            }
            val _tmpScrapedCategory: String?
            if (_cursor.isNull(_cursorIndexOfScrapedCategory)) {
              _tmpScrapedCategory = null
            } else {
              _tmpScrapedCategory = _cursor.getString(_cursorIndexOfScrapedCategory)
            }
            // Constructor arguments are positional and follow the same order as the insert's
            // column list, from programId through scrapedCategory.
            _item = MovieEntity(_tmpProgramId, _tmpTitle, _tmpCategory, _tmpCardImageUrl, _tmpDescription, _tmpVideoUrl, _tmpLastUpdated, _tmpLastEpisodeCheck, _tmpLastPosition, _tmpIsCompleted, _tmpTmdbId, _tmpTmdbMediaType, _tmpTmdbPosterPath, _tmpTmdbOriginalPosterPath, _tmpTmdbBackdropPath, _tmpTmdbOverview, _tmpTmdbVoteAverage, _tmpTmdbGenres, _tmpTmdbCast, _tmpTmdbProviders, _tmpTmdbYear, _tmpTmdbCountry, _tmpTmdbLastSync, _tmpScrapedYear, _tmpScrapedCategory)
            _result.add(_item)
          }
          // The list is returned before the finally block runs, so the cursor is closed and the
          // query released on success and on exception alike.
          return _result
        } finally {
          // Both steps sit in finally, so an exception while mapping a row still closes the cursor
          // and returns the query to the pool.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Looks up one row by programId and returns null when none matches.
   */
  public override suspend fun getMovieByProgramId(programId: String): MovieEntity? {
    val _sql: String = "SELECT * FROM movies WHERE programId = ?"
    // Has one argument slot; programId is bound at index 1 before the query is handed to the
    // Callable.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, programId)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<MovieEntity?> {
      public override fun call(): MovieEntity? {
        // Runs with no transaction and the same direct-cursor options as getAllMovies.
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          val _cursorIndexOfProgramId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "programId")
          val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfCategory: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "category")
          val _cursorIndexOfCardImageUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "cardImageUrl")
          val _cursorIndexOfDescription: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "description")
          val _cursorIndexOfVideoUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl")
          val _cursorIndexOfLastUpdated: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated")
          val _cursorIndexOfLastEpisodeCheck: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEpisodeCheck")
          val _cursorIndexOfLastPosition: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPosition")
          val _cursorIndexOfIsCompleted: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted")
          val _cursorIndexOfTmdbId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId")
          val _cursorIndexOfTmdbMediaType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbMediaType")
          val _cursorIndexOfTmdbPosterPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbPosterPath")
          val _cursorIndexOfTmdbOriginalPosterPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOriginalPosterPath")
          val _cursorIndexOfTmdbBackdropPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbBackdropPath")
          val _cursorIndexOfTmdbOverview: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOverview")
          val _cursorIndexOfTmdbVoteAverage: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbVoteAverage")
          val _cursorIndexOfTmdbGenres: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbGenres")
          val _cursorIndexOfTmdbCast: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCast")
          val _cursorIndexOfTmdbProviders: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbProviders")
          val _cursorIndexOfTmdbYear: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbYear")
          val _cursorIndexOfTmdbCountry: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCountry")
          val _cursorIndexOfTmdbLastSync: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbLastSync")
          val _cursorIndexOfScrapedYear: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedYear")
          val _cursorIndexOfScrapedCategory: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedCategory")
          // Only the first row is mapped. moveToFirst returns false on an empty result, which
          // yields null, and any rows after the first are ignored.
          val _result: MovieEntity?
          if (_cursor.moveToFirst()) {
            // This is the same column-by-column read as getAllMovies and getMoviesByCategory, so a
            // schema change must be made in all three.
            val _tmpProgramId: String
            _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpCategory: String
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory)
            val _tmpCardImageUrl: String
            _tmpCardImageUrl = _cursor.getString(_cursorIndexOfCardImageUrl)
            val _tmpDescription: String?
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
            }
            val _tmpVideoUrl: String?
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
            }
            val _tmpLastUpdated: Long
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
            val _tmpLastEpisodeCheck: Long
            _tmpLastEpisodeCheck = _cursor.getLong(_cursorIndexOfLastEpisodeCheck)
            val _tmpLastPosition: Long
            _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
            val _tmpIsCompleted: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted)
            _tmpIsCompleted = _tmp != 0
            val _tmpTmdbId: Int?
            if (_cursor.isNull(_cursorIndexOfTmdbId)) {
              _tmpTmdbId = null
            } else {
              _tmpTmdbId = _cursor.getInt(_cursorIndexOfTmdbId)
            }
            val _tmpTmdbMediaType: String?
            if (_cursor.isNull(_cursorIndexOfTmdbMediaType)) {
              _tmpTmdbMediaType = null
            } else {
              _tmpTmdbMediaType = _cursor.getString(_cursorIndexOfTmdbMediaType)
            }
            val _tmpTmdbPosterPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbPosterPath)) {
              _tmpTmdbPosterPath = null
            } else {
              _tmpTmdbPosterPath = _cursor.getString(_cursorIndexOfTmdbPosterPath)
            }
            val _tmpTmdbOriginalPosterPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOriginalPosterPath)) {
              _tmpTmdbOriginalPosterPath = null
            } else {
              _tmpTmdbOriginalPosterPath = _cursor.getString(_cursorIndexOfTmdbOriginalPosterPath)
            }
            val _tmpTmdbBackdropPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbBackdropPath)) {
              _tmpTmdbBackdropPath = null
            } else {
              _tmpTmdbBackdropPath = _cursor.getString(_cursorIndexOfTmdbBackdropPath)
            }
            val _tmpTmdbOverview: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOverview)) {
              _tmpTmdbOverview = null
            } else {
              _tmpTmdbOverview = _cursor.getString(_cursorIndexOfTmdbOverview)
            }
            val _tmpTmdbVoteAverage: Double?
            if (_cursor.isNull(_cursorIndexOfTmdbVoteAverage)) {
              _tmpTmdbVoteAverage = null
            } else {
              _tmpTmdbVoteAverage = _cursor.getDouble(_cursorIndexOfTmdbVoteAverage)
            }
            val _tmpTmdbGenres: String?
            if (_cursor.isNull(_cursorIndexOfTmdbGenres)) {
              _tmpTmdbGenres = null
            } else {
              _tmpTmdbGenres = _cursor.getString(_cursorIndexOfTmdbGenres)
            }
            val _tmpTmdbCast: String?
            if (_cursor.isNull(_cursorIndexOfTmdbCast)) {
              _tmpTmdbCast = null
            } else {
              _tmpTmdbCast = _cursor.getString(_cursorIndexOfTmdbCast)
            }
            val _tmpTmdbProviders: String?
            if (_cursor.isNull(_cursorIndexOfTmdbProviders)) {
              _tmpTmdbProviders = null
            } else {
              _tmpTmdbProviders = _cursor.getString(_cursorIndexOfTmdbProviders)
            }
            val _tmpTmdbYear: Int?
            if (_cursor.isNull(_cursorIndexOfTmdbYear)) {
              _tmpTmdbYear = null
            } else {
              _tmpTmdbYear = _cursor.getInt(_cursorIndexOfTmdbYear)
            }
            val _tmpTmdbCountry: String?
            if (_cursor.isNull(_cursorIndexOfTmdbCountry)) {
              _tmpTmdbCountry = null
            } else {
              _tmpTmdbCountry = _cursor.getString(_cursorIndexOfTmdbCountry)
            }
            val _tmpTmdbLastSync: Long?
            if (_cursor.isNull(_cursorIndexOfTmdbLastSync)) {
              _tmpTmdbLastSync = null
            } else {
              _tmpTmdbLastSync = _cursor.getLong(_cursorIndexOfTmdbLastSync)
            }
            val _tmpScrapedYear: Int?
            if (_cursor.isNull(_cursorIndexOfScrapedYear)) {
              _tmpScrapedYear = null
            } else {
              _tmpScrapedYear = _cursor.getInt(_cursorIndexOfScrapedYear)
            }
            val _tmpScrapedCategory: String?
            if (_cursor.isNull(_cursorIndexOfScrapedCategory)) {
              _tmpScrapedCategory = null
            } else {
              _tmpScrapedCategory = _cursor.getString(_cursorIndexOfScrapedCategory)
            }
            _result = MovieEntity(_tmpProgramId, _tmpTitle, _tmpCategory, _tmpCardImageUrl, _tmpDescription, _tmpVideoUrl, _tmpLastUpdated, _tmpLastEpisodeCheck, _tmpLastPosition, _tmpIsCompleted, _tmpTmdbId, _tmpTmdbMediaType, _tmpTmdbPosterPath, _tmpTmdbOriginalPosterPath, _tmpTmdbBackdropPath, _tmpTmdbOverview, _tmpTmdbVoteAverage, _tmpTmdbGenres, _tmpTmdbCast, _tmpTmdbProviders, _tmpTmdbYear, _tmpTmdbCountry, _tmpTmdbLastSync, _tmpScrapedYear, _tmpScrapedCategory)
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Inserts or replaces one movie. Passing true runs the Callable on Room's transaction
   * dispatcher, so it does not interleave with other write transactions.
   */
  public override suspend fun insertMovie(movie: MovieEntity) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // The transaction is opened before the insert and marked successful only after the insert
        // returns, so endTransaction rolls back if the insert throws.
        __db.beginTransaction()
        try {
          // Replaces any clashing row as a whole, so stored progress for that row is overwritten
          // by the entity's values.
          __insertionAdapterOfMovieEntity.insert(movie)
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * Writes the whole list in one transaction: either every entity is stored or, if one insert
   * throws, none is. An empty list commits an empty transaction. When two elements clash, OR
   * REPLACE lets the later element win.
   */
  public override suspend fun insertMovies(movies: List<MovieEntity>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        __db.beginTransaction()
        try {
          __insertionAdapterOfMovieEntity.insert(movies)
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  public override suspend fun deleteAllMovies() {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back to its holder whether the delete commits or rolls back.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllMovies.acquire()
        try {
          __db.beginTransaction()
          try {
            // executeUpdateDelete returns the number of rows removed; the result is not used here.
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfDeleteAllMovies.release(_stmt)
        }
      }
    })
  }

  /**
   * Deletes the rows whose programId appears in the list and ignores ids that have no row. The SQL
   * is rebuilt on every call because the number of placeholders depends on the list size.
   */
  public override suspend fun deleteMoviesByProgramIds(programIds: List<String>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
        _stringBuilder.append("DELETE FROM movies WHERE programId IN (")
        val _inputSize: Int = programIds.size
        // A list of three ids gives DELETE FROM movies WHERE programId IN (?,?,?), bound 1, 2, 3
        // in list order. An empty list gives IN (), which SQLite accepts and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // A fresh statement is compiled here instead of a shared one because the SQL text changes
        // with the list length. The list length is also bounded by SQLite's limit on bound
        // parameters per statement.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        // SQLite parameter indexes are 1-based, so binding starts at 1 and rises by one per
        // element.
        var _argIndex: Int = 1
        for (_item: String in programIds) {
          _stmt.bindString(_argIndex, _item)
          _argIndex++
        }
        // Binding happens before the transaction opens, so only the delete itself runs inside it.
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * Returns only the programId column for every row, in no specified order, since the SQL has no
   * ORDER BY.
   */
  public override suspend fun getAllProgramIds(): List<String> {
    val _sql: String = "SELECT programId FROM movies"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<String>> {
      public override fun call(): List<String> {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          val _result: MutableList<String> = ArrayList<String>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: String
            // Index 0 is the only selected column, so no name lookup is needed.
            _item = _cursor.getString(0)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Does the opposite of deleteMoviesByProgramIds: it keeps only the listed ids and deletes every
   * other row. With ids a, b and c stored and the list [a, c], only b is deleted. With an empty
   * list the SQL becomes NOT IN (), which is true for every row, so the whole table is emptied.
   */
  public override suspend fun deleteOldMovies(programIds: List<String>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
        _stringBuilder.append("DELETE FROM movies WHERE programId NOT IN (")
        val _inputSize: Int = programIds.size
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Each call compiles its own statement, because the placeholder count follows the size of
        // programIds.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        var _argIndex: Int = 1
        for (_item: String in programIds) {
          _stmt.bindString(_argIndex, _item)
          _argIndex++
        }
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * Writes a new video URL and sets lastUpdated to the caller's value. A programId with no row
   * changes nothing and raises no error.
   */
  public override suspend fun updateVideoUrl(programId: String, videoUrl: String, lastUpdated: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateVideoUrl.acquire()
        // Binding follows the SQL text, not this method's parameter order: videoUrl first,
        // lastUpdated second, and programId last for the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, videoUrl)
        _argIndex = 2
        _stmt.bindLong(_argIndex, lastUpdated)
        _argIndex = 3
        _stmt.bindString(_argIndex, programId)
        // The finally blocks are nested: the inner one ends the transaction, then the outer one
        // releases the shared statement.
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateVideoUrl.release(_stmt)
        }
      }
    })
  }

  /**
   * Follows the same flow as updateVideoUrl, for the description column.
   */
  public override suspend fun updateDescription(programId: String, description: String, lastUpdated: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // Slot 1 takes the description, slot 2 the caller's lastUpdated value and slot 3 the
        // programId.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateDescription.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, description)
        _argIndex = 2
        _stmt.bindLong(_argIndex, lastUpdated)
        _argIndex = 3
        _stmt.bindString(_argIndex, programId)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateDescription.release(_stmt)
        }
      }
    })
  }

  /**
   * Saves a playback position for one row without touching lastUpdated; if no row matches, nothing
   * changes.
   */
  public override suspend fun updateLastPosition(programId: String, position: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateLastPosition.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, position)
        _argIndex = 2
        _stmt.bindString(_argIndex, programId)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateLastPosition.release(_stmt)
        }
      }
    })
  }

  /**
   * Stores the flag for one row as 1 or 0, the same encoding the insertion adapter uses, so the
   * readers see it as true or false.
   */
  public override suspend fun updateCompleted(programId: String, isCompleted: Boolean) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateCompleted.acquire()
        var _argIndex: Int = 1
        val _tmp: Int = if (isCompleted) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindString(_argIndex, programId)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateCompleted.release(_stmt)
        }
      }
    })
  }

  /**
   * Records the caller's timestamp value unchanged as the row's lastEpisodeCheck.
   */
  public override suspend fun updateEpisodeCheckTime(programId: String, timestamp: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateEpisodeCheckTime.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindString(_argIndex, programId)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateEpisodeCheckTime.release(_stmt)
        }
      }
    })
  }

  /**
   * Sets lastEpisodeCheck back to 0 for each listed id, building its IN clause the same way as the
   * list deletes. Ids with no row are skipped, and an empty list updates nothing.
   */
  public override suspend fun resetEpisodeCheckTime(programIds: List<String>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
        _stringBuilder.append("UPDATE movies SET lastEpisodeCheck = 0 WHERE programId IN (")
        val _inputSize: Int = programIds.size
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // A new statement is compiled per call because the placeholder count varies with the list.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        var _argIndex: Int = 1
        for (_item: String in programIds) {
          _stmt.bindString(_argIndex, _item)
          _argIndex++
        }
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * Returns the rows whose category equals the argument exactly, largest lastUpdated first;
   * scrapedCategory is not consulted.
   */
  public override suspend fun getMoviesByCategory(category: String): List<MovieEntity> {
    val _sql: String = "SELECT * FROM movies WHERE category = ? ORDER BY lastUpdated DESC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    // The category is bound as a parameter, not joined into the SQL text, so its content is
    // compared as a value.
    _statement.bindString(_argIndex, category)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<MovieEntity>> {
      public override fun call(): List<MovieEntity> {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          val _cursorIndexOfProgramId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "programId")
          val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfCategory: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "category")
          val _cursorIndexOfCardImageUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "cardImageUrl")
          val _cursorIndexOfDescription: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "description")
          val _cursorIndexOfVideoUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl")
          val _cursorIndexOfLastUpdated: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated")
          val _cursorIndexOfLastEpisodeCheck: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEpisodeCheck")
          val _cursorIndexOfLastPosition: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPosition")
          val _cursorIndexOfIsCompleted: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted")
          val _cursorIndexOfTmdbId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId")
          val _cursorIndexOfTmdbMediaType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbMediaType")
          val _cursorIndexOfTmdbPosterPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbPosterPath")
          val _cursorIndexOfTmdbOriginalPosterPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOriginalPosterPath")
          val _cursorIndexOfTmdbBackdropPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbBackdropPath")
          val _cursorIndexOfTmdbOverview: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOverview")
          val _cursorIndexOfTmdbVoteAverage: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbVoteAverage")
          val _cursorIndexOfTmdbGenres: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbGenres")
          val _cursorIndexOfTmdbCast: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCast")
          val _cursorIndexOfTmdbProviders: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbProviders")
          val _cursorIndexOfTmdbYear: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbYear")
          val _cursorIndexOfTmdbCountry: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbCountry")
          val _cursorIndexOfTmdbLastSync: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbLastSync")
          val _cursorIndexOfScrapedYear: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedYear")
          val _cursorIndexOfScrapedCategory: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedCategory")
          // Row mapping from here on matches getAllMovies column for column.
          val _result: MutableList<MovieEntity> = ArrayList<MovieEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: MovieEntity
            val _tmpProgramId: String
            _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpCategory: String
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory)
            val _tmpCardImageUrl: String
            _tmpCardImageUrl = _cursor.getString(_cursorIndexOfCardImageUrl)
            val _tmpDescription: String?
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
            }
            val _tmpVideoUrl: String?
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
            }
            val _tmpLastUpdated: Long
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
            val _tmpLastEpisodeCheck: Long
            _tmpLastEpisodeCheck = _cursor.getLong(_cursorIndexOfLastEpisodeCheck)
            val _tmpLastPosition: Long
            _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
            val _tmpIsCompleted: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted)
            _tmpIsCompleted = _tmp != 0
            val _tmpTmdbId: Int?
            if (_cursor.isNull(_cursorIndexOfTmdbId)) {
              _tmpTmdbId = null
            } else {
              _tmpTmdbId = _cursor.getInt(_cursorIndexOfTmdbId)
            }
            val _tmpTmdbMediaType: String?
            if (_cursor.isNull(_cursorIndexOfTmdbMediaType)) {
              _tmpTmdbMediaType = null
            } else {
              _tmpTmdbMediaType = _cursor.getString(_cursorIndexOfTmdbMediaType)
            }
            val _tmpTmdbPosterPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbPosterPath)) {
              _tmpTmdbPosterPath = null
            } else {
              _tmpTmdbPosterPath = _cursor.getString(_cursorIndexOfTmdbPosterPath)
            }
            val _tmpTmdbOriginalPosterPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOriginalPosterPath)) {
              _tmpTmdbOriginalPosterPath = null
            } else {
              _tmpTmdbOriginalPosterPath = _cursor.getString(_cursorIndexOfTmdbOriginalPosterPath)
            }
            val _tmpTmdbBackdropPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbBackdropPath)) {
              _tmpTmdbBackdropPath = null
            } else {
              _tmpTmdbBackdropPath = _cursor.getString(_cursorIndexOfTmdbBackdropPath)
            }
            val _tmpTmdbOverview: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOverview)) {
              _tmpTmdbOverview = null
            } else {
              _tmpTmdbOverview = _cursor.getString(_cursorIndexOfTmdbOverview)
            }
            val _tmpTmdbVoteAverage: Double?
            if (_cursor.isNull(_cursorIndexOfTmdbVoteAverage)) {
              _tmpTmdbVoteAverage = null
            } else {
              _tmpTmdbVoteAverage = _cursor.getDouble(_cursorIndexOfTmdbVoteAverage)
            }
            val _tmpTmdbGenres: String?
            if (_cursor.isNull(_cursorIndexOfTmdbGenres)) {
              _tmpTmdbGenres = null
            } else {
              _tmpTmdbGenres = _cursor.getString(_cursorIndexOfTmdbGenres)
            }
            val _tmpTmdbCast: String?
            if (_cursor.isNull(_cursorIndexOfTmdbCast)) {
              _tmpTmdbCast = null
            } else {
              _tmpTmdbCast = _cursor.getString(_cursorIndexOfTmdbCast)
            }
            val _tmpTmdbProviders: String?
            if (_cursor.isNull(_cursorIndexOfTmdbProviders)) {
              _tmpTmdbProviders = null
            } else {
              _tmpTmdbProviders = _cursor.getString(_cursorIndexOfTmdbProviders)
            }
            val _tmpTmdbYear: Int?
            if (_cursor.isNull(_cursorIndexOfTmdbYear)) {
              _tmpTmdbYear = null
            } else {
              _tmpTmdbYear = _cursor.getInt(_cursorIndexOfTmdbYear)
            }
            val _tmpTmdbCountry: String?
            if (_cursor.isNull(_cursorIndexOfTmdbCountry)) {
              _tmpTmdbCountry = null
            } else {
              _tmpTmdbCountry = _cursor.getString(_cursorIndexOfTmdbCountry)
            }
            val _tmpTmdbLastSync: Long?
            if (_cursor.isNull(_cursorIndexOfTmdbLastSync)) {
              _tmpTmdbLastSync = null
            } else {
              _tmpTmdbLastSync = _cursor.getLong(_cursorIndexOfTmdbLastSync)
            }
            val _tmpScrapedYear: Int?
            if (_cursor.isNull(_cursorIndexOfScrapedYear)) {
              _tmpScrapedYear = null
            } else {
              _tmpScrapedYear = _cursor.getInt(_cursorIndexOfScrapedYear)
            }
            val _tmpScrapedCategory: String?
            if (_cursor.isNull(_cursorIndexOfScrapedCategory)) {
              _tmpScrapedCategory = null
            } else {
              _tmpScrapedCategory = _cursor.getString(_cursorIndexOfScrapedCategory)
            }
            _item = MovieEntity(_tmpProgramId, _tmpTitle, _tmpCategory, _tmpCardImageUrl, _tmpDescription, _tmpVideoUrl, _tmpLastUpdated, _tmpLastEpisodeCheck, _tmpLastPosition, _tmpIsCompleted, _tmpTmdbId, _tmpTmdbMediaType, _tmpTmdbPosterPath, _tmpTmdbOriginalPosterPath, _tmpTmdbBackdropPath, _tmpTmdbOverview, _tmpTmdbVoteAverage, _tmpTmdbGenres, _tmpTmdbCast, _tmpTmdbProviders, _tmpTmdbYear, _tmpTmdbCountry, _tmpTmdbLastSync, _tmpScrapedYear, _tmpScrapedCategory)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Unlike the other list-based methods, the SQL is built and bound on the calling thread, before
   * CoroutinesRoom.execute. It uses a pooled RoomSQLiteQuery, which is released after reading.
   */
  public override suspend fun getProgramIdsByCategories(categories: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
    _stringBuilder.append("SELECT programId FROM movies WHERE category IN (")
    val _inputSize: Int = categories.size
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The argument count is the list size, since the query has no other placeholders; categories
    // [A, B] give IN (?,?) with A at 1 and B at 2.
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String in categories) {
      _statement.bindString(_argIndex, _item)
      _argIndex++
    }
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<String>> {
      public override fun call(): List<String> {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          // Yields one id per matching row, in no specified order. An empty category list gives IN
          // () and an empty result.
          val _result: MutableList<String> = ArrayList<String>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: String
            _item = _cursor.getString(0)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Runs the no-argument reset statement on every row inside one transaction, so either every row
   * is reset or none is.
   */
  public override suspend fun clearMovieDataKeepTmdb() {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // The shared statement is acquired outside the transaction and released in the outer
        // finally, the same pattern deleteAllMovies uses.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfClearMovieDataKeepTmdb.acquire()
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfClearMovieDataKeepTmdb.release(_stmt)
        }
      }
    })
  }

  /**
   * getRequiredConverters returns an empty list because every column maps to a String, Long, Int,
   * Double or Boolean that the bind and read code handles directly.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
