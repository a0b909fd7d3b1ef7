/*
 * Keeps a per-episode playback record in the watch_history table of a Room database: it reads one
 * record by episodeId, lists the newest records, saves a whole record, updates its position or
 * completion flag, and deletes one record or all of them. The constructor builds one insertion
 * adapter and four reusable statements, all bound to the same database. Each write acquires its
 * statement, binds its arguments, runs it inside a transaction and releases it. Each read borrows
 * a pooled query, maps cursor rows to WatchHistoryEntity and frees both in a finally block.
 * isCompleted is stored as the integer 1 or 0 and read back as true for any nonzero value.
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
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

/**
 * Room implementation of WatchHistoryDao, written in the shape room-compiler generates (it cannot run in
 * this build): each method runs its annotation's SQL with bound arguments through CoroutinesRoom.
 */
class WatchHistoryDao_Impl(
  __db: RoomDatabase
) : WatchHistoryDao {
  /**
   * Every statement, query and transaction below runs against this one database, so all of them
   * share its connection and transaction state.
   */
  private val __db: RoomDatabase

  /**
   * Uses INSERT OR REPLACE, so saving a record whose key conflicts with an existing row replaces
   * that row instead of failing.
   */
  private val __insertionAdapterOfWatchHistoryEntity: EntityInsertionAdapter<WatchHistoryEntity>

  /**
   * These shared statements are compiled once and reused; each use must pair acquire() with
   * release().
   */
  private val __preparedStmtOfUpdatePosition: SharedSQLiteStatement

  private val __preparedStmtOfUpdateCompleted: SharedSQLiteStatement

  private val __preparedStmtOfDeleteWatchHistory: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllWatchHistory: SharedSQLiteStatement

  init {
    this.__db = __db
    this.__insertionAdapterOfWatchHistoryEntity = object : EntityInsertionAdapter<WatchHistoryEntity>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watch_history` (`episodeId`,`lastPosition`,`watchedAt`,`isCompleted`) VALUES (?,?,?,?)"

      // The bind indexes 1 to 4 must follow the column order in createQuery; reordering either one
      // without the other writes values into the wrong columns.
      public override fun bind(statement: SupportSQLiteStatement, entity: WatchHistoryEntity) {
        statement.bindString(1, entity.episodeId)
        statement.bindLong(2, entity.lastPosition)
        statement.bindLong(3, entity.watchedAt)
        // SQLite has no boolean type, so true is bound as 1 and false as 0.
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.__preparedStmtOfUpdatePosition = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // The placeholders are position, then watchedAt, then episodeId, and updatePosition binds
        // them in that order.
        val _query: String = "UPDATE watch_history SET lastPosition = ?, watchedAt = ? WHERE episodeId = ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateCompleted = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "UPDATE watch_history SET isCompleted = ?, watchedAt = ? WHERE episodeId = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteWatchHistory = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM watch_history WHERE episodeId = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteAllWatchHistory = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // With no WHERE clause this removes every row in the table.
        val _query: String = "DELETE FROM watch_history"
        return _query
      }
    }
  }

  public override suspend fun getWatchHistory(episodeId: String): WatchHistoryEntity? {
    val _sql: String = "SELECT * FROM watch_history WHERE episodeId = ?"
    // The argument count of 1 matches the single placeholder; the pooled query goes back to the
    // pool in the finally block below.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, episodeId)
    // Passing a CancellationSignal lets cancelling the calling coroutine interrupt the running
    // query.
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<WatchHistoryEntity?> {
      public override fun call(): WatchHistoryEntity? {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          // getColumnIndexOrThrow fails at once if the table lacks a column, rather than reading a
          // wrong index later.
          val _cursorIndexOfEpisodeId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId")
          val _cursorIndexOfLastPosition: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPosition")
          val _cursorIndexOfWatchedAt: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "watchedAt")
          val _cursorIndexOfIsCompleted: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted")
          val _result: WatchHistoryEntity?
          if (_cursor.moveToFirst()) {
            val _tmpEpisodeId: String
            _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId)
            val _tmpLastPosition: Long
            _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
            val _tmpWatchedAt: Long
            _tmpWatchedAt = _cursor.getLong(_cursorIndexOfWatchedAt)
            val _tmpIsCompleted: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted)
            // Any nonzero value counts as completed: 1 gives true and 0 gives false.
            _tmpIsCompleted = _tmp != 0
            _result = WatchHistoryEntity(_tmpEpisodeId, _tmpLastPosition, _tmpWatchedAt, _tmpIsCompleted)
          } else {
            _result = null
          }
          return _result
        } finally {
          // The cursor is closed and the query released even when mapping throws; _statement must
          // not be used after release.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun getRecentWatchHistory(): List<WatchHistoryEntity> {
    // Newest first and capped at 50: with 70 rows, the 50 with the largest watchedAt come back and
    // the older 20 are left out.
    val _sql: String = "SELECT * FROM watch_history ORDER BY watchedAt DESC LIMIT 50"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<WatchHistoryEntity>> {
      public override fun call(): List<WatchHistoryEntity> {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          val _cursorIndexOfEpisodeId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId")
          val _cursorIndexOfLastPosition: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPosition")
          val _cursorIndexOfWatchedAt: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "watchedAt")
          val _cursorIndexOfIsCompleted: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompleted")
          // The list is presized from the row count, so adding rows does not need to grow it.
          val _result: MutableList<WatchHistoryEntity> = ArrayList<WatchHistoryEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: WatchHistoryEntity
            val _tmpEpisodeId: String
            _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId)
            val _tmpLastPosition: Long
            _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
            val _tmpWatchedAt: Long
            _tmpWatchedAt = _cursor.getLong(_cursorIndexOfWatchedAt)
            val _tmpIsCompleted: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsCompleted)
            _tmpIsCompleted = _tmp != 0
            _item = WatchHistoryEntity(_tmpEpisodeId, _tmpLastPosition, _tmpWatchedAt, _tmpIsCompleted)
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

  public override suspend fun saveWatchHistory(history: WatchHistoryEntity) {
    // The true flag runs this as a write that may open its own transaction.
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // setTransactionSuccessful must run before endTransaction, or endTransaction rolls the
        // insert back; if insert throws, that step is skipped and nothing is saved.
        __db.beginTransaction()
        try {
          __insertionAdapterOfWatchHistoryEntity.insert(history)
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  public override suspend fun updatePosition(episodeId: String, position: Long, watchedAt: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // Arguments are bound before the try, so release() in the outer finally always returns a
        // statement that was acquired.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdatePosition.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, position)
        _argIndex = 2
        _stmt.bindLong(_argIndex, watchedAt)
        _argIndex = 3
        _stmt.bindString(_argIndex, episodeId)
        try {
          __db.beginTransaction()
          try {
            // The affected-row count is dropped, so an episodeId with no row updates nothing and
            // raises no error; updatePosition does not create a missing row, while
            // saveWatchHistory does.
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          // Releasing in the outer finally returns the statement for reuse even when the
          // transaction throws.
          __preparedStmtOfUpdatePosition.release(_stmt)
        }
      }
    })
  }

  public override suspend fun updateCompleted(episodeId: String, isCompleted: Boolean, watchedAt: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateCompleted.acquire()
        var _argIndex: Int = 1
        // The flag is bound as 1 or 0 to match how the insertion adapter stores it.
        val _tmp: Int = if (isCompleted) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, watchedAt)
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
          __preparedStmtOfUpdateCompleted.release(_stmt)
        }
      }
    })
  }

  public override suspend fun deleteWatchHistory(episodeId: String) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // Deleting an episodeId that has no row changes nothing and does not throw.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteWatchHistory.acquire()
        var _argIndex: Int = 1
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
          __preparedStmtOfDeleteWatchHistory.release(_stmt)
        }
      }
    })
  }

  public override suspend fun deleteAllWatchHistory() {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // This statement has no placeholders, so nothing is bound before it runs.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllWatchHistory.acquire()
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfDeleteAllWatchHistory.release(_stmt)
        }
      }
    })
  }

  /**
   * Reports that this DAO needs no type converters: each column maps directly to a String, Long or
   * Boolean field.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
