package data

import stubs.StubServers
import testutil.StandInTest

/** Waits until the app's start-up work (domain check, then the TV channel's refresh) has left the stand-ins quiet for two seconds. */
fun StandInTest.awaitQuiet() {
    awaitDomain()
    var seen = -1
    var since = 0L
    waitUntil(60) {
        val now = System.currentTimeMillis()
        if (StubServers.requests.size != seen) {
            seen = StubServers.requests.size
            since = now
        }
        now - since > 2000
    }
}
