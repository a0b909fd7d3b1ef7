/*
 * Reads, replaces and deletes the single domain_config row. The constructor builds two write
 * helpers once: an insert adapter and a shared DELETE statement. saveDomainConfig and
 * clearDomainConfig reuse these helpers, each inside its own transaction. getDomainConfig acquires
 * a new pooled query on every call and maps the first cursor row, if any, to a DomainConfigEntity.
 * The Boolean passed to CoroutinesRoom.execute is Room's inTransaction flag: true for both writes
 * and false for the read.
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
 * Room implementation of DomainConfigDao, written in the shape room-compiler generates (it cannot run in
 * this build): each method runs its annotation's SQL with bound arguments through CoroutinesRoom.
 */
class DomainConfigDao_Impl(
  __db: RoomDatabase
) : DomainConfigDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOfDomainConfigEntity: EntityInsertionAdapter<DomainConfigEntity>

  private val __preparedStmtOfClearDomainConfig: SharedSQLiteStatement

  init {
    this.__db = __db
    // The adapter writes with INSERT OR REPLACE, so saving a config whose key already exists
    // overwrites that row instead of failing; repeated saves with the same id leave one row.
    this.__insertionAdapterOfDomainConfigEntity = object : EntityInsertionAdapter<DomainConfigEntity>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `domain_config` (`id`,`currentDomain`,`lastUpdated`,`isActive`) VALUES (?,?,?,?)"

      public override fun bind(statement: SupportSQLiteStatement, entity: DomainConfigEntity) {
        // Bind indexes are 1-based and follow the column order in the INSERT text above, so a
        // column added or reordered there must be changed here in the same way.
        statement.bindLong(1, entity.id.toLong())
        statement.bindString(2, entity.currentDomain)
        statement.bindLong(3, entity.lastUpdated)
        // SQLite has no boolean type, so isActive is stored as 1 or 0; getDomainConfig reads any
        // nonzero value back as true.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    // The DELETE is compiled once and shared; every acquire must be matched by a release, as
    // clearDomainConfig does in its outer finally.
    this.__preparedStmtOfClearDomainConfig = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM domain_config"
        return _query
      }
    }
  }

  public override suspend fun getDomainConfig(): DomainConfigEntity? {
    val _sql: String = "SELECT * FROM domain_config LIMIT 1"
    // The query takes no bind arguments, hence a count of 0; the pooled object is handed back by
    // release in the finally below.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<DomainConfigEntity?> {
      public override fun call(): DomainConfigEntity? {
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
          // getColumnIndexOrThrow throws when the table lacks the column, so a schema that no
          // longer matches fails at once instead of reading the wrong field.
          val _cursorIndexOfId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfCurrentDomain: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "currentDomain")
          val _cursorIndexOfLastUpdated: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated")
          val _cursorIndexOfIsActive: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive")
          val _result: DomainConfigEntity?
          if (_cursor.moveToFirst()) {
            val _tmpId: Int
            _tmpId = _cursor.getInt(_cursorIndexOfId)
            val _tmpCurrentDomain: String
            _tmpCurrentDomain = _cursor.getString(_cursorIndexOfCurrentDomain)
            val _tmpLastUpdated: Long
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
            val _tmpIsActive: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsActive)
            _tmpIsActive = _tmp != 0
            _result = DomainConfigEntity(_tmpId, _tmpCurrentDomain, _tmpLastUpdated, _tmpIsActive)
          } else {
            // An empty table, for example right after clearDomainConfig, gives null rather than an
            // exception.
            _result = null
          }
          return _result
        } finally {
          // The cursor is closed and the query released even when mapping throws, so neither is
          // leaked.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun saveDomainConfig(config: DomainConfigEntity) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // setTransactionSuccessful is reached only if the insert did not throw; otherwise
        // endTransaction rolls the change back.
        __db.beginTransaction()
        try {
          __insertionAdapterOfDomainConfigEntity.insert(config)
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  public override suspend fun clearDomainConfig() {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // The shared statement is acquired before the try so that release runs only on a statement
        // this call actually holds.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfClearDomainConfig.acquire()
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfClearDomainConfig.release(_stmt)
        }
      }
    })
  }

  /**
   * Returns no converter classes, because every column here is an Int, Long, String or an integer
   * flag.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
