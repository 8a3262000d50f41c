/*
 * Login screen with three sign-in paths. The phone path posts the number to the backend and opens
 * OTPActivity with the returned code. The Facebook path runs LoginManager and a Graph "me"
 * request. The Google path launches the sign-in intent. Both social paths end in
 * getSocialCallback, which replaces the stored user in Realm on a background thread and then loads
 * and saves app settings through getAppInfo before leaving the screen. A 203 status from any
 * backend login opens SignUpActivity prefilled. A RESULT_OK from a child started with request code
 * 9012 closes this screen, and other results go to the Facebook and Google handlers.
 */
package net.tordevio.android.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.save

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import net.tordevio.android.R
import net.tordevio.android.extensions.getGoogleLoginClient
import net.tordevio.android.extensions.goToHomePage
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.network.apis.BusinessRetriever
import net.tordevio.android.network.apis.UserAuthRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.UserLoginRequestBody
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.user.UserAuthModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.KeyboardUtils
import net.tordevio.android.utils.CREATE_NOW
import net.tordevio.android.utils.HAVE_AN_ACCOUNT_REGISTER
import net.tordevio.android.utils.LOGGING_IN_WITH_FACEBOOK
import net.tordevio.android.utils.LOGGING_IN_WITH_GOOGLE
import net.tordevio.android.utils.LOG_IN
import net.tordevio.android.utils.OR_SIGNIN_WITH_YOUR_PHONE
import net.tordevio.android.utils.PHONE_NUMBER
import net.tordevio.android.utils.SIGN_IN_EASY_WITH
import net.tordevio.android.utils.SIGN_IN_WITH_FACEBOOK
import net.tordevio.android.utils.SIGN_IN_WITH_GOOGLE
import net.tordevio.android.utils.USER_PHONE_NUMBER_ISNT_YET_REGISTERED

/**
 * Serves as its own TextWatcher for the phone field and as the connection-failure listener handed
 * to getGoogleLoginClient.
 */
class LoginActivity : BaseActivity(), GoogleApiClient.OnConnectionFailedListener, TextWatcher {

    /**
     * Built anew on every Google button tap and released in onPause, so it is null until the first
     * tap.
     */
    private var mGoogleSignInClient: GoogleApiClient? = null
    private var userRetriever = UserAuthRetriever()
    private val appRetriever = BusinessRetriever()

    override fun onCreate(savedInstanceState: Bundle?) {

        // Assigned before super.onCreate, so any read of it inside the base onCreate already sees
        // false.
        checkUserLogIn = false

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // init label
        initLabel()

        // login with your phone
        tfPhoneNumber.addTextChangedListener(this)
        loginButton.setOnClickListener {
            loginWithAPI()
        }

        // Hides the logo and register link while the soft keyboard is up, and shows them again
        // when it closes.
        KeyboardUtils.addKeyboardToggleListener(this, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {

                if (isVisible) {
                    imgAppLogo.visibility = View.GONE
                    registerText.visibility = View.GONE
                } else {
                    imgAppLogo.visibility = View.VISIBLE
                    registerText.visibility = View.VISIBLE
                }
            }
        })

        // TappingHideKeyboard
        setTapToHideKeyboard(loginWrapperView)

