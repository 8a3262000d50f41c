/*
 * Collects a delivery order: contact fields, a drop point taken from the centre of a map, and the
 * location the order is delivered from. It checks them and sends the stored cart to the server.
 * Each location update in onLocationChanged loads the map, and onMapReady centres the camera
 * there. Whenever the camera stops, onCameraIdle stores its centre as placedLatLng. Merchant
 * settings and business locations are fetched from the network, saved to Realm and read back
 * through flowable subscriptions that fill merchantSetting, businessLocations and branchList. The
 * place-order click checks the fields, the chosen location and the delivery radius before
 * requestPlaceOrder sends the request, and onDestroy disposes the subscriptions.
 */
package net.tordevio.android.view.activity

import android.app.AlertDialog
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.hbb20.CountryCodePicker
import com.yayandroid.locationmanager.configuration.Configurations
import com.yayandroid.locationmanager.configuration.LocationConfiguration

import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.queryAllAsFlowable
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.save
import com.vicpin.krealmextensions.saveAll

import com.pawegio.kandroid.runDelayed

import io.reactivex.disposables.Disposable

import java.util.Locale

import net.tordevio.android.R
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.extensions.showAlertMessage
import net.tordevio.android.extensions.setTapToHideKeyboard
import net.tordevio.android.extensions.goToHomePage
import net.tordevio.android.extensions.showListDialog
import net.tordevio.android.extensions.showNetworkErrorDialog
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.observing
import net.tordevio.android.extensions.isPhone
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.network.apis.BusinessRetriever
import net.tordevio.android.network.apis.ProductServicesRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.ProductRequestBody
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.merchant.OrderModel
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.utils.ENTER_ADDRESS
import net.tordevio.android.utils.PLACE_ORDER
import net.tordevio.android.utils.PHONE_NUMBER
import net.tordevio.android.utils.UNIT_OR_APART_NUMBER
import net.tordevio.android.utils.FLOOR_NUMBER
import net.tordevio.android.utils.DELIVERY_FROM
import net.tordevio.android.utils.ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER
import net.tordevio.android.utils.DELIVERY_TITLE
import net.tordevio.android.utils.REQUIRED_PHONE
import net.tordevio.android.utils.PLEASE_ENTER_A_VALID_STREET_ADDRESS
import net.tordevio.android.utils.DELIVERY_FROM_REQUIRED
import net.tordevio.android.utils.PLEASE_ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER
import net.tordevio.android.utils.REQUIRED_LOCATION_DELIVERY
import net.tordevio.android.utils.OOPS
import net.tordevio.android.utils.OOP_OUR_SERVICE_DELIVER_ONLY_AROUND
import net.tordevio.android.utils.ORDERING_PLEASE_WAIT
import net.tordevio.android.utils.WHOP_HOO
import net.tordevio.android.utils.ORDER_SUCCESS_MESSAGE
import net.tordevio.android.utils.ALL_DONE
import net.tordevio.android.utils.CONTACT_INFO
import net.tordevio.android.utils.GIMME_THE_PERMISSION
import net.tordevio.android.utils.WOULD_YOU_MIND_TO_TURN_GPS_ON
import net.tordevio.android.utils.SELECT_DELIVERY_TO_PICK_UP

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.toast

/**
 * As OnMapReadyCallback and OnCameraIdleListener, the activity itself receives the map and its
 * camera-stop events.
 */
