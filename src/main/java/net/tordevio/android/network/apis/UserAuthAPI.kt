/*
 * Declares the phone authentication endpoints as Retrofit calls: logout, four kinds of login,
 * registration, and one-time-code verification and resend. Plain login, registration and resend
 * deserialize straight into UserAuthModel, while the social logins and verification return
 * UserModel wrapped in StatusResponse, so callers must handle two response shapes.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.request.FacebookLoginRequestBody
import net.tordevio.android.network.models.request.GoogleLoginRequestBody
import net.tordevio.android.network.models.request.ResendOTPRequestBody
import net.tordevio.android.network.models.request.TwitterLoginRequestBody
import net.tordevio.android.network.models.request.UserLoginRequestBody
import net.tordevio.android.network.models.request.UserRegisterRequestBody
import net.tordevio.android.network.models.request.VerifyOTPRequestBody
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserAuthModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.settings.Constant

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserAuthAPI {


    /**
     * app_code defaults to Constant.appCode, so a Kotlin caller passing only device_token still
     * sends both query parameters. The response payload is typed Any? and maps to no model.
     */
    @GET("auth/phone/logout")
    fun logOut(
        @Query("device_token") device_token: String,
        @Query("app_code") app_code: String = Constant.appCode
    ): Call<StatusResponse<Any?>>


    //When the mobile device logs in
    @POST("auth/phone/login")
    fun loginUser(@Body userRequestBody: UserLoginRequestBody): Call<UserAuthModel>


    //When the mobile device logs in with Facebook
    @POST("auth/phone/login")
    fun loginWithFacebook(
        @Body socialLoginRequestBody: FacebookLoginRequestBody
    ): Call<StatusResponse<UserModel>>


    /**
     * Google and Twitter login, like the Facebook one, post to the same path as plain login. Only
     * the request body type differs, so the serialized body alone tells these calls apart.
     */
    @POST("auth/phone/login")
    fun loginWithGoogle(
        @Body socialLoginRequestBody: GoogleLoginRequestBody
    ): Call<StatusResponse<UserModel>>


    @POST("auth/phone/login")
    fun loginWithTwitter(
        @Body socialLoginRequestBody: TwitterLoginRequestBody
    ): Call<StatusResponse<UserModel>>


    //When the mobile device registers
    @POST("auth/phone/register")
    fun registerUser(@Body userRequestBody: UserRegisterRequestBody): Call<UserAuthModel>


    //When the mobile device wants to verify the otp code
    @POST("auth/phone/verification")
    fun verifyOTP(@Body verifyOTPRequestBody: VerifyOTPRequestBody): Call<StatusResponse<UserModel>>


    //When the mobile device needs to resend the verification code
    @POST("auth/phone/resend-otp")
    fun resendOTP(@Body resendOTPRequestBody: ResendOTPRequestBody): Call<UserAuthModel>

}
