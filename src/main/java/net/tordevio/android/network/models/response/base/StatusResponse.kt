/*
 * Adds a typed data payload to BaseResponse's status, message and error fields.
 */
package net.tordevio.android.network.models.response.base

open class StatusResponse<T>(
    status: Int,
    message: String?,
    error: String?,
    val data: T
) : BaseResponse(
    status,
    message,
    error
)
