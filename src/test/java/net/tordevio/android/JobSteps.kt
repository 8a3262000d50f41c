package net.tordevio.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.tordevio.android.view.activity.MainActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The texts of the text views under a view, in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The views of a type under a view. */
inline fun <reified V : View> viewsOf(view: View): List<V> = when (view) {
    is V -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { viewsOf<V>(view.getChildAt(it)) }
    else -> emptyList()
}

/** Lets main-looper time pass, running the delayed posts that fall due. */
fun pass(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Taps a drawer item of the main screen and lets the drawer's delay pass; returns the page's view. */
fun MainActivity.openDrawerPage(itemId: Int): View {
    onNavigationItemSelected(mNavigationView.menu.findItem(itemId))
    pass(400)
    return supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view!!
}
