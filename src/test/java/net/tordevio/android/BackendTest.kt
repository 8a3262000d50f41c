package net.tordevio.android

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import net.tordevio.android.network.apis.BaseRetriever
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.UserDataStore
import net.tordevio.backend.BackendServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Base of the tests that run the app against the backend stand-in on a loopback port, with the
 * app's base URL pointed at it and English as the stored language.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    /** The seed's verified demo user. */
    protected val phone = "+61412345678"
    protected lateinit var server: BackendServer

    @Before
    fun startBackend() {
        server = BackendServer()
        Constant.baseUrl = server.start(0)
        GlobalVariable.languageModel = LanguageModel("en", "English")
        // As in a fresh process: a login flow that an earlier test left midway must not send this one home.
        GlobalVariable.isTargetHomePage = false
        // The screen texts, as the splash loads them (loadRemoteConfig)
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults)
        // The store is new for each test; drop the user cached by an earlier one.
        UserDataStore.instance.clearUserData()
        // FileProvider keeps the first app's cache folder for good; each test has a folder of its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun stopBackend() {
        server.stop()
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The app's requests in flight. */
    protected fun requestsInFlight(): Int =
            (BaseRetriever::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.get(null) as OkHttpClient).dispatcher().runningCallsCount()

    /** Idles the main looper until no request has been in flight for ten rounds in a row, so every answer is in. */
    protected fun waitForAnswers() {
        var quiet = 0
        waitFor("no request in flight") { quiet = if (requestsInFlight() == 0) quiet + 1 else 0; quiet > 10 }
    }

    /**
     * Holds the answers to paths ending in [hold], opens a page and leaves it once its [requests] are in
     * flight; [then] releases or loses the held answers, and every answer is waited for.
     */
    protected fun leaveWhileHeld(hold: String, requests: Int, open: () -> Fragment, then: () -> Unit) {
        server.hold = hold
        val page = open()
        waitFor("the page's $requests requests") { requestsInFlight() == requests }
        page.fragmentManager!!.beginTransaction().remove(page).commitNow()
        then()
        waitForAnswers()
    }

    /**
     * Shows [adapter]'s rows in a list and waits for row 0's picture; [rebind] then changes the rows,
     * and the list binds row 0's holder again, as a recycled row. Returns that row's picture view.
     */
    protected fun <H : RecyclerView.ViewHolder> recycledPicture(adapter: RecyclerView.Adapter<H>, pictureId: Int, rebind: () -> Unit): ImageView {
        val activity = launch(AppCompatActivity::class.java)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        val picture = { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(pictureId) }
        waitFor("row 0's picture") { picture()?.showsPicture() == true }
        val view = picture()!!
        rebind()
        adapter.notifyDataSetChanged()
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        assertSame(view, picture())
        return view
    }

    /** Whether the view shows a loaded picture, not a placeholder or nothing. */
    protected fun ImageView.showsPicture() = drawable is TransitionDrawable || drawable is GlideDrawable

    /** The alert showing, once no progress dialog is in front of it. */
    protected fun alert(): AlertDialog {
        waitFor("an alert") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && it !is ProgressDialog } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Stores the demo user with a fresh session from the server, as a sign-in would. */
    protected fun signIn(): UserModel {
        val user = UserModel(id = server.user(phone).id, first_name = "Demo", last_name = "Customer",
                phone = phone, email = "demo@example.com", userToken = server.signIn(phone))
        UserDataStore.instance.userData = user
        return user
    }

    protected fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
            Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity the given one started, waiting for it. */
    protected fun started(activity: Activity): Intent {
        var next: Intent? = null
        waitFor("a started activity") { next = shadowOf(activity).nextStartedActivity; next != null }
        assertNotNull(next)
        return next!!
    }
}
