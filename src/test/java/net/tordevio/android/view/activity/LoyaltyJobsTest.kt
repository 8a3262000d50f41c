/*
 * Robolectric tests that drive the loyalty screens against a local BackendServer and check both
 * the screens and the server's point and stamp balances. Most tests share one path: promotion
 * fetches a promotion as the app does, passDevice opens its detail and runs the hand-the-phone
 * round trip to reach the staff screen, fill and confirm submit the staff ID and key, and
 * successDialog waits for the result dialog. The expected numbers (stamps, wallet totals, tab and
 * product counts, titles) come from the server's seed data. Tests that poll use waitFor, since the
 * network answers arrive asynchronously.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import net.tordevio.android.BackendTest
import net.tordevio.android.R
import net.tordevio.android.network.apis.PromotionRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.PaginationResponse
import net.tordevio.android.network.models.response.reward.PromotionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.settings.Constant
import net.tordevio.android.texts
import net.tordevio.android.utils.NO_DATA
import net.tordevio.android.viewsOf
import net.tordevio.android.view.fragment.AllRedeemableFoodListFragment
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.saveAll
import net.tordevio.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 14-19: promotion detail, earn points, collect stamps, redeem a full card, redeem points for a product, reward history. */
class LoyaltyJobsTest : BackendTest() {

    /** The promotion as the app fetches it for the signed-in user. */
    private fun promotion(id: Int): PromotionModel {
        // Stays null until the callback sets it, so waitFor can tell an answer has arrived; a
        // failure callback is not overridden, so a failed fetch shows up only as a waitFor
        // timeout.
        var list: List<PromotionModel>? = null
        // Only page 1 with 20 items is fetched, so an id beyond the first 20 promotions is not
        // found.
        PromotionRetriever().getPromotions(1, 20, object : APICallback<PaginationResponse<PromotionModel>>() {
            override fun onSuccess(data: PaginationResponse<PromotionModel>) { list = data.data }
        })
        waitFor("the promotions") { list != null }
        // first throws NoSuchElementException when no promotion has this id.
        return list!!.first { it.id == id }
    }

    /** Opens the promotion's detail, clicks [button], passes the phone, and opens the next screen. */
    private fun <A : Activity> passDevice(promotion: PromotionModel, button: Int, type: Class<A>): A {
        // The detail gets the whole model through the MY_PROMOTION extra, so it needs no fetch of
        // its own.
        val detail = launch(PromotionDetailActivity::class.java,
                Intent().putExtra(PromotionDetailActivity.MY_PROMOTION, promotion))
        detail.findViewById<View>(button).performClick()
        // The button must start the pass-device screen for a result; the next line fails the test
        // for any other screen.
        val pass = shadowOf(detail).nextStartedActivityForResult
        assertEquals(PassDeviceMessageActivity::class.java.name, pass.intent.component!!.className)
        val passScreen = launch(PassDeviceMessageActivity::class.java, pass.intent)
        passScreen.findViewById<View>(R.id.nextButton).performClick()
        // Feeding the pass screen's result code back to the detail stands in for returning from
        // it, and that result is what makes the detail start the staff screen.
        shadowOf(detail).receiveResult(pass.intent, shadowOf(passScreen).resultCode, null)
        // started(detail) picks up the intent the detail started after the result; its class must
        // be the type the caller asked for.
        val next = started(detail)
        assertEquals(type.name, next.component!!.className)
        return launch(type, next)
    }

    /**
     * Sets both fields at once, so a test can change one value while keeping the other.
     */
    private fun Activity.fill(staff: String, key: String) {
        findViewById<EditText>(R.id.staffIDEditText).setText(staff)
        findViewById<EditText>(R.id.promoCodeEditText).setText(key)
    }

    private fun Activity.confirm() = findViewById<View>(R.id.confirmButton).performClick()

