package net.tordevio.android.service

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import net.tordevio.android.R
import net.tordevio.android.view.activity.DummyActivity

/**
 * Posts a system notification from the bundle FCMMessageService fills (title, body, color, sound
 * and the data keys). Tapping it opens DummyActivity with the bundle, which routes on "id" and
 * "promotion_type". Each notification gets the next id kept in sharedPreferences. It is posted
 * whether or not the app is in the foreground.
 */
class SendNotificationTask(
        private val context: Application,
        private val sharedPreferences: SharedPreferences,
        private val isForeground: Boolean,
        private val bundle: Bundle
) {

    fun execute() {
        val notificationId = sharedPreferences.getInt(NOTIFICATION_ID, 0) + 1
        sharedPreferences.edit().putInt(NOTIFICATION_ID, notificationId).apply()

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH))
        }

        val intent = Intent(context, DummyActivity::class.java)
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val body = bundle.getString("body")
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(bundle.getString("title"))
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
        bundle.getString("color")?.let { builder.setColor(Color.parseColor(it)) }
        bundle.getString("sound")?.let { builder.setSound(soundUri(it)) }

        manager.notify(notificationId, builder.build())
    }

    // "default", or the name of a raw resource of the app; an unknown name plays the default sound.
    private fun soundUri(sound: String): Uri {
        val resId = context.resources.getIdentifier(sound.substringBeforeLast('.'), "raw", context.packageName)
        return if (sound == "default" || resId == 0) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        else Uri.parse("android.resource://${context.packageName}/$resId")
    }

    companion object {
        const val CHANNEL_ID = "tordevio_notifications"
        const val NOTIFICATION_ID = "notification_id"
    }
}
