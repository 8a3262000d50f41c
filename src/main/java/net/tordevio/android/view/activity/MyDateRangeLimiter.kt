/*
 * Bounds the date picker from midnight today up to 31 December of MAX_YEAR. Each bound is worked
 * out again from the clock on every call. Parceling writes nothing and the parcel constructor
 * reads nothing, so a restored picker gets an equal limiter.
 */
package net.tordevio.android.view.activity

import android.os.Parcel
import android.os.Parcelable
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import java.util.Calendar

/**
 * Date picker range for pick-up and reservation dates: from today on. It keeps no state, as
 * "today" is read each time.
 */
class MyDateRangeLimiter() : DateRangeLimiter {

    constructor(parcel: Parcel) : this()

    /**
     * This is midnight at the start of the current day in the default time zone, so any time today
     * still counts as in range.
     */
    private fun today(): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    override fun getMinYear(): Int = today().get(Calendar.YEAR)

    override fun getMaxYear(): Int = MAX_YEAR

    override fun getStartDate(): Calendar = today()

    /**
     * Only year, month and day are set here, so the time of day stays at the current time.
     */
    override fun getEndDate(): Calendar = Calendar.getInstance().apply { set(MAX_YEAR, Calendar.DECEMBER, 31) }

    override fun isOutOfRange(year: Int, month: Int, day: Int): Boolean {
        val date = Calendar.getInstance()
        // clear() zeroes the time fields, so a date that is today lands exactly on today() and is
        // not before it.
        date.clear()
        date.set(year, month, day)
        return date.before(today())
    }

    /**
     * Only past days are moved, and they go to today's midnight. Any later day comes back as the
     * same instance, unclamped.
     */
    override fun setToNearestDate(day: Calendar): Calendar = if (day.before(today())) today() else day

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object {
        private const val MAX_YEAR = 2100

        @JvmField
        val CREATOR = object : Parcelable.Creator<MyDateRangeLimiter> {
            override fun createFromParcel(parcel: Parcel) = MyDateRangeLimiter(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MyDateRangeLimiter>(size)
        }
    }
}
