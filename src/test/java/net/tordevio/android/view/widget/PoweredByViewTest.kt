/*
 * Checks that tapping the one PoweredByView in LoginActivity's window starts an ACTION_VIEW intent
 * for the vendor's site.
 */
package net.tordevio.android.view.widget

import android.content.Intent
import net.tordevio.android.AppTest
import net.tordevio.android.view.activity.LoginActivity
import net.tordevio.android.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 32: the powered-by footer opens the vendor's site. */
class PoweredByViewTest : AppTest() {

    @Test
    fun tappingTheFooterOpensTheVendorSite() {
        val login = launch(LoginActivity::class.java)
        // single() fails unless the window holds exactly one footer.
        viewsOf(login.window.decorView, PoweredByView::class.java).single().performClick()
        val site = started(login)
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("http://www.vendor.example", site.dataString)
    }
}
