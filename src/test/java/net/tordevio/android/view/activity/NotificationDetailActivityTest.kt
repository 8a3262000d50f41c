/*
 * Robolectric tests of NotificationDetailActivity, opened with only a notification id as a push
 * would open it, so the screen fetches the notification from the test server. open launches it and
 * waits until the loaded notification is set. The tests check the shown fields and each share
 * route: the Facebook share dialog and its callback, an intent to an installed app, a toast for an
 * app that is not installed, and the error state with its retry.
 */
package net.tordevio.android.view.activity

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import net.tordevio.android.AppTest
import net.tordevio.android.R
import net.tordevio.android.service.getRCString
import net.tordevio.android.texts
import net.tordevio.android.utils.GOOGLE_PLUS_ISNT_YET_INSTALL
import net.tordevio.android.utils.TRY_AGAIN
import net.tordevio.android.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 21: a notification's detail, opened by id as a push opens it, and its shares. */
class NotificationDetailActivityTest : AppTest() {

    /**
     * The explicit intent carries only NOTIFICATION_EXTRA_ID; waiting for mNotification makes
     * every caller start from a loaded screen.
     */
    private fun open(id: String): NotificationDetailActivity {
        val detail = launch(NotificationDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity::class.java)
                        .putExtra(NotificationDetailActivity.NOTIFICATION_EXTRA_ID, id))
        waitFor("the notification") { detail.mNotification != null }
        return detail
    }

    @Test
    fun showsTheNotificationAndItsFacebookShareReachesTheCallback() {
        // Changed in the seed before opening, so the fetched notification repeats on Saturdays and
        // the date line shows it.
        server.seed().getAsJsonArray("notifications")[1].asJsonObject.addProperty("not_repeat_day", "sa")
        val detail = open("2")
        assertEquals("Double points Tuesday", detail.findViewById<TextView>(R.id.notification_name).text)
        assertEquals("Repeats on Saturdays at 07:00", detail.findViewById<TextView>(R.id.notification_date).text)
        assertEquals("Every Tuesday morning your points count twice.", detail.findViewById<TextView>(R.id.notification_desc_view).text)
        waitFor("the image") { detail.findViewById<ImageView>(R.id.notificationImageView).drawable != null }

        // Counted before the click, so only a share started by this click passes the wait.
        val shared = ShareDialog.shown.size
        detail.findViewById<View>(R.id.facebookButton).performClick()
        waitFor("the share") { ShareDialog.shown.size > shared }
        val content = ShareDialog.shown.last() as SharePhotoContent
        // The shown date text travels in the share's hashtag.
        assertTrue(content.shareHashtag.hashtag.contains("Repeats on Saturdays"))
        // The share's success callback hides the progress dialog; a failure would show an alert.
        waitFor("the share callback") { !ShadowDialog.getLatestDialog().isShowing }
        // The dialog that closed is the progress dialog, not an alert.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        assertFalse(detail.isFinishing)
    }

    @Test
    fun openedWithoutAnIdItShowsTheErrorAndItsRetryAsksAgain() {
        // Launched without an id, so loading fails and the progress frame shows TRY_AGAIN.
        val detail = launch(NotificationDetailActivity::class.java)
        val progress = detail.findViewById<ViewGroup>(R.id.progressFrameLayout)
        waitFor("the error") { texts(progress).last() == getRCString(TRY_AGAIN) }
        // The last Button in the progress frame is the retry; it asks again and, still without an
        // id, ends in the same error.
        viewsOf(progress, Button::class.java).last().performClick()
        waitFor("the error again") { texts(progress).last() == getRCString(TRY_AGAIN) }
    }

    @Test
    fun otherSharesGoByIntentOrToastThatTheAppIsNotInstalled() {
        // Only the Twitter package is registered as installed, so Google+ is reported missing
        // while Twitter gets an intent.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.twitter.android"
            applicationInfo = ApplicationInfo().apply { packageName = "com.twitter.android" }
        })
        val detail = open("1")

        detail.findViewById<View>(R.id.googleButton).performClick()
        assertEquals(getRCString(GOOGLE_PLUS_ISNT_YET_INSTALL), ShadowToast.getTextOfLatestToast())

        detail.findViewById<View>(R.id.twitterButton).performClick()
        val share = started(detail)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.twitter.android", share.`package`)
        // The shared text starts with the notification's name under a "Name:" label.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name:\nLive music night"))
    }
}
