/*
 * Receives the Facebook login result for SettingFragment. On success, a Graph "me" request fetches
 * the account id and passes it, together with the access token, to linkWithFacebook. Cancel and
 * error only close the progress dialog.
 */
package net.tordevio.android.view.fragment

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

internal class UserFacebookInfoCallback(private val fragment: SettingFragment) : FacebookCallback<LoginResult> {

    /**
     * Reads the Facebook id of the logged-in account and links it with its access token.
     */
    override fun onSuccess(loginResult: LoginResult) {
        val accessToken = loginResult.accessToken
        // getString throws if the reply lacks "id".
        GraphRequest.newMeRequest(accessToken) { `object`, _ ->
            fragment.linkWithFacebook(`object`.getString("id"), accessToken.token)
        }.executeAsync()
    }

    override fun onCancel() {
        fragment.hideProgressDialog()
    }

    override fun onError(exception: FacebookException) {
        fragment.hideProgressDialog()
    }
}
