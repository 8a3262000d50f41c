/*
 * Runs the start-up and account flows through real activities against AppTest's backend server.
 * Remote-config fetch, social sign-in and in-app updates are switched through system properties
 * and AppUpdateManagerFactory fields, which are reset after each test. Each flow types into views,
 * clicks, and follows started intents by launching the named activity with startedOf. It then
 * checks the screen, the stored user and the server's record of that user, waiting on the main
 * looper for answers and alerts.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import co.mobiwise.materialintro.view.MaterialIntroView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import io.realm.Realm
import java.io.File
import java.time.Duration
import net.tordevio.android.AppTest
import net.tordevio.android.BaseApplication
import net.tordevio.android.R
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CONNECTED
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.LOG_IN
import net.tordevio.android.utils.LOGOUT_SUCCEED
import net.tordevio.android.utils.MENU_LOYALTY_PROGRAMS
import net.tordevio.android.utils.MESSAGE_HAVENT_LOGIN_YET
import net.tordevio.android.utils.PLEASE_PROVIDE_US_AN_OTP_CODE
import net.tordevio.android.utils.PushPref
import net.tordevio.android.utils.REQUIRED_EMAIL
import net.tordevio.android.utils.REQUIRED_FIRST_NAME
import net.tordevio.android.utils.TIP_GUIDE_MESSAGE
import net.tordevio.android.utils.UPDATED
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.fragment.PromotionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 1-12: start-up and the account, run from the screens where they start. */
class AccountJobsTest : AppTest() {

    @After
    fun resetSettings() {
        // These settings are static or JVM-wide, so without the reset one test's update or social
        // account would carry into the next.
        AppUpdateManagerFactory.updateAvailable = false
        AppUpdateManagerFactory.startedFlows = 0
        for (p in listOf("remoteconfig.fetch.file", "facebook.login.account", "google.signin.account")) System.clearProperty(p)
    }

    /**
     * Moves the main looper's clock forward, running the posts that fall due, where waitFor only
     * idles at the current time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fails unless the next started intent names the expected activity, then launches that
     * activity with the same intent so its extras reach it.
     */
    private fun <A : Activity> startedOf(from: Activity, type: Class<A>): A {
        val next = started(from)
        assertEquals(type.name, next.component?.className)
        return launch(type, next)
    }

    /** Drops the signed-in user, as a fresh install would have none. */
    private fun forget() {
        // Removes both the Realm row and the store's cached copy, since either one could still
        // show a user.
        UserModel().deleteAll()
        UserDataStore.instance.clearUserData()
    }

    private fun <V : View> Activity.view(id: Int): V = findViewById(id)

    private fun type(activity: Activity, id: Int, text: String) = activity.view<EditText>(id).setText(text)

    /**
     * Writes the JSON to a temp file deleted on JVM exit and names it in the
     * remoteconfig.fetch.file property, which resetSettings clears.
     */
    private fun fetchFile(json: String) {
        val file = File.createTempFile("remote-config", ".json").apply { deleteOnExit(); writeText(json) }
        System.setProperty("remoteconfig.fetch.file", file.path)
    }

    /**
     * Opens MainActivity straight on the settings page through the initial-page extra.
     */
    private fun settings(): MainActivity = launch(MainActivity::class.java,
            Intent().putExtra(MainActivity.INITIAL_MENU_PAGE_EXTRA, MainActivity.NavigationMenuPage.SETTING_PAGE))

    /**
     * Any extras given go under the key data; 3000 ms of looper time lets the splash move on, and
     * the check fails unless it started MainActivity.
     */
    private fun splashToMain(extras: Bundle? = null): Intent {
        val splash = launch(SplashActivity::class.java, Intent().apply { if (extras != null) putExtra("data", extras) })
        idleFor(3000)
        val next = started(splash)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        return next
    }

