/*
 * Verifies a one-time code sent to a phone number. The number comes from the launching intent, the
 * user types the code, and both go to UserAuthRetriever. On success the returned user replaces
 * every stored UserModel record, and the screen either opens the home page or finishes with
 * RESULT_OK, depending on GlobalVariable.isTargetHomePage. A background thread counts
 * progressStatus down from 100 and posts each value through handler to the progress bar, and
 * onDestroy zeroes the same field. Resend asks the server for a new code for the same number, and
 * Back goes to the login screen.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.Toast

import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.save

import kotlinx.android.synthetic.main.activity_otp.*

import net.tordevio.android.R
import net.tordevio.android.extensions.goToHomePage
import net.tordevio.android.extensions.goToLogin
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.network.apis.UserAuthRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserAuthModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CONFIRM
import net.tordevio.android.utils.COPYRIGHT
import net.tordevio.android.utils.FOUR_DIGIT
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.KeyboardUtils
import net.tordevio.android.utils.OTP_SENT_NMESSAGE
import net.tordevio.android.utils.PLEASE_PROVIDE_US_AN_OTP_CODE
import net.tordevio.android.utils.RESEND
import net.tordevio.android.utils.RESENDING_SECURITY_CODE_PLEASE_WAIT
import net.tordevio.android.utils.SECURITY_CODE_SENT
import net.tordevio.android.utils.SENT
import net.tordevio.android.utils.VERIFY_PLEASE_WAIT

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class OTPActivity : BaseActivity() {

    companion object {
        const val OTP_EXTRA = "otp_extra"
        const val PHONE_NUMBER_EXTRA = "phone_number_extra"
    }

    /**
     * Returns an empty string rather than null when the intent carries no OTP_EXTRA.
     */
    private fun getOtp(intent: Intent): String {
        return if (intent.hasExtra(OTP_EXTRA)) {
            intent.getStringExtra(OTP_EXTRA)
        } else {
            ""
        }
    }

    /**
     * Shared between the countdown thread, which decrements it, and the main thread, which reads
     * it for the bar and resets it in onDestroy; it runs from 100 down to 0.
     */
    var progressStatus = 0

    private fun getPhone(intent: Intent): String {
        return intent.getStringExtra(PHONE_NUMBER_EXTRA)
    }

    private val userRetriever = UserAuthRetriever()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        checkUserLogIn = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        phoneEditText.hint = getRCString(FOUR_DIGIT)
        continueButton.text = getRCString(CONFIRM)
        copyRight.text = getRCString(COPYRIGHT)

        progress()

        continueButton.setOnClickListener {
            hideKeyboard()
            if (isValidatedField()) {
                verifyOTPCode()
            }
        }

//          Listen for keyboard visibility
        KeyboardUtils.addKeyboardToggleListener(this) { isVisible ->
            if (isVisible) {
                copyRight.visibility = View.GONE
            } else {
                copyRight.visibility = View.VISIBLE
            }
        }
//          Hide keyboard when tapping outside
        setTapToHideKeyboard(wrapperView)
        otpSentTextView.text = getRCString(SECURITY_CODE_SENT)
        val content = SpannableString(getRCString(RESEND))
        // The underline covers the whole text, from 0 to its length, so the resend label reads as
        // a link.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        resendText.text =  content

        resendText.setOnClickListener {
            resendOTPCode()
        }
    }

    private fun resendOTPCode() {
        showProgressDialog(getRCString(RESENDING_SECURITY_CODE_PLEASE_WAIT))
        userRetriever.resendOTP(getPhone(intent),
                object : APICallback<UserAuthModel>() {
                    override fun onSuccess(data: UserAuthModel) {
                        hideProgressDialog()
                        otpSentTextView.text = getRCString(SECURITY_CODE_SENT)
                        // Falls back to the OTP_SENT_NMESSAGE text when the server returns no
                        // message.
                        showAlertMessage(getRCString(SENT),
                                data.message ?: getRCString(OTP_SENT_NMESSAGE),
                                positiveText = getRCString(CONFIRM))
                    }

                    override fun failure(errors: Error) {
                        hideProgressDialog()
                        showErrorMessage(errors)
                    }
                })
    }

    /**
     * Scales the countdown: each of the 100 steps sleeps 60 ms times this value, so 30 gives 1800
     * ms per step and 180 seconds in total.
     */
    var otpPeriod = 30
    /**
     * Created while the activity is constructed, so it is bound to the main thread and its posted
     * runnables may touch pb.
     */
    val handler = Handler()

    private fun verifyOTPCode() {
        showProgressDialog(getRCString(VERIFY_PLEASE_WAIT))
        // The typed code is sent as an Int, and the phone number comes from the same intent used
        // for resending.
        userRetriever.verifyOTP(getPhone(intent),
                phoneEditText.text.toString().toInt(),
                object : APICallback<StatusResponse<UserModel>>() {
                    override fun onSuccess(data: StatusResponse<UserModel>) {
                        // The database work runs off the main thread, and deleting before saving
                        // leaves the new user as the only stored UserModel; the dialog is hidden
                        // only after both steps finish.
                        doAsync {
                            UserModel().deleteAll()
                            data.data.save()
                            uiThread {
                                hideProgressDialog()
                                onOTPVerified()
                            }
                        }
                    }

                    override fun failure(errors: Error) {
                        hideProgressDialog()
                        showErrorMessage(errors)
                    }
                })
    }

    fun onOTPVerified() {

        Log.d("GlobalVariable", "${GlobalVariable.isTargetHomePage}")
        // The flag is cleared before navigating, so the redirect to the home page happens once per
        // time it is set.
        if (GlobalVariable.isTargetHomePage) {
            GlobalVariable.isTargetHomePage = false
            goToHomePage(true)
        } else {
            // The result is the launching intent itself with an empty bundle added, returned to
            // the caller as RESULT_OK.
            intent.putExtras(Bundle())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    private fun isValidatedField(): Boolean {
        // Only checks that something was typed; the text is converted to a number later, in
        // verifyOTPCode.
        if (phoneEditText.text.isEmpty()) {
            Toast.makeText(this, getRCString(PLEASE_PROVIDE_US_AN_OTP_CODE), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onBackPressed() {
        // Back opens the login screen with a fade instead of returning to the previous screen.
        goToLogin()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun progress() {
        progressStatus = 100
        // Start lengthy operation in a background thread
        Thread(Runnable {
            while (progressStatus > 0) {
                progressStatus -= 1

                // Update the progress bar with the current value
                handler.post(object : Runnable {
                    override fun run() {
                        // Reads progressStatus when the runnable runs, not when it was posted, so
                        // the bar may show a later value.
                        pb.progress = progressStatus
                    }
                })
                try {
                    // Just to display the progress slowly
                    Thread.sleep(60L * otpPeriod)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }).start()
    }

    override fun onDestroy() {
        // Ends the countdown thread at its next step, so it no longer holds this screen.
        progressStatus = 0
        super.onDestroy()
    }
}
