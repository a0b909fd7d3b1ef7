package com.example.tvapp.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * v1 → v2: CategoryMapping 테이블 생성 및 카테고리 매핑 데이터 삽입.
 */
val MIGRATION_FROM_1_TO_2: Migration = object : Migration(1, 2) {
    // The table is created with IF NOT EXISTS, but the inserts have no uniqueness guard, so
    // running them over an existing table adds duplicate rows.
    override fun migrate(database: SupportSQLiteDatabase) {
        // 1. CategoryMapping 테이블 생성 (이미 있을 수 있음)
        database.execSQL("CREATE TABLE IF NOT EXISTS CategoryMapping (id INTEGER PRIMARY KEY AUTOINCREMENT, oldCategory TEXT NOT NULL, newCategory TEXT NOT NULL)")

        // 2. 영문 카테고리 매핑 데이터 삽입
        database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('오늘의 핫업데이트','hot')")
        // These rows mirror CategoryMapper.MAPPINGS, and changing either one does not update the
        // other.
        database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('영화','movie')")
        database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('드라마','drama')")
        database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('예능','variety')")
        database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('애니','animation')")
        database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('인기영상','popular')")
    }
}
