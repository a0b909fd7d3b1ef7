/*
 * Carries an app update's version, APK URL, message and force flag, with optional release and
 * asset ids.
 */
package app.download

data class VersionInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val updateMessage: String,
    val forceUpdate: Boolean,
    val releaseId: Long? = null,
    val apkAssetId: Long? = null,
)
