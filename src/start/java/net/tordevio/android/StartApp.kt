package net.tordevio.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.tordevio.android.settings.Constant
import net.tordevio.android.view.activity.SplashActivity
import net.tordevio.backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: runs the app as a phone would, with Robolectric as the phone. It starts the backend
 * stand-in on a loopback port, points Constant's base URL at it, launches the manifest's
 * LAUNCHER activity, lets each screen settle, prints what it shows and follows the activity it
 * starts. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = BackendServer()
        Constant.baseUrl = server.start(0)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (screen in 1..10) {
            settle()
            println("\n== ${activity.javaClass.simpleName} ==")
            texts(activity.window.decorView).forEach { println("  $it") }
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        server.stop()
    }

    /** Runs the main looper for a few seconds of app time while the network and background work answer. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
