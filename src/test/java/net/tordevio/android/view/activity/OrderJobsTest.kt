/*
 * Drives the pick-up, delivery and reservation screens through Robolectric against the BackendTest
 * server, typing into fields and clicking buttons, then reads back the orders or reservations the
 * server received. Each test starts from the two cart rows seeded before it and a signed-in user.
 * The helpers pick, delivery and items wrap repeated steps: filling the date and time pickers,
 * opening the delivery screen with a fixed GPS fix and a ready map, and turning a received order's
 * items into comparable triples. Each place-order click is expected to stop at one missing field,
 * so fields are filled one at a time between clicks. Two tests change the default time zone or
 * stop the server, and put them back.
 */
package net.tordevio.android.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.vicpin.krealmextensions.deleteAll
import com.vicpin.krealmextensions.queryAll
import com.vicpin.krealmextensions.save
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import io.realm.RealmList
import net.tordevio.android.BackendTest
import net.tordevio.android.R
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.product.CartModel
import net.tordevio.android.network.models.response.product.OptionModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.OOP_OUR_SERVICE_DELIVER_ONLY_AROUND
import net.tordevio.android.utils.PLEASE_ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER
import net.tordevio.android.utils.REQUIRED_DATETIME_PICKUP
import net.tordevio.android.utils.REQUIRED_DATETIME_RESERVE
import net.tordevio.android.utils.REQUIRED_LOCATION_PICKUP
import net.tordevio.android.utils.REQUIRED_LOCATION_RESERVE
import net.tordevio.android.utils.REQUIRED_PHONE
import net.tordevio.android.utils.WHOP_HOO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Jobs 27-29: order for pick-up, order for delivery, reserve a table. */
class OrderJobsTest : BackendTest() {

    /**
     * Runs before each test: clears the stored cart, merchant settings and branches so no test
     * sees another's rows, then saves the two cart rows every order test expects back in the
     * server's items.
     */
    @Before
    fun cartWithTwoRows() {
        listOf(CartModel(), MerchantSettingModel(), BusinessLocationModel()).forEach { it.deleteAll() }
        // Product 103, quantity 2, no options; the order tests expect it back as Triple(103, 2,
        // []).
        CartModel("a", 103, 2, "Cappuccino", "", "4.50").save()
        // Product 101, quantity 1, with the single option 12; the order tests expect it back as
        // Triple(101, 1, [12]).
        CartModel("b", 101, 1, "Flat white", "", "4.50", "", 1, RealmList<OptionModel>().apply { add(OptionModel(12, "Oat", "0.80")) }).save()
        // Signing in after the store is ready means the order screens run as a signed-in user
        // rather than a guest.
        signIn()
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Replaces the field's whole text; passing "" clears whatever the screen prefilled, which is
     * how the tests bring up the required-field alerts.
     */
    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /** Picks a date and then a time in the pickers the field opens, as a person would. */
    private fun pick(activity: Activity, field: Int, at: Calendar, check: (TimePickerDialog) -> Unit = {}) {
        // Both pickers are framework fragments, so they are looked up by tag in
        // activity.fragmentManager, not the support manager.
        click(activity, field)
        waitFor("the date picker") { activity.fragmentManager.findFragmentByTag("Datepickerdialog") != null }
        val date = activity.fragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        // Calls the listener directly instead of tapping the calendar; Calendar.MONTH is
        // zero-based and is passed as it is.
        date.onDateSetListener.onDateSet(date, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH))
        waitFor("the time picker") { activity.fragmentManager.findFragmentByTag("Timepickerdialog") != null }
        val time = activity.fragmentManager.findFragmentByTag("Timepickerdialog") as TimePickerDialog
        // The check runs after the date is set but before the time, so it can query isOutOfRange
        // against the limits the screen placed on the time picker.
        check(time)
        // Seconds are always 0, so the picked time has minute precision, matching the order_time
        // the server receives.
        time.onTimeSetListener.onTimeSet(time, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0)
    }