    @Test
    fun job1_startUpLoadsLanguageConfigSettingsAndProfileThenOpensLoyaltyPage() {
        // Remote config renames the loyalty menu to My Rewards, which later shows as the toolbar
        // title.
        fetchFile("""{"lang_en": {"$MENU_LOYALTY_PROGRAMS": "My Rewards"}}""")
        signIn()
        // The server's first name differs from the signed-in copy, so Dana in the local store
        // proves the profile was refreshed.
        server.user(phone).firstName = "Dana"
        LanguageModel("en", "English").save()
        // Clearing the in-memory language leaves only the saved Realm row, which start-up must
        // load back.
        GlobalVariable.languageModel = null

        // A promotion-type payload becomes a promotion_id extra on the intent to MainActivity.
        val next = splashToMain(Bundle().apply { putString("id", "7"); putString("promotion_type", "promotion") })
        assertEquals("en", GlobalVariable.languageModel?.key)
        assertEquals("7", next.getStringExtra("promotion_id"))
        waitFor("the refreshed profile") { UserModel().queryFirst()?.first_name == "Dana" }
        assertNotNull(MerchantSettingModel().queryFirst())

        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is PromotionFragment)
        assertEquals("My Rewards", main.view<TextView>(R.id.tvToolbarTitle).text.toString())
        assertEquals(PromotionDetailActivity::class.java.name, started(main).component?.className)
        // A rotation keeps the one page and opens the promotion no second time.
        waitForAnswers()
        // recreate rebuilds the activity as a configuration change would; waiting for answers
        // first keeps earlier replies from landing midway.
        val turned = controller.recreate().get()
        idleFor(0)
        // Counts the fragments in the container, so a second PromotionFragment added on restore
        // would show up as 2.
        assertEquals(1, turned.supportFragmentManager.fragments.count { it.id == R.id.fragment_container })
        assertEquals("My Rewards", turned.view<TextView>(R.id.tvToolbarTitle).text.toString())
        assertNull(shadowOf(turned).nextStartedActivity)

