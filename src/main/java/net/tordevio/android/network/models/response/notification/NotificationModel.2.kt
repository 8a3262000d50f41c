package net.tordevio.android.network.models.response.notification

import net.tordevio.android.service.getRCString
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

/**
 * Matches exact lowercase values only; any other input, including an empty string, gets the
 * UNKNOWN text.
 */
fun getRepeat(str:String) :String{
    return when(str){
        "week" -> getRCString(WEEKLY)
        "year" -> getRCString(YEARLY)
        "month" -> getRCString(MONTHLY)
        else -> getRCString(UNKNOWN)
    }
}
/**
 * Keys are two-letter lowercase day codes; anything unlisted falls back to UNKNOWN.
 */
fun getDay(str:String) :String{
    return when(str){
        "fr" -> getRCString(FRIDAY)
        "mo" -> getRCString(MONDAY)
        "sa" -> getRCString(FRIDAY)
        "su" -> getRCString(SUNDAY)
        "th" -> getRCString(THURSDAY)
        "tu" -> getRCString(TUESDAY)
        "we" -> getRCString(WEDNESDAY)
        else -> getRCString(UNKNOWN)
    }
}

/**
 * Appends an ordinal suffix, e.g. 2 gives "2" plus ND and 4 gives "4" plus TH; only 1, 2 and 3
 * take ST, ND or RD.
 */
fun getDateNumber(str: Number) : String{
    return when(str){
        1 -> {"1" + getRCString(ST)}
        2 -> {"2" + getRCString(ND)}
        3 -> {"3" + getRCString(RD)}
        else -> {"$str" + getRCString(TH)}
    }
}
