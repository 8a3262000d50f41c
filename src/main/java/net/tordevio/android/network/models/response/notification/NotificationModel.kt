/*
 * Holds one notification's raw fields and turns its dates, times and repeat settings into display
 * text. The three properties below compute their text on first read and store it in their backing
 * fields, so later reads skip the conversion. eventDateDetail and eventDateRow follow the same
 * branches, but the row version leaves out every time. The extension functions at the end turn
 * repeat codes, day codes and day numbers into text looked up through getRCString.
 */
package net.tordevio.android.network.models.response.notification

import io.realm.annotations.Ignore
import java.io.Serializable
import net.tordevio.android.extensions.convertDateFormat
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.AT
import net.tordevio.android.utils.ON
import net.tordevio.android.utils.ON_GOING
import net.tordevio.android.utils.REPEATS
import net.tordevio.android.utils.REPEATS_ON
import net.tordevio.android.utils.S
import net.tordevio.android.utils.THE
import net.tordevio.android.utils.FRIDAY
import net.tordevio.android.utils.MONDAY
import net.tordevio.android.utils.MONTHLY
import net.tordevio.android.utils.SUNDAY
import net.tordevio.android.utils.THURSDAY
import net.tordevio.android.utils.TUESDAY
import net.tordevio.android.utils.UNKNOWN
import net.tordevio.android.utils.WEDNESDAY
import net.tordevio.android.utils.WEEKLY
import net.tordevio.android.utils.YEARLY
import net.tordevio.android.utils.ND
import net.tordevio.android.utils.RD
import net.tordevio.android.utils.ST
import net.tordevio.android.utils.TH
import net.tordevio.android.utils.SATURDAY

