package net.tordevio.android.network.models.response.base

import org.json.JSONObject

/**
 * Unlike BaseResponse, this carries raw JSONObject data, which is declared non-null.
 */
data class ErrorModel(
    val status: Int,
    val error: String?,
    val data: JSONObject,
    val message: String?
)
