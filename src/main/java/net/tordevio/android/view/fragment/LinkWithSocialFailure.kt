/*
 * Handles a failed social-link request: invoked with true it runs the given completion, otherwise
 * it hides the fragment's progress dialog and shows the network error dialog.
 */
package net.tordevio.android.view.fragment

import net.tordevio.android.extensions.showNetworkErrorDialog

internal class LinkWithSocialFailure(private val settingFragment: SettingFragment,
                            private val tokenRefreshCompletion: () -> Unit)
    : (Boolean) -> Unit {
    override fun invoke(refreshed: Boolean) {
        if (refreshed) {
            tokenRefreshCompletion.invoke()
        } else {
            settingFragment.hideProgressDialog()
            settingFragment.showNetworkErrorDialog()
        }
    }
}