    /** The delivery screen with the device at -31.95, 115.83, and its map once ready. */
    private fun delivery(): Pair<OrderDeliveryActivity, GoogleMap> {
        // Grants fine location and sets a last known GPS fix before launch, so both exist when the
        // screen starts and reads the device position.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -31.95; longitude = 115.83 }
        shadowOf(getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        // The special request arrives as an extra here instead of through SpecialRequestActivity;
        // deliveryOrder expects it back as "Ring twice".
        val delivery = launch(OrderDeliveryActivity::class.java, Intent(getApplication(), OrderDeliveryActivity::class.java)
                .putExtra("special_request", "Ring twice"))
        var googleMap: GoogleMap? = null
        (delivery.supportFragmentManager.findFragmentById(R.id.map_fragment) as SupportMapFragment).getMapAsync { googleMap = it }
        waitFor("the map") { googleMap != null }
        // Tests move this map's camera to choose the point sent as map_lat and map_lng.
        return Pair(delivery, googleMap!!)
    }

    /**
     * Reads only the first order received, reducing each item to (product_id, qty, option_ids);
     * callers compare these as a set, so item order in the JSON does not matter.
     */
    private fun items() = server.orders()[0].getAsJsonArray("items").map {
        val item = it.asJsonObject
        Triple(item["product_id"].asInt, item["qty"].asInt, item["option_ids"].asJsonArray.map { o -> o.asInt })
    }

    /**
     * Each click on place order must stop at exactly one missing field, in the order phone, date
     * and time, branch, email, before the order is sent.
     */
    @Test
    fun pickUpOrder() {
        val request = launch(SpecialRequestActivity::class.java, Intent(getApplication(), SpecialRequestActivity::class.java)
                .putExtra(SpecialRequestActivity.ORDER_TYPE_EXTRA, SpecialRequestActivity.OrderType.PICKUP))
        text(request, R.id.editTextSpecialRequest, "No lids")
        click(request, R.id.btnNext)
        // started(request) is the intent the special request screen fired, so the pick-up screen
        // receives what it passed on, including "No lids".
        val pickUp = launch(OrderPickUpActivity::class.java, started(request))
        // Three entries, with Subiaco at index 2 as picked below.
        waitFor("the merchant and its branches") { pickUp.branchList.size == 3 }
        // Clearing the phone makes the phone alert the first one whatever the screen prefilled.
        text(pickUp, R.id.phoneEditText, "")
        click(pickUp, R.id.placeOrderButton)
        assertEquals(getRCString(REQUIRED_PHONE), shadowOf(alert()).title.toString())
        text(pickUp, R.id.phoneEditText, "412345678")
        click(pickUp, R.id.placeOrderButton)
        assertEquals(getRCString(REQUIRED_DATETIME_PICKUP), shadowOf(alert()).title.toString())
        // Today the earliest time is 30 minutes from now.
        val at = Calendar.getInstance().apply { add(Calendar.MINUTE, 30) }
        pick(pickUp, R.id.pickUpTimeTextView, at) { time ->
            if (at.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                assertFalse(time.isOutOfRange(Timepoint(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))))
                // One minute before the earliest time must be rejected: if at is 14:30, before is
                // 14:29 and isOutOfRange must be true.
                val before = (at.clone() as Calendar).apply { add(Calendar.MINUTE, -1) }
                assertTrue(time.isOutOfRange(Timepoint(before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE))))
            }
        }
        click(pickUp, R.id.placeOrderButton)
        assertEquals(getRCString(REQUIRED_LOCATION_PICKUP), shadowOf(alert()).title.toString())
        click(pickUp, R.id.pickupLocationTextView)
        // Item 2 of the branch dialog is Subiaco, which the order later sends as location_id 12.
        shadowOf(alert()).clickOnItem(2)
        assertEquals("Subiaco", pickUp.findViewById<TextView>(R.id.pickupLocationTextView).text.toString())
        text(pickUp, R.id.emailEditText, "")
        click(pickUp, R.id.placeOrderButton)
        assertEquals(getRCString(PLEASE_ENTER_EMAIL_ADDRESS_SO_WE_CAN_CONFIRM_ORDER), shadowOf(alert()).title.toString())
        text(pickUp, R.id.emailEditText, "demo@example.com")
        click(pickUp, R.id.placeOrderButton)
        waitFor("the order") { server.orders().size == 1 }
        val order = server.orders()[0]
        assertEquals("pick_up", order["order_type"].asString)
        assertEquals(12, order["location_id"].asInt)
        assertEquals("No lids", order["special_request"].asString)
        // The server holds date and time in two fields; joined with a space they must equal at in
        // "yyyy-MM-dd HH:mm", with seconds dropped since pick sends minutes only.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm").format(at.time), order["order_date"].asString + " " + order["order_time"].asString)
        assertEquals(setOf(Triple(103, 2, listOf()), Triple(101, 1, listOf(12))), items().toSet())
        // The cart is emptied only after a successful order, and the success alert is checked
        // after that.
        waitFor("the empty cart") { CartModel().queryAll().isEmpty() }
        assertEquals(getRCString(WHOP_HOO), shadowOf(alert()).title.toString())
    }

    @Test
    fun pickUpTimeLateInTheEvening() {
        // At 23:40 the earliest time today, 30 minutes on, is past midnight: the day's last minute is left.
        val zone = TimeZone.getDefault()
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Minutes to add to UTC so local time reads 23:40, wrapped into -720..719 so the offset
        // stays within twelve hours either way. Example at 10:00 UTC: 1420 - 600 + 720 = 1540, mod
        // 1440 gives 100, minus 720 gives -620, and 10:00 less 10 h 20 min is 23:40 the day
        // before.
        val offset = (23 * 60 + 40 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 720).mod(1440) - 720
        // SimpleTimeZone takes milliseconds, hence minutes times 60000; the default zone governs
        // every Calendar.getInstance() in app and test alike until it is restored.
        TimeZone.setDefault(SimpleTimeZone(offset * 60000, "late"))
        try {
            val pickUp = launch(OrderPickUpActivity::class.java)
            // Picks 23:59 today; 23:50 must be out of range while 23:59 stays allowed, so the
            // screen keeps the day's last minute instead of offering no time at all.
            pick(pickUp, R.id.pickUpTimeTextView, Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59) }) { time ->
                assertTrue(time.isOutOfRange(Timepoint(23, 50)))
                assertFalse(time.isOutOfRange(Timepoint(23, 59)))
            }
        } finally {
            // Restoring in finally keeps the altered zone from leaking into later tests even when
            // an assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun deliveryOrder() {
        // With nothing stored before this test, the two branches and the setting can come only
        // from the server.
        val (delivery, map) = delivery()
        // Opened first, with nothing stored yet: the merchant's settings and branches come from the server.
        waitFor("the merchant and its branches") { delivery.merchantSetting != null && delivery.businessLocations.size == 2 }
        text(delivery, R.id.phoneEditText, "412345678")
        text(delivery, R.id.addressEditText, "8 Hay Street")
        text(delivery, R.id.unitAndApartEditText, "4")
        text(delivery, R.id.floorNumberEditText, "1")
        text(delivery, R.id.emailEditText, "demo@example.com")
        click(delivery, R.id.deliveryFrom)
        // Index 2 of the branch dialog; the order is expected with location_id 12.
        shadowOf(alert()).clickOnItem(2)
        // The camera starts at the device fix set in delivery(), not at a branch.
        assertEquals(LatLng(-31.95, 115.83), map.cameraPosition.target)
        // A point 12 km from the Subiaco branch is outside the merchant's 5 km.
        map.moveCameraTo(LatLng(-32.0569, 115.7439))
        click(delivery, R.id.placeOrderButton)
        // The range refusal is the alert's message, not its title as with the required-field
        // alerts.
        assertEquals(getRCString(OOP_OUR_SERVICE_DELIVER_ONLY_AROUND), shadowOf(alert()).message.toString())
        // Moving back to the device fix puts the point in range, so the next click sends the
        // order.
        map.moveCameraTo(LatLng(-31.95, 115.83))
        click(delivery, R.id.placeOrderButton)
        waitFor("the order") { server.orders().size == 1 }
        val order = server.orders()[0]
        // Every field is read with asString, so numbers compare as their text: map_lat must read
        // exactly "-31.95".
        assertEquals(listOf("delivery", "12", "-31.95", "115.83", "8 Hay Street", "4", "1", "Ring twice"),
                listOf("order_type", "location_id", "map_lat", "map_lng", "address", "unit_num", "floor_num", "special_request").map { order[it].asString })
        assertEquals(setOf(Triple(103, 2, listOf()), Triple(101, 1, listOf(12))), items().toSet())
        waitFor("the empty cart") { CartModel().queryAll().isEmpty() }
        assertEquals(getRCString(WHOP_HOO), shadowOf(alert()).title.toString())
    }

    @Test
    fun deliveryFromTheOneStoredBranchWhileTheSettingIsMissing() {
        // Offline at the start, with one branch stored and no merchant setting.
        val port = server.port()
        server.stop()
        // Saves only locations[1] of the server's seed data, the branch the screen then lists as
        // Subiaco.
        Gson().fromJson(server.seed().getAsJsonArray("locations")[1], BusinessLocationModel::class.java).save()
        val (delivery, map) = delivery()
        // With the server down the list comes from the store alone: one entry and no merchant
        // entry before it.
        waitFor("the stored branch") { delivery.branchList == listOf("Subiaco") }
        text(delivery, R.id.phoneEditText, "412345678")
        text(delivery, R.id.addressEditText, "8 Hay Street")
        map.moveCameraTo(LatLng(-31.95, 115.83))
        click(delivery, R.id.placeOrderButton)
        // This message comes from the app's string resources, not from getRCString as the other
        // alerts do.
        assertEquals(getApplication().getString(R.string.no_internet_detail), shadowOf(alert()).message.toString())
        // Then the setting is stored and the server is back: the order still goes to the branch shown.
        Gson().fromJson(server.seed()["merchant"], MerchantSettingModel::class.java).save()
        // The saved setting reaches the already open screen; the server restarts only after
        // merchantSetting is set.
        waitFor("the setting") { delivery.merchantSetting != null }
        server.start(port)
        click(delivery, R.id.placeOrderButton)
        waitFor("the order") { server.orders().size == 1 }
        // The order goes to 12, the one stored branch shown, even though the setting arrived
        // later.
        assertEquals(12, server.orders()[0]["location_id"].asInt)
    }

    @Test
    fun reserveATable() {
        // Opens the main screen on the business info page, whose loading stores two branches and
        // one merchant setting for the reservation screen started from it.
        val main = launch(MainActivity::class.java, Intent(getApplication(), MainActivity::class.java)
                .putExtra(MainActivity.INITIAL_MENU_PAGE_EXTRA, MainActivity.NavigationMenuPage.BUSINESS_INFO_PAGE))
        waitFor("the stored branches") { BusinessLocationModel().queryAll().size == 2 && MerchantSettingModel().queryAll().size == 1 }
        click(main, R.id.reserveButton)
        val reserve = launch(ReservationActivity::class.java, started(main))
        text(reserve, R.id.phoneEditText, "")
        click(reserve, R.id.reserveButton)
        // The reservation screen reports missing fields as toasts, so each check reads the latest
        // toast rather than an alert.
        assertEquals(getRCString(REQUIRED_PHONE), ShadowToast.getTextOfLatestToast())
        text(reserve, R.id.phoneEditText, "412345678")
        click(reserve, R.id.reserveButton)
        assertEquals(getRCString(REQUIRED_LOCATION_RESERVE), ShadowToast.getTextOfLatestToast())
        // Three entries once loaded; item 1 below is sent as location_id 11.
        waitFor("the branches") { reserve.branchList.size == 3 }
        click(reserve, R.id.selectLocationTextView)
        shadowOf(alert()).clickOnItem(1)
        click(reserve, R.id.reserveButton)
        assertEquals(getRCString(REQUIRED_DATETIME_RESERVE), ShadowToast.getTextOfLatestToast())
        // Tomorrow at 19:30; order_date is compared with this calendar's date and order_time with
        // the fixed "19:30".
        val at = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 19); set(Calendar.MINUTE, 30) }
        pick(reserve, R.id.selectTimeTextView, at)
        // Three adds and one minus must give num_seats 3, so the count starts at 1: 1 + 3 - 1 = 3.
        listOf(R.id.addButton, R.id.addButton, R.id.addButton, R.id.minusButton).forEach { click(reserve, it) }
        click(reserve, R.id.reserveButton)
        waitFor("the reservation") { server.reservations().size == 1 }
        val row = server.reservations()[0]
        // The phone typed as 412345678 is expected as +61412345678, so the screen adds the prefix.
        assertEquals(listOf("+61412345678", SimpleDateFormat("yyyy-MM-dd").format(at.time), "19:30", "11", "3"),
                listOf("phone", "order_date", "order_time", "location_id", "num_seats").map { row[it].asString })
        assertEquals(getRCString(WHOP_HOO), shadowOf(alert()).title.toString())
        // Pressing OK on the success alert must finish the reservation screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the screen to close") { reserve.isFinishing }
    }

    @Test
    fun reserveWithNoMainBusinessStored() {
        // Saves both seed branches but no merchant setting, so the screen has branches only.
        server.seed().getAsJsonArray("locations").forEach { Gson().fromJson(it, BusinessLocationModel::class.java).save() }
        val reserve = launch(ReservationActivity::class.java)
        // Two entries, both branches, without the extra entry that reserveATable's three-entry
        // list holds.
        waitFor("the stored branches") { reserve.branchList == listOf("Fremantle", "Subiaco") }
        text(reserve, R.id.phoneEditText, "412345678")
        click(reserve, R.id.selectLocationTextView)
        // Item 1 is Subiaco here and goes as 12; in reserveATable item 1 goes as 11, so there the
        // extra entry sits before the two branches.
        shadowOf(alert()).clickOnItem(1)
        // Tomorrow at the current time of day; only the location is checked.
        pick(reserve, R.id.selectTimeTextView, Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) })
        click(reserve, R.id.reserveButton)
        waitFor("the reservation") { server.reservations().size == 1 }
        assertEquals(12, server.reservations()[0]["location_id"].asInt)
    }
}
