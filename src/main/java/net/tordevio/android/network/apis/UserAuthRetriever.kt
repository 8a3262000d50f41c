/*
 * Turns login, registration, one-time-code and logout actions into asynchronous calls on the
 * UserAuthAPI service. Each method either forwards a ready-made request body or first packs its
 * loose arguments into one. It then enqueues the Retrofit call and returns at once, so the outcome
 * arrives later through the caller's APICallback, wrapped by getErrorHandlingCallback. The
 * service, the retrofit instance and the error wrapper come from BaseRetriever, which learns from
 * apiClass which interface to build.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.FacebookLoginRequestBody
import net.tordevio.android.network.models.request.GoogleLoginRequestBody
import net.tordevio.android.network.models.request.ResendOTPRequestBody
import net.tordevio.android.network.models.request.TwitterLoginRequestBody
import net.tordevio.android.network.models.request.UserLoginRequestBody
import net.tordevio.android.network.models.request.UserRegisterRequestBody
import net.tordevio.android.network.models.request.VerifyOTPRequestBody
import net.tordevio.android.network.models.response.base.BaseResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserAuthModel
import net.tordevio.android.network.models.response.user.UserModel

class UserAuthRetriever : BaseRetriever<UserAuthAPI>() {
    override fun apiClass(): Class<UserAuthAPI> = UserAuthAPI::class.java

    /**
     * Reports false for this retriever. UserUpdateRetriever does not override this, so it keeps
     * the inherited answer.
     */
    override fun hasAuthenticationToken(): Boolean = false

    fun loginUser(userBodyRequestBody: UserLoginRequestBody, callback: APICallback<UserAuthModel>) {
        // enqueue does not wait for the response. The wrapped callback fires later, once a
        // response or a failure arrives.
        service.loginUser(userBodyRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    /**
     * The three social logins share one shape: phone and email may be null and every other string
     * is required. The values go into the request body in parameter order, so the compiler will
     * not catch a call site that swaps firstName and lastName.
     */
    fun facebookLogin(
            facebookId: String,
            socialToken: String,
            firstName: String,
            lastName: String,
            phone: String?,
            email: String?,
            device_token: String,
            callback: APICallback<StatusResponse<UserModel>>

    ) {
        // The device token travels inside the body alongside the social id and token.
        val facebookLoginRequestBody = FacebookLoginRequestBody(facebookId, socialToken, firstName, lastName, phone, email, device_token)
        service.loginWithFacebook(facebookLoginRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    fun googleLogin(
            googleId: String,
            socialToken: String,
            firstName: String,
            lastName: String,
            phone: String?,
            email: String?,
            device_token: String,
            callback: APICallback<StatusResponse<UserModel>>

    ) {
        val googleLoginRequestBody = GoogleLoginRequestBody(googleId, socialToken, firstName, lastName, phone, email, device_token)
        service.loginWithGoogle(googleLoginRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    fun twitterLogin(
            twitterId: String,
            socialToken: String,
            firstName: String,
            lastName: String,
            phone: String?,
            email: String?,
            device_token: String,
            callback: APICallback<StatusResponse<UserModel>>

    ) {
        val twitterLoginRequestBody = TwitterLoginRequestBody(twitterId, socialToken, firstName, lastName, phone, email, device_token)
        service.loginWithTwitter(twitterLoginRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    fun registerUser(userRequestBody: UserRegisterRequestBody, callback: APICallback<UserAuthModel>) {
        service.registerUser(userRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    /**
     * otpCode is an Int, so a code typed with a leading zero such as 0427 reaches the body as 427.
     * Callers must parse the entered text before calling.
     */
    fun verifyOTP(phone: String, otpCode: Int, callback: APICallback<StatusResponse<UserModel>>) {
        val otpRequestBody = VerifyOTPRequestBody(phone, otpCode)
        service.verifyOTP(otpRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

    /**
     * Resend replies are typed as UserAuthModel, while verifyOTP replies are
     * StatusResponse<UserModel>, so one callback cannot serve both.
     */
    fun resendOTP(phone: String, callback: APICallback<UserAuthModel>) {
        val resendOTPRequestBody = ResendOTPRequestBody(phone)
        service.resendOTP(resendOTPRequestBody).enqueue(getErrorHandlingCallback(callback, retrofit))
    }
    fun logOut(device_token: String, callback: APICallback<BaseResponse>) {
        // The device token is passed as a bare argument rather than a body. UserAuthAPI sets how
        // it is placed on the request.
        service.logOut(device_token).enqueue(getErrorHandlingCallback(callback, retrofit))
    }

}