class OrderDeliveryActivity: LocationBaseActivity(), OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    /**
     * Marks that no location has been picked in selectedLocationIndex. The place-order check
     * compares against it, so it must stay outside any real list index.
     */
    var emptyValue = 99999
    /**
     * Last position from onLocationChanged; onMapReady centres the camera on it.
     */
    private var currentLatLong: LatLng? = null
    private var mGoogleMap: GoogleMap? = null
    private var map : MapView? = null
    private var mapFragment : SupportMapFragment? = null
    internal var merchantSetting: MerchantSettingModel? = null
    internal var merchantSettingSubscription: Disposable? = null
    private var storedSettingSubscription: Disposable? = null
    private var businessLocationSubscriber: Disposable? = null
    /**
     * The map camera's centre when it last stopped moving, set in onCameraIdle. It stays null
     * until the camera first settles, and ordering is refused while it is null.
     */
    private var placedLatLng: LatLng? = null
    private val businessRetriever: BusinessRetriever = BusinessRetriever()
    /**
     * Cart lines read from Realm on a background thread in onCreate and sent as the order's
     * products.
     */
    internal var products: ArrayList<ProductRequestBody> = ArrayList()
    private val productRetriever = ProductServicesRetriever()
    /**
     * Names offered in the location picker, in the order their indices are used: the merchant's
     * name first if merchantSetting was loaded when the list was built, then each business
     * location's loc_name.
     */
    internal var branchList: ArrayList<String> = ArrayList()
    /**
     * Each assignment redraws the map markers through loadLatLng, which draws nothing before the
     * map is ready.
     */
    internal var businessLocations: ArrayList<BusinessLocationModel> by observing(arrayListOf()) {
       loadLatLng()
    }
    /**
     * Each assignment shows branchList at the new index in the deliveryFrom view, so branchList
     * must already hold that index when this is set.
     */
    internal var selectedLocationIndex: Int by observing(emptyValue) {
        findViewById<TextView>(R.id.deliveryFrom)?.text = (branchList[selectedLocationIndex])
    }

    /**
     * Read once when the activity is created; used below to prefill the phone number.
     */
    private val userData: UserModel? = UserDataStore.getInstance().userData

    /**
     * Markers currently on the map, kept so that loadLatLng can remove them before drawing again.
     */
    private var mapMarkers = arrayListOf<Marker>()

    /**
     * Special-request text from the starting intent, passed into the order request.
     */
    private fun getSpecialRequest(): String = intent.getStringExtra(SpecialRequestActivity.ORDER_SPECIAL_REQUEST_EXTRA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_delivery)

        this.findViewById<EditText>(R.id.addressEditText).apply {
            this.hint = getRCString(ENTER_ADDRESS)
        }

        this.findViewById<Button>(R.id.placeOrderButton).apply {
            this.text = getRCString(PLACE_ORDER)
        }
        this.findViewById<View>(R.id.orderPhoneLabel).findViewById<EditText>(R.id.phoneEditText).apply {
            this.hint = getRCString(PHONE_NUMBER)
        }
        this.findViewById<TextView>(R.id.unitAndApartText).text = getRCString(UNIT_OR_APART_NUMBER)
        this.findViewById<TextView>(R.id.floorNumber).text = getRCString(FLOOR_NUMBER)
        findViewById<TextView>(R.id.deliveryFrom).text = getRCString(DELIVERY_FROM)

        this.findViewById<EditText>(R.id.emailEditText).apply {
            this.hint = getRCString(ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER)
        }

        // The email field is prefilled from the stored user and stays editable.
        findViewById<EditText>(R.id.emailEditText).setText(UserDataStore.getInstance().userData?.email)

        onSetUpGeneralBackPressToolbar(getRCString(DELIVERY_TITLE))

        getLocation()
        // setMerchantSetting subscribes to the stored setting, and getMerchantData then refreshes
        // that setting from the server.
        setMerchantSetting()
        getMerchantData()
        // The branches are stored for the subscription below, which builds the "deliver from" list.
        businessRetriever.getBusinessLocations(object : APICallback<PaginationResponse<BusinessLocationModel>>() {
            // The save runs on a background thread. Failures are ignored, which leaves the
            // locations already stored in place.
            override fun onSuccess(data: PaginationResponse<BusinessLocationModel>) { doAsync { data.data.saveAll() } }
            override fun failure(errors: APICallback.Error) {}
        })

        // Touches on this image stop the scroll view from taking over. On press and drag it tells
        // the scroll view not to intercept and returns false so the touch passes on; on release it
        // lets the scroll view intercept again. Any other action is consumed.
        findViewById<ImageView>(R.id.transparent_image).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    findViewById<ScrollView>(R.id.mainScrollView).requestDisallowInterceptTouchEvent(true)
                    return@setOnTouchListener false
                }
                MotionEvent.ACTION_MOVE -> {
                    findViewById<ScrollView>(R.id.mainScrollView).requestDisallowInterceptTouchEvent(true)
                    return@setOnTouchListener false
                }
                MotionEvent.ACTION_UP -> {
                    findViewById<ScrollView>(R.id.mainScrollView).requestDisallowInterceptTouchEvent(false)
                    return@setOnTouchListener true
                }
            }

            return@setOnTouchListener true
        }

        findViewById<Button>(R.id.placeOrderButton).setOnClickListener {

            hideKeyboard()

            // With a single name there is no picker, because deliveryFrom is only made clickable
            // for two or more names, so index 0 is chosen automatically.
            if (branchList.size == 1) {
                selectedLocationIndex = 0
            }

            val isEntryAllOK: Boolean
            val phoneVal = findViewById<EditText>(R.id.phoneEditText)

            // Checks run in a fixed order and only the first failure is shown: phone, street
            // address, chosen location, email, then the map drop point.
            if (!isPhone(phoneVal.text.toString())) {
                isEntryAllOK = false
                showAlertMessage(getRCString(REQUIRED_PHONE), "")
            } else {

                if (findViewById<EditText>(R.id.addressEditText).text.toString().isEmpty()) {
                    isEntryAllOK = false
                    showAlertMessage(getRCString(PLEASE_ENTER_A_VALID_STREET_ADDRESS), "")
                }
                else if (selectedLocationIndex == emptyValue) {
                    isEntryAllOK = false
                    showAlertMessage(getRCString(DELIVERY_FROM_REQUIRED), "")
                }
                else if (findViewById<EditText>(R.id.emailEditText).text.toString().isEmpty()) {
                    isEntryAllOK = false
                    showAlertMessage(getRCString(PLEASE_ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER), "")
                }
                else if (this.placedLatLng == null) {
                    isEntryAllOK = false
                    showAlertMessage(getRCString(REQUIRED_LOCATION_DELIVERY), "")
                }else {
                    isEntryAllOK = true
                }

                if (isEntryAllOK) {

                    // When the list was built with the merchant setting (one entry more than the
                    // locations), index 0 is the main location and branches start at 1
                    val lat: Double
                    val lng: Double
                    // Example: with a merchant setting and locations A and B, branchList is
                    // [merchant, A, B]. Index 0 uses the merchant's coordinates and index 2 reads
                    // businessLocations[1], which is B. Without a merchant entry the list is [A,
                    // B], and index 1 reads businessLocations[1] directly. Missing coordinates
                    // become 0.0.
                    if (selectedLocationIndex == 0 && branchList.size > businessLocations.size) {
                        lat = merchantSetting?.map_lat?.toDouble() ?: 0.0
                        lng = merchantSetting?.map_lng?.toDouble() ?: 0.0
                    } else if (branchList.size == businessLocations.size) {
                        lat = businessLocations[selectedLocationIndex].map_lat?.toDouble() ?: 0.0
                        lng = businessLocations[selectedLocationIndex].map_lng?.toDouble() ?: 0.0
                    } else {
                        lat = businessLocations[selectedLocationIndex - 1].map_lat?.toDouble() ?: 0.0
                        lng = businessLocations[selectedLocationIndex - 1].map_lng?.toDouble() ?: 0.0
                    }

                    // The result is in metres, to match delivery_radius_meter. The radius check
                    // applies only with a merchant setting whose enabledDelivery is 1.
                    val distance = greatCircleInMeter(placedLatLng!!.latitude, placedLatLng!!.longitude, lat, lng)

                    // A distance equal to the radius passes; only a larger one is refused, and the
                    // click then returns before any request is sent.
                    if (merchantSetting != null && distance > merchantSetting!!.delivery_radius_meter && (merchantSetting!!.enabledDelivery == 1)) {
                        showAlertMessage(getRCString(OOPS), getRCString(OOP_OUR_SERVICE_DELIVER_ONLY_AROUND))
                        return@setOnClickListener
                    }

                    requestPlaceOrder()
                }
            }
        }

        findViewById<LinearLayout>(R.id.wrapperView).apply {
            setTapToHideKeyboard(this)
        }

        // Runs off the main thread. Each cart row becomes one request body with its product id,
        // its quantity and the ids of its chosen options; then the two Realm subscriptions are set
        // up.
        doAsync {
            CartModel().queryAll().forEach {
                var optionIds = arrayListOf<Int>()

                it.options.forEach {
                    optionIds.add(it.id)
                }

                products.add(ProductRequestBody(
                        product_id = it._ID,
                        qty = it.qty,
                        option_ids = optionIds))
            }

            // This subscribes to the same stored setting as setMerchantSetting, and both write
            // merchantSetting. This one is disposed only in onDestroy.
            storedSettingSubscription = MerchantSettingModel().queryAllAsFlowable().subscribe({
                if (it.isNotEmpty()) {
                    merchantSetting = it[0]
                }
            })

            // Each emission of the stored locations rebuilds the markers and the name list on the
            // UI thread. Whether the merchant name leads the list depends on whether
            // merchantSetting had arrived by then. The placing code therefore compares the size of
            // branchList with the size of businessLocations.
            businessLocationSubscriber = BusinessLocationModel().queryAllAsFlowable().subscribe { list ->
                uiThread {
                    businessLocations = ArrayList(list)

                    val listBranch = arrayListOf<String>()

                    if (merchantSetting != null) {
                        listBranch.add(merchantSetting?.name!!)
                    }

                    businessLocations.forEach {
                        listBranch.add(it.loc_name ?: "")
                    }

                    // Two or more names make deliveryFrom open the picker. Exactly one name is
                    // shown as it is and chosen when the order is placed. With none, the field
                    // keeps the DELIVERY_FROM text.
                    if (listBranch.size > 1) {
                        findViewById<TextView>(R.id.deliveryFrom).setOnClickListener(locationClick)
                    }else if (listBranch.size == 1) {
                        findViewById<TextView>(R.id.deliveryFrom)?.text = (listBranch[0])
                    }

                    branchList = listBranch
                }
            }
        }

        val phone = userData?.phone

        // The edit text is registered with the picker before fullNumber is set, so the picker can
        // take the country from the stored number and put the rest in the registered field.
        if(phone != null && phone.isNotEmpty()) {
            findViewById<CountryCodePicker>(R.id.countryPicker).registerCarrierNumberEditText(findViewById<EditText>(R.id.phoneEditText))
            findViewById<CountryCodePicker>(R.id.countryPicker).fullNumber = userData?.phone
        }
    }

    // Great-circle distance on a sphere with the Earth's mean radius (km), returned in metres
    private fun greatCircleInMeter(latitudeFrom: Double, longitudeFrom: Double, latitudeTo: Double, longitudeTo: Double): Double {
        // pi / 180, which converts degrees to radians.
        val degreeToRadian = 0.017453292519943295
        val radlatitudeFrom: Double = latitudeFrom * degreeToRadian
        val radlatitudeTo: Double = latitudeTo * degreeToRadian
        val radlongitudeFrom: Double = longitudeFrom * degreeToRadian
        val radlongitudeTo: Double = longitudeTo * degreeToRadian

        // Spherical law of cosines: the cosine of the central angle is sin φ1·sin φ2 + cos φ1·cos
        // φ2·cos Δλ, and acos gives the angle in radians. Example: two points one degree of
        // latitude apart on one meridian give 0.0174533 rad, times 6371.01 km, which is about
        // 111.195 km, or 111,195 m.
        return 6371.01 * Math.acos(Math.sin(radlatitudeFrom) * Math.sin(radlatitudeTo) +
                Math.cos(radlatitudeFrom) * Math.cos(radlatitudeTo) * Math.cos(radlongitudeTo - radlongitudeFrom)) * 1000
    }

    /**
     * Called from onCreate and again, after a delay, once the server's setting has been saved, so
     * that merchantSetting picks up the newer row.
     */
    internal fun setMerchantSetting() {
        doAsync {
            // The flowable keeps merchantSetting updated as the stored row changes. Only the
            // newest subscription is held here; the one before it ends. An empty table leaves
            // merchantSetting as it was.
            merchantSettingSubscription?.dispose()
            merchantSettingSubscription = MerchantSettingModel().queryAllAsFlowable().subscribe({
                if (it.isNotEmpty()) {
                    merchantSetting = it[0]
                }
            })
        }
    }

    internal fun requestPlaceOrder() {
        // The number is the picker's code with its plus sign followed by the digits typed in the
        // field; for example "+1" and "5550100" give "+15550100".
        val phone = findViewById<CountryCodePicker>(R.id.countryPicker).selectedCountryCodeWithPlus + findViewById<EditText>(R.id.phoneEditText).text
        val unitNumber = findViewById<EditText>(R.id.unitAndApartEditText).text
        val floorNumber = findViewById<EditText>(R.id.floorNumberEditText).text
        val address = findViewById<EditText>(R.id.addressEditText).text.toString()
        val email = findViewById<EditText>(R.id.emailEditText).text.toString()
        // Exactly one of these is sent. The main location puts the merchant id in mainLocationId,
        // and a branch puts its id in locationId. Branch ids are looked up at index − 1 when the
        // merchant entry occupies index 0 (branchList has one entry more than the locations).
        var mainLocationId: Int? = null
        var locationId: Int? = null

        if (selectedLocationIndex == 0 && branchList.size > businessLocations.size) {
            mainLocationId = merchantSetting?.id
        } else if (branchList.size == businessLocations.size) {
            locationId = businessLocations[selectedLocationIndex].id
        } else {
            locationId = businessLocations[selectedLocationIndex - 1].id
        }

        // The dialog stays up until one of the callback paths below hides it.
        showProgressDialog(getRCString(ORDERING_PLEASE_WAIT))

        productRetriever.requestDeliveryOrder(phone, placedLatLng!!.latitude.toString(), placedLatLng!!.longitude.toString(), mainLocationId, locationId, unitNumber.toString(), floorNumber.toString(), getSpecialRequest(), products, address, email, object : APICallback<StatusResponse<OrderModel>>() {

            override fun onSuccess(data: StatusResponse<OrderModel>) {

                hideProgressDialog()
                // The cart is emptied in the background after success, and onOrderSuccess runs
                // without waiting for that to finish.
                doAsync {
                    CartModel().deleteAll()
                }

                onOrderSuccess(data.message)
            }

            override fun failure(errors: APICallback.Error) {

                // On an expired token, a successful refresh rebuilds the whole request from the
                // current fields and sends it again, showing the progress dialog again. A failed
                // refresh ends with the network error dialog.
                if (errors.isTokenExpired()) {
                    refreshToken({
                        if (it) {
                            requestPlaceOrder()
                        } else {
                            hideProgressDialog()
                            showNetworkErrorDialog()
                        }
                    })
                } else {
                    hideProgressDialog()
                    showErrorMessage(errors)
                }
            }
        })
    }

    /**
     * Shows a dialog that can't be cancelled, with two exits: ALL_DONE goes to the home page on
     * the loyalty program page and CONTACT_INFO goes to the business info page, both with
     * FLAG_ACTIVITY_CLEAR_TOP. A null server message falls back to ORDER_SUCCESS_MESSAGE.
     */
    internal fun onOrderSuccess(message: String?) {
        showAlertMessage(getRCString(WHOP_HOO), message ?: getRCString(ORDER_SUCCESS_MESSAGE), false,
                getRCString(ALL_DONE),
                getRCString(CONTACT_INFO),
                {
                    goToHomePage(initialMenuPage = MainActivity.NavigationMenuPage.LOYALTY_PROGRAM_PAGE, flags = *intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                },
                {
                    goToHomePage(initialMenuPage = MainActivity.NavigationMenuPage.BUSINESS_INFO_PAGE, flags = *intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                })
    }

    /**
     * Runs on every location update, so each update requests the map again. onMapReady then
     * recentres the map on the newest position, which in turn moves the drop point.
     */
    private fun setUpMapIfNeeded() {
        mapFragment = supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment?.getMapAsync(this)
    }

    /**
     * Returns the first address line for the point. If the geocoder throws, or finds no address so
     * that the [0] lookup fails, it returns an empty string instead. The result is only written to
     * the log in onCameraIdle.
     */
    private fun getAddressDetail(latLong: LatLng): String {
        var addressString = ""
        try {
            val geoCoder: Geocoder = Geocoder(this, Locale.getDefault())
            addressString = geoCoder.getFromLocation(latLong.latitude, latLong.longitude, 1)[0].getAddressLine(0)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return addressString
    }

    /**
     * Redraws every marker: it removes the old ones, then adds the merchant's main location when
     * loaded and each business location. Missing coordinates put a marker at 0.0, 0.0. A merchant
     * setting that arrives later is drawn only at the next call, from onMapReady or a new
     * businessLocations list.
     */
    private fun loadLatLng() {
        if (mGoogleMap != null) {
            for (marker in mapMarkers) {
                marker.remove()
            }
            mapMarkers.clear()

            if (merchantSetting != null) {
                val ourAddress = LatLng(
                        merchantSetting?.map_lat?.toDouble() ?: 0.0,
                        merchantSetting?.map_lng?.toDouble() ?: 0.0)

                mapMarkers.add(mGoogleMap!!.addMarker(MarkerOptions()
                        .position(ourAddress)
                        .title(merchantSetting?.name)))
                // Markers never move the camera: its centre is the drop point, set from the
                // device location in onMapReady and then by the user.
            }

            for (model in businessLocations) {
                val ourAddress = LatLng(
                        model.map_lat?.toDouble() ?: 0.0,
                        model.map_lng?.toDouble() ?: 0.0)

                mapMarkers.add(mGoogleMap!!.addMarker(MarkerOptions()
                        .position(ourAddress)
                        .title(model.loc_name)))
            }
        }
    }

    /**
     * The drop point follows the map: whenever the camera settles, its centre becomes
     * placedLatLng, which the order sends as the delivery coordinates.
     */
    override fun onCameraIdle() {
        if (mGoogleMap != null) {
            this.placedLatLng = LatLng(mGoogleMap?.cameraPosition?.target!!.latitude, mGoogleMap?.cameraPosition!!.target.longitude)
            val address = getAddressDetail(placedLatLng!!)

            Log.d("onCameraMove", mGoogleMap?.cameraPosition?.target.toString() + (address))
        }
    }

    override fun setFinishOnTouchOutside(finish: Boolean) {
        toast("setFinishOnTouchOutside")
        super.setFinishOnTouchOutside(finish)
    }

    override fun onLocationChanged(location: Location?) {
        currentLatLong = LatLng(location!!.latitude, location.longitude)
        setUpMapIfNeeded()
    }

    override fun onLocationFailed(type: Int) {

    }

    /**
     * The camera jumps to the device position and then animates to zoom 16 there. Markers are
     * drawn here because loadLatLng skipped them while mGoogleMap was null.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        mGoogleMap?.setOnCameraIdleListener(this)

        mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(currentLatLong))
        mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLong, 16f))
        mGoogleMap!!.uiSettings.isZoomControlsEnabled = true
        mGoogleMap!!.uiSettings.isMyLocationButtonEnabled = true

        loadLatLng()
    }


    /**
     * Rebuilds branchList at click time from the current merchantSetting and businessLocations, so
     * the position picked in the dialog lines up with the list the index checks compare against.
     * Setting selectedLocationIndex then shows the chosen name.
     */
    internal val locationClick: View.OnClickListener = View.OnClickListener {
        val listBranch = arrayListOf<String>()

        if (merchantSetting != null) {
            listBranch.add(merchantSetting?.name!!)
        }

        businessLocations.forEach {
            listBranch.add(it.loc_name ?: "")
        }

        branchList = listBranch
        showListDialog(getRCString(SELECT_DELIVERY_TO_PICK_UP), listBranch) { position ->
            selectedLocationIndex = position
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                finish() // close this activity and return to preview activity (if there is any)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Fetches the merchant setting, saves it to Realm on a background thread and calls
     * setMerchantSetting 500 ms later. The delay is not tied to the save finishing. Failures are
     * ignored, so the stored setting stays in use.
     */
    private fun getMerchantData() {
        businessRetriever.getAppSetting(object: APICallback<StatusResponse<out MerchantSettingModel>>(){
            override fun onSuccess(data: StatusResponse<out MerchantSettingModel>) {
                doAsync {
                    data.data.save()
                }

                runDelayed(500){
                    setMerchantSetting()
                }
            }

            override fun failure(errors: APICallback.Error) {
            }
        })
    }

    /**
     * Builds the location library's default configuration with two texts from getRCString.
     */
    override fun locationConfiguration() : LocationConfiguration {
        return Configurations.defaultConfiguration(getRCString(GIMME_THE_PERMISSION), getRCString(WOULD_YOU_MIND_TO_TURN_GPS_ON))
    }

    override fun onResume() {
        super.onResume()
        if(map != null) map?.onResume()
    }

    override fun onPause() {
        super.onPause()
        if(map != null) map?.onPause()
    }

    /**
     * Ends the three Realm subscriptions so that they stop writing to this activity's fields once
     * it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(map != null) map?.onDestroy()
        merchantSettingSubscription?.dispose()
        storedSettingSubscription?.dispose()
        businessLocationSubscriber?.dispose()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if(map != null) map?.onLowMemory()
    }

    /**
     * Builds and shows a dialog in which each button dismisses it and then runs its completion;
     * the negative button is added only when negativeText is given. Calls that pass isCancelable,
     * as in onOrderSuccess, resolve to this method. The two-argument calls in onCreate can't,
     * because isCancelable has no default.
     */
    fun showAlertMessage(title: String? = null, message: String, isCancelable: Boolean, positiveText: String = "OK", negativeText: String? = null,
                         positiveCompletion: () -> Unit = {}, negativeCompletion: () -> Unit = {}) {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable)

        builder.setPositiveButton(positiveText, { dialogInterface, _ ->
            dialogInterface.dismiss()
            positiveCompletion()
        })

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, { dialogInterface, _ ->
                dialogInterface.dismiss()
                negativeCompletion()
            })
        }

        builder.create().show()
    }
}
