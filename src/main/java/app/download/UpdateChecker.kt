/*
 * Fetches a JSON version manifest over HTTP on the IO dispatcher and maps it to a VersionInfo. It
 * returns null for any status other than 200 and for any exception, including a missing
 * versionCode or versionName.
 */
package app.download

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateChecker {
    /**
     * A getter, so the system property is read again on each fetch and a built-in address is used
     * when it is unset.
     */
    private val VERSION_JSON_URL: String get() = System.getProperty("update.json.url", "https://git.example/appdev/tv-app/raw/main/version.json")

    suspend fun fetchLatestVersion(): VersionInfo? = withContext(Dispatchers.IO) {
        try {
            val conn = URL(VERSION_JSON_URL).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 15000
            conn.readTimeout = 15000

            // A status other than 200 closes the connection and yields null without reading the
            // body.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) { conn.disconnect(); return@withContext null }

            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)

            val versionCode = json.getInt("versionCode")
            val versionName = json.getString("versionName")
            // updateMessage and forceUpdate are optional and fall back to a default message and
            // false.
            val updateMessage = json.optString("updateMessage", "새로운 버전이 있습니다.")
            val forceUpdate = json.optBoolean("forceUpdate", false)

            // If apkUrl is absent or JSON null, a release path is built from versionName; for
            // example, 1.2.0 yields a path ending in v1.2.0/app-release.apk.
            val apkUrl = if (json.has("apkUrl") && !json.isNull("apkUrl")) {
                json.getString("apkUrl")
            } else {
                "https://git.example/appdev/tv-app/releases/download/v$versionName/app-release.apk"
            }

            VersionInfo(
                versionCode = versionCode,
                versionName = versionName,
                apkUrl = apkUrl,
                updateMessage = updateMessage,
                forceUpdate = forceUpdate
            )
        } catch (e: Exception) {
            // Network, parse and missing-field errors all collapse into null, so callers cannot
            // tell them apart.
            null
        }
    }
}
