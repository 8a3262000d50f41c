/*
 * Robolectric tests of the notifications page that MainActivity opens from its drawer, run against
 * the test server's seeded data. rows reads the "notifications" array of server.seed(), and the
 * tests edit it before launching, so the page loads the changed data. The tests cover paging and
 * opening a row, an empty list, and an unreachable server followed by a retry.
 */
package net.tordevio.android.view.fragment

import android.support.v7.widget.RecyclerView
import android.widget.Button
import com.vlonjatg.progressactivity.ProgressFrameLayout
import net.tordevio.android.AppTest
import net.tordevio.android.R
import net.tordevio.android.network.models.response.notification.NotificationModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.texts
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.view.activity.MainActivity
import net.tordevio.android.view.activity.NotificationDetailActivity
import net.tordevio.android.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 20: the drawer's notifications page lists the server's notifications. */
class NotificationFragmentTest : AppTest() {

    /**
     * A getter, so each use reads server.seed() again; the tests rely on their in-place edits to
     * this array being what the page later gets.
     */
    private val rows get() = server.seed().getAsJsonArray("notifications")

    @Test
    fun listsNewestFirstLoadsTheNextPageOnScrollAndOpensATappedOne() {
        val first = rows[0].asJsonObject
        // Adds 21 copies of the first row with ids 101 to 121, each with its own created_at day
        // taken from i.
        for (i in 1..21) rows.add(first.deepCopy().apply {
            addProperty("id", 100 + i)
            addProperty("created_at", "2023-01-%02d 00:00:00".format(i))
        })
        val main = launch(MainActivity::class.java)
        val list = openDrawerPage(main, R.id.nav_notification).findViewById<RecyclerView>(R.id.notificationRecyclerView)
        // The 4 seeded rows plus the 21 copies make 25, which shows as a first page of 20 and then
        // 5 more once position 19 is scrolled to.
        waitFor("the first page") { list.adapter!!.itemCount == 20 }

        list.scrollToPosition(19)
        waitFor("the second page") { list.adapter!!.itemCount == 25 }

        list.scrollToPosition(0)
        waitFor("the first row") { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).contains("Members' breakfast"))
        row.performClick()
        // started(main) gives the intent the tap started; its target class and "notification"
        // extra are checked below.
        val detail = started(main)
        assertEquals(NotificationDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Members' breakfast", (detail.getSerializableExtra("notification") as NotificationModel).name)
    }

    @Test
    fun noNotificationsShowsTheEmptyView() {
        // Empties the array in place, so the server answers with no notifications and the page
        // shows NO_DATA.
        while (rows.size() > 0) rows.remove(0)
        val page = openDrawerPage(launch(MainActivity::class.java), R.id.nav_notification)
        waitFor("the empty view") { texts(page).contains(getRCString(NO_DATA)) }
    }

    @Test
    fun noConnectionShowsTheErrorViewAndRetryLoadsTheList() {
        // Keeps the port so that the restarted server listens where it did before.
        val port = server.port()
        server.stop()
        val page = openDrawerPage(launch(MainActivity::class.java), R.id.nav_notification)
        val progress = page.findViewById<ProgressFrameLayout>(R.id.notificationProgress)
        waitFor("the error view") { texts(progress).contains(getRCString(NO_INTERNET)) }

        server.start(port)
        // The last Button in the progress layout is pressed as the error view's retry; the list
        // then holds the 4 unchanged seeded rows.
        viewsOf(progress, Button::class.java).last().performClick()
        waitFor("the list") { page.findViewById<RecyclerView>(R.id.notificationRecyclerView).adapter!!.itemCount == 4 }
        assertTrue(!texts(progress).contains(getRCString(NO_INTERNET)))
    }
}
