/*
 * Fetches notification pages and single notifications through NotificationAPI. Each call is
 * enqueued asynchronously with a callback wrapped by getErrorHandlingCallback. Results come back
 * only through the supplied APICallback.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.notification.NotificationModel

/**
 * Comeback API Retriever
 **/

class NotificationRetriever : BaseRetriever<NotificationAPI>() {

    override fun apiClass(): Class<NotificationAPI> {
        return NotificationAPI::class.java
    }

    /**
     * per_page is always passed explicitly here, so the interface's default of 20 is not used.
     */
    fun getNotificationList(
            page: Int,
            per_page: Int,
            callback: APICallback<in PaginationResponse<NotificationModel>>
    )  {
        return getService().getNotifications(page, per_page)
                .enqueue(getErrorHandlingCallback(callback, retrofit = getRetrofit()))
    }

    /**
     * The id is forwarded as-is and becomes the "id" query parameter.
     */
    fun getNotificationDetail(
            id: String,
            callback: APICallback<in StatusResponse<NotificationModel>>
    )  {
        return getService().getNotificationById(id)
                .enqueue(getErrorHandlingCallback(callback, retrofit = getRetrofit()))
    }
}
