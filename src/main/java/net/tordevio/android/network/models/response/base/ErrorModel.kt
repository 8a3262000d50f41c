package net.tordevio.android.network.models.response.base

/**
 * Unlike BaseResponse, this carries the error's raw data, read by Gson as maps and lists.
 */
data class ErrorModel(
    val status: Int,
    val error: String?,
    val data: Any?,
    val message: String?
)
