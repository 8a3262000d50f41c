/*
 * Callback a network call reports to: subclasses must handle a typed success, while failure
 * handling is optional and receives an Error with a status code and message.
 */
package net.tordevio.android.network.callback

import net.tordevio.android.network.models.response.base.BaseResponse

abstract class APICallback<in T : BaseResponse> {

    abstract fun onSuccess(data: T)

    open fun failure(errors: Error) {
    }

    class Error(
        val statusCode: Int = UNKNOWN_ERROR,
        message: String = "Unknown Error"
    ) {
        var message: String = message

        init {
            // Status 503 always overrides the passed message, so a custom text for connection
            // errors is discarded.
            if (statusCode == NETWORK_CONNECTION_ERROR) this.message = "Network connection error"
        }

        companion object {
            const val UNKNOWN_ERROR = 520
            const val NETWORK_CONNECTION_ERROR = 503
            const val TOKEN_EXPIRED = 401
        }
    }
}
