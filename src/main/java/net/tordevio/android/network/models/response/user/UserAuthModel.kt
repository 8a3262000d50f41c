/*
 * Adds a nullable otp to BaseResponse's status, message and error, passing those three straight to
 * the base constructor.
 */
package net.tordevio.android.network.models.response.user

import net.tordevio.android.network.models.response.base.BaseResponse

open class UserAuthModel(status: Int, message: String?, error: String?, val otp: String?
) : BaseResponse(status, message, error)
