package net.tordevio.android.settings

import com.google.android.gms.maps.model.LatLng

/**
 * App-wide settings. The backend base URL points at this machine; runs and tests may set it through
 * the system property "tordevio.baseUrl" or by assigning baseUrl.
 */
object Constant {
    const val appCode = "tordevio"

    fun getAppCode(): String = appCode

    var baseUrl: String = System.getProperty("tordevio.baseUrl") ?: "http://127.0.0.1:8080/"

    const val realmSchemaName = "tordevio.realm"

    var languageCode: String = "en"

    // Camera centre used when neither the merchant nor any location has coordinates.
    val baseMerchantLatLong = LatLng(0.0, 0.0)

    val termAndCondition: String get() = baseUrl + "terms"
}
