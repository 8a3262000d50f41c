/*
 * Persists a push device token in its own private SharedPreferences file. Reading returns null
 * until a token is saved.
 */
package net.tordevio.android.utils

import android.content.Context
import android.content.SharedPreferences

class PushPref(context: Context) {
    private val PREFS_NAME = "com.chantz.push_fcm_prefs"
    private val DEVICE_TOKEN = "deviceToken"

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var deviceToken: String?
        set(token) {
        // apply queues the disk write and returns without waiting.
        prefs.edit().putString(DEVICE_TOKEN, token).apply()
    }

    get() {
        return prefs.getString(DEVICE_TOKEN, null)
    }

    companion object {
        val REGISTRATION_COMPLETE = "registrationComplete"
    }

}
