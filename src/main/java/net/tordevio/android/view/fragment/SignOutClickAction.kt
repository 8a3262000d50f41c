/*
 * Runs the sign-out flow for SettingFragment. It shows a progress dialog, then hands the stored
 * push token to BaseApplication.signOut. Once that call completes, it closes the dialog, clears
 * the stored user, shows a toast and opens the home page.
 */
package net.tordevio.android.view.fragment

import android.view.Gravity
import net.tordevio.android.BaseApplication
import net.tordevio.android.extensions.goToHomePage
import net.tordevio.android.extensions.toast
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.LOGGING_OUT
import net.tordevio.android.utils.LOGOUT_SUCCEED
import net.tordevio.android.utils.PushPref
import net.tordevio.android.utils.UserDataStore

internal class SignOutClickAction(private val fragment: SettingFragment) : () -> Unit {

    /**
     * Signs out on the server and clears the stored data, then reopens the home page as a guest.
     */
    override fun invoke() {
        // When the fragment has no activity, nothing is shown and no sign-out starts.
        val activity = fragment.activity ?: return
        fragment.showProgressDialog(getRCString(LOGGING_OUT))
        // An empty string is sent when no push token is stored.
        BaseApplication.instance.signOut(PushPref(activity).deviceToken ?: "") {
            fragment.hideProgressDialog()
            UserDataStore.instance.clearUserData()
            activity.toast(getRCString(LOGOUT_SUCCEED), Gravity.CENTER)
            activity.goToHomePage(true)
        }
    }
}
