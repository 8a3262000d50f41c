/*
 * Stores one reward history entry as a Realm object keyed by id, and builds a display date from
 * created_at that is kept out of Realm.
 */
package net.tordevio.android.network.models.response.reward

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import net.tordevio.android.extensions.convertDateFormat

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor Realm needs.
 */
open class HistoryModel(
        @PrimaryKey var id: Int = 0,
        var user_id: Int = 0,
        var staff_id: Int = 0,
        var reward_id: Int = 0,
        var title: String = "",
        var product_name: String? = null,
        var reward_type: String = "",
        var social_shared: Boolean? = false,
        var total: Int = 0,
        var created_at: String = ""
) : RealmObject() {

    // Formatted from created_at on first read and cached
    @Ignore
    var convertedDate: String = ""
        get() {
            // An empty conversion result is never cached, so it repeats on each read; once cached,
            // later changes to created_at are not reflected.
            if (field.isEmpty())
                field = convertDateFormat(created_at, "yyyy-MM-dd HH:mm:ss", "MMM. dd, yyyy - HH:mm")

            return field
        }

    /**
     * Returns a new unmanaged instance with overridden fields; its convertedDate starts empty and
     * is recomputed.
     */
    fun copy(
            id: Int = this.id,
            user_id: Int = this.user_id,
            staff_id: Int = this.staff_id,
            reward_id: Int = this.reward_id,
            title: String = this.title,
            product_name: String? = this.product_name,
            reward_type: String = this.reward_type,
            social_shared: Boolean? = this.social_shared,
            total: Int = this.total,
            created_at: String = this.created_at
    ): HistoryModel = HistoryModel(id, user_id, staff_id, reward_id, title, product_name, reward_type,
            social_shared, total, created_at)
}
