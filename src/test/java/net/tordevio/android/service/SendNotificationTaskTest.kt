package net.tordevio.android.service

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import net.tordevio.android.view.activity.DummyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SendNotificationTaskTest {
    @Test
    fun pushBundleBecomesNotificationThatOpensDummyActivityWithItsData() {
        val app = RuntimeEnvironment.getApplication() as Application
        val prefs = app.getSharedPreferences("TordeVioSystemNotification", Context.MODE_PRIVATE)
        val bundle = Bundle().apply {
            putString("title", "Happy hour")
            putString("body", "Two for one")
            putString("color", "#FF5722")
            putString("sound", "default")
            putString("id", "7")
            putString("promotion_type", "promotion")
        }
        SendNotificationTask(app, prefs, false, bundle).execute()
        SendNotificationTask(app, prefs, false, bundle).execute()

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(2, manager.size())
        val notification = manager.getNotification(2)
        assertEquals("Happy hour", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Two for one", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(DummyActivity::class.java.name, intent.component!!.className)
        assertEquals("7", intent.getStringExtra("id"))
        assertEquals("promotion", intent.getStringExtra("promotion_type"))
    }
}