        // A notification-type payload maps to notification_id instead.
        val notification = splashToMain(Bundle().apply { putString("id", "3"); putString("promotion_type", "notification") })
        assertEquals("3", notification.getStringExtra("notification_id"))
    }

    @Test
    fun job1_anUpdateMigratesAnOlderStoreAndKeepsItsRows() {
        signIn()
        // The store as an older app version left it: schema version 4
        Realm.getDefaultInstance().use { realm ->
            val store = Realm::class.java.getDeclaredField("store").apply { isAccessible = true }.get(realm)
            store.javaClass.getDeclaredField("version").apply { isAccessible = true }.setLong(store, 4)
        }
        // Running onCreate again opens the default Realm with the current schema over the older
        // version; the phone check proves the rows survived the migration.
        BaseApplication.instance.onCreate()
        assertEquals(phone, UserModel().queryFirst()?.phone)
    }

    @Test
    fun job2_anAvailableUpdateStartsTheImmediateFlowAgainWhenCancelled() {
        val plain = launch(MainActivity::class.java)
        // With no update offered, no flow starts and the activity keeps running.
        assertEquals(0, AppUpdateManagerFactory.startedFlows)
        assertFalse(plain.isFinishing)

        AppUpdateManagerFactory.updateAvailable = true
        val main = launch(MainActivity::class.java)
        assertEquals(1, AppUpdateManagerFactory.startedFlows)
        assertEquals(BaseActivity.MY_REQUEST_CODE, AppUpdateManagerFactory.lastFlowRequestCode)
        // Cancelling reports RESULT_CANCELED with the request code, after which MainActivity
        // starts the flow a second time.
        shadowOf(main).callOnActivityResult(BaseActivity.MY_REQUEST_CODE, Activity.RESULT_CANCELED, null)
        idleFor(0)
        assertEquals(2, AppUpdateManagerFactory.startedFlows)
    }

    @Test
    fun job3_theToolbarTipShowsOncePerInstall() {
        fun tip(activity: Activity): MaterialIntroView? {
            // Waits 600 ms of looper time for the tip's delayed display, then looks for a
            // MaterialIntroView among the decor view's children.
            idleFor(600)
            val decor = activity.window.decorView as ViewGroup
            return (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<MaterialIntroView>().firstOrNull()
        }
        val shown = tip(launch(MainActivity::class.java))
        assertEquals(getRCString(TIP_GUIDE_MESSAGE), (shown!!.getChildAt(0) as TextView).text.toString())
        // A second launch in the same install shows no tip, so the first showing is remembered.
        assertNull(tip(launch(MainActivity::class.java)))
    }

    @Test
    fun job4_anExpiredSessionIsRefreshedAndRetriedOrSignsOutToLogin() {
        signIn()
        // Expired tokens can still be refreshed, so the update must succeed after a refresh and
        // retry and reach the server as Dana.
        server.expireTokens(phone)
        val edit = launch(EditUserActivity::class.java)
        type(edit, R.id.firstNameEditText, "Dana")
        edit.view<View>(R.id.updateButton).performClick()
        waitFor("the retried update") { server.user(phone).firstName == "Dana" }
        assertEquals(getRCString(UPDATED), shadowOf(alert()).title.toString())

        // Revoked tokens cannot be refreshed, so Session Expired shows, and its OK button leads to
        // LoginActivity with the user signed out.
        server.revokeTokens(phone)
        val again = launch(EditUserActivity::class.java)
        again.view<View>(R.id.updateButton).performClick()
        waitFor("the session-expired dialog") { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.title?.toString() == "Session Expired" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, started(again).component?.className)
        assertFalse(UserDataStore.instance.isUserLoggedIn())
    }

    @Test
    fun job5_guestSignsInWithPhoneAndOtpAndComesBackHome() {
        val main = settings()
        // A guest opening settings gets the sign-in prompt; its positive button opens
        // LoginActivity.
        val prompt = alert()
        assertEquals(getRCString(MESSAGE_HAVENT_LOGIN_YET), shadowOf(prompt).message.toString())
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val login = startedOf(main, LoginActivity::class.java)

        type(login, R.id.tfPhoneNumber, "0412345678")
        login.view<View>(R.id.loginButton).performClick()
        val otp = startedOf(login, OTPActivity::class.java)
        // The local number 0412345678 reaches OTPActivity in international form.
        assertEquals(phone, otp.intent.getStringExtra(OTPActivity.PHONE_NUMBER_EXTRA))
        // Types the code the server last issued for the phone.
        type(otp, R.id.phoneEditText, server.lastOtp(phone)!!)
        otp.view<View>(R.id.continueButton).performClick()

        waitFor("home") { shadowOf(otp).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(otp).nextStartedActivity.component?.className)
        val user = UserDataStore.instance.userData!!
        assertEquals(phone, user.phone)
        assertTrue(user.userToken!!.isNotEmpty())
        // The flag is cleared again once the user comes back home.
        assertFalse(GlobalVariable.isTargetHomePage)
    }

    @Test
    fun job5_otpErrorsAndResendShowWhatTheServerSays() {
        val login = launch(LoginActivity::class.java)
        // The number without its leading 0 still resolves to the demo phone, as lastOtp(phone)
        // below shows.
        type(login, R.id.tfPhoneNumber, "412345678")
        login.view<View>(R.id.loginButton).performClick()
        val otp = startedOf(login, OTPActivity::class.java)

        // An empty code is refused with a toast before any request is made.
        otp.view<View>(R.id.continueButton).performClick()
        assertEquals(getRCString(PLEASE_PROVIDE_US_AN_OTP_CODE), ShadowToast.getTextOfLatestToast())

        otp.view<View>(R.id.resendText).performClick()
        waitFor("the resend answer") { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.message?.startsWith("A new verification code") == true }

        // Picks a code that surely differs from the real one, so the server rejects it.
        val wrong = if (server.lastOtp(phone) == "1000") "1001" else "1000"
        type(otp, R.id.phoneEditText, wrong)
        otp.view<View>(R.id.continueButton).performClick()
        waitFor("the server's error") { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.message == "The code is incorrect or expired." }
        // A rejected code stores no user.
        assertNull(UserModel().queryFirst())

        // The code screen closes with no result and no data: the phone login can be used again.
        shadowOf(login).receiveResult(otp.intent, Activity.RESULT_CANCELED, null)
        assertTrue(login.view<View>(R.id.loginButton).isEnabled)
        assertTrue(login.view<View>(R.id.tfPhoneNumber).isEnabled)
    }

    @Test
    fun job5_anUnknownPhoneOpensSignUpWithThePhone() {
        val login = launch(LoginActivity::class.java)
        // A number the server does not know leads to sign-up, with the number prefilled as typed.
        type(login, R.id.tfPhoneNumber, "0499000111")
        login.view<View>(R.id.loginButton).performClick()
        val signUp = startedOf(login, SignUpActivity::class.java)
        assertEquals("0499000111", signUp.view<EditText>(R.id.tfPhoneNumber).text.toString())
    }

    @Test
    fun job6_signUpRegistersVerifiesAndSignsIn() {
        val login = launch(LoginActivity::class.java)
        login.view<View>(R.id.registerText).performClick()
        val signUp = startedOf(login, SignUpActivity::class.java)
        // The hint is read from remote config under PHONE_NUMBER.
        assertEquals(getRCString("PHONE_NUMBER"), signUp.view<EditText>(R.id.tfPhoneNumber).hint.toString())
        type(signUp, R.id.tfFirstName, "Nora")
        type(signUp, R.id.tfLastName, "Lee")
        type(signUp, R.id.tfPhoneNumber, "0498765432")
        type(signUp, R.id.tfEmail, "nora@example.com")
        signUp.view<View>(R.id.birthdayEdit).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so 4 is May, giving a date of birth of 1995-05-20 on
        // the server.
        picker.updateDate(1995, 4, 20)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        idleFor(0)
        signUp.view<View>(R.id.continueButton).performClick()

        val otp = startedOf(signUp, OTPActivity::class.java)
        val newPhone = "+61498765432"
        type(otp, R.id.phoneEditText, server.lastOtp(newPhone)!!)
        otp.view<View>(R.id.continueButton).performClick()
        // The code screen finishing marks the end of verification.
        waitFor("the verified user") { otp.isFinishing }
        val user = server.user(newPhone)
        assertTrue(user.verified)
        assertEquals("Nora Lee nora@example.com 1995-05-20", "${user.firstName} ${user.lastName} ${user.email} ${user.dob}")
        assertEquals(newPhone, UserDataStore.instance.userData?.phone)
    }

    @Test
    fun job7_facebookAndGoogleSignInAndAnUnknownAccountOpensSignUp() {
        // The account string's parts run id, email, first name, last name, as the assertions on
        // social ids and sign-up fields show.
        System.setProperty("facebook.login.account", "1234567|demo@example.com|Demo|Customer")
        val login = launch(LoginActivity::class.java)
        login.view<View>(R.id.facebookLoginButton).performClick()
        waitFor("the Facebook sign-in") { login.isFinishing }
        assertEquals("1234567", server.user(phone).social["facebook"])
        assertTrue(UserDataStore.instance.userData!!.userToken!!.isNotEmpty())

        // Each sign-in leaves a user behind, so forget clears it before the next provider.
        forget()
        System.setProperty("google.signin.account", "g-42|demo@example.com|Demo|Customer")
        val google = launch(LoginActivity::class.java)
        google.view<View>(R.id.googleLoginButton).performClick()
        // Google sign-in goes through a started activity; its OK result with an empty intent
        // completes it.
        shadowOf(google).receiveResult(started(google), Activity.RESULT_OK, Intent())
        waitFor("the Google sign-in") { google.isFinishing }
        assertEquals("g-42", server.user(phone).social["google"])
        assertEquals(phone, UserDataStore.instance.userData?.phone)

        forget()
        // An email the server does not know opens sign-up, prefilled from the account, instead of
        // signing in.
        System.setProperty("facebook.login.account", "7654321|new@example.com|New|Person")
        val unknown = launch(LoginActivity::class.java)
        unknown.view<View>(R.id.facebookLoginButton).performClick()
        val signUp = startedOf(unknown, SignUpActivity::class.java)
        assertEquals("New", signUp.view<EditText>(R.id.tfFirstName).text.toString())
        assertEquals("new@example.com", signUp.view<EditText>(R.id.tfEmail).text.toString())

        System.setProperty("google.signin.account", "g-7|newer@example.com|Newer|Person")
        val unknownGoogle = launch(LoginActivity::class.java)
        unknownGoogle.view<View>(R.id.googleLoginButton).performClick()
        shadowOf(unknownGoogle).receiveResult(started(unknownGoogle), Activity.RESULT_OK, Intent())
        assertEquals("Newer", startedOf(unknownGoogle, SignUpActivity::class.java).view<EditText>(R.id.tfFirstName).text.toString())
    }

    @Test
    fun job8_settingsShowsTheAccountOrTheSignInPromptToAGuest() {
        val guest = settings()
        assertEquals(getRCString(MESSAGE_HAVENT_LOGIN_YET), shadowOf(alert()).message.toString())
        // For a guest, the sign-out button reads as log in.
        assertEquals(getRCString(LOG_IN), guest.view<TextView>(R.id.signOutButton).text.toString())

        // The stored copy takes the server's date of birth so Mar. 07, 1990 is known; the last
        // name then changes only on the server, so Client proves the page fetched the account.
        UserDataStore.instance.userData = signIn().apply { dob = server.user(phone).dob }
        server.user(phone).lastName = "Client"
        val main = settings()
        waitFor("the server's account") { main.view<TextView>(R.id.txtLastName).text.toString() == "Client" }
        assertEquals("Demo", main.view<TextView>(R.id.txtFirstName).text.toString())
        assertEquals(phone, main.view<TextView>(R.id.txtPhoneNumber).text.toString())
        assertEquals("demo@example.com", main.view<TextView>(R.id.txtEmail).text.toString())
        assertEquals("Mar. 07, 1990", main.view<TextView>(R.id.txtBirthDay).text.toString())
    }

    @Test
    fun job9_editProfileSavesOnTheServerAndSettingsShowsIt() {
        signIn()
        val main = settings()
        shadowOf(main).clickMenuItem(R.id.edit_menu)
        val edit = startedOf(main, EditUserActivity::class.java)

        // An empty first name and an email without a domain are each refused locally with a toast,
        // before any request.
        type(edit, R.id.firstNameEditText, "")
        edit.view<View>(R.id.updateButton).performClick()
        assertEquals(getRCString(REQUIRED_FIRST_NAME), ShadowToast.getTextOfLatestToast())
        type(edit, R.id.firstNameEditText, "Dana")
        type(edit, R.id.emailEditText, "dana@")
        edit.view<View>(R.id.updateButton).performClick()
        assertEquals(getRCString(REQUIRED_EMAIL), ShadowToast.getTextOfLatestToast())

        type(edit, R.id.emailEditText, "dana@example.com")
        edit.view<View>(R.id.updateButton).performClick()
        waitFor("the update") { server.user(phone).email == "dana@example.com" }
        assertEquals("Dana", server.user(phone).firstName)
        val done = alert()
        assertEquals(getRCString(UPDATED), shadowOf(done).title.toString())
        // Confirming the alert closes the edit screen, and settings then shows the saved values.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the edit screen to close") { edit.isFinishing }
        waitFor("the new values in Settings") { main.view<TextView>(R.id.txtFirstName).text.toString() == "Dana" }
        assertEquals("dana@example.com", main.view<TextView>(R.id.txtEmail).text.toString())
    }

    @Test
    fun job10_linkingFacebookShowsConnectedAlsoWhenSettingsOpensAgain() {
        signIn()
        System.setProperty("facebook.login.account", "1234567|demo@example.com|Demo|Customer")
        val main = settings()
        main.view<View>(R.id.linkFbButton).performClick()
        // The link uses the same Facebook account set above and records its id on the server.
        waitFor("the link") { server.user(phone).social["facebook"] == "1234567" }
        waitFor("the connected state") {
            main.view<TextView>(R.id.fbTextView).text.toString() == getRCString(CONNECTED) && main.view<View>(R.id.linkFbButton).visibility == View.GONE
        }

        // A new settings screen shows connected as well, so the state does not depend only on the
        // link just made.
        val again = settings()
        waitFor("the connected state again") { again.view<TextView>(R.id.fbTextView).text.toString() == getRCString(CONNECTED) }
    }

    @Test
    fun job11_choosingALanguageStoresItAndTheTextsFollowAfterARestart() {
        // Offers English and Thai, with a Thai text for the loyalty menu title.
        fetchFile("""{"available_langs": [{"code":"en","title":"English"},{"code":"th","title":"Thai"}],
            "lang_th": {"$MENU_LOYALTY_PROGRAMS": "Rangwan"}}""")
        val main = launch(MainActivity::class.java, splashToMain())
        openDrawerPage(main, R.id.nav_setting)
        main.view<View>(R.id.languageRow).performClick()
        val languages = startedOf(main, LanguagesActivity::class.java)
        val list = languages.view<ListView>(R.id.languageListView)
        assertEquals("Thai", list.adapter.getItem(1))
        // Choosing row 1 saves th as the language row in Realm and restarts through
        // SplashActivity.
        list.performItemClick(null, 1, 1)
        assertEquals("th", LanguageModel().queryFirst()?.key)

        val restart = started(languages)
        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        val home = launch(MainActivity::class.java, splashToMain())
        assertEquals("th", GlobalVariable.languageModel?.key)
        // After the restart, the Thai title from remote config shows.
        assertEquals("Rangwan", home.view<TextView>(R.id.tvToolbarTitle).text.toString())
    }

    @Test
    fun job12_signOutClearsLocalDataCallsTheServerAndReturnsAsGuest() {
        // The device's push token is put on the server's user, so an empty string after sign-out
        // proves the server was told.
        val device = PushPref(RuntimeEnvironment.getApplication()).deviceToken!!
        assertTrue(device.isNotEmpty())
        server.user(phone).deviceToken = device
        signIn()
        val main = settings()
        waitFor("the stored user") { main.view<TextView>(R.id.txtFirstName).text.toString() == "Demo" }
        main.view<View>(R.id.signOutButton).performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Sign-out returns to MainActivity as a guest, with a toast, no stored user and no Realm
        // row.
        val home = started(main)
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals(getRCString(LOGOUT_SUCCEED), ShadowToast.getTextOfLatestToast())
        assertFalse(UserDataStore.instance.isUserLoggedIn())
        assertNull(UserModel().queryFirst())
        assertEquals("", server.user(phone).deviceToken)
    }
}
