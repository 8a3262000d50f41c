/*
 * Common status, message and error fields, inherited by StatusResponse and its subclasses.
 */
package net.tordevio.android.network.models.response.base

abstract class BaseResponse(
    val status: Int,
    val message: String?,
    val error: String?
)
