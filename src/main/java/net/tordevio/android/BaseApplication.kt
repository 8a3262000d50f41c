/*
 * Sets up app-wide services when the process starts and tears down the user's session on sign-out.
 * onCreate starts the Facebook SDK, opens Realm with a versioned schema and
 * TordeVioRealmMigration, sets the default locale, registers an in-process notification receiver,
 * starts Firebase and saves the push token. signOut deletes the cached Realm models on a
 * background thread. Back on the UI thread it revokes the Facebook and Google sessions and calls
 * the logout API, running completion on both success and failure. distance is a standalone
 * great-circle helper that returns meters.
 */
package net.tordevio.android

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.vicpin.krealmextensions.deleteAll
import io.realm.Realm
import io.realm.RealmConfiguration
import net.tordevio.android.extensions.getGoogleLoginClient
import net.tordevio.android.network.apis.UserAuthRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.BaseResponse
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.network.models.response.product.CategoryModel
import net.tordevio.android.network.models.response.product.ProductModel
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.network.models.response.reward.TotalPointModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.service.FIRLocalMessagingPublisher
import net.tordevio.android.settings.Constant
import net.tordevio.android.utils.LocaleManager
import net.tordevio.android.utils.PushPref
import net.tordevio.android.utils.UserDataStore
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class BaseApplication : Application() {
    /**
     * Set in onCreate before the Realm configuration is built; it feeds
     * RealmConfiguration.schemaVersion.
     */
    private var schemaVersion: Long = 0
    private lateinit var realmConfig: RealmConfiguration
    private lateinit var realm: Realm
    companion object {
        /**
         * Assigned in onCreate after Realm and UserDataStore are set up; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(this)
        // Must equal the version the migration chain ends at; TordeVioRealmMigration steps a
        // store up to 5.
        schemaVersion = 5
        Realm.init(this)
        val realmBuilder = RealmConfiguration.Builder()
        realmBuilder
                .schemaVersion(schemaVersion)
                .name(Constant.realmSchemaName)
        realmBuilder.migration(TordeVioRealmMigration())
        realmConfig = realmBuilder.build()
        // Made the default so code that opens Realm without a configuration gets this name,
        // version and migration.
        Realm.setDefaultConfiguration(realmConfig)
        // Kept open for the whole process and closed only in onTerminate.
        realm = Realm.getInstance(realmConfig)
        UserDataStore.getInstance()
        instance = this


        LocaleManager.initDefLocale(applicationContext, LocaleManager.LanguageCode.ENGLISH)

        //Firebase Cloud Messaging
        registerReceiveNotification(applicationContext)
        FirebaseApp.initializeApp(this)
        // May be null if no token has been generated yet; whatever is returned is stored as-is.
        val token = FirebaseInstanceId.getInstance().token
        val prefFCM = PushPref(this)
        prefFCM.deviceToken = token

    }

    private fun registerReceiveNotification(context: Context) {
        // Only LocalBroadcastManager broadcasts inside this process with this exact action reach
        // the receiver.
        val intentFilter = IntentFilter("net.tordevio.android.ReceiveNotification")
        val intentReceiver = FIRLocalMessagingPublisher()
        LocalBroadcastManager.getInstance(context).registerReceiver(intentReceiver,
                intentFilter)
    }

    /**
     * Local data is wiped first, and the network logout starts only after the wipe finishes.
     */
    fun signOut(device_token: String, completion : () -> Unit) {
        doAsync {

            clearData()
            uiThread {
                // Moved back to the UI thread because the SDK sign-out calls and the API request
                // start from here.
                requestSignOut(device_token, completion)
            }
        }
    }

    private fun requestSignOut(device_token: String, completion : () -> Unit) {
        disconnectFromFacebook()
        disconnectionFromGoogle()
        // Both branches run completion, so the caller continues whether or not the server accepted
        // the logout.
        val callback = object : APICallback<BaseResponse>() {
            override fun onSuccess(data: BaseResponse) {
                completion()
            }

            override fun failure(errors: Error) {
                completion()
            }
        }
        val requester = UserAuthRetriever()
        requester.logOut(device_token = device_token, callback = callback)
    }

    fun disconnectFromFacebook() {
        // Revokes the app's permissions only when a Facebook token exists, then clears the local
        // login state once the DELETE returns.
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/permissions/",
                    null,
                    HttpMethod.DELETE,
                    GraphRequest.Callback { LoginManager.getInstance().logOut() })
                    .executeAsync()
        }
    }

    fun disconnectionFromGoogle() {
        // The Google sign-out runs only if the client reports connected; the client is
        // disconnected only after a successful sign-out.
        applicationContext.getGoogleLoginClient(null, null) {isConnected, googleClient ->
            if (isConnected) {
                Auth.GoogleSignInApi.signOut(googleClient).setResultCallback { status ->
                    if (status.isSuccess) {
                        googleClient?.disconnect()
                    }
                }
            }
        }

    }


    /**
     * Deletes every stored row of each listed model, then clears the in-memory user data held by
     * UserDataStore.
     */
    internal fun clearData() {

        MerchantSettingModel().deleteAll()
        CategoryModel().deleteAll()
        ProductModel().deleteAll()
        PromotionModel().deleteAll()
        CartModel().deleteAll()
        HistoryModel().deleteAll()
        UserModel().deleteAll()
        TotalPointModel().deleteAll()
        UserDataStore.getInstance().clearUserData()

    }






    /**
     * Closes the Realm instance opened in onCreate.
     */
    override fun onTerminate() {
        realm.close()
        super.onTerminate()

    }

    /**
     * Uses the spherical law of cosines. For example, 1° of latitude apart on the same longitude
     * gives acos = 1°, then 60 × 1.1515 = 69.09 miles, × 1.609344 ≈ 111.19 km, or about 111,189 m.
     */
    fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {

        // Identical points return 0 exactly and skip the trigonometry.
        if (lat1 == lat2 && lon1 == lon2) {
            return 0.0
        } else {
            val theta = lon1 - lon2
            var dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta))
            // Rounding can push the cosine slightly outside [-1, 1], which would make acos return NaN
            dist = Math.max(-1.0, Math.min(1.0, dist))
            dist = Math.acos(dist)
            dist = Math.toDegrees(dist)
            // Converts degrees to nautical miles (60 per degree), then to statute miles (×1.1515),
            // then to kilometers and finally to meters.
            dist = dist * 60.0 * 1.1515 * 1.609344 * 1000
            return dist
        }
    }
}
