/*
 * Runs the account settings screen: it fills the profile rows, then either loads the signed-in
 * user or switches to a logged-out layout, and links Facebook or Google accounts through
 * UserUpdateRetriever. A Facebook link starts at the link button, goes through LoginManager and
 * comes back via onActivityResult into the shared callbackManager. A Google result with request
 * code RC_SIGN_IN goes from onActivityResult to onGoogleSignInTask and then linkWithGoogle. Each
 * link request shows a progress dialog first and passes a LinkWithSocialCallback whose completion
 * repeats that request.
 */
package net.tordevio.android.view.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_setting.*

import net.tordevio.android.BaseApplication
import net.tordevio.android.R
import net.tordevio.android.extensions.alertForAuthentication
import net.tordevio.android.extensions.convertDateFormat
import net.tordevio.android.extensions.getUserDetail
import net.tordevio.android.extensions.goToLoginCustom
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.network.apis.UserUpdateRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.CONNECTED
import net.tordevio.android.utils.EMAIL
import net.tordevio.android.utils.FIRST_NAME
import net.tordevio.android.utils.LAST_NAME
import net.tordevio.android.utils.LINK
import net.tordevio.android.utils.LOG_IN
import net.tordevio.android.utils.LOGGING_IN_WITH_FACEBOOK
import net.tordevio.android.utils.LOGGING_IN_WITH_GOOGLE
import net.tordevio.android.utils.NO
import net.tordevio.android.utils.NO_BIRTHDAY_MESSAGE
import net.tordevio.android.utils.NO_EMAIL_ADDRESS
import net.tordevio.android.utils.NO_PHONE_NUMBER
import net.tordevio.android.utils.NOT_CONNECTED
import net.tordevio.android.utils.PHONE_NUMBER
import net.tordevio.android.utils.SIGN_OUT
import net.tordevio.android.utils.SING_OUT_MESSAGE
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.utils.YES
import net.tordevio.android.view.activity.EditUserActivity
import net.tordevio.android.view.activity.LanguagesActivity

import org.jetbrains.anko.doAsync

/**
 * A simple [Fragment] subclass.
 */

class SettingFragment : BaseFragment(), GoogleApiClient.OnConnectionFailedListener {

    private var mGoogleSignInClient: GoogleApiClient? = null
    /**
     * Internal so code outside the class can store a subscription here; onDestroy disposes
     * whatever it holds, and null means there is nothing to dispose.
     */
    internal var userSubscriber: Disposable? = null

