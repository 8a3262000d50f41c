/*
 * Robolectric tests of the feedback page that MainActivity opens from its drawer. feedbackPage
 * launches the activity, waits for stored promotions and a filled category spinner, and opens the
 * page; each test then fills the form and presses submit. The first test has a signed-in user
 * submit feedback, checks the test server's single recorded row, then closes the thank-you dialog
 * and expects PromotionFragment in the container. The second test checks that a guest gets the
 * sign-in prompt and that an empty text gets a toast, with nothing recorded.
 */
package net.tordevio.android.view.fragment

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import net.tordevio.android.AppTest
import com.vicpin.krealmextensions.queryAll
import net.tordevio.android.R
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.pass
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.AUTHENTICATE_TITLE
import net.tordevio.android.utils.FEEDBACK_REQUIRED_MESSAGE
import net.tordevio.android.utils.MOCK_UP_FEEDBACK
import net.tordevio.android.utils.THANK_YOU
import net.tordevio.android.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Job 31: the drawer's feedback page. */
class FeedbackFragmentTest : AppTest() {

    /**
     * Returns the activity and the page only after both polls succeed, so callers can read the
     * spinner's adapter without a null check.
     */
    private fun feedbackPage(): Pair<MainActivity, View> {
        val main = launch(MainActivity::class.java)
        waitFor("the promotions") { PromotionModel().queryAll().isNotEmpty() }
        val page = openDrawerPage(main, R.id.nav_feedback)
        val spinner = page.findViewById<Spinner>(R.id.feedbackCategorySpinner)
        waitFor("the categories") { spinner.adapter != null }
        return main to page
    }

    @Test
    fun feedbackOnAPromotionIsRecordedThenThanksAndBackToTheLoyaltyPage() {
        val user = signIn()
        val (main, page) = feedbackPage()
        val spinner = page.findViewById<Spinner>(R.id.feedbackCategorySpinner)
        // Item 0 is the MOCK_UP_FEEDBACK text rather than a category, so the test needs more than
        // one item and picks index 1.
        assertEquals(getRCString(MOCK_UP_FEEDBACK), spinner.adapter.getItem(0))
        assertTrue(spinner.adapter.count > 1)
        spinner.setSelection(1)
        page.findViewById<EditText>(R.id.feedbackEditText).setText("Great flat white")
        page.findViewById<Switch>(R.id.showMyIdSwitch).isChecked = true
        page.findViewById<View>(R.id.submitButton).performClick()

        // Polls until the newest alert dialog has the THANK_YOU title, which is when the recorded
        // row is read.
        waitFor("the thank-you") { shadowOf(ShadowAlertDialog.getLatestAlertDialog())?.title == getRCString(THANK_YOU) }
        // single() fails if the submit produced no row or more than one.
        val row = server.feedback().single()
        assertEquals(spinner.adapter.getItem(1), row["category"].asString)
        assertEquals("Great flat white", row["feedback"].asString)
        // The switch that was turned on is recorded as 1 in show_user.
        assertEquals(1, row["show_user"].asInt)
        assertEquals(user.id, row["user_id"].asInt)

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pass(400)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is PromotionFragment)
    }

    @Test
    fun aGuestGetsTheSignInPromptAndEmptyTextToasts() {
        val page = feedbackPage().second
        page.findViewById<EditText>(R.id.feedbackEditText).setText("Hello")
        page.findViewById<View>(R.id.submitButton).performClick()
        // Without signIn, submit answers with the AUTHENTICATE_TITLE dialog even though the text
        // is not empty.
        assertEquals(getRCString(AUTHENTICATE_TITLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        signIn()
        page.findViewById<EditText>(R.id.feedbackEditText).setText("")
        page.findViewById<View>(R.id.submitButton).performClick()
        // The same page is reused after signing in; an empty text stops at the
        // FEEDBACK_REQUIRED_MESSAGE toast, and the empty server list shows that neither submit was
        // sent.
        assertEquals(getRCString(FEEDBACK_REQUIRED_MESSAGE), ShadowToast.getTextOfLatestToast())
        assertTrue(server.feedback().isEmpty())
    }
}
