/*
 * Declares the two promotion GET endpoints as Retrofit calls, with paths relative to the base URL
 * and every parameter sent as a query string; for example, getPromotion(5) requests
 * phone/promotion?id=5.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.PromotionModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PromotionAPI {

    @GET("phone/promotion")
    fun getPromotion(@Query("id") id: Int): Call<StatusResponse<PromotionModel>>

    @GET("phone/promotions")
    fun getPromotions(
        @Query("page") page: Int, @Query("per_page") per_page: Int
    ): Call<PaginationResponse<PromotionModel>>

}
