/*
 * Shaped as the body of an Anko async task for a successful social-link response, it copies the
 * three connected_* flags and updated_at from the response's user onto the stored user and saves
 * that user with the Realm save extension.
 */
package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.save

import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.utils.UserDataStore

import org.jetbrains.anko.AnkoAsyncContext

internal class LinkWithSocialSuccess(private val response:
                                     StatusResponse<out UserModel>)
    : (AnkoAsyncContext<LinkWithSocialCallback>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<LinkWithSocialCallback>) {
        // The !! throws if no user is stored; every stored field other than the four copied below
        // is left untouched.
        val storedUser = UserDataStore.instance.userData!!
        val linkedUser = response.data
        storedUser.connected_facebook = linkedUser.connected_facebook
        storedUser.connected_google = linkedUser.connected_google
        storedUser.connected_twitter = linkedUser.connected_twitter
        storedUser.updated_at = linkedUser.updated_at
        storedUser.save()
    }
}
