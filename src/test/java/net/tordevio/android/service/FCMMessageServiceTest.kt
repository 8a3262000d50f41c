/*
 * Feeds push messages straight to FCMMessageService and reads the notification it posts from the
 * shadow NotificationManager. A tap is simulated in two steps: a running task is set through the
 * shadow ActivityManager, then DummyActivity is launched with the intent saved in the
 * notification's content PendingIntent. The activity it starts next shows where the tap leads,
 * which depends on whether the app is running.
 */
package net.tordevio.android.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.support.v4.app.NotificationCompat
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import net.tordevio.android.AppTest
import net.tordevio.android.R
import net.tordevio.android.pass
import net.tordevio.android.view.activity.DummyActivity
import net.tordevio.android.view.activity.MainActivity
import net.tordevio.android.view.activity.NotificationDetailActivity
import net.tordevio.android.view.activity.PromotionDetailActivity
import net.tordevio.android.view.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 22: a push posts a system notification; tapping it opens what the push names. */
class FCMMessageServiceTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    private fun receive(message: RemoteMessage.Builder): Notification {
        // setFrom gives the message a sender before build; the newest posted notification is taken
        // as the one this message produced.
        Robolectric.setupService(FCMMessageService::class.java).onMessageReceived(message.setFrom("sender").build())
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.last()
    }

    /** Taps the notification while the task holds the given activities. */
    private fun tap(notification: Notification, top: Class<*>, activities: Int): DummyActivity {
        // The fake task decides DummyActivity's path. With MainActivity on top of two activities,
        // the tap goes straight to the promotion; with DummyActivity alone, it goes through the
        // splash.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(
                ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, top); numActivities = activities }))
        return launch(DummyActivity::class.java, shadowOf(notification.contentIntent).savedIntent)
    }

    @Test
    fun notificationPushWhileTheAppRunsOpensItsPromotion() {
        // The notification payload supplies the title and body, while the data map carries the id
        // and type that pick the screen.
        val notification = receive(RemoteMessage.Builder("app")
                .setNotification(mapOf("title" to "Happy hour", "body" to "Two for one", "color" to "#FF5722"))
                .addData("id", "7").addData("promotion_type", "promotion"))
        assertEquals("Happy hour", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Two for one", notification.extras.getString(NotificationCompat.EXTRA_TEXT))

        val dummy = tap(notification, MainActivity::class.java, 2)
        val promotion = started(dummy)
        assertEquals(PromotionDetailActivity::class.java.name, promotion.component!!.className)
        assertEquals("7", promotion.getStringExtra("promotion_id"))
    }

    @Test
    fun dataOnlyPushOpensItsNotificationThroughSplashAndMainWhenTheAppIsNotRunning() {
        // With no notification payload, the title and body come from the data map instead.
        val notification = receive(RemoteMessage.Builder("app").addData("title", "Breakfast")
                .addData("body", "Free pastry").addData("id", "3").addData("promotion_type", "notification"))
        assertEquals("Breakfast", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Free pastry", notification.extras.getString(NotificationCompat.EXTRA_TEXT))

        val splash = launch(SplashActivity::class.java, started(tap(notification, DummyActivity::class.java, 1)))
        // Lets the splash's delay run out so it starts MainActivity.
        pass(3100)
        val main = launch(MainActivity::class.java, started(splash))
        val open = started(main)
        assertEquals(NotificationDetailActivity::class.java.name, open.component!!.className)
        val detail = launch(NotificationDetailActivity::class.java, open)
        // The name comes from the server's record for id 3, so its arrival shows the detail page
        // fetched it.
        waitFor("the notification") { detail.findViewById<TextView>(R.id.notification_name).text == "Members' breakfast" }
    }
}
