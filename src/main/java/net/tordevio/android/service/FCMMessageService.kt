/*
 * Handles incoming Firebase Cloud Messaging messages. Each message first has its optional badge
 * field applied, then is flattened into a Bundle and handed to FIRLocalMessagingHelper to post a
 * local notification. Notification fields are written first and data fields afterwards, so a data
 * key with the same name overrides them.
 */
package net.tordevio.android.service

import android.os.Bundle
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMMessageService : FirebaseMessagingService() {


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        val from = remoteMessage?.from ?: ""
        Log.d(TAG, from)

        // A badge that fails to parse is only logged, so the notification below is still built.
        handleBadge(remoteMessage)

        buildLocalNotification(remoteMessage)
    }

    private fun buildLocalNotification(remoteMessage: RemoteMessage?) {
        val helper = FIRLocalMessagingHelper(application)
        helper.sendNotification(getBundleFromRemoteMessage(remoteMessage))
    }

    private fun handleBadge(remoteMessage: RemoteMessage?) {
        val badgeCountData = remoteMessage?.data!!
        // Example: data badge "3" sets the count to 3, while "three" fails in toInt and is logged
        // instead.
        if (badgeCountData["badge"] != null) {
            try {
                val badgeCount = (badgeCountData["badge"] as String).toInt()

                BadgeHelper(this).setBadgeCount(badgeCount)
            } catch (e: Exception) {
                Log.e(TAG, "Badge count needs to be an integer", e)
            }

        }
    }

    /**
     * A data-only message has no notification payload; its data fields fill the bundle.
     */
    private fun getBundleFromRemoteMessage(remoteMessage: RemoteMessage?): Bundle {
        val bundle = Bundle()

        if (remoteMessage != null && remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification?.body)

            bundle.putString("google.message_id", remoteMessage.messageId)
            bundle.putString("title", remoteMessage.notification?.title)
            bundle.putString("body", remoteMessage.notification?.body)
            bundle.putString("click_action", remoteMessage.notification?.clickAction)
            bundle.putString("color", remoteMessage.notification?.color)
            bundle.putString("sound", remoteMessage.notification?.sound)
        }
        // Example: notification title "Hi" plus data field title "Yo" leaves "Yo" in the bundle.
        if (remoteMessage?.data != null) {
                for (key in remoteMessage.data.keys) {
                    bundle.putString(key, remoteMessage.data[key])
                }
        }

        return bundle
    }

    companion object {

        private const val TAG = "FCMMessageService"
    }
}
