/*
 * Routes one LocationManager through the activity's life. The manager is built in onCreate from
 * the subclass's configuration, with this activity as its listener, and it receives every resume,
 * pause, destroy, activity result and permission result. getLocation() starts a request, and the
 * answer comes back through the LocationListener methods. The status, provider, process and
 * permission callbacks do nothing here, so a subclass overrides only the ones it needs.
 */
package net.tordevio.android.view.activity

import android.content.Intent
import android.os.Bundle

import com.yayandroid.locationmanager.LocationManager
import com.yayandroid.locationmanager.configuration.LocationConfiguration
import com.yayandroid.locationmanager.listener.LocationListener

/**
 * A BaseActivity that asks for the device location: subclasses give the configuration, call
 * getLocation() and get the fix in onLocationChanged (or onLocationFailed).
 */
abstract class LocationBaseActivity : BaseActivity(), LocationListener {

    /**
     * This is assigned in onCreate, so calling getLocation() before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var locationManager: LocationManager

    abstract fun locationConfiguration(): LocationConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // locationConfiguration() runs inside super.onCreate, so it must not depend on fields a
        // subclass sets later in its own onCreate.
        locationManager = LocationManager.Builder(this).configuration(locationConfiguration()).notify(this).build()
    }

    fun getLocation() {
        locationManager.get()
    }

    override fun onResume() {
        super.onResume()
        locationManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        locationManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        locationManager.onDestroy()
    }

    /**
     * Every result is passed on, whatever its request code, so the manager can pick out the ones
     * it asked for.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        locationManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onProcessTypeChanged(processType: Int) {}

    override fun onPermissionGranted(alreadyHadPermission: Boolean) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String?) {}

    override fun onProviderDisabled(provider: String?) {}
}