    // facebook sign in
    private var callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * One retriever per fragment, used for both the Google and the Facebook link request.
     */
    private val userUpdateRetriever = UserUpdateRetriever()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)  // add this line to show menu
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Label texts are set before the login branch so both layouts share them; the logged-out
        // branch then overrides the sign-out button text.
        firstNameLabel.text = getRCString(FIRST_NAME)
        lastNameLabel.text = getRCString(LAST_NAME)
        emailLabel.text = getRCString(EMAIL)
        txtBirthDay.text = getRCString(NO_BIRTHDAY_MESSAGE)
        phoneNumberLabel.text = getRCString(PHONE_NUMBER)
        signOutButton.text = getRCString(SIGN_OUT)

        // disconnect social link
        BaseApplication.instance.disconnectFromFacebook()

        linkFbButton.setOnClickListener {
            facebookOnclick()
        }
        languageRow.setOnClickListener(languagesClick)

        // The login state decides whether user data loads in the background, what signOutButton
        // does, and whether the authentication alert appears.
        if (UserDataStore.instance.isUserLoggedIn()) {
            doAsync(task = UserSubscriber(this@SettingFragment))
            signOutButton.setOnClickListener {
                signOutClick()
            }
            this.activity?.getUserDetail()
        } else {
            // When logged out the same button becomes a login entry point, and the user is alerted
            // right away.
            viewUserNotLogin()

            signOutButton.setOnClickListener {
                activity?.let { act ->
                    act.goToLoginCustom(true)
                }
            }

            activity?.let {
                it.alertForAuthentication(true)
            }
        }
    }

    /**
     * Blanks each profile value with a single space, hides the Facebook row and link button with
     * INVISIBLE so they still take up room, and restyles the button as a primary-colored log-in
     * action.
     */
    private fun viewUserNotLogin() {
        viewFacebookGroup.visibility = View.INVISIBLE
        txtFirstName.text = " "
        txtLastName.text = " "
        txtPhoneNumber.text = " "
        txtEmail.text = " "
        txtBirthDay?.let {
            it.text = " "
        }

        signOutButton.text = getRCString(LOG_IN)
        signOutButton.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        linkFbButton.visibility = View.INVISIBLE
    }

    /**
     * Internal so other classes in the module can push a UserModel into the rows; each view is
     * reached through ?.let, so a field whose view lookup yields null is skipped instead of
     * throwing.
     */
    internal fun updateUserSetting(user: UserModel) {
        txtFirstName?.let {
            it.text = user.first_name
        }
        txtLastName?.let {
            it.text = user.last_name
        }
        txtPhoneNumber?.let {
            // A null phone or email falls back to the placeholder text, while an empty string is
            // shown as is.
            it.text = user.phone ?: getRCString(NO_PHONE_NUMBER)
        }
        txtEmail?.let {
            it.text = user.email ?: getRCString(NO_EMAIL_ADDRESS)
        }

        txtBirthDay?.let {
            val birthDate = "MMM. dd, yyyy"
            // Both null and empty dob show the no-birthday text; otherwise the yyyy-MM-dd value is
            // reformatted to abbreviated month, period, two-digit day, comma and four-digit year.
            if (user.dob != null && user.dob != "") {
                it.text = user.dob!!.convertDateFormat("yyyy-MM-dd", birthDate)
            }
            else {
                it.text = getRCString(NO_BIRTHDAY_MESSAGE)
            }
        }

        // A connected account removes the link button from the layout with GONE; an unconnected
        // one keeps it, relabelled LINK with black text and the my_disable_button background.
        if (user.connected_facebook) {
            fbTextView?.let { it.text = getRCString(CONNECTED) }
            linkFbButton?.let { it.visibility = View.GONE }
        } else {
            fbTextView?.let { it.text = getRCString(NOT_CONNECTED) }
            linkFbButton?.let {
                it.text = getRCString(LINK)
                it.setTextColor(Color.parseColor("#000000"))
                it.setBackgroundResource(R.drawable.my_disable_button)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        Log.d("SettingFragment", "onCreateOptionsMenu")

        if (UserDataStore.instance.isUserLoggedIn() && inflater != null) {
            inflater.inflate(R.menu.menu_edit, menu)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        Log.d("SettingFragment", "onOptionsItemSelected")

        // Opens EditUserActivity for the edit item and still passes every item on to the
        // superclass.
        if (item != null && item.itemId == R.id.edit_menu) {
            val intent = Intent(activity, EditUserActivity::class.java)
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)
    }

    private val languagesClick = View.OnClickListener {
        val intent = Intent(activity, LanguagesActivity::class.java)
        startActivity(intent)
    }

    private fun signOutClick() {
        // Shows a confirmation with YES and NO labels; the sign-out work itself is left to
        // SignOutClickAction, which receives this fragment.
        showAlertMessage(
                getRCString(SIGN_OUT),
                getRCString(SING_OUT_MESSAGE),
                false,
                getRCString(YES),
                getRCString(NO),
                SignOutClickAction(this))
    }

    private fun termAndConditionClick() {
        val url = Constant.termAndCondition
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    private fun onGoogleSignInTask(completedTask: Task<GoogleSignInAccount>) {
        // The dialog is hidden first so it closes on success, on failure, and when id or token is
        // null.
        hideProgressDialog()
        try {
            // getResult throws ApiException for a failed sign-in, which is only logged below, so
            // nothing is linked and the user sees no message.
            val account = completedTask.getResult(ApiException::class.java)
            val id = account.id
            val idToken = account.idToken

            // Both the account id and the ID token are required; if either is null the result is
            // dropped without notice.
            if (id != null && idToken != null) {
                linkWithGoogle(id, idToken)
            }
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("Setting", "signInResult:failed code=" + e.statusCode)
        }

    }

    private fun linkWithGoogle(googleId: String, token: String) {
        showProgressDialog(getRCString(LOGGING_IN_WITH_GOOGLE))

        // The completion lambda calls this method again with the same id and token, so a repeat
        // also reshows the progress dialog and sends a fresh request.
        userUpdateRetriever.linkGoogle(googleId, token,
                getLinkWithSocialCallback { linkWithGoogle(googleId, token) })
    }

    // facebook
    private fun facebookOnclick() {
        // Uses the fragment's single callbackManager, the same one onActivityResult feeds, so the
        // Facebook login outcome reaches the callback registered there.
        getUserFacebookInfo(callbackManager)
    }

    internal fun linkWithFacebook(facebookId: String, facebookToken: String) {
        showProgressDialog(getRCString(LOGGING_IN_WITH_FACEBOOK))
        userUpdateRetriever.linkFacebook(facebookId,
                facebookToken,
                getLinkWithSocialCallback { linkWithFacebook(facebookId, facebookToken) })
    }

    // Get user facebook info
    private fun getUserFacebookInfo(callbackManager: CallbackManager) {
        // Only the public_profile read permission is requested; UserFacebookInfoCallback, given
        // this fragment, handles the login outcome delivered through callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
        LoginManager.getInstance().registerCallback(callbackManager,
                UserFacebookInfoCallback(this))
    }

    private fun getLinkWithSocialCallback(tokenRefreshCompletion: () -> Unit):
            APICallback<StatusResponse<out UserModel>> {
        return LinkWithSocialCallback(this, tokenRefreshCompletion)
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.d("LoginActivity: ", "onConnectionFailed")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the Facebook callbackManager first; only request code RC_SIGN_IN,
        // which is 2, is also read as a Google sign-in result.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            onGoogleSignInTask(task)
        }
    }

    override fun onPause() {
        super.onPause()
        // The block runs only when a client is set, and activity!! throws if the fragment is
        // detached at that moment.
        mGoogleSignInClient?.run {
            stopAutoManage(activity!!)
            disconnect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops the user subscription from delivering after the fragment is
        // destroyed.
        userSubscriber?.dispose()
    }

    companion object {
        private const val RC_SIGN_IN = 2
    }
}
