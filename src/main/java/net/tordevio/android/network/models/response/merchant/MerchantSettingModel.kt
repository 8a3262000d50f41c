/*
 * Stores a merchant's settings record as an object that Realm can persist and Java can serialize.
 * Most fields are plain values reached through open getter and setter pairs, and copy builds an
 * edited duplicate. The only real logic turns the operation_hours string, which holds JSON, into
 * display text. generateOperationHours asks the private getOperationHours for a parsed
 * OperationHours, which is cached after the first successful parse. It then checks each weekday
 * flag and passes each open day's times to convertTime for formatting. The cache is excluded from
 * both Realm and Java serialization, so an object rebuilt by either starts with it empty.
 */
package net.tordevio.android.network.models.response.merchant

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import net.tordevio.android.extensions.convertDateFormat

open class MerchantSettingModel(@PrimaryKey //primary id
                                @JvmField var id: Int = 0,
                                private var user_id: String = "",
                                private var modified_date: String = "",
                                private var app_review_date: String? = null,
                                private var app_expire_date: String? = null,
                                private var auto_renew: Boolean = false,
                                @JvmField var name: String = "",
                                @JvmField var description: String? = null,
                                @JvmField var company_picture: String = "",
                                private var email: String = "",
                                @JvmField var phone: String? = null,
                                private var website: String? = "",
                                private var facebook: String? = "",
                                private var google_plus: String? = "",
                                private var twitter: String? = "",
                                @JvmField var address1: String? = "",
                                private var address2: String? = "",
                                private var city: String? = "",
                                private var state_province: String? = "",
                                private var zip_postal: String? = null,
                                private var country: String? = "",
                                @JvmField var map_lat: String? = "",
                                @JvmField var map_lng: String? = "",
                                private var operation_hours: String? = "",
                                private var reseller_id: String = "",
                                private var icon_name: String = "",
                                private var logo: String? = null,
                                private var color: String? = null,
                                private var background_color: String = "",
                                private var typography: String = "",
                                private var resell_baby: String = "",
                                private var last_sent: String? = null,
                                private var status: String = "",
                                private var created_at: String = "",
                                private var updated_at: String? = null,
                                private var deleted_at: String? = null,
                                @SerializedName("enabled_delivery") @JvmField var enabledDelivery: Int = 0,
                                private var delivery_radius: Double = 0.0,
                                private var delivery_option: String = "",
                                @JvmField var delivery_radius_meter: Double = 0.0) : RealmObject(), Serializable {
    // Holds the parsed form of operation_hours and is filled only by getOperationHours. @Ignore
    // keeps it out of the Realm schema, since OperationHours is not a type Realm stores.
    // @Transient keeps it out of Java serialization, which matters because OperationHours does not
    // implement Serializable: without it, serializing a model whose hours had been parsed would
    // throw NotSerializableException. After deserialization the field is null and is parsed again
    // on demand.
    @Ignore
    @Transient
    private var operationHours: OperationHours? = null

    // Every accessor below is open, like the class, so a subclass can override any of them. The
    // getters read the backing field directly with no conversion, and each setter writes its
    // argument unchanged.
    open fun getId(): Int {
        return id
    }

    open fun setId(id: Int) {
        this.id = id
    }

    open fun getUser_id(): String {
        return user_id
    }

    open fun setUser_id(user_id: String) {
        this.user_id = user_id
    }

    open fun getModified_date(): String {
        return modified_date
    }

    open fun setModified_date(modified_date: String) {
        this.modified_date = modified_date
    }

    open fun getApp_review_date(): String? {
        return app_review_date
    }

    open fun setApp_review_date(app_review_date: String?) {
        this.app_review_date = app_review_date
    }

    open fun getApp_expire_date(): String? {
        return app_expire_date
    }

    open fun setApp_expire_date(app_expire_date: String?) {
        this.app_expire_date = app_expire_date
    }

    open fun getAuto_renew(): Boolean {
        return auto_renew
    }

    open fun setAuto_renew(auto_renew: Boolean) {
        this.auto_renew = auto_renew
    }

    open fun getName(): String {
        return name
    }

    open fun setName(name: String) {
        this.name = name
    }

    open fun getDescription(): String? {
        return description
    }

    open fun setDescription(description: String?) {
        this.description = description
    }

    open fun getCompany_picture(): String {
        return company_picture
    }

    open fun setCompany_picture(company_picture: String) {
        this.company_picture = company_picture
    }

    open fun getEmail(): String {
        return email
    }

    open fun setEmail(email: String) {
        this.email = email
    }

    open fun getPhone(): String? {
        return phone
    }

    open fun setPhone(phone: String?) {
        this.phone = phone
    }

    open fun getWebsite(): String? {
        return website
    }

    open fun setWebsite(website: String?) {
        this.website = website
    }

    open fun getFacebook(): String? {
        return facebook
    }

    open fun setFacebook(facebook: String?) {
        this.facebook = facebook
    }

    open fun getGoogle_plus(): String? {
        return google_plus
    }

    open fun setGoogle_plus(google_plus: String?) {
        this.google_plus = google_plus
    }

    open fun getTwitter(): String? {
        return twitter
    }

    open fun setTwitter(twitter: String?) {
        this.twitter = twitter
    }

    open fun getAddress1(): String? {
        return address1
    }

    open fun setAddress1(address1: String?) {
        this.address1 = address1
    }

    open fun getAddress2(): String? {
        return address2
    }

    open fun setAddress2(address2: String?) {
        this.address2 = address2
    }

    open fun getCity(): String? {
        return city
    }

    open fun setCity(city: String?) {
        this.city = city
    }

    open fun getState_province(): String? {
        return state_province
    }

    open fun setState_province(state_province: String?) {
        this.state_province = state_province
    }

    open fun getZip_postal(): String? {
        return zip_postal
    }

    open fun setZip_postal(zip_postal: String?) {
        this.zip_postal = zip_postal
    }

    open fun getCountry(): String? {
        return country
    }

    open fun setCountry(country: String?) {
        this.country = country
    }

    open fun getMap_lat(): String? {
        return map_lat
    }

    open fun setMap_lat(map_lat: String?) {
        this.map_lat = map_lat
    }

    open fun getMap_lng(): String? {
        return map_lng
    }

    open fun setMap_lng(map_lng: String?) {
        this.map_lng = map_lng
    }

    // Setting a new value here does not reset the cached operationHours. Once a parse has
    // succeeded, generateOperationHours keeps showing the hours from that first parse.
    open fun getOperation_hours(): String? {
        return operation_hours
    }

    open fun setOperation_hours(operation_hours: String?) {
        this.operation_hours = operation_hours
    }

    open fun getReseller_id(): String {
        return reseller_id
    }

    open fun setReseller_id(reseller_id: String) {
        this.reseller_id = reseller_id
    }

    open fun getIcon_name(): String {
        return icon_name
    }

    open fun setIcon_name(icon_name: String) {
        this.icon_name = icon_name
    }

    open fun getLogo(): String? {
        return logo
    }

    open fun setLogo(logo: String?) {
        this.logo = logo
    }

    open fun getColor(): String? {
        return color
    }

    open fun setColor(color: String?) {
        this.color = color
    }

    open fun getBackground_color(): String {
        return background_color
    }

    open fun setBackground_color(background_color: String) {
        this.background_color = background_color
    }

    open fun getTypography(): String {
        return typography
    }

    open fun setTypography(typography: String) {
        this.typography = typography
    }

    open fun getResell_baby(): String {
        return resell_baby
    }

    open fun setResell_baby(resell_baby: String) {
        this.resell_baby = resell_baby
    }

    open fun getLast_sent(): String? {
        return last_sent
    }

    open fun setLast_sent(last_sent: String?) {
        this.last_sent = last_sent
    }

    open fun getStatus(): String {
        return status
    }

    open fun setStatus(status: String) {
        this.status = status
    }

    open fun getCreated_at(): String {
        return created_at
    }

    open fun setCreated_at(created_at: String) {
        this.created_at = created_at
    }

    open fun getUpdated_at(): String? {
        return updated_at
    }

    open fun setUpdated_at(updated_at: String?) {
        this.updated_at = updated_at
    }

    open fun getDeleted_at(): String? {
        return deleted_at
    }

    open fun setDeleted_at(deleted_at: String?) {
        this.deleted_at = deleted_at
    }

    // The getter and setter keep the camelCase name of the field, unlike the snake_case accessors
    // around them, because this field was renamed for Kotlin while its JSON key stayed
    // enabled_delivery.
    open fun getEnabledDelivery(): Int {
        return enabledDelivery
    }

    open fun setEnabledDelivery(enabledDelivery: Int) {
        this.enabledDelivery = enabledDelivery
    }

    open fun getDelivery_radius(): Double {
        return delivery_radius
    }

    open fun setDelivery_radius(delivery_radius: Double) {
        this.delivery_radius = delivery_radius
    }

    open fun getDelivery_option(): String {
        return delivery_option
    }

    open fun setDelivery_option(delivery_option: String) {
        this.delivery_option = delivery_option
    }

    open fun getDelivery_radius_meter(): Double {
        return delivery_radius_meter
    }

    open fun setDelivery_radius_meter(delivery_radius_meter: Double) {
        this.delivery_radius_meter = delivery_radius_meter
    }

    // Each parameter defaults to the current value from the matching getter, so a caller names
    // only the fields it wants to change, for example copy(name = "New") keeps the other 39
    // values. Because the defaults go through the open getters, a subclass that overrides a getter
    // changes what copy carries over.
    fun copy(id: Int = getId(),
             user_id: String = getUser_id(),
             modified_date: String = getModified_date(),
             app_review_date: String? = getApp_review_date(),
             app_expire_date: String? = getApp_expire_date(),
             auto_renew: Boolean = getAuto_renew(),
             name: String = getName(),
             description: String? = getDescription(),
             company_picture: String = getCompany_picture(),
             email: String = getEmail(),
             phone: String? = getPhone(),
             website: String? = getWebsite(),
             facebook: String? = getFacebook(),
             google_plus: String? = getGoogle_plus(),
             twitter: String? = getTwitter(),
             address1: String? = getAddress1(),
             address2: String? = getAddress2(),
             city: String? = getCity(),
             state_province: String? = getState_province(),
             zip_postal: String? = getZip_postal(),
             country: String? = getCountry(),
             map_lat: String? = getMap_lat(),
             map_lng: String? = getMap_lng(),
             operation_hours: String? = getOperation_hours(),
             reseller_id: String = getReseller_id(),
             icon_name: String = getIcon_name(),
             logo: String? = getLogo(),
             color: String? = getColor(),
             background_color: String = getBackground_color(),
             typography: String = getTypography(),
             resell_baby: String = getResell_baby(),
             last_sent: String? = getLast_sent(),
             status: String = getStatus(),
             created_at: String = getCreated_at(),
             updated_at: String? = getUpdated_at(),
             deleted_at: String? = getDeleted_at(),
             enabledDelivery: Int = getEnabledDelivery(),
             delivery_radius: Double = getDelivery_radius(),
             delivery_option: String = getDelivery_option(),
             delivery_radius_meter: Double = getDelivery_radius_meter()): MerchantSettingModel {

        // Every argument is passed by name, so same-typed neighbours such as the many String
        // fields cannot be swapped by position. The result is a new object whose operationHours
        // cache starts at null, so it re-parses its own operation_hours on first use.
        return MerchantSettingModel(id = id,
                user_id = user_id,
                modified_date = modified_date,
                app_review_date = app_review_date,
                app_expire_date = app_expire_date,
                auto_renew = auto_renew,
                name = name,
                description = description,
                company_picture = company_picture,
                email = email,
                phone = phone,
                website = website,
                facebook = facebook,
                google_plus = google_plus,
                twitter = twitter,
                address1 = address1,
                address2 = address2,
                city = city,
                state_province = state_province,
                zip_postal = zip_postal,
                country = country,
                map_lat = map_lat,
                map_lng = map_lng,
                operation_hours = operation_hours,
                reseller_id = reseller_id,
                icon_name = icon_name,
                logo = logo,
                color = color,
                background_color = background_color,
                typography = typography,
                resell_baby = resell_baby,
                last_sent = last_sent,
                status = status,
                created_at = created_at,
                updated_at = updated_at,
                deleted_at = deleted_at,
                enabledDelivery = enabledDelivery,
                delivery_radius = delivery_radius,
                delivery_option = delivery_option,
                delivery_radius_meter = delivery_radius_meter)
    }

    // Lazily parses the operation_hours JSON; stays null when it cannot be parsed
    private fun getOperationHours(): OperationHours? {
        // Only JsonSyntaxException is caught, so any other failure inside the parse goes up to the
        // caller. A caught failure leaves the cache null, so every later call tries the parse
        // again on the same string.
        try {
            if (operationHours == null) {
                // The cache is filled only while it is still null, so parsing happens once per
                // object after the first success. Gson returns null for a null operation_hours,
                // which leaves the cache null.
                operationHours = Gson().fromJson<OperationHours>(getOperation_hours(), OperationHours::class.java)
            }
        } catch (sem: JsonSyntaxException) {
        }

        // The cache is never set back to null once filled, so after a successful parse every call
        // returns the same OperationHours instance.
        return operationHours
    }

    // Builds one line per day whose flag is exactly 1, always in Monday-to-Sunday order. Each line
    // looks like "<Day>:\t <open> - <close>\n", so a non-empty result ends with a newline. If no
    // flag equals 1, the result is the empty string; without
    // readable hours it is default.
    fun generateOperationHours(default: String): String {
        // Open days are appended one after another, so the builder's final content is their lines
        // in the order the checks below run.
        val operationHoursStringBuilder = StringBuilder()
        // Parsed hours decide the shape of the result: if they exist, the default text is never
        // used, even when no day qualifies.
        if (getOperationHours() != null) {
            // The safe call yields Int? and the comparison is with the literal 1, so a flag of 0,
            // 2 or any other number skips that day. For example, Monday 1, Tuesday 0 and Wednesday
            // 2 give a single Monday line.
            if (getOperationHours()?.getMonday() == 1) {
                // The !! calls see the object checked above, because the cache cannot return to
                // null. A missing open or close time becomes an empty string, because convertTime
                // accepts only non-null strings.
                operationHoursStringBuilder.append(convertTime("Monday", getOperationHours()!!.getMonday_open() ?: "", getOperationHours()!!.getMonday_close() ?: ""))
            }
            if (getOperationHours()?.getTuesday() == 1) {
                operationHoursStringBuilder.append(convertTime("Tuesday", getOperationHours()!!.getTuesday_open() ?: "", getOperationHours()!!.getTuesday_close() ?: ""))
            }
            if (getOperationHours()?.getWednesday() == 1) {
                operationHoursStringBuilder.append(convertTime("Wednesday", getOperationHours()!!.getWednesday_open() ?: "", getOperationHours()!!.getWednesday_close() ?: ""))
            }
            if (getOperationHours()?.getThursday() == 1) {
                operationHoursStringBuilder.append(convertTime("Thursday", getOperationHours()!!.getThursday_open() ?: "", getOperationHours()!!.getThursday_close() ?: ""))
            }
            if (getOperationHours()?.getFriday() == 1) {
                operationHoursStringBuilder.append(convertTime("Friday", getOperationHours()!!.getFriday_open() ?: "", getOperationHours()!!.getFriday_close() ?: ""))
            }
            if (getOperationHours()?.getSaturday() == 1) {
                operationHoursStringBuilder.append(convertTime("Saturday", getOperationHours()!!.getSaturday_open() ?: "", getOperationHours()!!.getSaturday_close() ?: ""))
            }
            // Sunday is checked last, so any result that includes it has Sunday as its final line.
            if (getOperationHours()?.getSunday() == 1) {
                operationHoursStringBuilder.append(convertTime("Sunday", getOperationHours()!!.getSunday_open() ?: "", getOperationHours()!!.getSunday_close() ?: ""))
            }
        } else {
            // The caller's default is appended unchanged, which also covers a missing
            // operation_hours or one Gson could not parse.
            operationHoursStringBuilder.append(default)
        }

        // The text is returned as built, with no trimming, so the trailing newline of the last day
        // stays in place.
        return operationHoursStringBuilder.toString()
    }

    // Formats one schedule line. Each time goes through convertDateFormat from the "HH:mm" pattern
    // to "hh:mm aa" and is then upper-cased, so the AM/PM marker appears in capitals. The tab
    // after the colon lines the times up across days of different name length.
    private fun convertTime(weekDay: String, openTime: String, closeTime: String): String {
        // The leading empty string starts a String concatenation chain. toUpperCase with no
        // argument follows the device's default locale, so the case of the AM/PM marker depends on
        // that locale. The open and close times are converted separately and joined by " - ".
        return "" + weekDay + ":" + "\t " + openTime.convertDateFormat("HH:mm", "hh:mm aa").toUpperCase() + " - " + closeTime.convertDateFormat("HH:mm", "hh:mm aa").toUpperCase() + "\n"
    }


    // The class mirrors the JSON stored in operation_hours. It has one Int flag per weekday plus
    // nullable open and close strings per day, and Gson fills them by matching keys to these field
    // names. Being an inner class, each instance holds a reference to the MerchantSettingModel
    // that created it. Only the getters are used in this class; nothing shown calls the setters.
    inner class OperationHours(
            private var monday: Int,
            private var tuesday: Int,
            private var wednesday: Int,
            private var thursday: Int,
            private var friday: Int,
            private var saturday: Int,
            private var sunday: Int,
            private var monday_open: String?,
            private var monday_close: String?,
            private var tuesday_open: String?,
            private var tuesday_close: String?,
            private var wednesday_open: String?,
            private var wednesday_close: String?,
            private var thursday_open: String?,
            private var thursday_close: String?,
            private var friday_open: String?,
            private var friday_close: String?,
            private var saturday_open: String?,
            private var saturday_close: String?,
            private var sunday_open: String?,
            private var sunday_close: String?) {

        /**
         * Each weekday flag getter returns the stored Int unchanged; generateOperationHours treats
         * only the value 1 as open.
         */
        fun getMonday(): Int {
            return monday
        }

        fun setMonday(monday: Int) {
            this.monday = monday
        }

        fun getTuesday(): Int {
            return tuesday
        }

        fun setTuesday(tuesday: Int) {
            this.tuesday = tuesday
        }

        fun getWednesday(): Int {
            return wednesday
        }

        fun setWednesday(wednesday: Int) {
            this.wednesday = wednesday
        }

        fun getThursday(): Int {
            return thursday
        }

        fun setThursday(thursday: Int) {
            this.thursday = thursday
        }

        fun getFriday(): Int {
            return friday
        }

        fun setFriday(friday: Int) {
            this.friday = friday
        }

        fun getSaturday(): Int {
            return saturday
        }

        fun setSaturday(saturday: Int) {
            this.saturday = saturday
        }

        fun getSunday(): Int {
            return sunday
        }

        fun setSunday(sunday: Int) {
            this.sunday = sunday
        }

        /**
         * The time getters can return null when the JSON leaves a time out; generateOperationHours
         * replaces null with an empty string before formatting.
         */
        fun getMonday_open(): String? {
            return monday_open
        }

        fun setMonday_open(monday_open: String?) {
            this.monday_open = monday_open
        }

        fun getMonday_close(): String? {
            return monday_close
        }

        fun setMonday_close(monday_close: String?) {
            this.monday_close = monday_close
        }

        fun getTuesday_open(): String? {
            return tuesday_open
        }

        fun setTuesday_open(tuesday_open: String?) {
            this.tuesday_open = tuesday_open
        }

        fun getTuesday_close(): String? {
            return tuesday_close
        }

        fun setTuesday_close(tuesday_close: String?) {
            this.tuesday_close = tuesday_close
        }

        fun getWednesday_open(): String? {
            return wednesday_open
        }

        fun setWednesday_open(wednesday_open: String?) {
            this.wednesday_open = wednesday_open
        }

        fun getWednesday_close(): String? {
            return wednesday_close
        }

        fun setWednesday_close(wednesday_close: String?) {
            this.wednesday_close = wednesday_close
        }

        fun getThursday_open(): String? {
            return thursday_open
        }

        fun setThursday_open(thursday_open: String?) {
            this.thursday_open = thursday_open
        }

        fun getThursday_close(): String? {
            return thursday_close
        }

        fun setThursday_close(thursday_close: String?) {
            this.thursday_close = thursday_close
        }

        fun getFriday_open(): String? {
            return friday_open
        }

        fun setFriday_open(friday_open: String?) {
            this.friday_open = friday_open
        }

        fun getFriday_close(): String? {
            return friday_close
        }

        fun setFriday_close(friday_close: String?) {
            this.friday_close = friday_close
        }

        fun getSaturday_open(): String? {
            return saturday_open
        }

        fun setSaturday_open(saturday_open: String?) {
            this.saturday_open = saturday_open
        }

        fun getSaturday_close(): String? {
            return saturday_close
        }

        fun setSaturday_close(saturday_close: String?) {
            this.saturday_close = saturday_close
        }

        fun getSunday_open(): String? {
            return sunday_open
        }

        fun setSunday_open(sunday_open: String?) {
            this.sunday_open = sunday_open
        }

        fun getSunday_close(): String? {
            return sunday_close
        }

        /**
         * The setters write straight into the parsed object, and generateOperationHours reads from
         * that same cached instance, so a change here appears the next time the hours text is
         * built.
         */
        fun setSunday_close(sunday_close: String?) {
            this.sunday_close = sunday_close
        }
    }
}
