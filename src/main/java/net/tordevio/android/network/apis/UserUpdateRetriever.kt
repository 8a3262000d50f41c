/*
 * Wraps UserUpdateAPI so callers can fetch and edit the user's profile, get a refresh token and
 * link Facebook, Google or Twitter accounts using plain arguments instead of request bodies. Each
 * method builds a body where one is needed, enqueues the Retrofit call and returns at once. The
 * result reaches the given APICallback through getErrorHandlingCallback.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.LinkFacebookRequestBody
import net.tordevio.android.network.models.request.LinkGoogleRequestBody
import net.tordevio.android.network.models.request.LinkTwitterRequestBody
import net.tordevio.android.network.models.request.UserUpdateRequestBody
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.RefreshTokenModel
import net.tordevio.android.network.models.response.user.UserDetailModel
import net.tordevio.android.network.models.response.user.UserModel

class UserUpdateRetriever : BaseRetriever<UserUpdateAPI>() {
    override fun apiClass(): Class<UserUpdateAPI> = UserUpdateAPI::class.java

    /**
     * No app code is passed here, so the interface default Constant.appCode goes into the query.
     */
    fun getUserDetail(callback: APICallback<StatusResponse<UserModel>>) {
        service.getUserDetail().enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    /**
     * email defaults to null but comes before the required dob, so a positional call must still
     * supply it. To leave email out, name the later arguments, for example updateUserInfo("A",
     * "B", "555", dob = d, callback = cb).
     */
    fun updateUserInfo(
            firstName: String,
            lastName: String,
            phone: String,
            email: String? = null,
            dob: String,
            callback: APICallback<StatusResponse<UserDetailModel>>
    ) {
        val userUpdateBody = UserUpdateRequestBody(firstName, lastName, phone, email, dob)
        service.updateUserInformation(userUpdateBody).enqueue(getErrorHandlingCallback(callback, retrofit))

    }

    /**
     * Uses the same app_code default as getUserDetail. The answer arrives as a StatusResponse
     * wrapping RefreshTokenModel.
     */
    fun getRefreshToken(callback: APICallback<StatusResponse<RefreshTokenModel>>) {
        service.getRefreshToken().enqueue(getErrorHandlingCallback(callback, retrofit))

    }

    /**
     * Each link call sends only the provider id and its token. The three methods share one
     * endpoint path, so the body type alone tells them apart.
     */
    fun linkFacebook(facebookId: String, token: String, callback: APICallback<StatusResponse<UserModel>>) {
        val linkFacebookRequestBody = LinkFacebookRequestBody(facebookId, token)
        service.linkFacebook(linkFacebookRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    fun linkGoogle(googleId: String, token: String, callback: APICallback<StatusResponse<UserModel>>) {
        val linkGoogleRequestBody = LinkGoogleRequestBody(googleId, token)
        service.linkGoogle(linkGoogleRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    fun linkTwitter(twitterId: String, token: String, callback: APICallback<StatusResponse<UserModel>>) {
        val linkTwitterRequestBody = LinkTwitterRequestBody(twitterId, token)
        service.linkTwitter(linkTwitterRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }
}
