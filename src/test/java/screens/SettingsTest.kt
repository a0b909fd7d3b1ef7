/*
 * Opens SettingsActivity once the domain is resolved and checks what its views show and what its
 * buttons do. It covers the address and versions shown and the two row switches stored in prefs.
 * It also covers two cache clears that need confirmation, the update check ending in a toast or a
 * dialog, installing or failing to download, and changing the address by hand or by
 * auto-detection. dialog() returns only a showing AlertDialog, press() clicks one of its buttons,
 * and toast() polls for an exact toast text and returns whether it appeared.
 */
package screens

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.EditText
import app.data.Scraper
import com.example.tvapp.SettingsActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServers
import testutil.StandInTest

class SettingsTest : StandInTest() {
    private val prefs get() = app.getSharedPreferences("tvapp_prefs", 0)
    private val repo get() = app.movieRepository

    private fun open(): SettingsActivity {
        // Waits for the domain first, so tvHomepageUrl shows the resolved address.
        awaitDomain()
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun dialog(): AlertDialog? =
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing }

    private fun press(which: Int) = dialog()!!.getButton(which).performClick()

    private fun toast(text: String) = waitUntil(30) { ShadowToast.getTextOfLatestToast() == text }

    /** Check for update; with a newer version, its dialog. */
    private fun checkUpdate(s: SettingsActivity): AlertDialog {
        s.btnCheckUpdate.performClick()
        assertTrue(waitUntil(30) { dialog() != null })
        return dialog()!!
    }

    @Test
    fun showsAddressAndVersionsAndStoresSwitches() {
        StubServers.versionCode = 2
        val s = open()
        assertEquals(StubServers.siteUrl, s.tvHomepageUrl.text.toString())
        assertEquals("v1.0.0 (build 1)", s.tvAppVersion.text.toString())
        // The latest version is fetched in the background, so the label is polled until it shows
        // v1.1.0 with the update note, in the colour #E50914.
        assertTrue(waitUntil(30) { s.tvLatestVersion.text.toString() == "최신 버전: v1.1.0 (업데이트 가능)" })
        assertEquals(Color.parseColor("#E50914"), s.tvLatestVersion.currentTextColor)

        assertFalse(s.switchHotUpdate.isChecked || s.switchPopular.isChecked)
        s.switchHotUpdate.performClick()
        s.switchPopular.performClick()
        // Read with the default false, so true can only come from a stored value.
        assertTrue(prefs.getBoolean("show_hot_update", false) && prefs.getBoolean("show_popular", false))
        s.switchPopular.performClick()
        // Read with the default true, so false must have been stored by the second click.
        assertFalse(prefs.getBoolean("show_popular", true))
        // A second activity reads the stored values: hot update on, popular off.
        val again = open()
        assertTrue(again.switchHotUpdate.isChecked && !again.switchPopular.isChecked)

        s.btnBack.performClick()
        assertTrue(s.isFinishing)
    }

    @Test
    fun clearsInfoKeepingHistoryThenAllCacheAfterConfirmation() {
        val s = open()
        // Loads page 1 of the given category, 24 items per page.
        val list = { category: String -> runBlocking { Scraper.loadPage(1, 24, category) } }
        runBlocking {
            // The drama is fetched through the repository, which stores it with its episodes as
            // program 2002. The film is saved as program 1002. A 60,000 ms position is recorded
            // for episode key 2002_drama_1.
            repo.getOrFetchMovie(list("드라마").first { it.title!!.startsWith("골목 끝") })
            repo.saveMovieToDb(list("영화").first { it.title!!.startsWith("북극성으로") })
            repo.updatePlaybackPosition("2002_drama_1", 60_000)
        }
        val movie = { id: String -> runBlocking { repo.getMovieByProgramId(id) } }
        val history = { runBlocking { repo.getWatchHistory("2002_drama_1") }?.lastPosition }

        s.btnClearMovieCache.performClick()
        // Before confirming, nothing is deleted, and the drama still has its 3 episodes.
        assertEquals(3, movie("2002")!!.episodes.size)
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(toast("영화/에피소드 정보가 삭제되었습니다\n시청 기록은 보존"))
        // After confirming, program 2002 and its episodes are gone, while program 1002 and the
        // watch position remain.
        assertNull(movie("2002"))
        assertTrue(runBlocking { repo.getEpisodesByProgramId("2002") }.isEmpty())
        assertNotNull(movie("1002"))
        assertEquals(60_000L, history())

        // The full clear also waits for confirmation, and afterwards both the remaining movie and
        // the watch history are gone.
        s.btnClearCache.performClick()
        assertNotNull(movie("1002"))
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(toast("캐시가 삭제되었습니다"))
        assertNull(movie("1002"))
        assertNull(history())
    }

