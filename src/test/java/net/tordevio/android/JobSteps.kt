package net.tordevio.android

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.tordevio.android.view.activity.MainActivity
import net.tordevio.android.view.fragment.PromotionFragment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The texts of the text views under a view, in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The views of a type under a view. */
fun <V : View> viewsOf(view: View, type: Class<V>): List<V> = when {
    type.isInstance(view) -> listOf(type.cast(view))
    view is ViewGroup -> (0 until view.childCount).flatMap { viewsOf(view.getChildAt(it), type) }
    else -> emptyList()
}

/** Lets main-looper time pass, running the delayed posts that fall due. */
fun pass(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** A backend test with the steps of the drawer pages. */
abstract class AppTest : BackendTest() {

    /** Taps a drawer item once the loyalty page has loaded, and lets the drawer's delay pass; returns the page's view. */
    protected fun openDrawerPage(main: MainActivity, itemId: Int): View {
        // The loyalty page's answers reach its views, so they must all be in before it is replaced.
        val home = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as PromotionFragment
        waitFor("the loyalty page") { server.port() == -1 || (home.mProductCategoryAdapter.categories.isNotEmpty() && home.promotionAdapter!!.promotions.isNotEmpty()) }
        waitForAnswers()
        pass(100)
        main.onNavigationItemSelected(main.mNavigationView.menu.findItem(itemId))
        pass(400)
        return main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view!!
    }
}
