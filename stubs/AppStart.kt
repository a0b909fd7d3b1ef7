/*
 * The start: runs the app in its host, Robolectric, on the stand-ins. It starts the stand-ins
 * (StubServers), registers the TV provider stand-in, saves the stand-in site as the domain the way
 * Settings' address change does (ChangeDomainJob.kt), launches SplashActivity as the launcher
 * would, lets it reach the home screen and prints what each screen shows, to the console and to
 * target/app-start.txt (which also lists the requests the stand-ins answered), and draws the home
 * screen to target/home.png with Robolectric's native graphics. Not a test (its name matches no
 * surefire pattern); run it with
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false; cat target/app-start.txt
 */
package stubs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.tv.TvContract
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ListRow
import app.data.Scraper
import com.example.tvapp.SplashActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.model.Movie
import java.io.File
import java.net.URLDecoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        /** Before the application is created, so its first domain check already finds the overrides. */
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StubServers.start()
        }
    }

    private val out = StringBuilder()

    private fun say(line: String) {
        println(line)
        out.append(line).append('\n')
    }

    /**
     * Runs the main looper's due tasks, advancing its clock in step with real time so background
     * threads can work, until done() holds or the seconds pass.
     */
    private fun waitUntil(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /** Waits until the stand-ins have had no request for five seconds. */
    private fun waitQuiet(seconds: Int) {
        var seen = -1
        var since = 0L
        waitUntil(seconds) {
            val now = System.currentTimeMillis()
            if (StubServers.requests.size != seen) {
                seen = StubServers.requests.size
                since = now
            }
            now - since > 5000
        }
    }

    private fun screen(name: String, activity: Activity) {
        say("== $name")
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        say("  text: " + texts.joinToString(" | ").ifEmpty { "(none)" })
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
            say("  dialog: ${shadowOf(it).title} / ${shadowOf(it).message}")
        }
        ShadowToast.getTextOfLatestToast()?.let { say("  toast: $it") }
    }

    private fun rows(fragment: BrowseSupportFragment?): List<Pair<String, List<String>>> {
        val adapter = fragment?.adapter ?: return emptyList()
        return (0 until adapter.size()).mapNotNull { adapter.get(it) as? ListRow }.map { row ->
            row.headerItem.name to (0 until row.adapter.size()).map { i ->
                when (val item = row.adapter.get(i)) {
                    is Movie -> item.title + (item.tmdbPosterPath?.let { " [TMDB $it]" } ?: "")
                    else -> item.javaClass.simpleName
                }
            }
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as TvApplication
        val site = StubServers.start()
        try {
            Robolectric.setupContentProvider(TvProviderStub::class.java, "android.media.tv")
            // As Settings' address change does: save the domain, drop the old domain's list cache, use it
            runBlocking { app.domainRepository.saveDomain(site) }
            if (Scraper.currentBaseUrl != site) Scraper.movieCache.clear()
            Scraper.currentBaseUrl = site
            say("stand-in site: $site")

            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            screen("SplashActivity", splash)
            var next: Intent? = null
            waitUntil(30) {
                next = shadowOf(splash).nextStartedActivity
                next != null || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
            }
            screen("SplashActivity (finishing: ${splash.isFinishing})", splash)
            val intent = next ?: throw AssertionError("MainActivity did not open")

            @Suppress("UNCHECKED_CAST")
            val main = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            val browse = {
                (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BrowseSupportFragment>().firstOrNull()
            }
            waitUntil(60) { rows(browse()).isNotEmpty() || ShadowToast.getTextOfLatestToast() != null }
            // Card metadata (TMDB) and the home-screen channel are fetched in the background
            waitQuiet(90)
            screen(main.javaClass.simpleName, main)
            val shown = rows(browse())
            shown.forEach { (header, cards) -> say("  row '$header': ${cards.joinToString(" | ")}") }

            say("== TV home-screen channel")
            app.contentResolver.query(TvContract.Channels.CONTENT_URI, null, null, null, null)?.use { c ->
                while (c.moveToNext()) say("  channel ${c.getLong(0)}: ${c.getString(c.getColumnIndexOrThrow(TvContract.Channels.COLUMN_DISPLAY_NAME))}")
            }
            app.contentResolver.query(TvContract.PreviewPrograms.CONTENT_URI, null, null, null, null)?.use { c ->
                while (c.moveToNext()) say("  program: ${c.getString(c.getColumnIndexOrThrow(TvContract.PreviewPrograms.COLUMN_TITLE))}")
            }

            val view = main.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            say("home screen drawn to target/home.png")
            assertTrue("no home rows", shown.isNotEmpty())
        } finally {
            File("target").mkdirs()
            File("target/app-start.txt").writeText(out.toString() + "== requests to the stand-ins\n" +
                StubServers.requests.joinToString("\n", postfix = "\n") { "  " + URLDecoder.decode(it, "UTF-8") })
        }
    }
}
