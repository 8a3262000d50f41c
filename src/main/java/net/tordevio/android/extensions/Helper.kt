/*
 * Formats numbers as fixed-decimal, zero-padded or abbreviated strings, and gives receiver-style
 * wrappers over validation and date helpers.
 */
package net.tordevio.android.extensions

import java.util.Date
import java.util.Locale
import net.tordevio.android.network.callback.APICallback
import kotlin.math.ln
import kotlin.math.pow

fun Double.format(digits: Int) = "%.${digits}f".format(this)
/**
 * Rounds up positive fractions: 2.3 gives 1 + 2 = 3; for -2.3 the remainder is negative, so the
 * result is -2.
 */
fun Double.roundUpToInt(): Int = (if (this % 1 > 0) 1 else 0) + this.toInt()
/**
 * Zero-pads to the given width, e.g. 7.format(3) gives "007"; Locale.US keeps Western digits.
 */
fun Int.format(digits: Int) = String.format(Locale.US, "%0${digits}d", this)
fun Long.format(digits: Int) = String.format(Locale.US, "%0${digits}d", this)

fun Long.pointCoolFormat(): String {
    if (this < 1000) return "" + this

    // exp is the number of thousands groups: 1500 gives exp 1, scales to 1.5 and prints "1.5K",
    // while 2000000 gives exp 2 and "2M" because whole values drop the decimal.
    val exp = (ln(this.toDouble()) / ln(1000.0)).toInt()
    val formattedNumber = this / 1000.0.pow(exp.toDouble())

    val legend = "KMGTPE"
    val formatData = if ((formattedNumber % 1 == 0.0)) "%.0f%c" else "%.1f%c"
    return String.format(formatData,
            formattedNumber, legend[exp - 1])
}
fun Int.pointCoolFormat(): String = toLong().pointCoolFormat()

// Receiver forms of the helpers in Utilities.kt (they can't share that file: same JVM signatures)
fun String.convertDateFormat(fromFormat: String, toFormat: String) = convertDateFormat(this, fromFormat, toFormat)
fun Date.convertDateToString(format: String) = convertDateToString(this, format)
fun String.isPhone() = isPhone(this)
fun String.isNotNull() = isNotNull(this)
fun String.isEmailAddress() = isEmailAddress(this)
fun APICallback.Error?.isNetworkError() = isNetworkError(this)
fun APICallback.Error?.isTokenExpired() = isTokenExpired(this)
val APICallback.Error?.isTokenExpired: Boolean
    /**
     * The getter of an is-prefixed property would compile to the same JVM name and signature as
     * the function above, so it is renamed.
     */
    @JvmName("isTokenExpiredProperty") get() = isTokenExpired(this)
