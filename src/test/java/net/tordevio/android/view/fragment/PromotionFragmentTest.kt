package net.tordevio.android.view.fragment

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.vicpin.krealmextensions.deleteAll
import net.tordevio.android.BackendTest
import net.tordevio.android.R
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.network.models.response.reward.TotalPointModel
import net.tordevio.android.settings.Constant
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** Job 13: the loyalty home shows the wallet total, the recent activity and the promotions. */
class PromotionFragmentTest : BackendTest() {

    private fun open(): PromotionFragment {
        listOf(PromotionModel(), HistoryModel(), TotalPointModel()).forEach { it.deleteAll() }
        val activity = launch(AppCompatActivity::class.java)
        val fragment = PromotionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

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
        waitFor("the wallet total") { total.text.toString() == "170" }
        val recent = view.findViewById<TextView>(R.id.recentActivityText)
        waitFor("the recent activity") { recent.text.toString().contains("+20 Pts.") }
        val promotions = view.findViewById<RecyclerView>(R.id.promotionRecyclerView)
        // Two running promotions; the stamp card is listed before the points card.
        waitFor("the promotions") { promotions.adapter?.itemCount == 2 }
        assertEquals("stamp", fragment.promotionAdapter!!.promotions[0].promo_type)
        val categories = view.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        waitFor("the categories") { categories.adapter?.itemCount == 3 }
    }

    @Test
    fun guestSeesThePromotionsWithoutAWallet() {
        val fragment = open()
        val promotions = fragment.view!!.findViewById<RecyclerView>(R.id.promotionRecyclerView)
        waitFor("the promotions") { promotions.adapter?.itemCount == 2 }
        assertEquals("", fragment.view!!.findViewById<TextView>(R.id.totalPointText).text.toString())
    }
}
