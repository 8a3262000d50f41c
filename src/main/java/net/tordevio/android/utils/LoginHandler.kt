package net.tordevio.android.utils

import com.google.android.gms.common.api.GoogleApiClient
import net.tordevio.android.BaseApplication
import net.tordevio.android.extensions.getGoogleLoginClient

/**
 * Holds the app's Google sign-in client. RC_SIGN_IN is the request code of the sign-in screen.
 */
object LoginHandler {
    const val RC_SIGN_IN = 2

    var googleApiClient: GoogleApiClient? = null

    @JvmStatic
    fun getInstance() = this

    // Builds and connects the Google sign-in client once an account is signed in.
    fun connect() {
        googleApiClient = BaseApplication.instance.getGoogleLoginClient(null, null)
    }
}
