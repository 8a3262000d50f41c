package net.tordevio.android.network.models.response.merchant

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import net.tordevio.android.extensions.convertDateFormat

/**
 * Business location data model for the API response payload
 *
 *        The operation hours are kept as a JSON string in operation_hours, and are parsed into an
 *        OperationHours object when a readable operation hours string is generated.
 */
open class BusinessLocationModel(

        @PrimaryKey
        var id: Int = 0,

        var merchant_id: String = "1",

        var loc_name: String? = "",

        var email: String? = "",

        var contact_person: String? = "",

        var contact_phone: String? = "",

        var address1: String? = "",

        var address2: String? = null,

        var city: String? = "",

        var state_province: String? = "",

        var zip_postal: String? = null,

        var country: String? = "",

        var map_lat: String? = "",

        var map_lng: String? = "",

        var operation_hours: String? = "",

        var status: String? = ""

) : RealmObject(), Serializable {

    /**
     * Typed operation hours, parsed from the operation hours' string and combined by generateOperationHours
     * into one string for all the days
     */
    @Ignore
    @Transient
    private var operationHours: OperationHours? = null

    /**
     * Defining a private getter for the operation hours, to construct it from the string
     */
    private val getOperationHours: OperationHours?
        get() {
            // The parse result is cached in an ignored field, so the JSON is parsed at most once
            // per instance while it succeeds; a failed or empty parse leaves it null and is
            // retried on the next access.
            if (operationHours == null) {
                try {
                    // Gson returns null for a null or empty operation_hours string, so a missing
                    // value ends up the same as invalid JSON.
                    operationHours = Gson().fromJson(operation_hours, OperationHours::class.java)
                } catch (e: JsonSyntaxException) {
                    // Invalid JSON leaves the operation hours unset
                }
            }
            // Callers must handle null, which covers absent, blank and malformed operation hours.
            return operationHours
        }

    /**
     * Public interface for generating a new operation hours string, from the current operation hours object
     */
    fun generateOperationHours(default: String): String {
        val operationHoursStringBuilder = StringBuilder()
        // Each read of getOperationHours goes through the getter; after the first successful parse
        // both reads return the same cached object.
        if (getOperationHours != null) {
            getOperationHours?.let {

                // Days are appended in a fixed Monday-to-Sunday order, and any flag value other
                // than 1 leaves that day out entirely.
                if (it.monday == 1) {
                    // A missing time is passed on as an empty string instead of null, so
                    // convertTime always receives non-null values.
                    val openingTimings = it.monday_open ?: ""
                    val closingTimings = it.monday_close ?: ""
                    operationHoursStringBuilder.append(convertTime("Monday", openingTimings, closingTimings))
                }

                if (it.tuesday == 1) {
                    val openingTimings = it.tuesday_open ?: ""
                    val closingTimings = it.tuesday_close ?: ""
                    operationHoursStringBuilder.append(convertTime("Tuesday", openingTimings, closingTimings))
                }

                if (it.wednesday == 1) {
                    val openingTimings = it.wednesday_open ?: ""
                    val closingTimings = it.wednesday_close ?: ""
                    operationHoursStringBuilder.append(convertTime("Wednesday", openingTimings, closingTimings))
                }

                if (it.thursday == 1) {
                    val openingTimings = it.thursday_open ?: ""
                    val closingTimings = it.thursday_close ?: ""
                    operationHoursStringBuilder.append(convertTime("Thursday", openingTimings, closingTimings))
                }

                if (it.friday == 1) {
                    val openingTimings = it.friday_open ?: ""
                    val closingTimings = it.friday_close ?: ""
                    operationHoursStringBuilder.append(convertTime("Friday", openingTimings, closingTimings))
                }

                if (it.saturday == 1) {
                    val openingTimings = it.saturday_open ?: ""
                    val closingTimings = it.saturday_close ?: ""
                    operationHoursStringBuilder.append(convertTime("Saturday", openingTimings, closingTimings))
                }

                if (it.sunday == 1) {
                    val openingTimings = it.sunday_open ?: ""
                    val closingTimings = it.sunday_close ?: ""
                    operationHoursStringBuilder.append(convertTime("Sunday", openingTimings, closingTimings))
                }

            }
        } else {
            operationHoursStringBuilder.append(default)
        }

        // Returns an empty string when no day is marked open, and default when the hours could not be
        // parsed.
        return operationHoursStringBuilder.toString()
    }

    /**
     * Returns a string representing the operation hours of one day of the week,
     * with its opening and closing times
     */
    private fun convertTime(weekDay: String, openTime: String, closeTime: String): String {
        // Each day becomes one line, "Weekday:\t open - close", ending in a newline, so the
        // combined string also ends with a newline. Times are read as "HH:mm" and upper-cased
        // after formatting.
        return StringBuilder()
            .append("").append(weekDay).append(":\t ")
            .append(convertDateFormat(openTime, "HH:mm", "hh:mm aa").toUpperCase()).append(" - ")
            .append(convertDateFormat(closeTime, "HH:mm", "hh:mm aa").toUpperCase()).append('\n')
            .toString()
    }


    /**
     * Builds a new instance through the constructor, so the cached operationHours is not carried
     * over and is parsed again from operation_hours when first needed.
     */
    fun copy(
        id: Int = this.id,
        merchant_id: String = this.merchant_id,
        loc_name: String? = this.loc_name,

        email: String? = this.email,

        contact_person: String? = this.contact_person,

        contact_phone: String? = this.contact_phone,

        address1: String? = this.address1,

        address2: String? = this.address2,

        city: String? = this.city,

        state_province: String? = this.state_province,

        zip_postal: String? = this.zip_postal,

        country: String? = this.country,

        map_lat: String? = this.map_lat,

        map_lng: String? = this.map_lng,

        operation_hours: String? = this.operation_hours,

        status: String? = this.status

    ) : BusinessLocationModel {

        return BusinessLocationModel(
            id,
            merchant_id,
            loc_name,
            email,
            contact_person,
            contact_phone,
            address1,
            address2,
            city,
            state_province,
            zip_postal,
            country,
            map_lat,
            map_lng,
            operation_hours,
            status
        )
    }

    /**
     * Operational hours model, parsed from the operation_hours JSON string
     */
    inner class OperationHours(

        // A value of 1 marks the day as open
        var monday: Int,

        var tuesday: Int,

        var wednesday: Int,

        var thursday: Int,

        var friday: Int,

        var saturday: Int,

        var sunday: Int,

        var monday_open: String?,

        var monday_close: String?,

        var tuesday_open: String?,

        var tuesday_close: String?,

        var wednesday_open: String?,

        var wednesday_close: String?,

        var thursday_open: String?,

        var thursday_close: String?,

        var friday_open: String?,

        var friday_close: String?,

        var saturday_open: String?,

        var saturday_close: String?,

        var sunday_open: String?,

        var sunday_close: String?

    ) {}
}
