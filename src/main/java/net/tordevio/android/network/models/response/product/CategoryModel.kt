/*
 * Stores a merchant's product category in Realm under its id, and it can be serialized. Equality
 * and hashing use only id, merchant_id and name.
 */
package net.tordevio.android.network.models.response.product

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class CategoryModel (
    @PrimaryKey
    var id: Int = 0,
    var merchant_id: Int = 0,
    var name: String = "",
    var image_url: String? = null,
    var status: String = "",
    var created_at: String = "",
    var updated_at: String = "",
    var deleted_at: String? = null
): RealmObject(), Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other !is CategoryModel)false
        else (id == other.id
                && merchant_id == other.merchant_id
                && name == other.name)
    }

    /**
     * Example: id 2 and merchant_id 5 give (2*31+5)*31 = 2077, plus the hash of name.
     */
    override fun hashCode(): Int = (id * 31 + merchant_id) * 31 + name.hashCode()
}
