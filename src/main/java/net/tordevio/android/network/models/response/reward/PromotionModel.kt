/*
 * Stores a reward promotion as a Realm object that can also be serialized, with counts, amounts
 * and dates all held as text. getPromotType turns promo_type into an enum, and isCanGetStamp
 * builds on that result together with the stamp counts. Identity rests on id alone, because equals
 * and hashCode both ignore every other field. copy builds a new object and leaves this one
 * unchanged.
 */
package net.tordevio.android.network.models.response.reward

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

/**
 * Every constructor parameter has a default and the class and its members are open, because Realm
 * needs a no-argument constructor and subclassable model classes.
 */
open class PromotionModel(
        @PrimaryKey
        open var id: Int = 0,

        open var merchant_id: String = "",

        open var title: String = "",

        open var description: String? = null,

        open var image_url: String = "",

        open var start_date: String = "",

        open var end_date: String = "",

        open var num_stamps: String? = null,

        open var dollars_spent: String? = null,

        open var pts_earned: String? = null,

        open var bonus_type: String = "",

        open var bonus_amount: String? = null,

        open var option: String = "",

        open var promo_type: String = "",

        open var status: String = "",

        open var total_earned: String? = null

): RealmObject(), Serializable {

    /**
     * Each named argument replaces that field, and every other field is carried over; the result
     * is built directly, so it is not attached to any Realm.
     */
    fun copy(id: Int = this.id,
             merchant_id: String = this.merchant_id,
             title: String = this.title,
             description: String? = this.description,
             image_url: String = this.image_url,
             start_date: String = this.start_date,
             end_date: String = this.end_date,
             num_stamps: String? = this.num_stamps,
             dollars_spent: String? = this.dollars_spent,
             pts_earned: String? = this.pts_earned,
             bonus_type: String = this.bonus_type,
             bonus_amount: String? = this.bonus_amount,
             option: String = this.option,
             promo_type: String = this.promo_type,
             status: String = this.status,
             total_earned: String? = this.total_earned): PromotionModel
            = PromotionModel(id, merchant_id, title, description, image_url, start_date, end_date, num_stamps, dollars_spent, pts_earned, bonus_type, bonus_amount, option, promo_type, status, total_earned)

    enum class PromotionType {
        STAMP, POINT
    }

    /**
     * Only the exact text "stamp" gives STAMP; "Stamp", an empty string or any other value falls
     * through to POINT.
     */
    fun getPromotType(): PromotionType {
        if (promo_type == "stamp")
            return PromotionType.STAMP
        else
            return PromotionType.POINT
    }

    // A stamp promotion can still give stamps while fewer were earned than it offers; missing counts are 0
    val isCanGetStamp: Boolean
        get() = getPromotType() == PromotionType.STAMP &&
                (total_earned?.toInt() ?: 0) < (num_stamps?.toInt() ?: 0)

    /**
     * Two promotions with id 5 but different titles or statuses compare equal, so they collapse
     * into one entry in sets and map keys.
     */
    override fun equals(other: Any?): Boolean {
        return other is PromotionModel && this.id == other.id
    }

    /**
     * Returning id keeps equal objects hashing alike.
     */
    override fun hashCode(): Int = id
}
