package net.tordevio.android.view.fragment

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.vicpin.krealmextensions.queryFirst
import net.tordevio.android.R
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.LOGOUT_SUCCED
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.activity.MainActivity
import net.tordevio.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 12: signing out from the settings page clears the stored user and reopens home as a guest. */
@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    private val phone = "+61412345678"
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer()
        Constant.baseUrl = server.start(0)
        GlobalVariable.languageModel = LanguageModel("en", "English")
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

    @Test
    fun signOutClearsTheUserAndOpensHomeAsGuest() {
        UserDataStore.instance.userData = UserModel(id = 1, first_name = "Demo", last_name = "Customer",
                phone = phone, userToken = server.signIn(phone))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SettingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val firstName = fragment.view!!.findViewById<TextView>(R.id.txtFirstName)
        waitFor("the stored user") { firstName.text.toString() == "Demo" }

        SignOutClickAction(fragment).invoke()
        waitFor("the home page") { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(UserDataStore.instance.isUserLoggedIn())
        assertNull(UserModel().queryFirst())
        assertEquals(getRCString(LOGOUT_SUCCED), ShadowToast.getTextOfLatestToast())
    }
}
