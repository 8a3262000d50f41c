/*
 * Checks rules that response models keep, with no network involved. It covers the opening-hours
 * text built from a JSON string of per-day flags and times, and checks that models whose hours are
 * parsed still pass Java serialization. It also covers the repeat and schedule descriptions that a
 * notification builds from its Gson-read fields, with texts taken from the remote-config defaults.
 */
package net.tordevio.android.network.models.response

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import net.tordevio.android.R
import net.tordevio.android.network.models.response.merchant.BusinessLocationModel
import net.tordevio.android.network.models.response.merchant.MerchantSettingModel
import net.tordevio.android.network.models.response.notification.NotificationModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    /**
     * Only days flagged 1 carry open and close times; days flagged 0 or 2 are left out of the
     * text, as the expected string lists only Monday and Sunday.
     */
    private val hours = """{"monday":1,"monday_open":"09:00","monday_close":"17:30","tuesday":0,
        "wednesday":0,"thursday":0,"friday":0,"saturday":2,"sunday":1,"sunday_open":"13:00","sunday_close":"00:15"}"""

    @Test
    fun operationHoursListOpenDaysOnTwelveHourClockOrDefault() {
        // Times switch to a 12-hour clock: 17:30 becomes 05:30 PM and 00:15 becomes 12:15 AM, and
        // each day ends in a newline.
        val expected = "Monday:\t 09:00 AM - 05:30 PM\nSunday:\t 01:00 PM - 12:15 AM\n"
        assertEquals(expected, MerchantSettingModel(operation_hours = hours).generateOperationHours("No hours"))
        assertEquals(expected, BusinessLocationModel(operation_hours = hours).generateOperationHours("No hours"))

        // An empty or null hours string gives back the default text, while parsable JSON with no
        // open day gives an empty string, not the default.
        assertEquals("No hours", MerchantSettingModel(operation_hours = "").generateOperationHours("No hours"))
        assertEquals("No hours", BusinessLocationModel(operation_hours = null).generateOperationHours("No hours"))
        assertEquals("", MerchantSettingModel(operation_hours = """{"monday":0}""").generateOperationHours("No hours"))
    }

    @Test
    fun modelsWithParsedHoursStillSerialize() {
        val out = ObjectOutputStream(ByteArrayOutputStream())
        // generateOperationHours runs first so the models hold parsed hours when written;
        // writeObject throws if any field held at that point cannot be serialized.
        out.writeObject(MerchantSettingModel(operation_hours = hours).apply { generateOperationHours("") })
        out.writeObject(BusinessLocationModel(operation_hours = hours).apply { generateOperationHours("") })
    }

    private fun notification(fields: String): NotificationModel = Gson().fromJson(
            """{"name":"n","description":"d","image_url":"","not_date":"2020-03-05","not_time":"18:30",
            "created_at":"2020-03-01 10:00:00","not_event_time":"","not_event_end_time":"","not_end_after":"",
            $fields}""", NotificationModel::class.java)

    @Test
    fun notificationDatesDescribeScheduleOrRepeat() {
        // Row and detail texts come from remote config, so the defaults must be loaded before any
        // model is read.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults)

        val weekly = notification(""""not_type":"repeat","not_repeat_type":"week","not_repeat_day":"sa","not_repeat_date":0""")
        assertEquals("Repeats on Saturdays", weekly.eventDateRow)
        assertEquals("Repeats on Saturdays at 18:30", weekly.eventDateDetail)

        val monthly = notification(""""not_type":"repeat","not_repeat_type":"month","not_repeat_day":"","not_repeat_date":2""")
        assertEquals("Repeats Monthly on the 2nd", monthly.eventDateRow)
        // 11 takes th, not st, while 2 takes nd.
        val monthly11 = notification(""""not_type":"repeat","not_repeat_type":"month","not_repeat_day":"","not_repeat_date":11""")
        assertEquals("Repeats Monthly on the 11th", monthly11.eventDateRow)

        val yearly = notification(""""not_type":"repeat","not_repeat_type":"year","not_repeat_day":"","not_repeat_date":0""")
        assertEquals("Repeats Yearly on Mar. 05, 2020", yearly.eventDateRow)

        val scheduled = notification(""""not_type":"schedule","not_event_date":"2020-03-05",
            "not_event_end_date":"2020-03-07","not_repeat_type":"","not_repeat_day":"","not_repeat_date":0""")
        assertEquals("Mar. 05, 2020 - Mar. 07, 2020", scheduled.eventDateRow)
        // convertedDate is built from created_at, not from the event dates.
        assertEquals("Mar. 01, 2020 - 10:00", scheduled.convertedDate)

        val ongoing = notification(""""not_type":"schedule","option":"ongoing","not_repeat_type":"","not_repeat_day":"","not_repeat_date":0""")
        assertEquals("Ongoing", ongoing.eventDateDetail)
    }
}