        // login with Facebook or Google
        facebookLoginButton.setOnClickListener { gettingUserFacebookInfo(callbackManager!!) }
        googleLoginButton.setOnClickListener {
            // The sign-in intent's result comes back through onActivityResult under RC_SIGN_IN.
            mGoogleSignInClient = getGoogleLoginClient(this, this)
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleSignInClient), RC_SIGN_IN)
        }

        //--- register
        registerText.setOnClickListener {
            val i = Intent(this, SignUpActivity::class.java)
            // Shares request code 9012 with the OTP screen, so a RESULT_OK from either one
            // finishes this activity.
            startActivityForResult(i, 9012)
        }
    }

    @SuppressLint("NewApi")
    private fun initLabel() {

        login_title.text = getRCString(SIGN_IN_EASY_WITH)

        login_orsign_in_with.text = getRCString(OR_SIGNIN_WITH_YOUR_PHONE)

        tfPhoneNumber.hint = getRCString(PHONE_NUMBER)

        loginButton.text = getRCString(LOG_IN)
        facebookLoginButton.text = getRCString(SIGN_IN_WITH_FACEBOOK)
        googleLoginButton.text = getRCString(SIGN_IN_WITH_GOOGLE)

        val createNewTag = getRCString(CREATE_NOW)
        // Joins the two remote strings with a space and parses them as HTML, so any markup they
        // contain is rendered.
        registerText.text = Html.fromHtml(getRCString(HAVE_AN_ACCOUNT_REGISTER) + " " + createNewTag)
    }

    /**
     * Disables input, then sends the device token and the full international number to the
     * backend. The callback re-enables input on both outcomes.
     */
    private fun loginWithAPI() {
        this.hideKeyboard()
        progress(true)

        val callback = object : APICallback<UserAuthModel>() {
            override fun onSuccess(data: UserAuthModel) {
                progress(false)
                // A missing OTP is passed on as an empty string rather than null.
                onApiLoginSuccessful(data.otp ?: "")
            }

            override fun failure(errors: Error) {
                progress(false)
                // A 203 status means the number is not registered, so sign-up opens with the typed
                // number as entered, without the country code.
                if (errors.statusCode == 203) {
                    Toast.makeText(this@LoginActivity, getRCString(USER_PHONE_NUMBER_ISNT_YET_REGISTERED), Toast.LENGTH_SHORT).show()
                    val i = Intent(this@LoginActivity, SignUpActivity::class.java)
                    i.putExtra(SignUpActivity.PHONE_NUMBER, tfPhoneNumber.text.toString())
                    startActivity(i)
                } else {
                    showErrorMessage(errors)
                }
            }
        }

        var phoneNumber = tfPhoneNumber.text.toString()
        // Drops a single leading zero before the country code is prefixed, e.g. code "+33" with
        // "0612345678" gives "+33612345678".
        if (phoneNumber.startsWith('0')){
            phoneNumber = phoneNumber.drop(1)
        }

        val phoneNumberWithCountryCode = countryPicker.selectedCountryCodeWithPlus + phoneNumber
        // The request is sent only once the device token is delivered, and a null token is sent as
        // an empty string.
        getDeviceToken{
            userRetriever.loginUser(UserLoginRequestBody(it ?: "", phoneNumberWithCountryCode), callback)
        }
    }

    private fun onApiLoginSuccessful(otpCode: String) {
        val i = Intent(this, OTPActivity::class.java)
        i.putExtra(OTPActivity.OTP_EXTRA, otpCode)

        // Rebuilds the same international number as loginWithAPI, so the OTP screen receives the
        // value that was sent to the backend.
        var phoneNumber = tfPhoneNumber.text.toString()
        if (phoneNumber[0] == '0'){
            phoneNumber = phoneNumber.drop(1)
        }

        val phoneNumberWithCountryCode = countryPicker.selectedCountryCodeWithPlus + phoneNumber
        i.putExtra(OTPActivity.PHONE_NUMBER_EXTRA, phoneNumberWithCountryCode)
        startActivityForResult(i, 9012)
    }

    //----------------
    // PHONE_NUMBER
    //----------------
    private fun progress(show: Boolean) {
        // Locks the button and the phone field while a request is in flight, so the number cannot
        // change mid-request.
        loginButton.isEnabled = !show
        loginProgress.visibility = if (show) View.VISIBLE else View.GONE
        tfPhoneNumber.isEnabled = !show
    }

    //------------------
    // Getting App Info
    //------------------
    fun getAppInfo(completion: () -> Unit) {
        // Calls completion on success and on failure alike, so callers always continue. On success
        // the settings are saved to Realm off the main thread before completion runs on the UI
        // thread.
        val callback = object : APICallback<StatusResponse<MerchantSettingModel>>() {
            override fun onSuccess(data: StatusResponse<MerchantSettingModel>) {
                doAsync {
                    data.data.save()
                    uiThread {
                        completion()
                    }
                }
            }

            override fun failure(errors: Error) {
                completion()
            }
        }
        appRetriever.getAppSetting(callback)
    }

    //-------------------------
    // FACEBOOK
    //------------------------

    private var callbackManager: CallbackManager? = CallbackManager.Factory.create()

    /**
     * The device token is fetched first, and the Facebook id and token are also handed to the
     * callback so the sign-up screen can reuse them on a 203.
     */
    fun loginWithFacebook(facebookId: String, facebookToken: String, firstName: String, lastName: String, email: String?) {
        showProgressDialog(getRCString(LOGGING_IN_WITH_FACEBOOK))

        getDeviceToken{
            userRetriever.facebookLogin(facebookId, facebookToken, firstName, lastName, null, email, it ?: "", getSocialCallback(facebookId, facebookToken, firstName, lastName, email))
        }
    }

    private fun gettingUserFacebookInfo(callbackManager: CallbackManager) {
        // Asks for profile and email permissions. The outcome reaches the callback below only
        // through callbackManager.onActivityResult in onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        val request = GraphRequest.newMeRequest(
                                loginResult.accessToken
                        ) { `object`, response ->
                            Log.v("LoginActivity", response.toString())

                            // Get facebook data from login
                            val id = `object`.getString("id")
                            val first_name = `object`.getString("first_name")
                            val last_name = `object`.getString("last_name")
                            // Email is treated as optional because the Graph response may not
                            // contain it, and null is passed on in that case.
                            val mail: String? = if (`object`.has("email")) `object`.getString("email") else null

                            loginWithFacebook(id, loginResult.getAccessToken().token, first_name, last_name, mail)
                        }
                        val parameters = Bundle()
                        // Limits the Graph response to the four fields read above.
                        parameters.putString("fields", "id,first_name,last_name,email")
                        request.setParameters(parameters)
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        Log.v("LoginActivity", "cancel")
                    }

                    override fun onError(exception: FacebookException) {
                        Log.v("LoginActivity", exception.cause.toString())
                    }
                })
    }

    //------------------------
    // GOOGLE
    // -----------------------

    private fun loginWithGoogle(id: String, token: String, firstName: String, lastName: String, email: String) {
        showProgressDialog(getRCString(LOGGING_IN_WITH_GOOGLE))

        getDeviceToken{
            // No Facebook id or token is passed, so on a 203 the sign-up extras for them get their
            // empty-string defaults.
            userRetriever.googleLogin(id, token, firstName, lastName, null, email, it ?: "", getSocialCallback(firstName = firstName, lastName = lastName, email = email))
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        // handle failure ;
        Log.d("LoginActivity: ", "onConnectionFailed")
    }

    /**
     * Hides the dialog first, so every exit from this method leaves no dialog showing.
     */
    private fun onGoogleSignInTask(completedTask: Task<GoogleSignInAccount>) {
        hideProgressDialog()
        try {
            // Throws ApiException when sign-in failed or was cancelled, which the catch below
            // turns into a log line and a toast.
            val account = completedTask.getResult(ApiException::class.java)
            val id = account.id
            val email = account.email
            val firstName = account.givenName
            val lastName = account.familyName
            val token = account.idToken


            // Continues only when all five account values are present. Otherwise nothing further
            // happens and no message is shown.
            if (id != null && email != null && firstName != null
                    && lastName != null
                    && token != null) {
                loginWithGoogle(id, token, firstName, lastName, email)

            }


        } catch (e: ApiException) {
            Log.w(BaseActivity.TAG, "signInResult:failed code=" + e.statusCode)
            Toast.makeText(this, "signInResult:failed code=" + e.statusCode, Toast.LENGTH_SHORT).show()
        }
    }


    //----------------
    //  Social API Callback
    //----------------
    private fun getSocialCallback(facebookId: String = "",
                                  facebookToken: String = "",
                                  firstName: String = "",
                                  lastName: String = "",
                                  email: String? = ""): APICallback<StatusResponse<UserModel>> {

        // On success the old user rows are cleared and the new user saved on a background thread.
        // App settings are then fetched before the dialog is hidden and the screen is left.
        val callback = object : APICallback<StatusResponse<UserModel>>() {
            override fun onSuccess(data: StatusResponse<UserModel>) {
                doAsync {
                    UserModel().deleteAll()
                    data.data.save()
                    uiThread { getAppInfo {
                                hideProgressDialog()
                        // The flag is cleared before navigating, so a later login does not jump to
                        // the home page again. Without the flag the activity simply finishes and
                        // returns to its caller.
                        if (GlobalVariable.isTargetHomePage) {
                            GlobalVariable.isTargetHomePage = false
                            goToHomePage(true)
                        } else {
                            finish()
                        }
                    } }
                }
            }

            override fun failure(errors: Error) {
                hideProgressDialog()

                // Same 203 rule as the phone path. Sign-up is prefilled with whatever social
                // details this callback was built with, and a null email becomes an empty string.
                if (errors.statusCode == 203) {
                    Toast.makeText(this@LoginActivity, getRCString(USER_PHONE_NUMBER_ISNT_YET_REGISTERED), Toast.LENGTH_SHORT).show()
                    val i = Intent(this@LoginActivity, SignUpActivity::class.java)
                    i.putExtra(SignUpActivity.EXTRA_FACEBOOK_ID, facebookId)
                    i.putExtra(SignUpActivity.EXTRA_FACEBOOK_TOKEN, facebookToken)
                    i.putExtra(SignUpActivity.EXTRA_EMAIL, email ?: "")
                    i.putExtra(SignUpActivity.EXTRA_FIRSTNAME, firstName)
                    i.putExtra(SignUpActivity.EXTRA_LASTNAME, lastName)
                    startActivity(i)
                } else {
                    showErrorMessage(errors)
                }


            }
        }
        return callback
    }

    //----------------
    // Text Watcher
    //----------------
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Enables login only when the field has text. A null sequence leaves it enabled.
        loginButton.isEnabled = s?.isNotEmpty() ?: true
    }

    //-----------------
    // Handle events when user login
    //-----------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful return from sign-up or OTP means the user is logged in, so the screen
        // closes without forwarding the result.
        if (resultCode == Activity.RESULT_OK && requestCode == 9012) {
            finish()
        } else {
            // Every other result is offered to the Facebook manager first, which ignores request
            // codes it did not start.
            if (callbackManager != null) {
                callbackManager?.onActivityResult(requestCode, resultCode, data)
            }
            if (requestCode == RC_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // Handles the Google result whatever its result code, so a cancelled sign-in
                // reaches the ApiException branch.
                onGoogleSignInTask(task!!)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the auto-managed Google client when the screen pauses. A later tap builds a
        // fresh one.
        mGoogleSignInClient?.stopAutoManage(this)
        mGoogleSignInClient?.disconnect()
    }

    companion object {
        /**
         * Request code for the Google sign-in intent. It differs from 9012, so the two results
         * never collide.
         */
        private const val RC_SIGN_IN = 2
    }
}