    /**
     * Polls until the "redeemDialog" fragment exists and has created its view, since it is added
     * only after the server's answer.
     */
    private fun successDialog(activity: AppCompatActivity): DialogFragment {
        var dialog: DialogFragment? = null
        waitFor("the success dialog") {
            dialog = activity.supportFragmentManager.findFragmentByTag("redeemDialog") as DialogFragment?
            dialog?.view != null
        }
        // The dialog's recent-activity answer reaches its view, so it must be in before a share replaces the dialog.
        waitForAnswers()
        return dialog!!
    }

    /**
     * Text of the alert from the base class's alert(), as the screens show server errors.
     */
    private fun alertMessage(): String = shadowOf(alert()).message.toString()

    @Test
    fun earnPointsThroughStaffThenShareForTheBonus() {
        // Signing in gives the test a phone whose balance the server reports.
        signIn()
        val before = server.points(phone)
        val claim = passDevice(promotion(1), R.id.earnButton, ClaimPointActivity::class.java)

        // With every field empty the staff ID is checked first; the next steps fill one field at a
        // time to reach each later message in turn.
        claim.confirm()
        assertEquals(getRCString("STAFF_ID_REQUIRED"), ShadowToast.getTextOfLatestToast())
        claim.fill(server.staffEmployeeId(), "")
        claim.confirm()
        assertEquals(getRCString("SECURITY_KEY_REQUIRED"), ShadowToast.getTextOfLatestToast())
        claim.fill(server.staffEmployeeId(), server.securityKey())
        claim.confirm()
        assertEquals(getRCString("DOLLAR_SPENT_REQUIRED"), ShadowToast.getTextOfLatestToast())
        // The key is valid and the spend is set, so only the unknown staff ID can cause the
        // rejection.
        claim.fill("NOBODY", server.securityKey())
        // 10 points a dollar: $4.50 gives 45 points, and the 20% bonus 9.
        claim.findViewById<EditText>(R.id.dollarsSpentEditText).setText("4.5")
        // The point field is filled from the spend as it is typed, before anything is sent.
        assertTrue(claim.findViewById<EditText>(R.id.pointEarnedEditText).text.startsWith("45 pt"))
        claim.confirm()
        assertEquals("Invalid staff ID or security key.", alertMessage())
        // The rejected claim must leave the balance as it was.
        assertEquals(before, server.points(phone))
        // A spend edited back to 0 earns nothing: the claim asks for 0 points, which the server turns down.
        claim.fill(server.staffEmployeeId(), server.securityKey())
        claim.findViewById<EditText>(R.id.dollarsSpentEditText).setText("0")
        claim.confirm()
        // Polls the latest alert, as this rejection comes back from the server.
        waitFor("the zero claim's answer") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "The amount must be more than zero." }
        assertEquals(before, server.points(phone))

        claim.findViewById<EditText>(R.id.dollarsSpentEditText).setText("4.5")

