/*
 * Launches SplashActivity the way the leanback launcher would and checks where it goes once its
 * domain and version checks are done. With no newer version it opens MainActivity and finishes.
 * When StubServers.versionCode is higher, it shows an update dialog. Skip stores that version,
 * Later stores the time and holds the prompt back for a day, Install hands the APK to the
 * installer through a content URI, and a failed download records the time and continues to
 * MainActivity. next() polls for either a started intent or a showing dialog, and click() presses
 * a dialog button and then drains the main looper.
 */
package screens

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.provider.OpenableColumns
import app.data.Scraper
import com.example.tvapp.MainActivity
import com.example.tvapp.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServers
import testutil.StandInTest

class LaunchTest : StandInTest() {
    /**
     * The preference file whose keys skip_update_version and update_failed_time hold the update
     * choices.
     */
    private val prefs: SharedPreferences get() = app.getSharedPreferences("tvapp_prefs", 0)

    private fun launch(): SplashActivity {
        // Reset so that getLatestAlertDialog cannot return a dialog left over from an earlier
        // launch.
        ShadowAlertDialog.reset()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /**
     * A dismissed dialog counts as none, so this is null once a button has closed it.
     */
    private fun dialog(): AlertDialog? =
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing }

    /** Waits for the splash to open the next screen, or for the update dialog; returns the started intent. */
    private fun next(splash: SplashActivity): Intent? {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so a later next() sees only
        // activities started after this one. The result is null when the dialog appears first.
        waitUntil(40) { started = shadowOf(splash).nextStartedActivity; started != null || dialog() != null }
        return started
    }

    private fun click(which: Int) {
        dialog()!!.getButton(which).performClick()
        // Runs the work the button's handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertOpensMain(splash: SplashActivity) {
        val started = next(splash)
        assertEquals(null, dialog())
        assertEquals(MainActivity::class.java.name, started?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun launcherResolvesDomainThenOpensMain() {
        // Marks the request log so that only this launch's requests are searched.
        val from = StubServers.requests.size
        val splash = launch()
        assertOpensMain(splash)
        assertEquals(StubServers.siteUrl, awaitDomain())
        assertEquals(StubServers.siteUrl, Scraper.currentBaseUrl)
        assertTrue(StubServers.requests.drop(from).contains("update GET /version.json"))
    }

    @Test
    fun splashLeftBeforeItsCheckEndsOpensNothing() {
        // The activity is only created, then destroyed before start or resume, and it must start
        // nothing for four seconds.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create()
        splash.destroy()
        assertFalse(waitUntil(4) { shadowOf(splash.get()).nextStartedActivity != null })
    }

    @Test
    fun updatePromptSkipStoresVersion() {
        // Above the default of 1 set before each test, so the splash offers an update.
        StubServers.versionCode = 2
        val splash = launch()
        // Null because the dialog is showing instead of a started activity.
        assertEquals(null, next(splash))
        val shown = dialog()!!
        val message = shadowOf(shown).message.toString()
        assertTrue(message, message.contains("현재 버전: 1.0.0") && message.contains("최신 버전: 1.1.0") &&
            message.contains("재생 안정성 개선"))
        // The neutral button skips. It stores version 2, lets this splash go on, and makes a fresh
        // launch go straight to MainActivity.
        click(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(2, prefs.getInt("skip_update_version", -1))
        assertOpensMain(splash)
        assertOpensMain(launch())
    }

    @Test
    fun updatePromptLaterHoldsBackForADay() {
        StubServers.versionCode = 2
        val splash = launch()
        assertEquals(null, next(splash))
        // The negative button defers the update. It stores the current time, which must fall
        // within the last minute.
        click(AlertDialog.BUTTON_NEGATIVE)
        val failed = prefs.getLong("update_failed_time", 0)
        assertTrue(System.currentTimeMillis() - failed in 0..60_000)
        assertOpensMain(splash)
        assertOpensMain(launch())
        // Moves the stored time back 25 hours (90,000,000 ms), past a day, so the next launch
        // shows the dialog again.
        prefs.edit().putLong("update_failed_time", failed - 25 * 3600 * 1000L).commit()
        assertEquals(null, next(launch()))
        assertNotNull(dialog())
    }

    @Test
    fun updateHandsApkToInstaller() {
        StubServers.versionCode = 2
        val splash = launch()
        assertEquals(null, next(splash))
        // The positive button downloads the APK and then starts the install intent, picked up by
        // the second next().
        click(AlertDialog.BUTTON_POSITIVE)
        val install = next(splash)!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data?.scheme)
        assertEquals("com.example.tvapp.fileprovider", install.data?.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The content URI must resolve through the app's content resolver to a file named
        // update.apk with a size above 0.
        app.contentResolver.query(install.data!!, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("update.apk", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertTrue(it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0)
        }
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedDownloadRecordsTimeAndOpensMain() {
        StubServers.versionCode = 2
        // The APK download fails, so the positive button leads to a toast and a recorded failure
        // time, and still to MainActivity.
        StubServers.apkOk = false
        val splash = launch()
        assertEquals(null, next(splash))
        click(AlertDialog.BUTTON_POSITIVE)
        assertOpensMain(splash)
        assertEquals("다운로드 실패", ShadowToast.getTextOfLatestToast())
        assertTrue(System.currentTimeMillis() - prefs.getLong("update_failed_time", 0) in 0..60_000)
    }
}
