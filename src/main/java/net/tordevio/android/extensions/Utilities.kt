/*
 * Shared helpers: status-code checks on APICallback errors, light input checks, a property
 * delegate that runs hooks around each change, and date and unit conversion. generateActivityText
 * builds an HTML-tagged line for a reward history entry by chaining convertDateFormat with
 * pointCoolFormat. No function keeps state, and each date call builds its own SimpleDateFormat.
 */
package net.tordevio.android.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.util.Patterns
import android.util.TypedValue
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import net.tordevio.android.R
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.reward.HistoryModel

/**
 * A null error gives false rather than throwing.
 */
fun isNetworkError(fromError: APICallback.Error?): Boolean =
        fromError != null && fromError.statusCode == APICallback.Error.NETWORK_CONNECTION_ERROR

fun isTokenExpired(fromError: APICallback.Error?): Boolean =
        fromError != null && fromError.statusCode == APICallback.Error.TOKEN_EXPIRED

/**
 * Only the length is checked, so "12345678" passes and "1234567" does not.
 */
fun isPhone(text: String): Boolean {
    return text.length > 7
}

fun isEmailAddress(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/**
 * Any non-empty text passes, including whitespace such as " ".
 */
fun isNotNull(text: String): Boolean {
    return text != ""
}

/**
 * willSet runs before and didSet after every assignment, and neither hook receives the old or new
 * value.
 */
fun <T> observing(
        initialValue: T,
        willSet: () -> Unit = {},
        didSet: () -> Unit = {}
) = object : ObservableProperty<T>(initialValue) {
    override fun beforeChange(
            property: KProperty<*>,
            oldValue: T,
            newValue: T
    ): Boolean {
        willSet()
        // Returning true means a change is never vetoed, so the new value is always stored.
        return true
    }

    override fun afterChange(
            property: KProperty<*>,
            oldValue: T,
            newValue: T
    ) = didSet()
}

@SuppressLint("ResourceType")
fun generateActivityText(
    activity: Activity,
    historyModel: HistoryModel,
    additionalText: String = ""
): String {
    // Color resources read as strings have the form #AARRGGBB, so dropping the first three
    // characters removes the alpha digits, e.g. "#ff2196f3" becomes "#2196f3".
    val primaryColor = "#" + activity.resources.getString(R.color.colorPrimary).substring(3)
    val redColor = "#ff0000"

    // Zero counts as positive and shows as "+0".
    val isPositive = if (historyModel.total >= 0) true else false

    var rewardType = if (historyModel.reward_type != "stamp")
        "Pt" else "Stp"
    // Totals from -1 to 1 stay singular, e.g. 1 stamp gives "Stp." and -3 points give "Pts.".
    rewardType += if (historyModel.total >= -1 && historyModel.total <= 1)
        "." else "s."

    val dateStr = convertDateFormat(
            historyModel.created_at,
            "yyyy-MM-dd",
            "MMM. dd"
    )

    // For total -3 on a non-stamp entry, the amount renders as a red "-3" followed by " Pts.". The
    // absolute value goes through pointCoolFormat, which truncates it to a Long.
    return "" +
            "$dateStr " +
            "<font color=" +
            "\"" +
            (if (isPositive) primaryColor else redColor) +
            "\"" +
            ">" +
            (if (isPositive) "+" else "-") +
            "" +
            "${pointCoolFormat(abs(historyModel.total))}" +
            "</font> $rewardType" +
            "$additionalText"
}

fun convertDPIToPixel(resource: Resources, dp: Float): Float {
    // Scales by screen density, e.g. 16dp at density 2.0 gives 32f.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.displayMetrics)
}

@SuppressLint("SimpleDateFormat")
fun convertDateStringToDate(dateString: String, format: String): Date? {
    val df = SimpleDateFormat(format)
    var date: Date? = null
    try {
        date = df.parse(dateString)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return date
}

@SuppressLint("SimpleDateFormat")
fun convertDateToString(date: Date, format: String): String {
    val df = SimpleDateFormat(format)
    return df.format(date)
}

fun convertDateFormat(dateString: String, fromFormat: String, toFormat: String): String {
    val date = convertDateStringToDate(dateString, fromFormat)
    // If parsing fails, the input string is returned unchanged rather than an empty string.
    return if (date != null)
        convertDateToString(date, toFormat)
    else dateString
}

// Plain-call forms of the extensions in Helper.kt
fun pointCoolFormat(number: Number) = number.toLong().pointCoolFormat()
fun format(number: Double, digits: Int) = number.format(digits)
fun roundUpToInt(number: Double) = number.roundUpToInt()