        // Refilled after the zero claim, so the successful claim sends the valid staff ID and key
        // with the $4.50 spend.
        claim.fill(server.staffEmployeeId(), server.securityKey())
        claim.confirm()
        // 45 = 4.50 × 10.
        waitFor("the claim") { server.points(phone) == before + 45 }
        // The share button on the success dialog asks for the bonus.
        successDialog(claim as AppCompatActivity).view!!.findViewById<View>(R.id.facebookButton).performClick()
        // 54 = 45 + the 9 bonus points.
        waitFor("the bonus claim") { server.points(phone) == before + 54 }
    }

    @Test
    fun collectStampsWithinTheCardThenOneBonusStamp() {
        signIn()
        val claim = passDevice(promotion(2), R.id.earnButton, ClaimStampActivity::class.java)
        val count = claim.findViewById<TextView>(R.id.earnStampEditText)
        // The card holds 10 and the seed user has 7: at most 3 more.
        repeat(4) { claim.findViewById<View>(R.id.btnPlus).performClick() }
        assertEquals("3", count.text.toString())
        assertEquals(getRCString("YOU_ONLY_NEED_STAMPS_FOR_THIS_PROGRAM_AND").format(3), ShadowToast.getTextOfLatestToast())
        // Minus lowers the capped count, so 2 stamps are sent.
        claim.findViewById<View>(R.id.btnMinus).performClick()
        assertEquals("2", count.text.toString())

        claim.fill(server.staffEmployeeId(), server.securityKey())
        claim.confirm()
        // 9 = 7 seed stamps + 2.
        waitFor("the stamps") { server.stamps(phone, 2) == 9 }
        val first = successDialog(claim as AppCompatActivity)
        first.view!!.findViewById<View>(R.id.facebookButton).performClick()
        // The share adds exactly one bonus stamp, filling the card to 10.
        waitFor("the bonus stamp") { server.stamps(phone, 2) == 10 }
        // After the bonus the dialog tells of one stamp and offers no second bonus.
        var bonus: DialogFragment? = null
        // successDialog returns as soon as any "redeemDialog" has a view, so the loop repeats it
        // until a different instance (compared by identity) has replaced the first dialog.
        waitFor("the bonus dialog") { bonus = successDialog(claim); bonus !== first }
        val view = bonus!!.view!!
        assertEquals(getRCString("CLAIM_MULTI_STAMP_SUCCESS_MESSAGE_BONUS_AND").format("1"),
                view.findViewById<TextView>(R.id.messageText).text.toString())
        // The share row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.shareSocialLayout).visibility)
    }

    @Test
    fun redeemAFullStampCard() {
        signIn()
        val detail = launch(PromotionDetailActivity::class.java,
                Intent().putExtra(PromotionDetailActivity.MY_PROMOTION, promotion(2)))
        // With the card not full, redeem only shows a toast and starts nothing.
        detail.findViewById<View>(R.id.redeemButton).performClick()
        assertEquals(getRCString("NEED_MORE_STAMP_MESSAGE_ANDROID"), ShadowToast.getTextOfLatestToast())

        val claim = passDevice(promotion(2), R.id.earnButton, ClaimStampActivity::class.java)
        repeat(2) { claim.findViewById<View>(R.id.btnPlus).performClick() }
        claim.fill(server.staffEmployeeId(), server.securityKey())
        claim.confirm()
        // The card must read 10 before redeeming, as redeem on the detail is refused on a card
        // that is not full.
        waitFor("a full card") { server.stamps(phone, 2) == 10 }

        val redeem = passDevice(promotion(2), R.id.redeemButton, RedemptionActivity::class.java)
        // The staff ID is valid and the key is not, so the alert comes from the key.
        redeem.fill(server.staffEmployeeId(), "0000")
        redeem.confirm()
        assertEquals("Invalid staff ID or security key.", alertMessage())
        redeem.fill(server.staffEmployeeId(), server.securityKey())
        redeem.confirm()
        // Redeeming a full card empties it to 0.
        waitFor("the emptied card") { server.stamps(phone, 2) == 0 }
        successDialog(redeem as AppCompatActivity)
    }

    @Test
    fun closingTheSuccessDialogBeforeItsRecentActivityArrives() {
        signIn()
        val claim = passDevice(promotion(1), R.id.earnButton, ClaimPointActivity::class.java) as AppCompatActivity
        claim.fill(server.staffEmployeeId(), server.securityKey())
        claim.findViewById<EditText>(R.id.dollarsSpentEditText).setText("4.5")
        // While hold is "activities", the server keeps that answer back until hold is cleared at
        // the end of the test.
        server.hold = "activities"
        claim.confirm()
        var dialog: DialogFragment? = null
        waitFor("the success dialog") {
            dialog = claim.supportFragmentManager.findFragmentByTag("redeemDialog") as DialogFragment?
            dialog?.view != null
        }
        dialog!!.view!!.findViewById<View>(R.id.nextTimeButton).performClick()
        // The dialog's view is null only once it has been dismissed.
        waitFor("the dialog to close") { dialog!!.view == null }
        server.hold = null
        // Releases the held answer and waits until it has been delivered.
        waitForAnswers()
        // Closing the dialog also ends the claim screen.
        assertTrue(claim.isFinishing)
    }

    @Test
    fun rewardHistoryListsTheServersActivitiesAndIsEmptyForAGuest() {
        // Launched before signIn, so the screen is seen as a guest's.
        val guest = launch(HistoryActivity::class.java)
        waitFor("the empty state") {
            guest.findViewById<RecyclerView>(R.id.historyRecyclerView).visibility == View.GONE
        }

        signIn()
        val history = launch(HistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.historyRecyclerView)
        // The list must have one row per activity the server holds for the phone.
        waitFor("the history") { list.adapter?.itemCount == server.history(phone).size }
        // A non-empty history makes the count comparison above meaningful.
        assertTrue(server.history(phone).isNotEmpty())
    }

    @Test
    fun rewardHistoryOfACustomerWithoutActivityIsEmptyAndAServerErrorEndsTheLoading() {
        // The demo user as a new customer: no points, no stamps, so no history.
        server.stop()
        // deepCopy keeps the shared seed untouched; only the first user loses its points and
        // stamps.
        val seed = server.seed().deepCopy().apply { getAsJsonArray("users")[0].asJsonObject.run { remove("points"); remove("stamps") } }
        server = BackendServer(File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.toPath())
        // Port 0 lets the server pick a free port, and the app is pointed at whatever URL it
        // returns.
        Constant.baseUrl = server.start(0)
        signIn()
        val empty = launch(HistoryActivity::class.java)
        waitFor("the empty state") { texts(empty.findViewById(R.id.progressFrameLayout)).contains(getRCString(NO_DATA)) }

        // The server fails the history request: the loading ends and its message shows.
        @Suppress("UNCHECKED_CAST")
        (BackendServer::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(server) as MutableMap<String, Any>)["GET phone/activities"] =
                java.util.function.Function<Any, Any> { throw IllegalStateException("history store down") }
        val failed = launch(HistoryActivity::class.java)
        // The exception's text reaches the user in the alert.
        assertTrue(shadowOf(alert()).message.contains("history store down"))
        // No ProgressBar is left in the progress frame once the error is shown.
        assertTrue(viewsOf(failed.findViewById(R.id.progressFrameLayout), ProgressBar::class.java).isEmpty())
    }

    @Test
    fun redeemPointsForAProductFromTheAllTab() {
        signIn()
        // The home page caches the promotions; the redeem screen reads the wallet from them.
        val points = promotion(1)
        listOf(points).saveAll()
        // The controller is kept so the screen can be paused and resumed at the end.
        val controller = Robolectric.buildActivity(RedeemableProductActivity::class.java, Intent().putExtra("promotion_extra", points)).setup()
        val screen = controller.get()
        // The tab views sit in the first child of the sliding tab layout.
        val strip = screen.findViewById<ViewGroup>(R.id.categorySlidingTabLayout).getChildAt(0) as ViewGroup
        waitFor("one tab per category") { strip.childCount == 4 }
        waitFor("the wallet in the toolbar") { screen.findViewById<TextView>(R.id.pointTextView)?.text?.toString() == "150" }
        assertEquals("Cold drinks", (strip.getChildAt(3).findViewById<TextView>(R.id.tabTextView)).text.toString())
        strip.getChildAt(3).performClick()
        // Clicking tab 3 moves the pager to page 3, so tabs and pages share indexes.
        assertEquals(3, screen.findViewById<android.support.v4.view.ViewPager>(R.id.categoryViewPager).currentItem)
        // Back to tab 0, the All tab checked below.
        strip.getChildAt(0).performClick()

        val all = screen.supportFragmentManager.fragments.first { it is AllRedeemableFoodListFragment }
        val list = all.view!!.findViewById<RecyclerView>(R.id.productRecyclerView)
        waitFor("the redeemable products") { list.adapter?.itemCount == 5 }
        // Rows are not laid out by themselves here, so the list is measured and laid out by hand
        // at 1000×5000 to make every row a child that row can find.
        fun layOut() {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 5000)
        }
        layOut()
        // Looks only at laid-out children and throws if no row has this title.
        fun row(title: String) = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.productTitleText).text.toString() == title }
        // A tap while a new wallet total (as on resuming the screen) is not yet laid out on the rows is let go.
        (all as AllRedeemableFoodListFragment).onTotalPointChanged(150)
        row("Flat white").findViewById<Button>(R.id.productTypeButton).performClick()
        row("Flat white").findViewById<View>(R.id.imagePreviewButton).performClick()
        // Neither tap started anything.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        layOut()
        // The wallet holds 150: the 300-point avocado needs points, the 100-point flat white is redeemable.
        val avocado = row("Smashed avocado").findViewById<Button>(R.id.productTypeButton)
        assertEquals(getRCString("NEED_PTS"), avocado.text.toString())
        avocado.performClick()
        assertEquals(getRCString("YOU_NEED_MORE_POINT_TO_REDEEM_THIS_ITEM"), ShadowToast.getTextOfLatestToast())

        // Confirming an image preview doesn't start a redemption.
        row("Flat white").findViewById<View>(R.id.imagePreviewButton).performClick()
        val preview = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ImagePreviewActivity::class.java.name, preview.intent.component!!.className)
        // Cleared so that the check below sees only what the preview's result starts.
        shadowOf(screen).clearNextStartedActivities()
        shadowOf(screen).receiveResult(preview.intent, Activity.RESULT_OK, null)
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        val flatWhite = row("Flat white").findViewById<Button>(R.id.productTypeButton)
        assertEquals(getRCString("REDEEM"), flatWhite.text.toString())
        flatWhite.performClick()
        // The redeem button starts the pass-device screen; an OK result from it is what starts the
        // redemption screen.
        val pass = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).clearNextStartedActivities()
        shadowOf(screen).receiveResult(pass.intent, Activity.RESULT_OK, null)
        val redeem = launch(RedemptionActivity::class.java, started(screen))
        redeem.fill(server.staffEmployeeId(), server.securityKey())
        redeem.confirm()
        // 50 = 150 − the 100-point flat white.
        waitFor("the wallet to drop by 100") { server.points(phone) == 50 }
        successDialog(redeem as AppCompatActivity)
        // Back on the screen, its toolbar shows what is left.
        waitFor("the cached wallet") { PromotionModel().queryFirst { equalTo("id", 1) }?.total_earned == "50" }
        // The toolbar is read again on resume.
        controller.pause().resume()
        waitFor("the wallet left in the toolbar") { screen.findViewById<TextView>(R.id.pointTextView)?.text?.toString() == "50" }
    }

    @Test
    fun promotionDetailFromAPushShowsTheCardAndSharesItsImage() {
        signIn()
        // Only an id and a title are passed, as a push sends them, so the detail must fetch the
        // promotion itself.
        val detail = launch(PromotionDetailActivity::class.java, Intent()
                .putExtra(PromotionDetailActivity.PROMOTION_ID, "2").putExtra(PromotionDetailActivity.PROMOTION_TITLE, "Push"))
        val title = detail.findViewById<TextView>(R.id.titleText)
        waitFor("the promotion") { title.text.toString() == "10th coffee free" }
        assertEquals("Collect 10 stamps and your next coffee is on us", detail.findViewById<TextView>(R.id.promoteDetailText).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.expDateText).text.endsWith(getRCString("ON_GOING")))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.stampLayout).visibility)

        // The share button starts a chooser wrapping the actual share intent.
        detail.findViewById<View>(R.id.rightButtonBar).performClick()
        val chooser = started(detail)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val image = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared through the app's file provider rather than a file path.
        assertEquals("net.tordevio.android.araperth.fileprovider", image.authority)
        // The image was written under the cache's images folder and is not empty.
        assertTrue(java.io.File(detail.cacheDir, "images/" + image.lastPathSegment).length() > 0)
    }
}
