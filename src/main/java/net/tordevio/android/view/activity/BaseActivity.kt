/*
 * Provides a shared activity base with common UI chores and device checks for subclasses. It can
 * ask Play's in-app update service for an immediate update, set up a back-arrow toolbar, chain a
 * date dialog into a time picker with a minimum time for today, show a single-choice list that
 * writes the pick into a TextView, and manage one reusable progress dialog. getDeviceToken returns
 * a cached push token when PushPref holds one. Otherwise it checks Play Services first and only
 * then fetches and stores a new token. The progress dialog is created on first show and dismissed
 * whenever the activity stops.
 */
package net.tordevio.android.view.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.TextView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.wdullaer.materialdatetimepicker.time.Timepoint
import java.util.Calendar
import net.tordevio.android.R
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.showDateDialog
import net.tordevio.android.extensions.showTimePicker
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CANCEL
import net.tordevio.android.utils.PLEASE_SELECT_PICK_UP_LOCATION
import net.tordevio.android.utils.PLEASE_WAIT
import net.tordevio.android.utils.PushPref
import net.tordevio.android.utils.THIS_DEVICE_IS_NOT_SUPPORT

@SuppressLint("Registered")
/**
 * BaseActivity class perform all basic operations for Activity if any
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Created on the first showProgressDialog call and reused afterwards, so repeated calls change
     * the message of the same dialog instead of stacking new ones.
     */
    private var mProgressDialog: ProgressDialog? = null
    protected var checkUserLogIn = true

    companion object {
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 36864
        val TAG: String = this::class.java.simpleName
        /**
         * Request code passed with the immediate update flow, so the outcome reaches
         * onActivityResult tagged with this value.
         */
        const val MY_REQUEST_CODE = 100
        const val PROMOTION_ID_EXTRA = "promotion_id"
        const val PROMOTION_TITLE_EXTRA = "promotion"
        const val NOTIFICATION_ID_EXTRA = "notification_id"
        var currentVersion: String? = null
        var dialog: Dialog? = null
        var latestVersion: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Starts an immediate update only when one is available and the platform allows that type. In
     * every other case the success listener does nothing, and a failed lookup is only logged.
     */
    fun onForceUpdate() {
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)

        // Task that resolves with the current update info.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Checks that the platform will allow the specified type of update.

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.IMMEDIATE
                )
            ) {
                // This activity launches the flow, so its onActivityResult receives the result
                // with MY_REQUEST_CODE.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    MY_REQUEST_CODE
                )
            }
        }
        appUpdateInfoTask.addOnFailureListener {e: Exception ->
            Log.d("FORCEUPDATE ","=> ${e}")
        }

    }


    /**
     * Expects the current layout to hold views with the ids toolbar and appToolbarTitle. The
     * built-in title is hidden so the custom TextView shows the text, and a tap on the arrow is
     * handled by onOptionsItemSelected.
     */
    fun onSetUpGeneralBackPressToolbar(toolbarTitle: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        findViewById<TextView>(R.id.appToolbarTitle).text = toolbarTitle
    }

    //Date Picking Dialog using MaterialDateTimerPicker Library
    fun showDateTime(delayMinute: Int = 30, completion: (selectedDate: Calendar) -> Unit) {
        // The picked day is stored in selectedDate and then a time picker opens. The chosen hour
        // and minute are written into the same Calendar before it is passed to completion, so
        // seconds and milliseconds stay those of the moment the date was picked.
        val rangeLimiter = MyDateRangeLimiter()
        this.showDateDialog(rangeLimiter, completion = { view, year, monthOfYear, dayOfMonth ->
            val now = Calendar.getInstance()
            val selectedDate = Calendar.getInstance()
            selectedDate.set(Calendar.YEAR, year)
            selectedDate.set(Calendar.MONTH, monthOfYear)
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val timepoint = if ((year >= now.get(Calendar.YEAR) && monthOfYear == now.get(Calendar.MONTH)
                            && dayOfMonth == now.get(Calendar.DAY_OF_MONTH)) ){
                // A lower bound is set only when the picked month and day equal today's and the
                // year is not earlier; any other date gives the picker no minimum.
                val hourOfDay = now.get(Calendar.HOUR_OF_DAY)
                // The delay is added to the current minute and carried into the next hour, so at
                // 14:45 with the default 30 minutes the earliest time offered is 15:15. Past
                // midnight the day's last minute is the earliest.
                var minute = now.get(Calendar.MINUTE) + delayMinute
                var hourPoint = hourOfDay
                // With the default delay at 23:50, minute becomes 80, then 20 with hour 24, which
                // the next check clamps to 23:59.
                if(minute >= 60) {
                    minute -= 60
                    hourPoint += 1
                }
                if(hourPoint > 23) {
                    hourPoint = 23
                    minute = 59
                }
                Timepoint(hourPoint, minute)
            } else {
                null
            }
            this.showTimePicker(minTimePoint = timepoint, completion ={ view, hourOfDay, minute, second ->
                selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
                selectedDate.set(Calendar.MINUTE, minute)
                completion(selectedDate)
            })

        })
    }

    /**
     * The adapter keeps the order of arrayList, so the tapped position indexes arrayList directly.
     * The dialog closes on a selection or on Cancel, and only a selection changes mTextView.
     */
    fun showRadioButtonDialog(arrayList: ArrayList<String>, mTextView: TextView) {
        val builderSingle = AlertDialog.Builder(this)
        builderSingle.setTitle(getRCString(PLEASE_SELECT_PICK_UP_LOCATION))
        builderSingle.setIcon(R.mipmap.ic_launcher)
        val arrayAdapter = ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice)
        for (i in arrayList.indices) {
            arrayAdapter.add(arrayList[i])
        }
        builderSingle.setNegativeButton(getRCString(CANCEL)) { dialog, which -> dialog.dismiss() }

        builderSingle.setAdapter(arrayAdapter
        ) { dialog, which ->
            val strName = arrayAdapter.getItem(which)
            Log.i("Selected Item : ",strName)
            dialog.dismiss()
            mTextView.text=arrayList[which]
        }
        builderSingle.show()
    }

    //set action on toolbar home(back button pressed)
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        return when (item!!.itemId) {
            // The toolbar's up arrow just finishes this activity rather than navigating to a
            // declared parent.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onStop() {
        super.onStop()
        // Dismissing here keeps the dialog from outliving the window when the activity leaves the
        // foreground.
        mProgressDialog?.dismiss()
    }

    //Progress Dialog
    fun showProgressDialog(title: String? = null) {

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog?.setIndeterminate(true)
            mProgressDialog?.setCanceledOnTouchOutside(false)
        }
        // A null title falls back to the PLEASE_WAIT text, and the message is set again on every
        // call.
        mProgressDialog?.setMessage(title ?: getRCString(PLEASE_WAIT))
        mProgressDialog?.show()
    }

    fun hideProgressDialog() {
        mProgressDialog?.let {
            if (it.isShowing) {
                // The dialog is hidden, not dismissed, so showProgressDialog can show the same
                // instance again.
                it.hide()
            }
        }
    }


    //For getting FCM device token
    fun getDeviceToken(completion: (token: String) -> Unit) {

        val pushPrefs = PushPref(applicationContext)
        System.out.print("FCM => " + if (pushPrefs.deviceToken != null) "<stored>" else "<none>")
        // A stored token short-circuits the rest, so Play Services is not checked and no new token
        // is requested.
        if (pushPrefs.deviceToken != null) {
            completion(pushPrefs.deviceToken!!)
        } else if (checkPlayServices()) {
            val instanceID = FirebaseInstanceId.getInstance()
            val token = instanceID.token
            // The fetched token is written back so later calls take the cached path. When Play
            // Services is unavailable, completion is never called.
            PushPref(this).deviceToken = token
            completion(token)
        }

    }

    //For checking device Play Services
    private fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        var status = false
        // Returns true only for SUCCESS. A user-resolvable problem shows Google's resolution
        // dialog and returns false. Any other problem shows an alert, logs and finishes the
        // activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                showAlertMessage(message = getRCString(THIS_DEVICE_IS_NOT_SUPPORT))
                Log.i(TAG, "This device is not supported.")
                finish()
            }
        } else status = true

        return status

    }
}
