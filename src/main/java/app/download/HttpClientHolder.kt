package app.download

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads an update APK into app storage and hands it to the package installer.
 */
object HttpClientHolder {
    /**
     * One client serves every download, so its connection pool and threads are shared across
     * calls.
     */
    private val client = OkHttpClient()

    /**
     * Saves the APK as update.apk in the app's external files directory, or its internal files
     * directory when there is none. Returns null when the server does not answer with success.
     */
    suspend fun downloadApk(url: String, context: Context): File? = withContext(Dispatchers.IO) {
        // execute blocks, which is why this runs on IO; use closes the response even on the early
        // null return.
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) return@withContext null
            // Each download overwrites the previous update.apk, since outputStream truncates the
            // file.
            val file = File(context.getExternalFilesDir(null) ?: context.filesDir, "update.apk")
            file.outputStream().use { out -> body.byteStream().copyTo(out) }
            file
        }
    }

    /**
     * Opens the installer on the APK through the app's FileProvider, which grants it read access.
     */
    fun installApk(context: Context, file: File) {
        // getUriForFile throws when no provider with this authority covers the directory the file
        // was saved in.
        val uri = FileProvider.getUriForFile(context, "com.example.tvapp.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets this start from a context that is not an activity.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
