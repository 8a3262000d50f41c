/*
 * Retrofit declaration of the merchant endpoints. Each method only describes a request and returns
 * an unexecuted Call, which BusinessRetriever enqueues.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.request.ReserveRequestBody
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.merchant.OrderModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Comeback API Specification
 **/

interface BusinessAPI {

    @GET("phone/merchant ")
    fun getAppSetting(
    ): Call<StatusResponse<MerchantSettingModel>>

    /**
     * No paging parameters are sent, but the reply is still wrapped in PaginationResponse.
     */
    @GET("phone/businesslocations")
    fun getBusinessLocations(
    ): Call<PaginationResponse<BusinessLocationModel>>

    /**
     * reserveBody is serialized as the request body by Retrofit's configured converter.
     */
    @POST("phone/reserve")
    fun postReserve(
            @Body reserveBody: ReserveRequestBody
    ): Call<StatusResponse<OrderModel>>

}
