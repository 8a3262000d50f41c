/*
 * Handles the server's answer to linking a social account from SettingFragment. On success it
 * closes the progress dialog, runs LinkWithSocialSuccess on doAsync's background thread, then
 * hands the user to the fragment on the UI thread. An expired token starts a refresh, handled by
 * LinkWithSocialFailure with tokenRefreshCompletion, and the dialog stays open meanwhile. Any
 * other error closes the dialog and shows the message.
 */
package net.tordevio.android.view.fragment

import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.extensions.showErrorMessage
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class LinkWithSocialCallback(private val fragment: SettingFragment,
                                      private val tokenRefreshCompletion: () -> Unit)
    : APICallback<StatusResponse<out UserModel>>() {

    /**
     * Stores the new connection flags, then shows the updated user.
     */
    override fun onSuccess(data: StatusResponse<out UserModel>) {
        fragment.hideProgressDialog()
        doAsync {
            LinkWithSocialSuccess(data)(this)
            // This is queued only after the success step has finished on the background thread.
            uiThread { fragment.updateUserSetting(data.data) }
        }
    }

    override fun failure(errors: APICallback.Error) {
        if (isTokenExpired(errors)) {
            fragment.refreshToken(LinkWithSocialFailure(fragment, tokenRefreshCompletion))
        } else {
            fragment.hideProgressDialog()
            fragment.showErrorMessage(errors)
        }
    }
}
