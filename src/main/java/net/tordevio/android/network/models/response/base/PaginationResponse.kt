/*
 * StatusResponse whose data is a list of T, with an extra total_row count.
 */
package net.tordevio.android.network.models.response.base

class PaginationResponse<T>(
    status: Int,
    message: String?,
    error: String?,
    data: List<T>,
    val total_row: Int
) : StatusResponse<List<T>>(
    status,
    message,
    error,
    data
)
