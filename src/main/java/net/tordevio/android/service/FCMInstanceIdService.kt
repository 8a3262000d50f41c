package net.tordevio.android.service

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import net.tordevio.android.utils.PushPref

class FCMInstanceIdService : FirebaseInstanceIdService() {

    override fun onCreate() {
        Log.d(TAG, "OnCreate")
    }

    /**
     * Called by Firebase when the instance ID token is first created or rotated.
     */
    override fun onTokenRefresh() {
        val refreshedDeviceToken = FirebaseInstanceId.getInstance().token

        // Saving instance id in preference
        val pref = PushPref(applicationContext)
        // The token is stored before it is logged and sent. It may be null if no token has been
        // issued yet.
        pref.deviceToken = refreshedDeviceToken
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.

        Log.d(TAG, "Refreshed token: " + refreshedDeviceToken)

        sendRegistrationToServer(refreshedDeviceToken)
    }

    private fun sendRegistrationToServer(token: String?) {
        // Add custom implementation, as needed.
        Log.d(TAG, "Sent to Server with : " + token)
    }

    companion object {
        val TAG: String = FCMInstanceIdService::class.java.simpleName
    }
}
