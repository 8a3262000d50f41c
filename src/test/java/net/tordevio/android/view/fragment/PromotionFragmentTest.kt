/*
 * Robolectric tests of PromotionFragment, hosted alone in a plain AppCompatActivity and run
 * against the BackendTest server. open clears the stored promotions, history and total points from
 * Realm before adding the fragment, so whatever the page shows must come from new answers.
 * claimPoints posts a point claim straight to the server for a signed-in user's token. The tests
 * cover the signed-in and guest views, paging, the error view followed by the empty view, answers
 * that arrive after the page is left, and a recycled row with no picture.
 */
package net.tordevio.android.view.fragment

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.queryAll
import com.vlonjatg.progressactivity.ProgressFrameLayout
import net.tordevio.android.BackendTest
import net.tordevio.android.R
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.network.models.response.reward.TotalPointModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.settings.Constant
import net.tordevio.android.texts
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.utils.NO_INTERNET
import net.tordevio.android.view.adapter.PromotionAdapter
import net.tordevio.android.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** Job 13: the loyalty home shows the wallet total, the recent activity and the promotions. */
class PromotionFragmentTest : BackendTest() {

    /**
     * commitNow runs the transaction at once, so fragment.view already exists when this returns.
     */
    private fun open(): PromotionFragment {
        listOf(PromotionModel(), HistoryModel(), TotalPointModel()).forEach { it.deleteAll() }
        val activity = launch(AppCompatActivity::class.java)
        val fragment = PromotionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Posts a JSON claim for the user behind token, signed with the server's security key, and
     * fails the test unless the answer is 200. Every value in the body is sent as a JSON string,
     * total_earned included.
     */
    private fun claimPoints(token: String, points: Int) {
        val connection = URL(Constant.baseUrl + "phone/point/claim").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.outputStream.use {
            it.write("""{"reward_id":"1","employee_id":"STAFF01","security_key":"${server.securityKey()}","total_earned":"$points"}""".toByteArray())
        }
        assertEquals(200, connection.responseCode)
    }

    @Test
    fun signedInUserSeesWalletRecentActivityPromotionsAndCategories() {
        claimPoints(signIn().userToken, 20)
        val fragment = open()
        val view = fragment.view!!

        val total = view.findViewById<TextView>(R.id.totalPointText)
        // The expected 170 includes the 20 claimed above; the recent activity line below shows the
        // same claim as +20 Pts.
        waitFor("the wallet total") { total.text.toString() == "170" }
        val recent = view.findViewById<TextView>(R.id.recentActivityText)
        waitFor("the recent activity") { recent.text.toString().contains("+20 Pts.") }
        val promotions = view.findViewById<RecyclerView>(R.id.promotionRecyclerView)
        // Two running promotions; the stamp card is listed before the points card.
        waitFor("the promotions") { promotions.adapter?.itemCount == 2 }
        // promotionAdapter is read directly to check the order, which the item count alone cannot
        // show.
        assertEquals("stamp", fragment.promotionAdapter!!.promotions[0].promo_type)
        val categories = view.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        // Three categories, the same count that leavingThePageBeforeItsAnswersArriveLetsThemGo
        // later finds stored in Realm.
        waitFor("the categories") { categories.adapter?.itemCount == 3 }
    }

    @Test
    fun guestSeesThePromotionsWithoutAWallet() {
        val fragment = open()
        val promotions = fragment.view!!.findViewById<RecyclerView>(R.id.promotionRecyclerView)
        waitFor("the promotions") { promotions.adapter?.itemCount == 2 }
        // A guest's total text stays empty because no wallet total is shown.
        assertEquals("", fragment.view!!.findViewById<TextView>(R.id.totalPointText).text.toString())
    }

    private val promotionRows get() = server.seed().getAsJsonArray("promotions")

    @Test
    fun theNextPageLoadsOnScrollingToTheEnd() {
        // Adds 25 copies with ids 101 to 125; with the 2 seeded promotions that makes 27, which
        // shows as a first page of 20 and 7 more after position 19.
        for (i in 1..25) promotionRows.add(promotionRows[0].asJsonObject.deepCopy().apply { addProperty("id", 100 + i) })
        val list = open().view!!.findViewById<RecyclerView>(R.id.promotionRecyclerView)
        waitFor("the first page") { list.adapter?.itemCount == 20 }
        list.scrollToPosition(19)
        waitFor("the second page") { list.adapter?.itemCount == 27 }
    }

    @Test
    fun noConnectionOffersRetryAndAServerWithNoPromotionsShowsTheEmptyView() {
        val port = server.port()
        server.stop()
        val progress = open().view!!.findViewById<ProgressFrameLayout>(R.id.progressFrameLayout)
        waitFor("the error view") { texts(progress).contains(getRCString(NO_INTERNET)) }

        // The promotions are removed while the server is down, so the retry gets an empty list and
        // the page shows NO_DATA instead of the error view.
        while (promotionRows.size() > 0) promotionRows.remove(0)
        server.start(port)
        // The last Button in the progress layout is pressed as the retry.
        viewsOf(progress, Button::class.java).last().performClick()
        waitFor("the empty view") { texts(progress).contains(getRCString(NO_DATA)) }
    }

    @Test
    fun leavingThePageBeforeItsAnswersArriveLetsThemGo() {
        // Signing in makes the page also ask for the wallet and the recent activity, which brings
        // the held answers to four.
        signIn()
        while (promotionRows.size() > 0) promotionRows.remove(0)
        // The page is left while its wallet, activity, promotion and category answers are held; then
        // they come (or the network is lost).
        leaveWhileHeld("", 4, ::open) { server.hold = null }
        // The answers are still kept for the next visit.
        assertEquals(3, CategoryModel().queryAll().size)

        // Failures that arrive after the page is left are let go too.
        leaveWhileHeld("", 4, ::open) { server.stop() }
    }

    @Test
    fun aRecycledPromotionRowWithoutAPictureShowsNone() {
        // The adapter first binds a row with the points picture. Its list is then replaced by a
        // copy with id 2 and an empty image_url, and the rebound pointImageView must show no
        // picture rather than keep the earlier one.
        val withPicture = PromotionModel(id = 1, title = "Points", option = "ongoing", promo_type = "point", image_url = server.baseUrl() + "img/promo-points.png")
        val adapter = PromotionAdapter(launch(AppCompatActivity::class.java), arrayListOf(withPicture), null)
        assertFalse(recycledPicture(adapter, R.id.pointImageView) { adapter.promotions = arrayListOf(withPicture.copy(id = 2, image_url = "")) }.showsPicture())
    }
}