data class NotificationModel(
    val name: String,
    val description: String,
    val image_url: String,
    val not_date: String,
    val not_time: String,
    val created_at: String,
    val not_type: String,
    var not_event_date: String,
    val not_event_time: String,
    val not_event_end_date: String,
    val not_event_end_time: String,
    val not_repeat_type: String,
    val not_repeat_date: Number,
    val not_repeat_day: String,
    val not_end_after: String,
    val option: String? = null
) : Serializable {
    // Gson builds the model through this, so the caches below start as "" and not as null.
    constructor() : this("", "", "", "", "", "", "", "", "", "", "", "", 0, "", "")

    /**
     * Formats created_at on first read and keeps the result. If the conversion returns an empty
     * string, nothing is cached and the next read converts again.
     */
    @Ignore
    var convertedDate = ""
        get() {
            if (field.isEmpty()) {
                field = created_at.convertDateFormat(
                    "yyyy-MM-dd HH:mm:ss", "MMM. dd, yyyy - HH:mm"
                )
            }
            return field
        }

    @Ignore
    var eventDateDetail = ""
        get() {
            // This check runs before the cache, so an ongoing notification always gets the
            // ON_GOING text and never fills the field; option is a val, so the answer cannot
            // change later.
            if (option == "ongoing") {
                return getRCString(ON_GOING)
            }

            if (field.isEmpty()) {
                if (not_type == "schedule") {
                    // A schedule starts with the start date, then AT and the start time, then
                    // optionally " - " with the end date, AT and the end time.
                    not_event_date?.let {
                        field = it.convertDateFormat(
                            "yyyy-MM-dd", "MMM. dd, yyyy"
                        )
                    }
                    not_event_time?.let {
                        field += " ${getRCString(AT)} " + it.convertDateFormat(
                            "HH:mm", "HH:mm"
                        )
                    }
                    // The end time is added only together with an end date, so a notification
                    // without an end date shows just its start.
                    if (!not_event_end_date.isNullOrEmpty()) {
                        field += " - " + not_event_end_date.convertDateFormat(
                            "yyyy-MM-dd", "MMM. dd, yyyy"
                        )
                        not_event_end_time?.let {
                            field += " ${getRCString(AT)} " + it.convertDateFormat(
                                "HH:mm", "HH:mm"
                            )
                        }
                    }
                } else {
                    // Notifications that are not schedules are described by their repeat rule. Any
                    // repeat type besides week, year and month leaves the field empty, so such a
                    // notification yields "" and is worked out again on each read.
                    when (not_repeat_type) {
                        "week" -> {
                            // Weekly text is REPEATS_ON, the day name from the two-letter code,
                            // the S suffix, then AT and not_time; not_date is not used here.
                            field = "${getRCString(REPEATS_ON)} " + not_repeat_day.getDay() + getRCString(S) + " ${getRCString(AT)} " + not_time.convertDateFormat(
                                "HH:mm", "HH:mm"
                            )
                        }
                        "year" -> {
                            // In this branch not_repeat_type is "year", so getRepeat always gives
                            // the YEARLY text.
                            field = "${getRCString(REPEATS)} " + not_repeat_type.getRepeat() + " ${getRCString(ON)} " + not_date.convertDateFormat(
                                "yyyy-MM-dd", "MMM. dd, yyyy"
                            ) + " ${getRCString(AT)} " + not_time.convertDateFormat(
                                "HH:mm", "HH:mm"
                            )
                        }
                        "month" -> {
                            // not_repeat_date becomes an ordinal, for example 2 gives "2" plus the
                            // ND text.
                            field = "${getRCString(REPEATS)} " + not_repeat_type.getRepeat() + " ${getRCString(ON)} ${getRCString(THE)} " + not_repeat_date.getDateNumber() + " ${getRCString(AT)} " + not_time.convertDateFormat(
                                "HH:mm", "HH:mm"
                            )
                        }
                    }
                }
            }
            return field
        }

    @Ignore
    var eventDateRow = ""
        get() {

            if (option == "ongoing") {
                return getRCString(ON_GOING)
            }
            // Same branches as eventDateDetail but with no time parts, and it has its own cache,
            // separate from the detail text.
            if (field.isEmpty()) {
                if (not_type == "schedule") {
                    not_event_date?.let {
                        field = it.convertDateFormat(
                            "yyyy-MM-dd", "MMM. dd, yyyy"
                        )
                    }
                    if (!not_event_end_date.isNullOrEmpty()) {
                        field += " - " + not_event_end_date.convertDateFormat(
                            "yyyy-MM-dd", "MMM. dd, yyyy"
                        )
                    }
                } else {
                    when (not_repeat_type) {
                        "week" -> {
                            field = "${getRCString(REPEATS_ON)} " + not_repeat_day.getDay() + getRCString(S)
                        }
                        "year" -> {
                            field = "${getRCString(REPEATS)} " + not_repeat_type.getRepeat() + " ${getRCString(ON)} " + not_date.convertDateFormat(
                                "yyyy-MM-dd", "MMM. dd, yyyy"
                            )
                        }
                        "month" -> {
                            field = "${getRCString(REPEATS)} " + not_repeat_type.getRepeat() + " ${getRCString(ON)} ${getRCString(THE)} " + not_repeat_date.getDateNumber()
                        }
                    }
                }
            }

            return field
        }
}

/**
 * Maps the repeat codes used above to their text; any other code gets UNKNOWN.
 */
fun String.getRepeat() :String{
    return when(this){
        "week" -> getRCString(WEEKLY)
        "year" -> getRCString(YEARLY)
        "month" -> getRCString(MONTHLY)
        else -> getRCString(UNKNOWN)
    }
}
/**
 * Day codes must be lowercase two-letter strings; any other value, including uppercase, gets
 * UNKNOWN.
 */
fun String.getDay() :String{
    return when(this){
        "fr" -> getRCString(FRIDAY)
        "mo" -> getRCString(MONDAY)
        "sa" -> getRCString(SATURDAY)
        "su" -> getRCString(SUNDAY)
        "th" -> getRCString(THURSDAY)
        "tu" -> getRCString(TUESDAY)
        "we" -> getRCString(WEDNESDAY)
        else -> getRCString(UNKNOWN)
    }
}

/**
 * The match uses the value truncated to an Int, but the fallback prints the Number itself. So 2.0
 * gives "2" plus ND, while 22.0 gives "22.0" plus TH. Every value other than 1, 2 and 3, such as
 * 11 or 21, gets the TH suffix.
 */
fun Number.getDateNumber() : String{
    return when(toInt()){
        1 -> {"1" + getRCString(ST)}
        2 -> {"2" + getRCString(ND)}
        3 -> {"3" + getRCString(RD)}
        else -> {"$this" + getRCString(TH)}
    }
}
