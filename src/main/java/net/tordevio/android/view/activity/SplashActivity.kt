/*
 * Shows a splash layout while it prepares app-wide state, then opens the main screen. onCreate
 * restores the stored language, loads remote config and sets up the user store. After a fixed
 * delay it starts the app settings request and the user detail request. Every outcome of the
 * settings request ends in gotoMain. gotoMain forwards any promotion or notification id from the
 * launch extras and closes the splash.
 */
package net.tordevio.android.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.save

import net.tordevio.android.R
import net.tordevio.android.extensions.getUserDetail
import net.tordevio.android.extensions.isTokenExpired
import net.tordevio.android.extensions.refreshToken
import net.tordevio.android.network.apis.BusinessRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.storage.LanguageModel
import net.tordevio.android.service.loadRemoteConfig
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.UserDataStore

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Screen as app start. It does:
 * 1. Load the stored language and remote config
 * 2. Init UserData
 * 3. Fetch and save config information of application
 */


class SplashActivity : AppCompatActivity() {

    private val retriever: BusinessRetriever = BusinessRetriever()
    /**
     * Created on the main thread, so the delayed block runs there; onDestroy clears its pending
     * work.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        //Language manager
        GlobalVariable.languageModel = LanguageModel().queryFirst() ?: LanguageModel("en", "English")
        loadRemoteConfig(this)
        UserDataStore.getInstance()
        // After 3000 ms both requests start, and the settings callback then opens the main screen.
        handler.postDelayed({
            getAppInfo()
            getUserDetail()
        }, 3000)
    }

    override fun onDestroy() {
        // A splash closed before the delay ends (back pressed) opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    /**
     * Request config information of application, replace the stored one and go to main screen.
     */
    private fun getAppInfo() {
        var callback = object : APICallback<StatusResponse<MerchantSettingModel>>() {

            override fun onSuccess(data: StatusResponse<MerchantSettingModel>) {
                // The stored settings are deleted and replaced off the main thread. Navigation
                // waits for the save to return, so the main screen sees the new settings.
                doAsync {
                    MerchantSettingModel().deleteAll()
                    data.data.save()
                    uiThread {
                        gotoMain()
                    }
                }
            }

            override fun failure(errors: APICallback.Error) {
                // On an expired token the token is refreshed before navigating. Any other error
                // goes straight to the main screen and keeps the previously stored settings, since
                // they are only deleted on success.
                if (isTokenExpired(errors)) {
                    refreshToken {
                        gotoMain()
                    }
                } else {
                    gotoMain()
                }
            }
        }
        retriever.getAppSetting(callback)
    }

    /**
     * Go to main screen, forwarding a promotion or notification id from the launch extras.
     */
    internal fun gotoMain() {
        val intentSplash = Intent(this, MainActivity::class.java)
        // Example: launch extras holding data = {id: "42", promotion_type: "promotion"} put "42"
        // under PROMOTION_ID_EXTRA. The type "notification" uses NOTIFICATION_ID_EXTRA instead,
        // and any other type or a missing id forwards nothing.
        if (intent.extras?.containsKey("data") == true) {
            val data = intent.extras!!.getBundle("data")
            if(data!!.containsKey("id") && data.getString("promotion_type") == "promotion") {
                intentSplash.putExtra(BaseActivity.PROMOTION_ID_EXTRA, data.getString("id"))
            } else if (data.containsKey("id") && data.getString("promotion_type") == "notification") {
                intentSplash.putExtra(BaseActivity.NOTIFICATION_ID_EXTRA, data.getString("id"))
            }
        }
        startActivity(intentSplash)
        // Fade animations replace the default transition. The finish that follows removes the
        // splash, so going back does not return to it.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }
}
