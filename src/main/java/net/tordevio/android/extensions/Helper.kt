package net.tordevio.android.extensions

import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

fun Double.format(digits: Int) = "%.${digits}f".format(this)
/**
 * Rounds toward positive infinity, so 2.3 gives 3 and -2.3 gives -2.
 */
fun Double.roundUpToInt(): Int = (if (this % 1 > 0) 1 else 0) + this.toInt()
fun Int.format(digits: Int) = String.format(Locale.US, "%0${digits}d", this)
fun Long.format(digits: Int) = String.format(Locale.US, "%0${digits}d", this)

fun Long.pointCoolFormat(): String {
    if (this < 1000) return "" + this

    // For 1500, exp is 1, giving "1.5K". For 2000000, exp is 2, giving "2M".
    val exp = (ln(this.toDouble()) / ln(1000.0)).toInt()
    val formattedNumber = this / 1000.0.pow(exp.toDouble())

    val legend = "KMGTPE"
    val formatData = if ((formattedNumber % 1 == 0.0)) "%.0f%c" else "%.1f%c"
    return String.format(formatData,
            formattedNumber, legend[exp - 1])
}
