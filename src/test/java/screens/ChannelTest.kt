/*
 * Checks that the app fills its preview channel from the site's hot_update list, that a refresh
 * replaces the programs, and that a program link opens DetailsActivity. TvProviderStub is
 * registered under the android.media.tv authority before each test. The helpers query it through
 * the content resolver and turn each row into a list of string columns. awaitPrograms polls until
 * the program count matches the list and none of the given old ids remains, which is how a
 * replacement is detected.
 */
package screens

import android.content.Intent
import android.media.tv.TvContract.Channels
import android.media.tv.TvContract.PreviewPrograms
import android.net.Uri
import android.widget.TextView
import com.example.tvapp.DetailsActivity
import com.example.tvapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import stubs.SiteStub
import stubs.TvProviderStub
import testutil.StandInTest
import tvchannel.update.ensureChannel

class ChannelTest : StandInTest() {
    /**
     * The expected programs, in order; getValue throws at construction if the list is absent.
     */
    private val hot = SiteStub.lists.getValue("hot_update")

    @Before
    fun provider() {
        Robolectric.setupContentProvider(TvProviderStub::class.java, "android.media.tv")
    }

    /**
     * Reads the given columns of every row as strings, in column order; use closes the cursor even
     * when an assertion fails inside.
     */
    private fun query(uri: Uri, vararg columns: String): List<List<String?>> =
        app.contentResolver.query(uri, arrayOf(*columns), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map(c::getString) else null }.toList()
        }

    private fun channels() = query(Channels.CONTENT_URI, Channels._ID, Channels.COLUMN_DISPLAY_NAME)
    private fun programs() = query(PreviewPrograms.CONTENT_URI, PreviewPrograms._ID, PreviewPrograms.COLUMN_CHANNEL_ID,
        PreviewPrograms.COLUMN_TITLE, PreviewPrograms.COLUMN_SHORT_DESCRIPTION, PreviewPrograms.COLUMN_POSTER_ART_URI,
        PreviewPrograms.COLUMN_INTENT_URI)

    /**
     * With old ids given, every program must have been replaced, not just recounted.
     */
    private fun awaitPrograms(old: Set<String?> = emptySet()) =
        assertTrue(waitUntil(60) { programs().let { p -> p.size == hot.size && p.none { it[0] in old } } })

    @Test
    fun appStartFillsChannelWithHotUpdatesAndRefreshReplacesThem() {
        awaitPrograms()
        val channel = channels().single()
        assertEquals("NETFLIX 핫업데이트", channel[1])
        val programs = programs()
        // Titles may carry a suffix after " ("; only the part before it is compared, in list
        // order.
        assertEquals(hot.map { it.name }, programs.map { it[2]!!.substringBefore(" (") })
        // Destructuring six columns relies on the private component6 at the end of the file.
        programs.forEachIndexed { i, (_, channelId, _, description, poster, link) ->
            assertEquals(channel[0], channelId)
            assertTrue(description!!.isNotBlank())
            assertTrue(poster, poster!!.startsWith("http"))
            // The intent URI must carry the title's detail link and must resolve to
            // DetailsActivity.
            val intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME)
            assertEquals(Uri.parse("nooflix://detail/${hot[i].id}"), intent.data)
            assertEquals(DetailsActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        }
        assertEquals("https://image.tmdb.org/t/p/w342/poster_800201.jpg", programs[0][4])

        // The initialize broadcast and a later ensureChannel each replace all programs, while the
        // single channel is kept as it was, not duplicated.
        app.sendBroadcast(Intent("android.media.tv.action.INITIALIZE_PROGRAMS").setPackage(app.packageName))
        awaitPrograms(programs.map { it[0] }.toSet())
        GlobalScope.launch(Dispatchers.IO) { ensureChannel(app) }
        awaitPrograms(programs().map { it[0] }.toSet())
        assertEquals(listOf(channel), channels())
    }

    @Test
    fun programDeepLinkOpensThatTitlesDetails() {
        awaitPrograms()
        val (_, _, title, description, _, link) = programs().first()
        val details = Robolectric.buildActivity(DetailsActivity::class.java, Intent.parseUri(link, Intent.URI_INTENT_SCHEME)).setup().get()
        val shown = { id: Int -> details.findViewById<TextView>(id).text.toString() }
        assertTrue(waitUntil(30) { shown(R.id.detail_title) == title })
        assertTrue(waitUntil(30) { shown(R.id.detail_description).contains(description!!) })
        assertTrue(!details.isFinishing)
    }
}

/**
 * Kotlin's List only has component1 to component5, and this adds the sixth for six-column rows.
 */
private operator fun <T> List<T>.component6() = get(5)
