/*
 * Sends user feedback through FeedbackAPI. It builds the request body from plain arguments and
 * enqueues the call with a callback wrapped by getErrorHandlingCallback. The outcome arrives only
 * through that callback.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.request.FeedbackRequestBody
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.feedback.FeedbackModel

/**
 * Comeback API Retriever
 **/

class FeedbackRetriever : BaseRetriever<FeedbackAPI>() {

    override fun apiClass(): Class<FeedbackAPI> {
        return FeedbackAPI::class.java
    }

    fun postFeedback(
            category: String,
            feedback: String,
            showUser: Boolean,
            callback: APICallback<in StatusResponse<FeedbackModel>>
    )  {
        // The body takes an integer flag, so showUser becomes 1 or 0. Arguments are positional and
        // must follow the constructor order.
        val feedbackBody = FeedbackRequestBody(
                category, feedback, if (showUser) 1 else 0
        )
        return getService().postFeedback(feedbackBody)
                .enqueue(getErrorHandlingCallback(callback, retrofit = getRetrofit()))
    }
}
