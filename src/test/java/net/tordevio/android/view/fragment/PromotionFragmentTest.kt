package net.tordevio.android.view.fragment

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.vicpin.krealmextensions.deleteAll
import net.tordevio.android.R
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.network.models.response.reward.TotalPointModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.UserDataStore
import net.tordevio.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Job 13: the loyalty home shows the wallet total, the recent activity and the promotions. */
@RunWith(RobolectricTestRunner::class)
class PromotionFragmentTest {

    private val phone = "+61412345678"
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer()
        Constant.baseUrl = server.start(0)
        GlobalVariable.languageModel = LanguageModel("en", "English")
        listOf(UserModel(), PromotionModel(), HistoryModel(), TotalPointModel()).forEach { it.deleteAll() }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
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
        val token = server.signIn(phone)
        claimPoints(token, 20)
        UserDataStore.instance.userData = UserModel(id = 1, first_name = "Demo", phone = phone, userToken = token)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = PromotionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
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
}
