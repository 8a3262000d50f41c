/*
 * Turns the two PromotionAPI endpoints into callback methods. Each one builds a fresh Call from
 * getService and enqueues it with the getErrorHandlingCallback wrapper, so results reach the
 * caller asynchronously.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.reward.PromotionModel

class PromotionRetriever : BaseRetriever<PromotionAPI>() {


    override fun apiClass(): Class<PromotionAPI> {
        return PromotionAPI::class.java
    }

    fun getPromotions(
        page: Int, per_page: Int, callback: APICallback<in PaginationResponse<PromotionModel>>
    ) {

        this
            .getService()
            .getPromotions(page, per_page)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))
    }

    /**
     * byId is sent as the id query parameter. A single promotion comes back wrapped in
     * StatusResponse, while the list uses PaginationResponse.
     */
    fun getPromotion(byId: Int, callback: APICallback<in StatusResponse<PromotionModel>>) {
        this
            .getService()
            .getPromotion(byId)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))
    }

}
