/*
 * Stand-in for Android TV's TV provider (authority "android.media.tv"), written from the app's
 * channel code (tvchannel/update/TvChannelUtils.kt): insert, query, update and delete of
 * channels (TvContract.Channels.CONTENT_URI, .../channel/{id}) and preview programs
 * (TvContract.PreviewPrograms.CONTENT_URI, .../preview_program/{id}), kept in an in-memory SQLite
 * database. Insert returns the row's URI, ending in its id. Tests register it with
 * Robolectric.setupContentProvider(TvProviderStub::class.java, "android.media.tv").
 */
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.tv.TvContract.Channels
import android.media.tv.TvContract.PreviewPrograms
import android.net.Uri

class TvProviderStub : ContentProvider() {
    /** The columns each table accepts, typed as the real provider's; others are rejected. */
    private val tables = mapOf(
        "channel" to listOf(Channels.COLUMN_PACKAGE_NAME, Channels.COLUMN_INPUT_ID, Channels.COLUMN_TYPE,
            Channels.COLUMN_DISPLAY_NAME, Channels.COLUMN_DESCRIPTION, Channels.COLUMN_APP_LINK_INTENT_URI,
            Channels.COLUMN_INTERNAL_PROVIDER_ID).map { "$it TEXT" } +
            listOf(Channels.COLUMN_BROWSABLE, Channels.COLUMN_LOCKED, "system_approved", Channels.COLUMN_SEARCHABLE)
                .map { "$it INTEGER" },
        "preview_program" to listOf(PreviewPrograms.COLUMN_PACKAGE_NAME, PreviewPrograms.COLUMN_TITLE,
            PreviewPrograms.COLUMN_SHORT_DESCRIPTION, PreviewPrograms.COLUMN_POSTER_ART_URI, PreviewPrograms.COLUMN_INTENT_URI,
            PreviewPrograms.COLUMN_REVIEW_RATING, PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID).map { "$it TEXT" } +
            listOf(PreviewPrograms.COLUMN_CHANNEL_ID, PreviewPrograms.COLUMN_TYPE, PreviewPrograms.COLUMN_REVIEW_RATING_STYLE,
                PreviewPrograms.COLUMN_BROWSABLE, PreviewPrograms.COLUMN_WEIGHT).map { "$it INTEGER" },
    )

    private val db: SQLiteDatabase by lazy {
        SQLiteDatabase.create(null).apply {
            tables.forEach { (name, columns) ->
                execSQL("CREATE TABLE $name (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${columns.joinToString(", ")})")
            }
        }
    }

    override fun onCreate() = true

    private fun table(uri: Uri) = uri.pathSegments.firstOrNull()?.takeIf { it in tables }
        ?: throw IllegalArgumentException("Unknown URI $uri")

    /** A URI ending in an id addresses that row only. */
    private fun where(uri: Uri, selection: String?): String? {
        val id = uri.pathSegments.getOrNull(1)?.toLong() ?: return selection
        return "_id = $id" + (selection?.let { " AND ($it)" } ?: "")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        if (!row.containsKey(Channels.COLUMN_PACKAGE_NAME)) row.put(Channels.COLUMN_PACKAGE_NAME, context?.packageName)
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, row))
    }

    /**
     * Every package's rows are readable and writable here, whereas the Android provider limits an
     * app to its own.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
        db.update(table(uri), values, where(uri, selection), selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) =
        db.delete(table(uri), where(uri, selection), selectionArgs)

    /**
     * Returns null, unlike Android's TV provider, which gives channel and program MIME types.
     */
    override fun getType(uri: Uri): String? = null
}
