/*
 * Checks three extension helpers through plain input-to-output pairs: point counts shortened by
 * thousands, rounding up to a whole number, and dates moved between patterns. A string that fails
 * to parse comes back unchanged.
 */
package net.tordevio.android.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class HelperTest {
    @Test
    fun pointsShortenByThousands() {
        assertEquals("999", 999L.pointCoolFormat())
        assertEquals("1.5K", 1500L.pointCoolFormat())
        assertEquals("2M", 2000000L.pointCoolFormat())
    }

    @Test
    fun roundUpGoesTowardPositiveInfinity() {
        assertEquals(3, 2.3.roundUpToInt())
        // Rounding goes toward positive infinity, so -2.3 rises to -2, not -3.
        assertEquals(-2, (-2.3).roundUpToInt())
        assertEquals(2, 2.0.roundUpToInt())
    }

    @Test
    fun datesConvertBetweenFormatsOrStayAsGiven() {
        assertEquals("Mar. 05, 2020", "2020-03-05".convertDateFormat("yyyy-MM-dd", "MMM. dd, yyyy"))
        assertEquals("not a date", convertDateFormat("not a date", "yyyy-MM-dd", "MMM. dd, yyyy"))
        assertEquals("2020-03-05 18:30", GregorianCalendar(2020, 2, 5, 18, 30).time.convertDateToString("yyyy-MM-dd HH:mm"))
    }
}
