/*
 * Stores the episodes table, with one row per episodeId grouped by programId. Each row holds the
 * scraped page fields, a resolved video and subtitle URL, an availability flag and four TMDB
 * fields. Writes take three shapes: full-row inserts through an INSERT OR REPLACE adapter; fixed
 * UPDATE or DELETE statements compiled once in init and reused through acquire and release; and
 * IN-list statements whose SQL is rebuilt on each call to fit the list's length. Every write runs
 * in its own transaction, so a statement that throws is rolled back. Every read acquires a pooled
 * query, maps the cursor rows and releases the query in finally.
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
 * Room implementation of EpisodeDao, written in the shape room-compiler generates (it cannot run in
 * this build): each method runs its annotation's SQL with bound arguments through CoroutinesRoom.
 */
class EpisodeDao_Impl(
  __db: RoomDatabase
) : EpisodeDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOfEpisodeEntity: EntityInsertionAdapter<EpisodeEntity>

  private val __preparedStmtOfUpdateTmdbData: SharedSQLiteStatement

  private val __preparedStmtOfUpdateEpisodeNumber: SharedSQLiteStatement

  private val __preparedStmtOfUpdateVideoUrl: SharedSQLiteStatement

  private val __preparedStmtOfUpdateAvailability: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllEpisodes: SharedSQLiteStatement

  private val __preparedStmtOfClearEpisodeDataKeepTmdb: SharedSQLiteStatement

  init {
    this.__db = __db
    // On a key conflict INSERT OR REPLACE deletes the old row and writes the new one, so inserting
    // an episode again replaces every column, TMDB fields included, with the entity's values.
    this.__insertionAdapterOfEpisodeEntity = object : EntityInsertionAdapter<EpisodeEntity>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `episodes` (`episodeId`,`programId`,`episodeNumber`,`title`,`thumbnailUrl`,`videoUrl`,`subtitleUrl`,`lastUpdated`,`isAvailable`,`tmdbStillPath`,`tmdbOverview`,`tmdbAirDate`,`tmdbName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SupportSQLiteStatement, entity: EpisodeEntity) {
        // The indexes 1 to 13 follow the column list of the INSERT text in order; the two must
        // change together.
        statement.bindString(1, entity.episodeId)
        statement.bindString(2, entity.programId)
        statement.bindLong(3, entity.episodeNumber.toLong())
        statement.bindString(4, entity.title)
        // Each nullable column binds SQL NULL for a Kotlin null instead of a string, so a missing
        // URL stays distinct from an empty one.
        val _tmpThumbnailUrl: String? = entity.thumbnailUrl
        if (_tmpThumbnailUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpThumbnailUrl)
        }
        val _tmpVideoUrl: String? = entity.videoUrl
        if (_tmpVideoUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpVideoUrl)
        }
        val _tmpSubtitleUrl: String? = entity.subtitleUrl
        if (_tmpSubtitleUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, _tmpSubtitleUrl)
        }
        statement.bindLong(8, entity.lastUpdated)
        // isAvailable is stored as 1 or 0; the readers turn any nonzero value back into true.
        val _tmp: Int = if (entity.isAvailable) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpTmdbStillPath: String? = entity.tmdbStillPath
        if (_tmpTmdbStillPath == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, _tmpTmdbStillPath)
        }
        val _tmpTmdbOverview: String? = entity.tmdbOverview
        if (_tmpTmdbOverview == null) {
          statement.bindNull(11)
        } else {
          statement.bindString(11, _tmpTmdbOverview)
        }
        val _tmpTmdbAirDate: String? = entity.tmdbAirDate
        if (_tmpTmdbAirDate == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpTmdbAirDate)
        }
        val _tmpTmdbName: String? = entity.tmdbName
        if (_tmpTmdbName == null) {
          statement.bindNull(13)
        } else {
          statement.bindString(13, _tmpTmdbName)
        }
      }
    }
    // These six fixed statements are each compiled once and shared by every call; each method
    // pairs acquire with release in a finally so that the statement can be used again.
    this.__preparedStmtOfUpdateTmdbData = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // All four TMDB columns are written together, so a null argument clears that column
        // instead of keeping its old value.
        val _query: String = "UPDATE episodes SET tmdbStillPath = ?, tmdbOverview = ?, tmdbAirDate = ?, tmdbName = ? WHERE episodeId = ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateEpisodeNumber = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // The number written here also sets the row's place in getEpisodesByProgramId, which sorts
        // on episodeNumber.
        val _query: String = "UPDATE episodes SET episodeNumber = ?, lastUpdated = ? WHERE episodeId = ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateVideoUrl = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // subtitleUrl is overwritten as well, so storing a video without a subtitle clears any
        // subtitle stored before.
        val _query: String = "UPDATE episodes SET videoUrl = ?, subtitleUrl = ?, lastUpdated = ? WHERE episodeId = ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateAvailability = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE episodes SET isAvailable = ? WHERE episodeId = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteAllEpisodes = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // There is no WHERE clause, so this empties the table for every program.
        val _query: String = "DELETE FROM episodes"
        return _query
      }
    }
    this.__preparedStmtOfClearEpisodeDataKeepTmdb = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // There is no WHERE clause, so every row in the table is reset. Only the playback fields
        // are cleared: a row with a stored videoUrl, isAvailable 1 and a TMDB name ends with a
        // null URL, isAvailable 0 and lastUpdated 0, while its title, thumbnail and TMDB columns
        // are kept.
        val _query: String = "UPDATE episodes SET videoUrl = NULL, subtitleUrl = NULL, lastUpdated = 0, isAvailable = 0"
        return _query
      }
    }
  }

  public override suspend fun getEpisodesByProgramId(programId: String): List<EpisodeEntity> {
    // The rows come back ascending by episodeNumber; SQLite gives no defined order among rows that
    // share a number.
    val _sql: String = "SELECT * FROM episodes WHERE programId = ? ORDER BY episodeNumber ASC"
    // One placeholder is bound, the programId; a program with no rows gives an empty list, not
    // null.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, programId)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<EpisodeEntity>> {
      public override fun call(): List<EpisodeEntity> {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          val _cursorIndexOfEpisodeId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId")
          val _cursorIndexOfProgramId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "programId")
          val _cursorIndexOfEpisodeNumber: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNumber")
          val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfThumbnailUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
          val _cursorIndexOfVideoUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl")
          val _cursorIndexOfSubtitleUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleUrl")
          val _cursorIndexOfLastUpdated: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated")
          val _cursorIndexOfIsAvailable: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable")
          val _cursorIndexOfTmdbStillPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbStillPath")
          val _cursorIndexOfTmdbOverview: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOverview")
          val _cursorIndexOfTmdbAirDate: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbAirDate")
          val _cursorIndexOfTmdbName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbName")
          // The list is sized to the row count up front. moveToNext starts before the first row,
          // so the loop reads each row exactly once.
          val _result: MutableList<EpisodeEntity> = ArrayList<EpisodeEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: EpisodeEntity
            val _tmpEpisodeId: String
            _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId)
            val _tmpProgramId: String
            _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
            val _tmpEpisodeNumber: Int
            _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            // isNull is checked before getString so that a SQL NULL becomes a Kotlin null rather
            // than being read as a value.
            val _tmpThumbnailUrl: String?
            if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
              _tmpThumbnailUrl = null
            } else {
              _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
            }
            val _tmpVideoUrl: String?
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
            }
            val _tmpSubtitleUrl: String?
            if (_cursor.isNull(_cursorIndexOfSubtitleUrl)) {
              _tmpSubtitleUrl = null
            } else {
              _tmpSubtitleUrl = _cursor.getString(_cursorIndexOfSubtitleUrl)
            }
            val _tmpLastUpdated: Long
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
            val _tmpIsAvailable: Boolean
            val _tmp: Int
            // Any nonzero stored value counts as available, matching the 1 or 0 written by the
            // inserts and updates.
            _tmp = _cursor.getInt(_cursorIndexOfIsAvailable)
            _tmpIsAvailable = _tmp != 0
            val _tmpTmdbStillPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbStillPath)) {
              _tmpTmdbStillPath = null
            } else {
              _tmpTmdbStillPath = _cursor.getString(_cursorIndexOfTmdbStillPath)
            }
            val _tmpTmdbOverview: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOverview)) {
              _tmpTmdbOverview = null
            } else {
              _tmpTmdbOverview = _cursor.getString(_cursorIndexOfTmdbOverview)
            }
            val _tmpTmdbAirDate: String?
            if (_cursor.isNull(_cursorIndexOfTmdbAirDate)) {
              _tmpTmdbAirDate = null
            } else {
              _tmpTmdbAirDate = _cursor.getString(_cursorIndexOfTmdbAirDate)
            }
            val _tmpTmdbName: String?
            if (_cursor.isNull(_cursorIndexOfTmdbName)) {
              _tmpTmdbName = null
            } else {
              _tmpTmdbName = _cursor.getString(_cursorIndexOfTmdbName)
            }
            // The arguments are positional and must follow EpisodeEntity's constructor order. A
            // mismatch between two String? fields, such as videoUrl and subtitleUrl, would still
            // compile but swap the data.
            _item = EpisodeEntity(_tmpEpisodeId, _tmpProgramId, _tmpEpisodeNumber, _tmpTitle, _tmpThumbnailUrl, _tmpVideoUrl, _tmpSubtitleUrl, _tmpLastUpdated, _tmpIsAvailable, _tmpTmdbStillPath, _tmpTmdbOverview, _tmpTmdbAirDate, _tmpTmdbName)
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
   * Only the first matching row is mapped; when no row has this episodeId the result is null.
   */
  public override suspend fun getEpisodeById(episodeId: String): EpisodeEntity? {
    val _sql: String = "SELECT * FROM episodes WHERE episodeId = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, episodeId)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<EpisodeEntity?> {
      public override fun call(): EpisodeEntity? {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          val _cursorIndexOfEpisodeId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId")
          val _cursorIndexOfProgramId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "programId")
          val _cursorIndexOfEpisodeNumber: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNumber")
          val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfThumbnailUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl")
          val _cursorIndexOfVideoUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl")
          val _cursorIndexOfSubtitleUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitleUrl")
          val _cursorIndexOfLastUpdated: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated")
          val _cursorIndexOfIsAvailable: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailable")
          val _cursorIndexOfTmdbStillPath: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbStillPath")
          val _cursorIndexOfTmdbOverview: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbOverview")
          val _cursorIndexOfTmdbAirDate: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbAirDate")
          val _cursorIndexOfTmdbName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbName")
          val _result: EpisodeEntity?
          if (_cursor.moveToFirst()) {
            val _tmpEpisodeId: String
            _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId)
            val _tmpProgramId: String
            _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
            val _tmpEpisodeNumber: Int
            _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpThumbnailUrl: String?
            if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
              _tmpThumbnailUrl = null
            } else {
              _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl)
            }
            val _tmpVideoUrl: String?
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl)
            }
            val _tmpSubtitleUrl: String?
            if (_cursor.isNull(_cursorIndexOfSubtitleUrl)) {
              _tmpSubtitleUrl = null
            } else {
              _tmpSubtitleUrl = _cursor.getString(_cursorIndexOfSubtitleUrl)
            }
            val _tmpLastUpdated: Long
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
            val _tmpIsAvailable: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsAvailable)
            _tmpIsAvailable = _tmp != 0
            val _tmpTmdbStillPath: String?
            if (_cursor.isNull(_cursorIndexOfTmdbStillPath)) {
              _tmpTmdbStillPath = null
            } else {
              _tmpTmdbStillPath = _cursor.getString(_cursorIndexOfTmdbStillPath)
            }
            val _tmpTmdbOverview: String?
            if (_cursor.isNull(_cursorIndexOfTmdbOverview)) {
              _tmpTmdbOverview = null
            } else {
              _tmpTmdbOverview = _cursor.getString(_cursorIndexOfTmdbOverview)
            }
            val _tmpTmdbAirDate: String?
            if (_cursor.isNull(_cursorIndexOfTmdbAirDate)) {
              _tmpTmdbAirDate = null
            } else {
              _tmpTmdbAirDate = _cursor.getString(_cursorIndexOfTmdbAirDate)
            }
            val _tmpTmdbName: String?
            if (_cursor.isNull(_cursorIndexOfTmdbName)) {
              _tmpTmdbName = null
            } else {
              _tmpTmdbName = _cursor.getString(_cursorIndexOfTmdbName)
            }
            // Uses the same positional order as the list read; a change to EpisodeEntity's
            // parameters must be made here too.
            _result = EpisodeEntity(_tmpEpisodeId, _tmpProgramId, _tmpEpisodeNumber, _tmpTitle, _tmpThumbnailUrl, _tmpVideoUrl, _tmpSubtitleUrl, _tmpLastUpdated, _tmpIsAvailable, _tmpTmdbStillPath, _tmpTmdbOverview, _tmpTmdbAirDate, _tmpTmdbName)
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
   * The whole list goes in under one transaction, so either every episode is written or, if one
   * insert throws, none is. An empty list commits nothing.
   */
  public override suspend fun insertEpisodes(episodes: List<EpisodeEntity>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        __db.beginTransaction()
        try {
          __insertionAdapterOfEpisodeEntity.insert(episodes)
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  public override suspend fun insertEpisode(episode: EpisodeEntity) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        __db.beginTransaction()
        try {
          __insertionAdapterOfEpisodeEntity.insert(episode)
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * The four nullable values take indexes 1 to 4 in the SET order, and episodeId goes last at 5 to
   * match the WHERE. An episodeId with no row matches nothing and raises no error.
   */
  public override suspend fun updateTmdbData(episodeId: String, stillPath: String?, overview: String?, airDate: String?, name: String?) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateTmdbData.acquire()
        var _argIndex: Int = 1
        if (stillPath == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, stillPath)
        }
        _argIndex = 2
        if (overview == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, overview)
        }
        _argIndex = 3
        if (airDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, airDate)
        }
        _argIndex = 4
        if (name == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, name)
        }
        _argIndex = 5
        _stmt.bindString(_argIndex, episodeId)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateTmdbData.release(_stmt)
        }
      }
    })
  }

  /**
   * The timestamp comes from the caller rather than being generated here, so the stored
   * lastUpdated is whatever value the caller passes.
   */
  public override suspend fun updateEpisodeNumber(episodeId: String, episodeNumber: Int, lastUpdated: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateEpisodeNumber.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, episodeNumber.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, lastUpdated)
        _argIndex = 3
        _stmt.bindString(_argIndex, episodeId)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateEpisodeNumber.release(_stmt)
        }
      }
    })
  }

  /**
   * videoUrl is bound as a required string; only subtitleUrl may be null, and a null subtitleUrl
   * is stored as SQL NULL.
   */
  public override suspend fun updateVideoUrl(episodeId: String, videoUrl: String, subtitleUrl: String?, lastUpdated: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateVideoUrl.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, videoUrl)
        _argIndex = 2
        if (subtitleUrl == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, subtitleUrl)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, lastUpdated)
        _argIndex = 4
        _stmt.bindString(_argIndex, episodeId)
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
   * Writes 1 or 0 to the single row with this episodeId; no other column changes.
   */
  public override suspend fun updateAvailability(episodeId: String, isAvailable: Boolean) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateAvailability.acquire()
        var _argIndex: Int = 1
        val _tmp: Int = if (isAvailable) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindString(_argIndex, episodeId)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateAvailability.release(_stmt)
        }
      }
    })
  }

  /**
   * Removes a program's episodes that are no longer listed. For three kept ids the SQL becomes
   * "DELETE FROM episodes WHERE episodeId NOT IN (?,?,?) AND programId = ?", so only this
   * program's unlisted rows go and other programs are untouched. SQLite treats NOT IN () as true,
   * so an empty list deletes every episode of the program.
   */
  public override suspend fun deleteOldEpisodes(programId: String, episodeIds: List<String>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
        _stringBuilder.append("DELETE FROM episodes WHERE episodeId NOT IN (")
        val _inputSize: Int = episodeIds.size
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") AND programId = ")
        _stringBuilder.append("?")
        val _sql: String = _stringBuilder.toString()
        // The statement is compiled on each call because its placeholder count depends on the list
        // length, so it cannot be one of the shared statements.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        var _argIndex: Int = 1
        for (_item: String in episodeIds) {
          _stmt.bindString(_argIndex, _item)
          _argIndex++
        }
        // programId is bound after all the ids; with three ids it takes index 4.
        _argIndex = 1 + _inputSize
        _stmt.bindString(_argIndex, programId)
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
   * Clears all rows under one transaction; see the statement's SQL for its scope.
   */
  public override suspend fun deleteAllEpisodes() {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllEpisodes.acquire()
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfDeleteAllEpisodes.release(_stmt)
        }
      }
    })
  }

  /**
   * Builds one placeholder per id, so two program ids give "IN (?,?)". An empty list matches no
   * row and deletes nothing.
   */
  public override suspend fun deleteEpisodesByProgramIds(programIds: List<String>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
        _stringBuilder.append("DELETE FROM episodes WHERE programId IN (")
        val _inputSize: Int = programIds.size
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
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
   * Applies the same reset as clearEpisodeDataKeepTmdb, but only to rows of the listed programs;
   * TMDB columns, titles and thumbnails are kept. An empty list changes nothing.
   */
  public override suspend fun clearEpisodeDataByProgramIds(programIds: List<String>) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
        _stringBuilder.append("UPDATE episodes SET videoUrl = NULL, subtitleUrl = NULL, lastUpdated = 0, isAvailable = 0 WHERE programId IN (")
        val _inputSize: Int = programIds.size
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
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

  public override suspend fun clearEpisodeDataKeepTmdb() {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfClearEpisodeDataKeepTmdb.acquire()
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfClearEpisodeDataKeepTmdb.release(_stmt)
        }
      }
    })
  }

  /**
   * Selects only the episodeId column, with no ORDER BY, so the order of the returned ids is not
   * defined.
   */
  public override suspend fun getEpisodeIdsByProgramId(programId: String): List<String> {
    val _sql: String = "SELECT episodeId FROM episodes WHERE programId = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, programId)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<String>> {
      public override fun call(): List<String> {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          val _result: MutableList<String> = ArrayList<String>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: String
            // Index 0 is the only column in this SELECT, so no name lookup is needed.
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
   * Returns no converter classes, because every column is a String, Int, Long or integer flag.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
