package testutil

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.platform.app.InstrumentationRegistry
import com.example.tvapp.TvApplication
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Before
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
 *
 * The test classes share one sandbox, where objects, the database and background work outlive a
 * test: each test starts with the stand-ins' defaults, and ends its activities, waits for its
 * background work and empties the database.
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

    private val activities = mutableListOf<Activity>()

    @Before
    fun standInDefaults() {
        // StubServers is an object that outlives the test, so its settings go back to defaults
        // here; versionCode 1 means no newer version is offered.
        StubServers.versionCode = 1
        StubServers.forceUpdate = false
        StubServers.apkOk = true
        // FileProvider keeps the roots of the first test's files directories, which each test moves.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Only creations are recorded; endBackgroundWork uses isDestroyed to skip activities that
        // have already ended.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, state: Bundle?) { activities += a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
    }

    /** Ends the test's activities as the system would, so their jobs stop, then leaves an empty database. */
    @After
    fun endBackgroundWork() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        activities.filterNot { it.isDestroyed }.forEach { a ->
            val state = (a as LifecycleOwner).lifecycle.currentState
            // Only the steps the activity has not passed run, in the system's order: a STARTED
            // activity gets stop and destroy, a CREATED one only destroy.
            if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(a)
            if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(a)
            instrumentation.callActivityOnDestroy(a)
        }
        awaitQuiet()
        // Room refuses clearAllTables on the main thread, which is the test thread here.
        thread { app.database.clearAllTables() }.join()
    }

    /**
     * Runs the main looper, its clock in step with real time so background threads can work,
     * until done() holds or the seconds pass; returns done().
     */
    fun waitUntil(seconds: Int = 30, done: () -> Boolean): Boolean {
        // With the default 30, the deadline is now + 30 000 ms.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check, so a condition met just at the deadline still counts.
        return done()
    }

    /** Waits for the app's background domain check, and returns the resolved domain. */
    fun awaitDomain(): String {
        check(waitUntil { app.domainReady.isCompleted }) { "domain not resolved" }
        return app.domainReady.getCompleted()
    }

    /** Waits for the domain check, then until the stand-ins have answered all and had no request for a second. */
    fun awaitQuiet() {
        awaitDomain()
        // The result is ignored: after 60 seconds teardown goes on regardless.
        waitUntil(60) { StubServers.busy.get() == 0 && System.currentTimeMillis() - StubServers.lastAnswered > 1000 }
    }
}
