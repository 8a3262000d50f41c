/*
 * Shows a merchant's business page: labels, hours, description, contacts, a picture and a map with
 * one marker for the merchant and one for each business location. Stored Realm data is shown first
 * and then refreshed from two network requests. Each response is written back to Realm, and Realm
 * subscriptions push the saved rows into the views and markers. The map arrives on its own
 * schedule, so marker drawing runs both when the map is ready and when data changes, and does
 * nothing until the map exists. Subscriptions made while the view lives are disposed in
 * onDestroyView.
 */
package net.tordevio.android.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pawegio.kandroid.runDelayed
import com.vicpin.krealmextensions.RealmConfigStore
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.queryAllAsFlowable
import com.vicpin.krealmextensions.realm
import com.vicpin.krealmextensions.save
import com.vicpin.krealmextensions.transaction

import io.reactivex.disposables.Disposable
import io.realm.Realm

import kotlinx.android.synthetic.main.fragment_business_info.*

import net.tordevio.android.R
import net.tordevio.android.extensions.alertForAuthentication
import net.tordevio.android.extensions.isNetworkError
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.showListDialog
import net.tordevio.android.network.apis.BusinessRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.ABOUT_US
import net.tordevio.android.utils.ADDRESS
import net.tordevio.android.utils.BUSINESS_HOURS
import net.tordevio.android.utils.FIND_US
import net.tordevio.android.utils.GET_DIRECTION
import net.tordevio.android.utils.NO_BUSINESS_DESC
import net.tordevio.android.utils.NO_BUSINESS_HOURS
import net.tordevio.android.utils.NO_CONTACT_AVAILABLE
import net.tordevio.android.utils.NO_INTERNET_TOAST
import net.tordevio.android.utils.NO_LOCATION_TO_GET_DIRECTION
import net.tordevio.android.utils.PHONE_NUMBER
import net.tordevio.android.utils.PLEASE_SELECT_LOCATION_FOR_DETAILS
import net.tordevio.android.utils.RESERVATIONS
import net.tordevio.android.utils.SELECT_LOCATION_AND_CLICK_GET_DIRECTIONS
import net.tordevio.android.utils.SELECT_LOCATION_FOR_DETAILS
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.activity.ReservationActivity

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as the map's ready callback and marker click listener, so the map can report back to this
 * same instance.
 */
class BusinessInfoFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private val businessRetriever = BusinessRetriever()
    /**
     * Set by the delayed lookup in onViewCreated after the layout exists.
     */
    private var mapFragment: WorkaroundMapFragment? = null
    /**
     * Stays null until onMapReady runs, and loadMapLatLngs returns early while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Keeps the markers currently on the map so that each redraw can remove them before adding new
     * ones.
     */
    private var mapMarkers: ArrayList<Marker> = ArrayList()
    /**
     * Filled from the Realm cache at start and replaced on each emission of the business location
     * subscription; the location dialog and the markers both read it.
     */
    var businessLocations: ArrayList<BusinessLocationModel> = ArrayList()
    var merchantSetting: MerchantSettingModel? = null
    /**
     * The last marker the user tapped; when set, it takes precedence over the merchant's
     * coordinates for directions.
     */
    private var selectedLocation: Marker? = null
    private var merchantSettingSubscription: Disposable? = null
    private var businessLocationSubscriber: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_business_info, container, false)
    }

    /**
     * Sets up the buttons and texts, schedules the map lookup, then reads Realm off the main
     * thread before starting both network requests on the UI thread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reserveButton.setOnClickListener {
            // Only a logged-in user may open reservations; others get the authentication prompt.
            if (UserDataStore.instance.isUserLoggedIn()) {
                val intent = Intent(context, ReservationActivity::class.java)
                startActivity(intent)
            } else {
                activity?.alertForAuthentication()
            }
        }

        // Every label text comes from getRCString with a key constant rather than from layout
        // resources.
        aboutusLabel.text = getRCString(ABOUT_US)
        bizHourLabel.text = getRCString(BUSINESS_HOURS)
        findUsLabel.text = getRCString(FIND_US)
        addressLabel.text = getRCString(ADDRESS)
        phoneLabel.text = getRCString(PHONE_NUMBER)
        btnGetDirection.text = getRCString(GET_DIRECTION)
        reserveButton.text = getRCString(RESERVATIONS)
        locationText.text = getRCString(ADDRESS)
        selectLocationLabel.text = getRCString(SELECT_LOCATION_AND_CLICK_GET_DIRECTIONS)
        titleAddress.text = getRCString(SELECT_LOCATION_FOR_DETAILS)
        locationRow.setOnClickListener(locationClick)
        // Fills the name and address right away if a merchant setting is already held, and empty
        // strings otherwise.
        locationText.text = merchantSetting?.name ?: ""
        addressValue.text = merchantSetting?.address1 ?: ""
        // The map fragment is looked up after a short delay, unless the page has been left by then
        runDelayed(290) {
            if (this@BusinessInfoFragment.view == null) return@runDelayed
            mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as WorkaroundMapFragment
            mapFragment?.getMapAsync(this)
        }

        // The tapped marker is used first, then the merchant's stored coordinates; with neither, a
        // toast is shown and nothing is launched.
        btnGetDirection.setOnClickListener {
            val lat: String
            val lng: String
            if (selectedLocation != null) {
                lat = selectedLocation!!.position.latitude.toString()
                lng = selectedLocation!!.position.longitude.toString()
            } else if (merchantSetting?.map_lat != null && merchantSetting?.map_lng != null) {
                lat = merchantSetting!!.map_lat ?: "0"
                lng = merchantSetting!!.map_lng ?: "0"
            } else {
                Toast.makeText(activity, getRCString(NO_LOCATION_TO_GET_DIRECTION), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // With latitude 1.5 and longitude 2.25 this builds google.navigation:q=1.5,2.25, a
            // turn-by-turn navigation URI.
            val gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", lat, lng))
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Restricts the intent to the Google Maps app package instead of letting the system
            // offer any map handler.
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }
        // The loader stays until the merchant setting subscription emits a row or the merchant
        // request completes.
        progressFrameLayout?.showLoading()
        doAsync {
            // This emits again whenever the stored merchant setting changes. The save in
            // getMerchantData therefore refreshes these views and the map's markers without a
            // direct call. An empty table leaves the loader showing.
            merchantSettingSubscription = MerchantSettingModel().queryAllAsFlowable().subscribe { list ->
                if (list.isNotEmpty()) {
                    // Only the first stored merchant setting is used.
                    merchantSetting = list[0]
                    uiThread {
                        if (merchantSetting != null) {
                            progressFrameLayout?.showContent()
                            setBusinessInformation()
                            loadMapLatLngs()
                        }
                    }
                }
            }
            // A non-empty cache replaces the list; an empty one keeps whatever the list already
            // held.
            val businessList = BusinessLocationModel().queryAll()
            if (businessList.isNotEmpty()) {
                businessLocations = ArrayList(businessList)
            }
            // The requests start only after the cached data has been read, so cached values are in
            // place before fresh ones arrive.
            uiThread {
                getMerchantData()
                getBusinessLocations()
            }
        }
    }

    /**
     * Fills the page from merchantSetting, falling back to the no-hours and no-description texts
     * when values are missing.
     */
    fun setBusinessInformation() {
        businessHoursText.text = merchantSetting?.generateOperationHours(getRCString(NO_BUSINESS_HOURS)) ?: getRCString(NO_BUSINESS_HOURS)
        businessDescText.text = merchantSetting?.description ?: getRCString(NO_BUSINESS_DESC)
        locationText.text = merchantSetting?.name
        phoneValue.text = merchantSetting?.phone
        addressValue.text = merchantSetting?.address1
        // thumbnail(0.5f) shows a half-size preview while the full picture loads, and
        // DiskCacheStrategy.SOURCE caches the downloaded source data.
        Glide.with(activity?.applicationContext).load(merchantSetting?.company_picture).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgCompany)
    }

    /**
     * Opens a list of the merchant and the business locations, then shows the chosen entry's name,
     * phone, address and hours.
     */
    private val locationClick: View.OnClickListener = View.OnClickListener {
        val branchList: ArrayList<String> = ArrayList()
        // Captured once so that building the list and mapping the chosen position back both use
        // the same answer.
        val hasMerchant = merchantSetting != null
        if (hasMerchant) {
            branchList.add(merchantSetting!!.name)
        }
        businessLocations.forEach {
            // A location without a name still gets a row, as an empty string, so dialog positions
            // stay aligned with the list.
            branchList.add(it.loc_name ?: "")
        }
        activity?.showListDialog(getRCString(PLEASE_SELECT_LOCATION_FOR_DETAILS), branchList) { position ->
            // Position 0 is the main merchant when there is one, the rest are the business locations
            if (hasMerchant && position == 0) {
                locationText.text = merchantSetting?.name ?: ""
                phoneValue.text = merchantSetting?.phone ?: ""
                addressValue.text = merchantSetting?.address1 ?: ""
                businessHoursText.text = merchantSetting?.generateOperationHours(getRCString(NO_BUSINESS_HOURS)) ?: getRCString(NO_BUSINESS_HOURS)
                return@showListDialog
            }
            // With the merchant listed, index 1 of the dialog maps to businessLocations[0].
            val location = businessLocations[if (hasMerchant) position - 1 else position]
            locationText.text = location.loc_name
            phoneValue.text = location.contact_phone
            addressValue.text = location.address1
            businessHoursText.text = location.generateOperationHours(getRCString(NO_BUSINESS_HOURS))
        }
    }

    /**
     * Requests the merchant setting; the data reaches the screen through the Realm subscription
     * set up in onViewCreated, not through this callback.
     */
    private fun getMerchantData(progress: Boolean = true) {
        if (progress)
            progressFrameLayout?.showLoading()

        val callback = object : APICallback<StatusResponse<out MerchantSettingModel>>() {
            override fun onSuccess(data: StatusResponse<out MerchantSettingModel>) {
                doAsync {
                    // The save runs off the main thread; the subscription then re-emits and
                    // redraws the page and markers.
                    data.data.save()
                    uiThread {
                        progressFrameLayout?.showContent()
                    }
                }
            }

            override fun failure(errors: APICallback.Error) {
                // The loader is hidden even on failure, so the page shows whatever it already
                // holds.
                progressFrameLayout?.showContent()
                validateError(errors)
            }

        }

        businessRetriever.getAppSetting(callback)
    }

    /**
     * Requests the business locations and replaces the stored ones with the response.
     */
    fun getBusinessLocations() {
        val callback = object : APICallback<PaginationResponse<out BusinessLocationModel>>() {
            override fun onSuccess(data: PaginationResponse<out BusinessLocationModel>) {

                doAsync {
                    // Clearing the table first leaves it holding only the rows of the latest
                    // response.
                    BusinessLocationModel().deleteAll()
                    // The subscription is made here, after the clear, so that it picks up the rows
                    // written below.
                    subscribeBusinessLocation()

                    val list = data.data
                    if (list.size > 0) {
                        // Writes to the Realm configured for this model if one is registered, and
                        // to the default Realm otherwise.
                        val configuration = RealmConfigStore.fetchConfiguration(BusinessLocationModel::class.java)
                        val realm = configuration?.realm() ?: Realm.getDefaultInstance()
                        realm.transaction { transactionRealm ->
                            if (list.first().isAutoIncrementPK()) list.initPk(transactionRealm)

                            // Models with a primary key are updated in place, others are inserted
                            list.forEach {
                                if (it.hasPrimaryKey(transactionRealm)) {
                                    transactionRealm.copyToRealmOrUpdate(it)
                                } else {
                                    transactionRealm.copyToRealm(it)
                                }
                            }
                        }
                    }
                }

            }

            override fun failure(errors: APICallback.Error) {
                // Passes its own retry, so a refreshed token repeats this request rather than the
                // merchant one.
                validateError(errors) { getBusinessLocations() }
            }
        }
        businessRetriever.getBusinessLocations(callback)
    }

    /**
     * Errors that are neither an expired token nor a network error are passed over without any
     * message.
     */
    fun validateError(error: APICallback.Error, retry: () -> Unit = { getMerchantData() }) {
        // A successful refresh sends the failed request again: the merchant data unless told otherwise.
        if (isTokenExpired(error))
            refreshToken { success ->
                if (success) {
                    retry()
                } else {
                    Toast.makeText(activity, getRCString(NO_INTERNET_TOAST), Toast.LENGTH_SHORT).show()
                }
            }
        else if (isNetworkError(error))
            Toast.makeText(activity, getRCString(NO_INTERNET_TOAST), Toast.LENGTH_SHORT).show()
    }

    /**
     * Returning false keeps the map's default behaviour, which centers the marker and opens its
     * info window.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        selectedLocation = marker
        return false
    }

    /**
     * Draws markers right away, because data that arrived before the map skipped drawing.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        googleMap?.setOnMarkerClickListener(this)
        // The fragment is looked up again here instead of reading the mapFragment field.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_fragment) as WorkaroundMapFragment
        // Keeps the scroll view from taking over touch gestures on the map
        mapFragment.setListener(object : WorkaroundMapFragment.OnTouchListener {
            override fun onTouch() {
                // Tells the enclosing scroll view not to intercept this touch, so panning the map
                // does not scroll the page.
                mScrollView.requestDisallowInterceptTouchEvent(true)
            }
        })
        loadMapLatLngs()
    }

    /**
     * Rebuilds every marker from merchantSetting and businessLocations, so repeated calls never
     * stack duplicate markers.
     */
    fun loadMapLatLngs() {
        googleMap ?: return
        mapMarkers.forEach {
            it.remove()
        }
        mapMarkers.clear()
        merchantSetting?.let {
            // A missing coordinate becomes 0.0, which places that marker at latitude or longitude
            // zero.
            val latitude = it.map_lat?.toDouble() ?: 0.0
            val longitude = it.map_lng?.toDouble() ?: 0.0
            val ourAddress = LatLng(latitude, longitude)
            // For a merchant named Cafe with no phone, the title is "Cafe: " followed by the
            // no-contact text.
            val markerOptions = MarkerOptions().position(ourAddress).title("" + it.name + ": " + (it.phone ?: getRCString(NO_CONTACT_AVAILABLE)))
            val marker = googleMap!!.addMarker(markerOptions)
            mapMarkers.add(marker)
            // The camera zooms to level 14 on the merchant only; business locations add markers
            // without moving the camera.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(ourAddress, 14f))
        }
        businessLocations.forEach {
            val latitude = it.map_lat?.toDouble() ?: 0.0
            val longitude = it.map_lng?.toDouble() ?: 0.0
            val ourAddress = LatLng(latitude, longitude)
            val markerOptions = MarkerOptions().position(ourAddress).title("" + it.loc_name + ": " + (it.contact_phone ?: getRCString(NO_CONTACT_AVAILABLE)))
            val marker = googleMap!!.addMarker(markerOptions)
            mapMarkers.add(marker)
        }
        // With no merchant and no locations, the camera falls back to Constant.baseMerchantLatLong
        // at zoom 13.
        if (mapMarkers.isEmpty()) {
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(Constant.baseMerchantLatLong, 13f))
        }
    }

    /**
     * Each emission replaces businessLocations with the stored rows and redraws the markers on the
     * UI thread.
     */
    fun subscribeBusinessLocation() {
        // A page already left has disposed its subscriptions and has no map to redraw.
        if (view == null) return
        doAsync {
            businessLocationSubscriber = BusinessLocationModel().queryAllAsFlowable().subscribe { list ->
                businessLocations = ArrayList(list)
                uiThread { loadMapLatLngs() }
            }
        }
    }

    /**
     * Disposing both subscriptions stops Realm emissions from touching views that no longer exist;
     * Glide is also told to stop its requests.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        merchantSettingSubscription?.dispose()
        businessLocationSubscriber?.dispose()
        Glide.with(activity?.applicationContext).onDestroy()
    }


}
