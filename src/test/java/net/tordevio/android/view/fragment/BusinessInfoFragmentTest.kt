/*
 * Checks the drawer's business info page against the test server's seed data: merchant text,
 * opening hours, picture, map markers, switching branches, and the navigation intent for a tapped
 * marker. The seed is edited before launch, and the map is only looked for after the page's delay
 * has passed. A second test removes the page before that delayed lookup and lets pending answers
 * finish, passing if nothing throws.
 */
package net.tordevio.android.view.fragment

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import net.tordevio.android.AppTest
import net.tordevio.android.R
import net.tordevio.android.pass
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.NO_BUSINESS_HOURS
import net.tordevio.android.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Job 30: the drawer's business info page, its branches, map and directions. */
class BusinessInfoFragmentTest : AppTest() {

    @Test
    fun showsMerchantAndBranchesWithMarkersAndGivesDirectionsToATappedBranch() {
        // Blanks the second seed location's hours before launch, so picking that branch later
        // shows the no-hours text.
        server.seed().getAsJsonArray("locations")[1].asJsonObject.addProperty("operation_hours", "")
        val main = launch(MainActivity::class.java)
        val page = openDrawerPage(main, R.id.nav_business_info)
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        waitFor("the merchant") { text(R.id.locationText) == "Harbour Coffee House" }
        assertEquals("Specialty coffee and breakfast by the river.", text(R.id.businessDescText))
        assertEquals("+61892223333", text(R.id.phoneValue))
        assertEquals("1 Riverside Drive", text(R.id.addressValue))
        assertEquals("Monday:\t 07:00 AM - 05:00 PM", text(R.id.businessHoursText).lines()[0])
        assertEquals("Thursday:\t 07:00 AM - 09:00 PM", text(R.id.businessHoursText).lines()[3])
        waitFor("the picture") { page.findViewById<ImageView>(R.id.imgCompany).drawable != null }

        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        // The page looks up its map 290 ms after it opens.
        pass(300)
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        // Three markers: the merchant and both branches, each titled "name: phone".
        waitFor("the markers") { map != null && map!!.markers.size == 3 }
        assertEquals(listOf("Harbour Coffee House: +61892223333", "Fremantle: +61894334444", "Subiaco: +61893815555"),
                map!!.markers.map { it.title })

        page.findViewById<View>(R.id.locationRow).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Fremantle", text(R.id.locationText))
        assertEquals("+61894334444", text(R.id.phoneValue))
        assertEquals("12 Market Street", text(R.id.addressValue))
        assertEquals("Saturday:\t 08:00 AM - 02:00 PM", text(R.id.businessHoursText).lines()[5])
        page.findViewById<View>(R.id.locationRow).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("Subiaco", text(R.id.locationText))
        // Subiaco's hours were blanked above, so the no-hours text replaces the list.
        assertEquals(getRCString(NO_BUSINESS_HOURS), text(R.id.businessHoursText))

        // Marker 1 is Fremantle; the directions intent carries its coordinates.
        map!!.clickMarker(map!!.markers[1])
        page.findViewById<TextView>(R.id.btnGetDirection).performClick()
        val navigation = started(main)
        assertEquals("google.navigation:q=-32.0569,115.7439", navigation.dataString)
        // The intent is a google.navigation URI aimed at the Google Maps package.
        assertEquals("com.google.android.apps.maps", navigation.`package`)
    }

    @Test
    fun leavingThePageWithinTheDelayBeforeItsMap() {
        val fragments = launch(AppCompatActivity::class.java).supportFragmentManager
        val page = BusinessInfoFragment()
        fragments.beginTransaction().add(android.R.id.content, page).commitNow()
        // The page is removed right after it is added, before its delayed map lookup; pass(300)
        // runs that delay out with no page, and waitForAnswers lets outstanding server answers
        // arrive.
        fragments.beginTransaction().remove(page).commitNow()
        pass(300)
        waitForAnswers()
    }
}
