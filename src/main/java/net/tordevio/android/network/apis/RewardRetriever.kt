/*
 * Wraps RewardAPI so callers pass reward, employee and key values as loose arguments plus an
 * APICallback. Each claim or redeem method first packs its arguments, in order, into the matching
 * request body. Every method then takes a fresh Call from getService and enqueues it with the
 * wrapper from getErrorHandlingCallback and the Retrofit instance. Results arrive later through
 * that wrapper, and nothing here blocks or returns data.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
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

class RewardRetriever : BaseRetriever<RewardAPI>() {

    override fun apiClass(): Class<RewardAPI> {
        return RewardAPI::class.java
    }

    fun getTotalPoint(callback: APICallback<in StatusResponse<TotalPointModel>>) {
        this
            .getService()
            .getTotalPoint()
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))
    }


    /**
     * Points and stamps take the same five arguments but are sent to different paths as different
     * body types: ClaimPointRequestBody here and ClaimProgramRequestBody in claimStamp.
     */
    fun claimPoint(
        reward_id: Int, employee_id: String,
        security_key: String, total_earned: Int, social_shared: String?,
        callback: APICallback<in StatusResponse<ClaimModel>>
    ) {

        // All five values bind by position, so their order must match the ClaimPointRequestBody
        // constructor.
        val claimProgramRequestBody =
            ClaimPointRequestBody(
                reward_id,
                employee_id,
                security_key,
                total_earned,
                social_shared
            )

        this.getService().claimPoint(claimProgramRequestBody)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))


    }

    /**
     * social_shared defaults to null here but not in claimPoint. Because callback follows it,
     * callers relying on that default must pass callback by name.
     */
    fun claimStamp(
        reward_id: Int, employee_id: String, security_key: String,
        total_earned: Int, social_shared: String? = null,
        callback: APICallback<in StatusResponse<ClaimModel>>
    ) {
        val claimStampBody = ClaimProgramRequestBody(
            reward_id,
            employee_id,
            security_key,
            total_earned,
            social_shared
        )

        this
            .getService()
            .claimStamp(claimStampBody)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))

    }


    /**
     * Unlike redeemStampProgram, this request also sends product_id in its body.
     */
    fun redeemPointProgram(
        reward_id: Int, employee_id: String,
        security_key: String, product_id: Int,
        callback: APICallback<in StatusResponse<RedeemModel>>
    ) {

        val redeemPointProgramRequestBody =
            RedeemPointProgramRequestBody(
                reward_id,
                employee_id,
                security_key,
                product_id
            )

        this
            .getService()
            .redeemPointProgram(redeemPointProgramRequestBody)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))


    }

    fun redeemStampProgram(
        reward_id: Int, employee_id: String,
        security_key: String,
        callback: APICallback<in StatusResponse<RedeemModel>>
    ) {
        val redeemProgramRequestBody = RedeemProgramRequestBody(
            reward_id,
            employee_id,
            security_key
        )

        this
            .getService()
            .redeemStampProgram(redeemProgramRequestBody)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))


    }


    /**
     * page has no default, while perPage defaults to 20. Both are always passed on, so RewardAPI's
     * own defaults are never used through this method.
     */
    fun getHistoryActivities(
        page: Int,
        perPage: Int = 20,
        callback: APICallback<in PaginationResponse<HistoryModel>>
    ) {
        this
            .getService()
            .getHistoryActivities(page, perPage)
            .enqueue(getErrorHandlingCallback(callback, this.getRetrofit()))
    }


}
