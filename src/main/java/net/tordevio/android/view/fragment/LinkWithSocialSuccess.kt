package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.save

import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.utils.UserDataStore

import org.jetbrains.anko.AnkoAsyncContext

internal class LinkWithSocialSuccess(private val response:
                                     StatusResponse<out UserModel>)
    : (AnkoAsyncContext<LinkWithSocialCallback>) -> Unit {
    /**
     * Copies only the social connection flags and updated_at into the stored user before saving.
     * Throws if no user data is stored.
     */
    override fun invoke(it: AnkoAsyncContext<LinkWithSocialCallback>) {
        val models = UserDataStore.instance.userData!!
        val model = response.data
        models.connected_facebook = model.connected_facebook
        models.connected_google = model.connected_google
        models.connected_twitter = model.connected_twitter
        models.updated_at = model.updated_at
        models.save()
    }
}
