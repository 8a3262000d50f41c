/*
 * Broadcast entry point that posts a local notification from the intent's extras, or from an empty
 * bundle when there are none, through a new FIRLocalMessagingHelper built on the application
 * context.
 */
package net.tordevio.android.service

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

class FIRLocalMessagingPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("FIRLocalMessaging", "Got BroadcastReceiver")
        val bundle = intent?.extras ?: Bundle()
        val application = context?.applicationContext as Application
        val helper = FIRLocalMessagingHelper(application)
        helper.sendNotification(bundle)
    }
}