    @Test
    fun checkForUpdateShowsUpToDateOrTheDialog() {
        val s = open()
        // At the default version 1, the check ends in a toast and no dialog.
        s.btnCheckUpdate.performClick()
        assertTrue(toast("최신 버전입니다 (v1.0.0)"))
        assertNull(dialog())

        StubServers.versionCode = 2
        val message = shadowOf(checkUpdate(s)).message.toString()
        assertTrue(message, message.contains("현재 버전: 1.0.0") && message.contains("최신 버전: 1.1.0") &&
            message.contains("재생 안정성 개선"))
    }

    @Test
    fun updateFromSettingsInstallsOrToastsFailure() {
        StubServers.versionCode = 2
        val s = open()
        checkUpdate(s)
        press(AlertDialog.BUTTON_POSITIVE)
        var install: Intent? = null
        // The download runs in the background, so the started install intent is polled for.
        assertTrue(waitUntil(30) { install = shadowOf(s).nextStartedActivity; install != null })
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("content", install!!.data!!.scheme)
        assertEquals("update.apk", install!!.data!!.lastPathSegment)
        // The APK lies in the external files dir, or in filesDir when that is null, and must not
        // be empty.
        assertTrue(File(app.getExternalFilesDir(null) ?: app.filesDir, "update.apk").length() > 0)
        assertTrue(s.isFinishing)

        // A failed download leaves the second activity open, with a toast and no started activity.
        StubServers.apkOk = false
        val failed = open()
        checkUpdate(failed)
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(toast("다운로드 실패"))
        assertNull(shadowOf(failed).nextStartedActivity)
        assertFalse(failed.isFinishing)
    }

    @Test
    fun changeAddressNormalisesAndSavesThenAutoDetects() {
        val s = open()
        val typed = StubServers.siteUrl.removePrefix("http://") + "/"
        val expected = "https://" + typed.trimEnd('/')
        s.btnChangeDomain.performClick()
        // Searches only the direct children of the dialog's view, which must contain exactly one
        // EditText.
        val input = (shadowOf(dialog()).view as ViewGroup).let { v -> (0 until v.childCount).map(v::getChildAt) }
            .filterIsInstance<EditText>().single()
        input.setText(typed)
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(toast("접속 주소가 변경되었습니다"))
        assertEquals(expected, s.tvHomepageUrl.text.toString())
        // The new address must reach the label, Scraper.currentBaseUrl and the domain repository
        // alike.
        assertEquals(expected, Scraper.currentBaseUrl)
        assertEquals(expected, runBlocking { app.domainRepository.getCurrentDomain() })

        s.btnChangeDomain.performClick()
        // The neutral button runs auto-detection, which must find StubServers.siteUrl again and
        // store it in all three places.
        press(AlertDialog.BUTTON_NEUTRAL)
        assertTrue(waitUntil(60) { ShadowToast.getTextOfLatestToast() == "접속 주소가 감지되었습니다" })
        assertEquals(StubServers.siteUrl, s.tvHomepageUrl.text.toString())
        assertEquals(StubServers.siteUrl, Scraper.currentBaseUrl)
        assertEquals(StubServers.siteUrl, runBlocking { app.domainRepository.getCurrentDomain() })
    }
}
