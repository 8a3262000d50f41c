/*
 * Runs the pickup checkout screen: it collects a phone number, pickup time, pickup location and
 * email, checks them, and then sends a pickup order built from the locally stored cart. onCreate
 * sets up the views, requests the map asynchronously, and starts the merchant and
 * business-location requests, whose callbacks are given this activity. The merchant record and the
 * location list feed both the map markers drawn by loadLatLng and the index mapping in
 * requestPlaceOrder. Observed properties push changes to the selected location and date into their
 * text views, and markers are drawn only after onMapReady has stored the map.
 */
package net.tordevio.android.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.hbb20.CountryCodePicker

import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Calendar

import com.vicpin.krealmextensions.queryAll

import org.jetbrains.anko.doAsync

import net.tordevio.android.R
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.goToHomePage
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.isPhone
import net.tordevio.android.extensions.convertDateToString
import net.tordevio.android.extensions.observing
import net.tordevio.android.network.apis.BusinessRetriever
import net.tordevio.android.network.apis.ProductServicesRetriever
import net.tordevio.android.network.models.request.ProductRequestBody
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.utils.PICK_UP_TITLE
import net.tordevio.android.utils.SELECT_PICK_UP_TIME
import net.tordevio.android.utils.SELECT_PICK_UP_LOCATION
import net.tordevio.android.utils.PHONE_NUMBER
import net.tordevio.android.utils.ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER
import net.tordevio.android.utils.ORDERING_PLEASE_WAIT
import net.tordevio.android.utils.REQUIRED_PHONE
import net.tordevio.android.utils.REQUIRED_LOCATION_PICKUP
import net.tordevio.android.utils.PLEASE_ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER
import net.tordevio.android.utils.REQUIRED_DATETIME_PICKUP
import net.tordevio.android.utils.WHOP_HOO
import net.tordevio.android.utils.ORDER_SUCCESS_MESSAGE
import net.tordevio.android.utils.ALL_DONE
import net.tordevio.android.utils.CONTACT_INFO

class OrderPickUpActivity :  BaseActivity() , OnMapReadyCallback {

    private var businessLocationSubscriber: Disposable? = null
    private var merchantSettingSubscription: Disposable? = null
    lateinit var cartList: List<CartModel>
    /**
     * Returns the special-request text that the launching intent carries under the
     * SpecialRequestActivity extra key.
     */
    private fun getSpecialRequest(): String {
        return intent.getStringExtra(SpecialRequestActivity.ORDER_SPECIAL_REQUEST_EXTRA)
    }

    /**
     * Marks that no location has been chosen yet; the place-order check compares
     * selectedLocationIndex against it and shows the required-location alert when they match.
     */
    var emptyValue = 9999

    private val userData = UserDataStore.getInstance().userData

