/*
 * Collects a new user's first and last name, phone number, email and birthday, prefilled from
 * intent extras, and registers them through UserAuthRetriever. onCreate fills the labels from
 * getRCString and wires the listeners. The continue button checks the name fields and then calls
 * registerUser, which sends the request only after getDeviceToken delivers a token. On success,
 * onRegisterSuccess opens OTPActivity with request code 9012, and onActivityResult passes
 * RESULT_OK back to the caller and finishes once that screen reports OK. The birthday picker
 * writes calendar and dob, and registerUser later sends dob.
 */
package net.tordevio.android.view.activity

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.Html
import android.view.View
import android.app.DatePickerDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.hbb20.CountryCodePicker

import java.util.Calendar
import java.util.Date

import net.tordevio.android.R
import net.tordevio.android.extensions.convertDateToString
import net.tordevio.android.extensions.goToLogin
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.network.apis.UserAuthRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.UserRegisterRequestBody
import net.tordevio.android.network.models.response.user.UserAuthModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ALREADY_HAVE_ONE
import net.tordevio.android.utils.BIRTHDAY
import net.tordevio.android.utils.BIRTHDAY_MESSAGE_SPECIAL_OFFER
import net.tordevio.android.utils.CONTINUE
import net.tordevio.android.utils.EMAIL
import net.tordevio.android.utils.FIRST_NAME
import net.tordevio.android.utils.LAST_NAME
import net.tordevio.android.utils.LOG_IN_U_TAG
import net.tordevio.android.utils.MOCK_UP_NAME
import net.tordevio.android.utils.REGISTERING_PLEASE_WAIT
import net.tordevio.android.utils.WELCOME_DETAIL
import net.tordevio.android.utils.KeyboardUtils

class SignUpActivity : BaseActivity() {

    /**
     * Keys for the intent extras read by the getters below; callers must use these constants,
     * since the stored string values are what the bundle lookups match.
     */
    companion object {
        const val EXTRA_FIRSTNAME = "firstname"
        const val EXTRA_LASTNAME = "lastname"
        const val EXTRA_EMAIL = "email"
        const val IS_FROM_SETTING = "isfromsetting"
        const val PHONE_NUMBER = "phone_number"
        const val EXTRA_FACEBOOK_ID = "facebookid"
        const val EXTRA_FACEBOOK_TOKEN = "facenooktoken"
    }

    /**
     * Returns an empty string both when the intent has no extras and when the key is missing, so
     * the phone field is never given null.
     */
    private fun getPhoneNumber(): String {
        val extras = intent?.extras
        extras?.let {
            return it.getString(PHONE_NUMBER, "") ?: ""
        }

        return ""
    }

    /**
     * Null when absent; the value is sent unchanged as facebook_id in the registration request.
     */
    private fun getFacebookId(): String? {
        val extras = intent?.extras
        extras?.let {
            return it.getString(EXTRA_FACEBOOK_ID, null)
        }

        return null
    }

    private fun getFacebookToken(): String? {
        val extras = intent?.extras
        extras?.let {
            return it.getString(EXTRA_FACEBOOK_TOKEN, null)
        }

        return null
    }

    private fun getFirstname(): String? {
        val extras = intent?.extras
        extras?.let {
            return it.getString(EXTRA_FIRSTNAME, null)
        }

        return null
    }

    private fun getLastname(): String? {
        val extras = intent?.extras
        extras?.let {
            return it.getString(EXTRA_LASTNAME, null)
        }

        return null
    }

    private fun getEmail(): String? {
        val extras = intent?.extras
        extras?.let {
            return it.getString(EXTRA_EMAIL, null)
        }

        return null
    }

    /**
     * Returns null only when the intent carries no extras bundle; with extras but no key it
     * returns false, and the login link treats both the same.
     */
    private fun isFromSetting(): Boolean?{
        val extras = intent?.extras
        extras?.let {
            return it.getBoolean(IS_FROM_SETTING, false)
        }

        return null
    }

    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so any use of it during the base class's onCreate already
        // sees false.
        checkUserLogIn = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        findViewById<EditText>(R.id.birthdayEdit).hint = getRCString(BIRTHDAY)
        findViewById<TextView>(R.id.birthdayMessage).text = getRCString(BIRTHDAY_MESSAGE_SPECIAL_OFFER)
        findViewById<TextView>(R.id.welcomeDesc).text = getRCString(WELCOME_DETAIL)
        findViewById<TextView>(R.id.welcomeTextView).text = getRCString(MOCK_UP_NAME)
        findViewById<EditText>(R.id.tfFirstName).hint = getRCString(FIRST_NAME)
        findViewById<EditText>(R.id.tfFirstName).setText(getFirstname())
        findViewById<EditText>(R.id.tfLastName).hint = getRCString(LAST_NAME)
        findViewById<EditText>(R.id.tfLastName).setText(getLastname())
        findViewById<Button>(R.id.continueButton).text = getRCString(CONTINUE)
        findViewById<EditText>(R.id.tfPhoneNumber).hint = getRCString(net.tordevio.android.utils.PHONE_NUMBER)
        findViewById<EditText>(R.id.tfEmail).hint = getRCString(EMAIL)
        findViewById<EditText>(R.id.tfEmail).setText(getEmail())

        val loginTag = getRCString(LOG_IN_U_TAG)
        // The FROM_HTML_MODE_LEGACY overload of Html.fromHtml needs API 24, which is why onCreate
        // carries the N annotations.
        findViewById<TextView>(R.id.loginDesc).text = Html.fromHtml("${getRCString(ALREADY_HAVE_ONE)} $loginTag", Html.FROM_HTML_MODE_LEGACY)

