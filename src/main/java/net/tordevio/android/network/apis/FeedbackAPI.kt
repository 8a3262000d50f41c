/*
 * Retrofit declaration of the feedback endpoint, returning an unexecuted Call that
 * FeedbackRetriever enqueues.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.request.FeedbackRequestBody
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.feedback.FeedbackModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Comeback API Specification
 **/

interface FeedbackAPI {

    /**
     * The body is serialized by Retrofit's configured converter.
     */
    @POST("phone/feedback")
    fun postFeedback(
            @Body feedbackBody: FeedbackRequestBody
    ): Call<StatusResponse<FeedbackModel>>

}
