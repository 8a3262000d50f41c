/*
 * Exposes BusinessAPI to callers that use APICallback. Each method takes the service from
 * getService(), builds the request and enqueues it asynchronously. It wraps the callback with
 * getErrorHandlingCallback, passing getRetrofit(). Results arrive only through the callback; the
 * methods themselves return Unit.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.ReserveRequestBody
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.merchant.OrderModel

/**
 * Comeback API Retriever
 **/

class BusinessRetriever : BaseRetriever<BusinessAPI>() {

    /**
     * Names the Retrofit interface this retriever is bound to, matching the generic type given to
     * BaseRetriever.
     */
    override fun apiClass(): Class<BusinessAPI> {
        return BusinessAPI::class.java
    }

    fun getAppSetting(
            callback: APICallback<in StatusResponse<MerchantSettingModel>>
    )  {
        return getService().getAppSetting()
                .enqueue(getErrorHandlingCallback(callback, retrofit = getRetrofit()))
    }

    fun getBusinessLocations(
            callback: APICallback<in PaginationResponse<BusinessLocationModel>>
    )  {
        return getService().getBusinessLocations()
                .enqueue(getErrorHandlingCallback(callback, retrofit = getRetrofit()))
    }

    /**
     * mainLocationId and locationId may be null and are passed through unchanged.
     */
    fun orderReserve(
            phone: String,
            startDate: String,
            startTime: String,
            mainLocationId: Int?,
            locationId: Int?,
            numSeats: Int,
            callback: APICallback<in StatusResponse<OrderModel>>
    )  {
        // Arguments are positional, so their order must follow ReserveRequestBody's constructor.
        val reserveBody = ReserveRequestBody(
                phone, startDate, startTime, mainLocationId, locationId, numSeats
        )
        return getService().postReserve(reserveBody)
                .enqueue(getErrorHandlingCallback(callback, retrofit = getRetrofit()))
    }
}
