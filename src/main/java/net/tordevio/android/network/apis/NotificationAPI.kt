/*
 * Retrofit declaration of the notification endpoints. Both return unexecuted Calls that
 * NotificationRetriever enqueues.
 */
package net.tordevio.android.network.apis

import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.notification.NotificationModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Comeback API Specification
 **/

interface NotificationAPI {

    /**
     * Both values go out as query parameters, e.g. ?page=2&per_page=20. Kotlin fills per_page with
     * 20 when a caller omits it.
     */
    @GET("phone/notifications")
    fun getNotifications(
            @Query("page") page: Int,
            @Query("per_page") per_page: Int = 20
    ): Call<PaginationResponse<NotificationModel>>

    /**
     * The id is sent as a query parameter, not a path segment.
     */
    @GET("phone/notification")
    fun getNotificationById(
            @Query("id") id: String
    ): Call<StatusResponse<NotificationModel>>

}
