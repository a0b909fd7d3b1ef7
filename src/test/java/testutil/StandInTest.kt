package testutil

import android.os.Looper
import com.example.tvapp.TvApplication
import java.time.Duration
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubServers

/**
 * Base of the tests that run the app on the stand-ins: they are started before the application
 * is created, so its first domain check already reaches them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
abstract class StandInTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StubServers.start()
        }
    }

    val app: TvApplication
        get() = RuntimeEnvironment.getApplication() as TvApplication

    /**
     * Runs the main looper, its clock in step with real time so background threads can work,
     * until done() holds or the seconds pass; returns done().
     */
    fun waitUntil(seconds: Int = 30, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Waits for the app's background domain check, and returns the resolved domain. */
    fun awaitDomain(): String {
        check(waitUntil { app.domainReady.isCompleted }) { "domain not resolved" }
        return app.domainReady.getCompleted()
    }
}
