/*
 * Declares the reward endpoints as Retrofit calls: one GET for the point total, four POSTs that
 * send a request body to claim or redeem points and stamps, and a paged GET for activity history.
 * Claims of either kind return ClaimModel and redemptions of either kind return RedeemModel, each
 * inside StatusResponse.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.request.ClaimPointRequestBody
import net.tordevio.android.network.models.request.ClaimProgramRequestBody
import net.tordevio.android.network.models.request.RedeemPointProgramRequestBody
import net.tordevio.android.network.models.request.RedeemProgramRequestBody
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.ClaimModel
import net.tordevio.android.network.models.response.reward.HistoryModel
import net.tordevio.android.network.models.response.reward.RedeemModel
import net.tordevio.android.network.models.response.reward.TotalPointModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RewardAPI {


    /**
     * Takes no parameters, so nothing in this call selects whose total is returned.
     */
    @GET("phone/points/user")
    fun getTotalPoint(): Call<StatusResponse<TotalPointModel>>

    @POST("phone/point/claim")
    fun claimPoint(
        @Body data: ClaimPointRequestBody
    ): Call<StatusResponse<ClaimModel>>


    @POST("phone/point/redeem")
    fun redeemPointProgram(
        @Body data: RedeemPointProgramRequestBody
    ): Call<StatusResponse<RedeemModel>>


    @POST("phone/stamp/claim")
    fun claimStamp(
        @Body data: ClaimProgramRequestBody
    ): Call<StatusResponse<ClaimModel>>


    @POST("phone/stamp/redeem")
    fun redeemStampProgram(
        @Body data: RedeemProgramRequestBody
    ): Call<StatusResponse<RedeemModel>>


    /**
     * The Kotlin defaults on this interface method are filled in when a Kotlin caller omits them,
     * so getHistoryActivities() requests phone/activities?page=1&per_page=20.
     */
    @GET("phone/activities")
    fun getHistoryActivities(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): Call<PaginationResponse<HistoryModel>>

}
