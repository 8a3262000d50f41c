/*
 * Wraps the application context with a private preferences store and starts one
 * SendNotificationTask per bundle. It passes the companion's foreground flag, which is shared by
 * every helper instance.
 */
package net.tordevio.android.service

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

/**
 * Helper class which sends a local system notification to the OS.
 */

class FIRLocalMessagingHelper(val context: Application) {
    private var sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE)

    fun sendNotification(bundle: Bundle) {
        SendNotificationTask(context, sharedPreferences, mIsForeground, bundle).execute()
    }

    companion object {

        private val TAG = "FIRLocalMessagingHelper"
        private val PREFERENCES_KEY = "TordeVioSystemNotification"
        private var mIsForeground = false
    }
}