        findViewById<TextView>(R.id.loginDesc).setOnClickListener {
            // Goes to login only when opened with the setting flag true; otherwise it sets
            // RESULT_CANCELED and calls the base back handling directly, bypassing this class's
            // override but reporting the same result.
            if(isFromSetting() != null && isFromSetting() != false){
                goToLogin()
            }else{
                setResult(Activity.RESULT_CANCELED, Intent())
                super.onBackPressed()
            }

        }

        findViewById<EditText>(R.id.birthdayEdit).setOnClickListener {
            // The dialog is built with the year, month and day captured at construction, then
            // updateDate moves it to 15 years before calendar; because the listener changes
            // calendar, picking a day in year Y makes the next opening start in year Y minus 15.
            val datePickerDialog = DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                    DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
                        calendar.set(mYear, mMonth, mDay)
                        findViewById<EditText>(R.id.birthdayEdit).setText(calendar.time.convertDateToString("MMM. dd, yyyy"))
                        // The request format yyyy-MM-dd is kept apart from the displayed format;
                        // if no date is ever picked, dob stays empty and is sent that way.
                        dob = calendar.time.convertDateToString("yyyy-MM-dd")
                        selectedDate = calendar.time
                    }, year, month, day)
            datePickerDialog.updateDate(calendar.get(Calendar.YEAR)-15,calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE))
            datePickerDialog.show()
        }

        findViewById<Button>(R.id.continueButton).setOnClickListener {
            hideKeyboard()
            if (validatedTextFields()) {
                registerUser()
            }

        }

        // The login link is hidden while the soft keyboard is up and shown again when it closes.
        KeyboardUtils.addKeyboardToggleListener(this) { isVisible ->
            if (isVisible){
                findViewById<TextView>(R.id.loginDesc).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.loginDesc).visibility = View.VISIBLE
            }
        }

        findViewById<EditText>(R.id.tfPhoneNumber).setText(getPhoneNumber())
        setTapToHideKeyboard(findViewById<RelativeLayout>(R.id.wrapperView))

    }

    /**
     * Initialized when the activity object is constructed, so year, month and day stay fixed at
     * that moment while calendar changes with each pick.
     */
    private val calendar = Calendar.getInstance()
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val day = calendar.get(Calendar.DAY_OF_MONTH)
    private var dob = ""

    private var selectedDate: Date? = null

    /**
     * Both callbacks hide the progress dialog shown here before acting. The phone number is built
     * from the picker's code with a plus sign and the field text minus one leading zero, so "0712"
     * with code +44 becomes "+44712". A null device token is sent as an empty string.
     */
    private fun registerUser() {
        showProgressDialog(getRCString(REGISTERING_PLEASE_WAIT))

        val callback = object : APICallback<UserAuthModel>() {
            override fun onSuccess(data: UserAuthModel) {
                hideProgressDialog()
                onRegisterSuccess(data.otp)
            }

            override fun failure(errors: APICallback.Error) {
                hideProgressDialog()
                showErrorMessage(errors)
            }

        }


        var phoneNumber = findViewById<EditText>(R.id.tfPhoneNumber).text.toString()

        // The country code replaces the leading trunk zero
        if (phoneNumber.isNotEmpty() && phoneNumber[0].toString() == "0") {
            phoneNumber = phoneNumber.drop(1)
        }

        val phoneNumberWithCountryCode = findViewById<CountryCodePicker>(R.id.countryPicker)
                .selectedCountryCodeWithPlus + phoneNumber

        val email = findViewById<EditText>(R.id.tfEmail).text.toString()

        getDeviceToken {
            userRetriever.registerUser(UserRegisterRequestBody(
                    first_name = findViewById<EditText>(R.id.tfFirstName).text.toString(),
                    last_name =  findViewById<EditText>(R.id.tfLastName).text.toString(),
                    phone = phoneNumberWithCountryCode,
                    device_token = it ?: "",
                    dob = dob,
                    email = email, facebook_id = getFacebookId(), social_token = getFacebookToken()),
                    callback)
        }

    }

    /**
     * Builds the phone number with the same rule as registerUser from the field's current text, so
     * OTPActivity receives the number in the same form as the request.
     */
    private fun onRegisterSuccess(otpCode: String?){
        val intent = Intent(this, OTPActivity::class.java)
        intent.putExtra(OTPActivity.OTP_EXTRA, otpCode)
        var phoneNumber = findViewById<EditText>(R.id.tfPhoneNumber).text.toString()

        if (phoneNumber.isNotEmpty() && phoneNumber[0].toString() == "0") {
            phoneNumber = phoneNumber.drop(1)
        }

        val phoneNumberWithCountryCode = findViewById<CountryCodePicker>(R.id.countryPicker)
                .selectedCountryCodeWithPlus + phoneNumber

        intent.putExtra(OTPActivity.PHONE_NUMBER_EXTRA, phoneNumberWithCountryCode)
        // Must match the 9012 checked in onActivityResult, or a successful OTP result would not
        // close this screen.
        startActivityForResult(intent, 9012)
    }

    private var userRetriever = UserAuthRetriever()

    /**
     * Only the first and last names are required; phone, email and birthday may be empty. A name
     * made only of spaces passes, since isNotEmpty checks length alone.
     */
    private fun validatedTextFields(): Boolean {
        if (findViewById<EditText>(R.id.tfFirstName).text.isNotEmpty()
                && findViewById<EditText>(R.id.tfLastName).text.isNotEmpty())

            return true

        return false
    }

    /**
     * Every back press reports RESULT_CANCELED with an empty intent to the launching activity.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9012 is the request code used for the OTP screen
        if(resultCode == Activity.RESULT_OK && requestCode == 9012){
            // Merging an empty bundle changes no extras, so the result data is this activity's
            // launch intent with its original extras.
            intent.putExtras(Bundle())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

}
