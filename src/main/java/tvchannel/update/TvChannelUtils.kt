/*
 * Keeps a preview channel on the Android TV home screen and its program rows in sync through the
 * TvContract provider. ensureChannel finds the channel by display name, creates it if absent and
 * reads the new id from the returned URI, then runs updateChannelPrograms on the IO dispatcher.
 * That update clears the channel with deletePrograms before adding one row per movie with
 * insertProgram, so a channel id must exist first.
 */
package tvchannel.update

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The id comes first from an /id/ path segment, else from an id= or c_id= query parameter; for
 * example, .../id/abc12?x=1 gives abc12 and ...?c_id=77&p=2 gives 77.
 */
fun insertProgram(context: Context, channelId: Long, movie: Movie) {
    // deepLink 형식: nooflix://detail/{id}
    val movieId = Regex("""/id/([^/?&]+)""")
        .find(movie.videoUrl ?: "")
        ?.groupValues?.get(1)
        ?: Regex("""[?&](?:c_)?id=([^&]+)""")
            .find(movie.videoUrl ?: "")
            ?.groupValues?.get(1)
        ?: ""

    // Without an id there is no deep link to open, so the movie gets no row.
    if (movieId.isEmpty()) {
        return
    }

    val deepLink = "nooflix://detail/$movieId"

    // setPackage keeps the link inside this app, and NEW_TASK lets it start from a context that is
    // not an activity.
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(deepLink)
        setPackage("com.example.tvapp")
        addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
    }
    // 1순위: TMDB 포스터 (w342)
    // 2순위: 스크랩한 이미지
    // 3순위: 기본 백그라운드 이미지
    val posterUrl = if (movie.tmdbPosterPath != null) {
        "https://image.tmdb.org/t/p/w342${movie.tmdbPosterPath}"
    } else {
        // If both images are null, the poster column gets an empty string.
        movie.cardImageUrl ?: movie.backgroundImageUrl
    }

    // The rating is stored as the float's string, so 7.25 becomes "7.25" and a missing average
    // becomes "0.0".
    val values = ContentValues().apply {
        put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
        put(TvContract.PreviewPrograms.COLUMN_TITLE, movie.title ?: "Unknown")
        put(
            TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION,
            movie.description ?: ""
        )
        put(
            TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
            Uri.parse(posterUrl ?: "").toString()
        )
        // URI_INTENT_SCHEME turns the Intent into a string that can be parsed back into the same
        // Intent.
        put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME))
        put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_MOVIE)
        // TMDB 평점, 없으면 0f
        put(
            TvContract.PreviewPrograms.COLUMN_REVIEW_RATING,
            (movie.tmdbVoteAverage ?: 0.0).toFloat().toString()
        )

        // 내부 고유 ID 부여
        put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, "nooflix_$movieId")
    }

    // Any insert failure is caught and dropped, so the loop in updateChannelPrograms moves on to
    // the next movie.
    try {
        val previewValues = ContentValues(values).apply {
            remove(TvContract.PreviewPrograms.COLUMN_BROWSABLE)
        }
        context.contentResolver.insert(
            TvContract.PreviewPrograms.CONTENT_URI,
            previewValues
        )
    } catch (e: Exception) {
    }
}

/**
 * Deletes each matching row by its id URI, one at a time; a null cursor or an exception leaves the
 * rest in place.
 */
fun deletePrograms(context: Context, channelId: Long) {
    val projection = arrayOf(TvContract.PreviewPrograms._ID)
    val selection = "${TvContract.PreviewPrograms.COLUMN_CHANNEL_ID} = ?"
    val selectionArgs = arrayOf(channelId.toString())

    try {
        context.contentResolver.query(
            TvContract.PreviewPrograms.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val programId = cursor.getLong(0)
                val deleteUri = ContentUris.withAppendedId(
                    TvContract.PreviewPrograms.CONTENT_URI,
                    programId
                )
                context.contentResolver.delete(deleteUri, null, null)
            }
        }
    } catch (e: Exception) {
    }
}

/**
 * Returns the first channel whose name exactly equals the string that ensureChannel writes; query
 * exceptions are not caught here.
 */
fun findNetflixChannelId(context: Context): Long? {
    val projection = arrayOf(
        TvContract.Channels._ID,
        TvContract.Channels.COLUMN_DISPLAY_NAME
    )
    
    context.contentResolver.query(
        TvContract.Channels.CONTENT_URI,
        projection,
        null,
        null,
        null
    )?.use { cursor ->
        while (cursor.moveToNext()) {
            val id = cursor.getLong(0)
            val name = cursor.getString(1)
            if (name == "NETFLIX 핫업데이트") {
                return id
            }
        }
    }
    return null
}

suspend fun ensureChannel(context: TvApplication) {
    // 1. 채널 확인
    var channelId = findNetflixChannelId(context)

    if (channelId == null) {
        // 2. 채널 없으면 생성
        val channelValues = ContentValues().apply {
            put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
            put(TvContract.Channels.COLUMN_DISPLAY_NAME, "NETFLIX 핫업데이트")
            put(TvContract.Channels.COLUMN_DESCRIPTION, "오늘의 핫업데이트 콘텐츠를 홈 화면에서 바로 확인하세요")

            // 채널 로우 클릭 시 실행할 Intent
            put(
                TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                Uri.parse("intent://main#Intent;package=com.example.tvapp;action=android.intent.action.MAIN;category=android.intent.category.LEANBACK_LAUNCHER;end").toString()
            )
            put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, "nooflix_hot_update")
        }

        // The insert carries only the values set above, without BROWSABLE, LOCKED or system
        // approval.
        val channelValuesWithoutBrowsable = ContentValues(channelValues).apply {
            remove(TvContract.Channels.COLUMN_BROWSABLE)
            remove(TvContract.Channels.COLUMN_LOCKED)
            remove("system_approved")
        }
        val insertedUri = context.contentResolver.insert(
            TvContract.Channels.CONTENT_URI,
            channelValuesWithoutBrowsable
        )
        // A URI ending in /42 gives 42; a null URI or a non-numeric tail leaves channelId null, so
        // no update runs.
        channelId = insertedUri?.lastPathSegment?.toLongOrNull()
    }

    // 3. 채널 확인/생성 후 프로그램 업데이트
    if (channelId != null) {
        // Only the program refresh moves to IO; the lookup and channel insert above run on the
        // caller's dispatcher.
        withContext(Dispatchers.IO) {
            updateChannelPrograms(context, channelId)
        }
    }
}
