/*
 * Lets a Fragment call the host activity's alert, keyboard, error, token-refresh and sharing
 * helpers by forwarding each call to the same-named extension on its activity. Every forward uses
 * a safe call, so while the fragment is detached and activity is null, the call does nothing and
 * any completion lambda is never run.
 */
package net.tordevio.android.extensions

import android.graphics.Bitmap
import android.support.v4.app.Fragment
import android.view.View
import net.tordevio.android.network.callback.APICallback

fun Fragment.refreshToken(completion: (Boolean) -> Unit) {
    activity?.refreshToken(completion)
}

fun Fragment.showAlertMessage(title: String? = null, message: String,
                              isCancelable: Boolean = true, positiveText: String = "OK",
                              completion: () -> Unit = {}) {
    // Delegates to the full overload with no negative button text and an empty negative callback.
    showAlertMessage(title, message, isCancelable, positiveText, null, completion, {})
}

fun Fragment.showAlertMessage(title: String? = null, message: String,
                              isCancelable: Boolean = true, positiveText: String = "OK",
                              negativeText: String? = null,
                              positiveCompletion: () -> Unit = {},
                              negativeCompletion: () -> Unit = {}) {
    activity?.showAlertMessage(title, message, isCancelable, positiveText, negativeText,
            positiveCompletion, negativeCompletion)
}

fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

fun Fragment.setTapToHideKeyboard(view: View) {
    activity?.setTapToHideKeyboard(view)
}

fun Fragment.showNetworkErrorDialog() {
    activity?.showNetworkErrorDialog()
}

fun Fragment.showNetworkErrorToast() {
    activity?.showNetworkErrorToast()
}

fun Fragment.showErrorMessage(error: APICallback.Error) {
    activity?.showErrorMessage(error)
}

fun Fragment.shareToFacebook(description: String, bitmap: Bitmap) {
    activity?.shareToFacebook(description, bitmap)
}
