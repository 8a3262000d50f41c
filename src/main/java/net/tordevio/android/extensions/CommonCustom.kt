/*
 * Builds two preconfigured clients from a Context: a Glide image request and a connecting Google
 * sign-in API client. The Glide helper returns a request builder that the caller still has to
 * point at a target. The sign-in helper builds, connects and returns the client, and reports
 * connection changes through a callback.
 */
package net.tordevio.android.extensions

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import net.tordevio.android.R

fun loadImageWithGlide(context: Context, imageUrl: String,
                       placeholder: Boolean = false): DrawableRequestBuilder<String> {

    // Glide.with(context) ties the request to that context's lifecycle, and nothing is fetched
    // until the caller supplies a target.
    val loader = Glide.with(context)
            .load(imageUrl)

    if (placeholder) {
        loader.placeholder(R.drawable.empty_placeholder)
    }

    // A half-size thumbnail is requested alongside the full image, and SOURCE caches the original
    // downloaded data on disk rather than the resized result.
    return loader
            .thumbnail(0.5f)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
}

fun Context.getGoogleLoginClient(activity: FragmentActivity?, listener: GoogleApiClient.OnConnectionFailedListener?,
                                 completion: (Boolean, GoogleApiClient?) -> Unit = { _, _ -> }): GoogleApiClient {
    // Declared before the callbacks so they capture the variable; it is assigned right after
    // build() and before connect().
    var googleClient: GoogleApiClient? = null
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()
    val googleApiClientBuilder = GoogleApiClient
            .Builder(applicationContext)
            .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnected(connectionHint: Bundle?) {
                    completion(true, googleClient)
                }

                // Suspension is reported as false with the same client, and the default completion
                // ignores both calls.
                override fun onConnectionSuspended(cause: Int) {
                    completion(false, googleClient)
                }
            })
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)

    // Auto-managed connection only when both an activity and a failure listener are supplied
    if (activity != null && listener != null) {
        googleApiClientBuilder.enableAutoManage(activity, listener)
    }

    googleClient = googleApiClientBuilder.build()
    // Connects explicitly even when auto-manage was enabled above.
    googleClient.connect()
    return googleClient
}
