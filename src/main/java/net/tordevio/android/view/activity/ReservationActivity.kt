/*
 * Builds and sends a table reservation: the user sets a party size, picks a location and a date
 * and time, and enters a phone number, and the activity passes these to
 * BusinessRetriever.orderReserve. Properties delegated through observing keep the views in step
 * with state: qty restyles the minus button and drives the count text, while the location index
 * and the date rewrite their text views. onCreate wires the listeners and fills branchList from
 * stored data on a background thread. The reserve click validates the input before requestReserve
 * runs, and requestReserve calls itself again after a successful refresh of an expired token.
 */
package net.tordevio.android.view.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.queryFirst

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_reservation.*
import kotlinx.android.synthetic.main.activity_reservation.view.*

import net.tordevio.android.R
import net.tordevio.android.extensions.convertDateToString
import net.tordevio.android.extensions.isNotNull
import net.tordevio.android.extensions.isPhone
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.showListDialog
import net.tordevio.android.extensions.showNetworkErrorDialog
import net.tordevio.android.network.apis.BusinessRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.merchant.OrderModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CONFIRM
import net.tordevio.android.utils.PEOPLE
import net.tordevio.android.utils.PHONE_NUMBER
import net.tordevio.android.utils.REQUIRED_DATETIME_RESERVE
import net.tordevio.android.utils.REQUIRED_LOCATION_RESERVE
import net.tordevio.android.utils.REQUIRED_PHONE
import net.tordevio.android.utils.RESERVATION_SENT_WE_RECOMMENT_CALLING_TO_CONFIRM
import net.tordevio.android.utils.RESERVATION_TITLE
import net.tordevio.android.utils.RESERVE
import net.tordevio.android.utils.RESERVING_PLEASE_WAIT
import net.tordevio.android.utils.SELECT_A_LOCATION_TO_RESERVE
import net.tordevio.android.utils.SELECT_DATE_AND_TIME
import net.tordevio.android.utils.SELECT_LOCATION
import net.tordevio.android.utils.WHOP_HOO

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class ReservationActivity : BaseActivity() {

    /**
     * Starts at 1, and the block reads qty itself, so it styles by the value just assigned:
     * exactly 1 shows the disabled look, anything above 1 the normal look. It then assigns total,
     * whose own block writes the count to amountTextView.
     */
    private var qty: Int by observing(1) {
        if (qty == 1) {
            minusButton?.setTextColor(Color.parseColor("#000000"))
            minusButton?.setBackgroundResource(R.drawable.my_disable_button)
        } else if (qty > 1) {
            minusButton?.setTextColor(Color.parseColor("#ffffff"))
            minusButton?.setBackgroundResource(R.drawable.my_button)
        }

        total = qty.toString()
    }

    /**
     * The stored value is never read; assigning it only makes the block copy qty into
     * amountTextView.
     */
    var total by observing("bar") { amountTextView?.text = qty.toString() }



    private var businessMain: MerchantSettingModel? = null
    private val businessRetriever = BusinessRetriever()
    private var businessLocations = ArrayList<BusinessLocationModel>()
    internal var branchList = ArrayList<String>()

    /**
     * The value is an index into branchList, so the block assumes a valid position; it only
     * changes through the list dialog, which offers branchList entries.
     */
    private var selectedLocationIndex: Int by observing(0) {
        selectLocationTextView?.text = branchList[selectedLocationIndex]
    }

    /**
     * The initial value is the moment the activity is created, but the text view keeps showing
     * only its hint until the user picks a date, and the reserve check looks at that text rather
     * than at this property.
     */
    private var selectedDate: Calendar by observing(Calendar.getInstance()) {
        selectTimeTextView?.text = selectedDate.time.convertDateToString("MMMM dd, yyyy - hh:mm aa")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation)

        onSetUpGeneralBackPressToolbar(getRCString(RESERVATION_TITLE))
        peopleLabel.text = getRCString(PEOPLE)
        reserveButton.text = getRCString(RESERVE)
        selectLocationTextView.hint = getRCString(SELECT_LOCATION)
        selectTimeTextView.hint = getRCString(SELECT_DATE_AND_TIME)
        layoutPhoneCode.phoneEditText.hint = getRCString(PHONE_NUMBER)

        selectTimeTextView.setOnClickListener {
            showDateTime {
                selectedDate = it
            }
        }
        selectLocationTextView.setOnClickListener(locationClick)
        addButton.setOnClickListener(addButtonClick)
        minusButton.setOnClickListener(minusButtonClick)
        reserveButton.setOnClickListener(reserveButtonClick)

        setTapToHideKeyboard(wrapperView)

        // Loads on a background thread and fills branchList on the main thread, where the dialog
        // reads it. The main business name goes in first so that branchList index 0 is the main
        // business and index i is businessLocations[i - 1] (with no main business stored, index i
        // is businessLocations[i]); requestReserve relies on that mapping.
        doAsync {
            val locations = BusinessLocationModel().queryAll()
            businessMain = MerchantSettingModel().queryFirst()
            uiThread {
                businessMain?.run {
                    branchList.add(name)
                }
                if (locations.isNotEmpty()) {
                    businessLocations = ArrayList(locations)
                    businessLocations.forEach {
                        branchList.add(it.loc_name.orEmpty())
                    }
                }
            }
        }
    }

    /**
     * The checks run in order, phone, then location, then date, and only the first failure is
     * shown. Location and date are judged by the text views, which have no text, only a hint,
     * until a choice sets them.
     */
    private val reserveButtonClick = View.OnClickListener {
        if (!phoneEditText.text.toString().isPhone()) {
            toast(getRCString(REQUIRED_PHONE))
        } else if (!selectLocationTextView.text.toString().isNotNull()) {
            toast(getRCString(REQUIRED_LOCATION_RESERVE))
        } else if (!selectTimeTextView.text.toString().isNotNull()) {
            toast(getRCString(REQUIRED_DATETIME_RESERVE))
        } else {
            requestReserve()
        }
    }

    private val addButtonClick = View.OnClickListener {
        qty += 1
    }

    private val minusButtonClick = View.OnClickListener {
        // Keeps the count at 1 or more; at 1 the button is still clickable but a tap changes
        // nothing.
        if (qty > 1) {
            qty -= 1
        }
    }

    private val locationClick = View.OnClickListener {
        showListDialog(
                title = getRCString(SELECT_A_LOCATION_TO_RESERVE),
                arrayList = branchList
        ) {
            selectedLocationIndex = it
        }
    }

    private fun requestReserve() {
        showProgressDialog(getRCString(RESERVING_PLEASE_WAIT))
        // On success the alert cannot be dismissed without its button, and that button closes the
        // activity.
        val callback = object : APICallback<StatusResponse<OrderModel>>() {
            override fun onSuccess(data: StatusResponse<OrderModel>) {
                hideProgressDialog()
                showAlertMessage(getRCString(WHOP_HOO), getRCString(RESERVATION_SENT_WE_RECOMMENT_CALLING_TO_CONFIRM), false, getRCString(CONFIRM), null, {
                    finish()
                })
            }

            override fun failure(errors: APICallback.Error) {
                // A retry calls requestReserve from the start, which shows the progress dialog
                // again and rebuilds the request from the current field values. Only a failed
                // refresh ends the flow with the network error dialog.
                if (errors.isTokenExpired()) {
                    refreshToken { isSuccess ->
                        if (isSuccess) {
                            requestReserve()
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

        var mainLocationId: Int? = null
        var locationId: Int? = null

        // Index 0 is the main business when one is stored; later entries map to businessLocations
        if (selectedLocationIndex == 0 && businessMain != null) {
            mainLocationId = businessMain?.id
        } else if (businessMain == null) {
            locationId = businessLocations.get(selectedLocationIndex).id
        } else {
            locationId = businessLocations.get(selectedLocationIndex - 1).id
        }

        businessRetriever.orderReserve(
                phone = "${countryPicker.selectedCountryCodeWithPlus}${phoneEditText.text}",
                startDate = selectedDate.time.convertDateToString("yyyy-MM-dd"),
                startTime = selectedDate.time.convertDateToString("HH:mm"),
                mainLocationId = mainLocationId,
                locationId = locationId,
                numSeats = qty,
                callback = callback)
    }
}
