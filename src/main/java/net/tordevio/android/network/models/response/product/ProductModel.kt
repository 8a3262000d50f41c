/*
 * Models a product that Realm stores under the primary key id, with its option categories held in
 * a RealmList. copy builds a new instance through the constructor, putting arguments back in
 * constructor order. By default, copy hands the same optionCategories list to the new instance.
 * equals and hashCode both use only id and cat_id, so equal products hash alike.
 */
package net.tordevio.android.network.models.response.product

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

/**
 * Every parameter has a default, which gives Realm the no-argument constructor it needs.
 */
open class ProductModel(
        @PrimaryKey
        var id: Int = 0,
        var cat_id: Int = 0,
        var merchant_id: String = "0",
        var name: String = "",
        var description: String? = null,
        var price: String = "",
        var image_url: String = "",
        var redeem_point: Int? = null,
        var status: String = "",
        var created_at: String = "",
        var updated_at: String = "",
        var optionCategories: RealmList<OptionCategoryModel> = RealmList()
) : RealmObject(), Serializable {

    // Copy takes merchant_id before cat_id, unlike the constructor
    fun copy(
            _ID: Int = this.id,
            merchant_id: String = this.merchant_id,
            cat_id: Int = this.cat_id,
            foodTitle: String = this.name,
            foodDes: String? = this.description,
            price: String = this.price,
            image_url: String = this.image_url,
            redeem_point: Int? = this.redeem_point,
            status: String = this.status,
            created_at: String = this.created_at,
            updated_at: String = this.updated_at,
            optionCategories: RealmList<OptionCategoryModel> = this.optionCategories
    ): ProductModel = ProductModel(_ID, cat_id, merchant_id, foodTitle, foodDes, price, image_url, redeem_point,
            status, created_at, updated_at, optionCategories)

    // Two products are equal when both id and cat_id match
    override fun equals(other: Any?): Boolean {
        if (other is ProductModel) {
            // Name, price and every other field are ignored here.
            return this.id == other.id &&
                    this.cat_id == other.cat_id
        }
        return false
    }

    /**
     * For id 5 and cat_id 2 this gives 5*31+2 = 157.
     */
    override fun hashCode(): Int = id * 31 + cat_id
}
