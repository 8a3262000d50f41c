/*
 * Declares the Retrofit endpoints for reading and changing the user's profile, fetching a refresh
 * token and linking social accounts. Retrofit turns each method into a Call, which
 * UserUpdateRetriever enqueues.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.request.LinkFacebookRequestBody
import net.tordevio.android.network.models.request.LinkGoogleRequestBody
import net.tordevio.android.network.models.request.LinkTwitterRequestBody
import net.tordevio.android.network.models.request.UserUpdateRequestBody
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.RefreshTokenModel
import net.tordevio.android.network.models.response.user.UserDetailModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.settings.Constant

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Query

interface UserUpdateAPI {
    /**
     * A Kotlin caller that omits the argument gets Constant.appCode as the app_code query
     * parameter. getRefreshToken uses the same default.
     */
    @GET("phone/user")
    fun getUserDetail(@Query("app_code") app_code: String = Constant.appCode): Call<StatusResponse<UserModel>>

    @PATCH("phone/user")
    fun updateUserInformation(@Body userUpdateBody: UserUpdateRequestBody): Call<StatusResponse<UserDetailModel>>

    @GET("auth/phone/token")
    fun getRefreshToken(@Query("app_code") app_code: String = Constant.appCode):
            Call<StatusResponse<RefreshTokenModel>>

    /**
     * All three link endpoints PATCH this same path and differ only in the request body type they
     * serialize.
     */
    @PATCH("phone/user/social")
    fun linkFacebook(@Body linkFacebookRequestBody: LinkFacebookRequestBody): Call<StatusResponse<UserModel>>

    @PATCH("phone/user/social")
    fun linkGoogle(@Body linkGoogleRequestBody: LinkGoogleRequestBody): Call<StatusResponse<UserModel>>

    @PATCH("phone/user/social")
    fun linkTwitter(@Body linkTwitterRequestBody: LinkTwitterRequestBody): Call<StatusResponse<UserModel>>
}
