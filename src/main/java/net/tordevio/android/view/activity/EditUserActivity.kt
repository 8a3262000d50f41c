/*
 * Profile edit screen for the user held in UserDataStore: the form is prefilled from the stored
 * user, and the update button validates it and sends names, phone, email and birthday through
 * UserUpdateRetriever. A successful response is copied back into UserDataStore before an alert
 * closes the screen. The birthday can only be chosen with a date picker when none is stored yet.
 * An expired token leads to a token refresh and a full retry of the update.
 */
package net.tordevio.android.view.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_user.*

import net.tordevio.android.R
import net.tordevio.android.araperth.R.id
import net.tordevio.android.extensions.convertDateFormat
import net.tordevio.android.extensions.convertDateToString
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.isEmailAddress
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.showNetworkErrorDialog
import net.tordevio.android.network.apis.UserUpdateRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserDetailModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.ALL_DONE
import net.tordevio.android.utils.EDIT_MY_INFO_TITLE
import net.tordevio.android.utils.EMAIL
import net.tordevio.android.utils.FIRST_NAME
import net.tordevio.android.utils.LAST_NAME
import net.tordevio.android.utils.PHONE
import net.tordevio.android.utils.BIRTHDAY
import net.tordevio.android.utils.REQUIRED_EMAIL
import net.tordevio.android.utils.REQUIRED_FIRST_NAME
import net.tordevio.android.utils.REQUIRED_LAST_NAME
import net.tordevio.android.utils.REQUIRED_PHONE
import net.tordevio.android.utils.UPDATE
import net.tordevio.android.utils.UPDATED
import net.tordevio.android.utils.UPDATING
import net.tordevio.android.utils.USER_UPDATE_SUCCESS_MESSAGE
import net.tordevio.android.utils.UserDataStore

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class EditUserActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set together with dob whenever a date is picked in the birthday dialog.
     */
    var selectedDate : Date? = null
    private val userUpdateRetriever = UserUpdateRetriever()
    /**
     * Shared with the date picker: year, month and day below are read once when the activity is
     * built, while calendar itself is overwritten with each picked date.
     */
    val calendar = Calendar.getInstance()
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    /**
     * Birthday in yyyy-MM-dd form sent with the update; it keeps its initial value unless the user
     * picks a date, so a birthday already stored is not resent from this screen.
     */
    var dob:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user)
        onSetUpGeneralBackPressToolbar(getRCString(EDIT_MY_INFO_TITLE))
        initLabel()
        initUserSetting()
        updateButton.setOnClickListener(this)
        setTapToHideKeyboard(findViewById(id.wrapperView))
    }

    /**
     * init hint title for all views
     */
    private fun initLabel() {
        firstNameEditText.hint = getRCString(FIRST_NAME)
        lastNameEditText.hint = getRCString(LAST_NAME)
        phoneEditText.hint = getRCString(PHONE)
        emailEditText.hint = getRCString(EMAIL)
        birthdayEditText.hint = getRCString(BIRTHDAY)
        updateButton.text = getRCString(UPDATE)
    }

    private fun initUserSetting() {
        val user = UserDataStore.getInstance().userData
        firstNameEditText.setText(user?.first_name)
        lastNameEditText.setText(user?.last_name)
        phoneEditText.setText(user?.phone ?: "")
        emailEditText.setText(user?.email ?: "")
        //if date_of_birth is blank, then allow user to input
        if (user?.dob != null && user.dob != "") {
            // A stored birthday is converted from yyyy-MM-dd to the display pattern and the field
            // is disabled, so it cannot be changed here.
            birthdayEditText.setText(user.dob!!.convertDateFormat("yyyy-MM-dd", "MMM. dd, yyyy"))
            birthdayEditText.isEnabled = false
        } else {
            birthdayEditText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    val datePickerDialog = DatePickerDialog(
                            this@EditUserActivity,
                            AlertDialog.THEME_HOLO_LIGHT,
                            object : DatePickerDialog.OnDateSetListener {
                                override fun onDateSet(view: DatePicker, mYear: Int, mMonth: Int, mDay: Int) {
                                    // The picked date goes into the shared calendar, then is
                                    // formatted twice: once for display and once as the yyyy-MM-dd
                                    // value kept in dob.
                                    calendar.set(mYear, mMonth, mDay)
                                    birthdayEditText.setText(calendar.time.convertDateToString("MMM. dd, yyyy"))
                                    dob = calendar.time.convertDateToString("yyyy-MM-dd")
                                    selectedDate = calendar.time
                                }
                            },
                            year,
                            month,
                            day
                    )
                    // Replaces the initial date so the picker opens 15 years before whatever the
                    // calendar holds: the construction-time date at first, and the last picked
                    // date after a pick, so a calendar year Y opens at Y - 15.
                    datePickerDialog.updateDate(calendar.get(Calendar.YEAR) - 15, calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH))
                    datePickerDialog.show()
                }
            })
        }
    }

    /**
     * button click handle
     */
    override fun onClick(view: View?) {
        // Only the update button is handled, and its click goes ahead only when validation passes.
        when (view) {
            updateButton -> {
                if (validateField()) {
                    hideKeyboard()
                    updateUserProfile()
                }
            }
        }
    }

    fun updateUserProfile() {
        showProgressDialog(getRCString(UPDATING))
        val callback = object : APICallback<StatusResponse<UserDetailModel>>() {

            override fun onSuccess(data: StatusResponse<UserDetailModel>) {
                hideProgressDialog()
                // The stored user object takes the server's values off the main thread and is
                // written back; if no user was stored, every assignment is skipped and null is
                // stored again. The success alert then runs on the UI thread.
                doAsync {
                    var userData = UserDataStore.getInstance().userData
                    userData?.first_name = data.data.first_name
                    userData?.last_name = data.data.last_name
                    userData?.email = data.data.email
                    userData?.phone = data.data.phone
                    userData?.dob = data.data.dob
                    UserDataStore.getInstance().userData = userData

                    uiThread {
                        onUserUpdateSuccessful(data.message)
                    }
                }
            }

            override fun failure(errors: APICallback.Error) {
                // An expired token triggers a refresh; if it succeeds, the whole update is
                // retried, which shows the progress dialog again and re-reads the fields. If it
                // fails, the dialog is hidden and a network error is shown.
                if (errors.isTokenExpired()) {
                    this@EditUserActivity.refreshToken {
                        if (it) {
                            updateUserProfile()
                        } else {
                            hideProgressDialog()
                            showNetworkErrorDialog()
                        }
                    }
                } else {
                    hideProgressDialog()
                    showErrorMessage(errors)
                }
            }
        }

        // Field values are read only when the request is built, so a retry after a token refresh
        // sends whatever the fields hold at that moment.
        val firstname = firstNameEditText.text.toString()
        val lastname = lastNameEditText.text.toString()
        val phone = phoneEditText.text.toString()
        val email = emailEditText.text.toString()
        userUpdateRetriever.updateUserInfo(firstname, lastname, phone, email,dob, callback)
    }

    fun onUserUpdateSuccessful(message: String?) {
        // A null server message falls back to the configured success text, and confirming the
        // alert closes the screen.
        showAlertMessage(getRCString(UPDATED), message ?: getRCString(USER_UPDATE_SUCCESS_MESSAGE), positiveText = getRCString(ALL_DONE)) {
            finish()
        }
    }

    /**
     * Checks fields in order and stops at the first failure with a toast: first name, last name
     * and phone must be non-empty. Email may be empty, but a non-empty email must pass
     * isEmailAddress, so a blank email field never blocks the update.
     */
    private fun validateField(): Boolean {
        if (firstNameEditText != null && firstNameEditText.text?.length == 0) {
            toast(getRCString(REQUIRED_FIRST_NAME))
            return false
        }

        if (lastNameEditText != null && lastNameEditText.text?.length == 0) {
            toast(getRCString(REQUIRED_LAST_NAME))
            return false
        }

        if (phoneEditText.text.length == 0) {
            toast(getRCString(REQUIRED_PHONE))
            return false
        }

        if (emailEditText.text.length > 0 && !emailEditText.text.toString().isEmailAddress()) {
            toast(getRCString(REQUIRED_EMAIL))
            return false
        }
        return true
    }
}
