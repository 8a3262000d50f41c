package net.tordevio.android.view.activity

import net.tordevio.android.extensions.showNetworkErrorDialog

internal class RequestPlaceOrderFailureRefresh(private val callback: OrderPickUpRequestPlaceOrderCallback)
    : (Boolean) -> Unit {
    /**
     * True places the order again with the fresh token; false closes the progress dialog and shows
     * a network error.
     */
    override fun invoke(refreshed: Boolean) {
        if (refreshed) {
            callback.activity.requestPlaceOrder()
        } else {
            callback.activity.hideProgressDialog()
            callback.activity.showNetworkErrorDialog()
        }
    }
}