    /**
     * The observing block calls loadLatLng, so the map markers follow this list.
     */
    var businessLocations: ArrayList<BusinessLocationModel> by observing(arrayListOf()) {
        loadLatLng()
    }
    /**
     * The block shows branchList at the chosen index in the pickup location text, so the index
     * must stay within branchList.
     */
    var selectedLocationIndex: Int by observing(emptyValue) {
        findViewById<TextView>(R.id.pickupLocationTextView)?.text = branchList[selectedLocationIndex]
    }
    private val productRetriever = ProductServicesRetriever()
    private val businessRetriever = BusinessRetriever()
    var branchList = arrayListOf<String>()
    var merchantModel : MerchantSettingModel? = null
    /**
     * The block writes the chosen date into the pickup time view as full month name, day, year and
     * a 12-hour time with an AM/PM marker.
     */
    var selectedDate: Calendar by observing(Calendar.getInstance()) {
        findViewById<TextView>(R.id.pickUpTimeTextView)?.text =
                selectedDate.time.convertDateToString("MMMM dd, yyyy - hh:mm aa")
    }
    private var googleMap: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_up)

        onSetUpGeneralBackPressToolbar(getRCString(PICK_UP_TITLE))
        findViewById<TextView>(R.id.pickUpTimeTextView).text = getRCString(SELECT_PICK_UP_TIME)
        findViewById<TextView>(R.id.pickupLocationTextView).text = getRCString(SELECT_PICK_UP_LOCATION)
        findViewById<View>(R.id.layoutPhoneCode).findViewById<EditText>(R.id.phoneEditText).hint =
                getRCString(PHONE_NUMBER)
        findViewById<EditText>(R.id.emailEditText).hint = getRCString(ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER)
        findViewById<EditText>(R.id.emailEditText).setText(UserDataStore.getInstance().userData?.email)


        // The map is delivered later through onMapReady, because this activity is passed as the
        // callback.
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // listeners
        findViewById<TextView>(R.id.pickUpTimeTextView).setOnClickListener(PickUpTimeClickListener(this))
        findViewById<Button>(R.id.placeOrderButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()
                // With only one branch, index 0 is chosen automatically before validation, so the
                // user doesn't have to pick it.
                if (branchList.size == 1) {
                    selectedLocationIndex = 0
                }
                // The checks run in order: phone, time, location, then email. The first one that
                // fails shows its alert, and no order is sent.
                if (!findViewById<EditText>(R.id.phoneEditText).text.toString().isPhone()) {
                    showAlertMessage(getRCString(REQUIRED_PHONE), "")
                } else if (findViewById<TextView>(R.id.pickUpTimeTextView).text.isNullOrEmpty() ||
                        findViewById<TextView>(R.id.pickUpTimeTextView).text.toString().equals(getRCString(SELECT_PICK_UP_TIME), true)) {
                    showAlertMessage(getRCString(REQUIRED_DATETIME_PICKUP), "")
                } else if (selectedLocationIndex == emptyValue) {
                    showAlertMessage(getRCString(REQUIRED_LOCATION_PICKUP), "")
                } else if (findViewById<EditText>(R.id.emailEditText).text.toString().isNullOrEmpty()) {
                    showAlertMessage(getRCString(PLEASE_ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER), "")
                } else {
                    requestPlaceOrder()
                }
            }
        })
        setTapToHideKeyboard(findViewById<LinearLayout>(R.id.wrapperView))
        // The cart is read off the main thread so the screen is not held up.
        doAsync {
            cartList = CartModel().queryAll()
        }
        // The stored phone is loaded only when it is not empty; the picker is linked to the phone
        // field and then given the full number, which fills both the country code and the number.
        if (!userData?.phone.isNullOrEmpty()) {
            findViewById<CountryCodePicker>(R.id.countryPicker).registerCarrierNumberEditText(
                findViewById(R.id.phoneEditText)
            )
            findViewById<CountryCodePicker>(R.id.countryPicker).setFullNumber(
                userData?.phone
            )
        }

        // Both requests start in parallel. Their results decide the map markers and how a location
        // index maps to an id.
        getMerchantData()
        getBusinessLocations()
    }

    fun requestPlaceOrder() {
        // The progress dialog is shown before the request so the user sees the order is being
        // sent.
        showProgressDialog(getRCString(ORDERING_PLEASE_WAIT))
        var mainLocationId: Int? = null
        var locationId: Int? = null
        // When the merchant is loaded, index 0 stands for the merchant's main location and the
        // branch indexes shift by one. For example, index 2 sends businessLocations[1].id. Without
        // a merchant, the index maps straight to businessLocations. Only one of the two ids is
        // set.
        if (selectedLocationIndex == 0 && merchantModel != null) {
            mainLocationId = merchantModel!!.id
        } else if (merchantModel == null) {
            locationId = businessLocations[selectedLocationIndex].id
        } else {
            locationId = businessLocations[selectedLocationIndex - 1].id
        }
        // The phone is sent as the picker's plus-prefixed country code followed by the typed
        // number. Date and time go as separate strings, with the time in 24-hour form. Each cart
        // item becomes its id, quantity and selected option ids.
        productRetriever.requestPickupOrder(
                findViewById<CountryCodePicker>(R.id.countryPicker).selectedCountryCodeWithPlus +
                        findViewById<EditText>(R.id.phoneEditText).text, selectedDate.time.convertDateToString("yyyy-MM-dd"),
                selectedDate.time.convertDateToString("HH:mm"),
                mainLocationId,
                locationId,
                getSpecialRequest(), cartList.map {
            ProductRequestBody(it._ID, it.qty, it.options.map { it.id })
        }, findViewById<EditText>(R.id.emailEditText).text.toString(), OrderPickUpRequestPlaceOrderCallback(this)
        )
    }

    fun getBusinessLocations() {
        businessRetriever.getBusinessLocations(BusinessLocationsCallback(this))
    }
    fun getMerchantData(){
        businessRetriever.getAppSetting(MerchantDataCallback(this))
    }

    fun onOrderSuccessful(message: String?) {
        // A null server message falls back to the default success text. The first action opens the
        // loyalty page and the second opens the business info page, both with CLEAR_TOP set.
        showAlertMessage(getRCString(WHOP_HOO), message ?: getRCString(ORDER_SUCCESS_MESSAGE),
                false, getRCString(ALL_DONE), getRCString(CONTACT_INFO), {
            goToHomePage(initialMenuPage = MainActivity.NavigationMenuPage.LOYALTY_PROGRAM_PAGE,
                    flags = intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }, {
            goToHomePage(initialMenuPage = MainActivity.NavigationMenuPage.BUSINESS_INFO_PAGE,
                    flags = intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        })
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // loadLatLng does nothing while the map is null. Calling it here draws markers for data
        // that arrived before the map was ready.
        loadLatLng()
    }
    private var mapMarkers = arrayListOf<Marker>()
    internal fun loadLatLng() {
        if (googleMap != null) {
            // Old markers are removed first, so repeated calls don't stack duplicate markers.
            mapMarkers.forEach { it.remove() }
            mapMarkers.clear()
            if (merchantModel != null) {
                // A missing merchant coordinate falls back to 0.0. The camera centres on the
                // merchant at zoom 14, while branch markers don't move the camera.
                val ourAddress = LatLng(merchantModel!!.map_lat?.toDouble() ?: 0.0,
                    merchantModel!!.map_lng?.toDouble() ?: 0.0)
                mapMarkers.add(googleMap!!.addMarker(MarkerOptions().position(ourAddress).title(merchantModel?.name)))
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(ourAddress, 14f))
            }
            businessLocations.forEach {
                val ourAddress = LatLng((it.map_lat ?: "0.0").toDouble(),
                    (it.map_lng ?: "0.0").toDouble())
                mapMarkers.add(googleMap!!.addMarker(MarkerOptions().position(ourAddress).title(it.loc_name)))
            }
            // With no merchant and no branches, the camera falls back to
            // Constant.baseMerchantLatLong at zoom 13.
            if (mapMarkers.isEmpty()) {
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    Constant.baseMerchantLatLong, 13f))
            }

        }

    }
    val locationClick: View.OnClickListener = LocationClickListener(this)

    override fun onDestroy() {
        super.onDestroy()
        businessLocationSubscriber?.dispose()
        merchantSettingSubscription?.dispose()
    }

}
