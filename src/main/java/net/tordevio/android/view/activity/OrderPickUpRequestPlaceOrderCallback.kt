/*
 * Handles the place-order API result for OrderPickUpActivity: success hides the progress dialog,
 * clears the stored cart and reports the server message, while failure refreshes an expired token
 * or shows the error.
 */
package net.tordevio.android.view.activity

import com.vicpin.krealmextensions.deleteAll

import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.OrderModel
import net.tordevio.android.network.models.response.product.CartModel

import org.jetbrains.anko.doAsync

class OrderPickUpRequestPlaceOrderCallback(internal val activity: OrderPickUpActivity) :
    APICallback<StatusResponse<OrderModel>>() {

    override fun onSuccess(data: StatusResponse<OrderModel>) {
        activity.hideProgressDialog()
        doAsync {
            // Runs on a background thread, so the cart may still hold rows when onOrderSuccessful
            // runs.
            CartModel().deleteAll()
        }
        activity.onOrderSuccessful(data.message)
    }

    override fun failure(errors: APICallback.Error) {
        if (errors.isTokenExpired()) {
            // The progress dialog stays visible during the token refresh, and this callback goes
            // to RequestPlaceOrderFailureRefresh.
            activity.refreshToken(RequestPlaceOrderFailureRefresh(this))
        } else {
            activity.hideProgressDialog()
            activity.showErrorMessage(errors)
        }
    }

}
