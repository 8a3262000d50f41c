package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.queryAllAsFlowable
import net.tordevio.android.network.models.response.user.UserModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class UserSubscriber(private val fragment: SettingFragment) : (AnkoAsyncContext<SettingFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<SettingFragment>) {
        // Stored on the fragment so it can be disposed; shows the stored user on every change.
        fragment.userSubscriber = UserModel().queryAllAsFlowable().subscribe { users ->
            if (users.isNotEmpty()) {
                val user = users[0]
                asyncContext.uiThread { fragment.updateUserSetting(user) }
            }
        }
    }
}
