/*
 * Stores a cart entry in Realm under its uuid, with the food item's id, quantity, text, price
 * string, preview URL, option flag and chosen options. Every field has a default so Realm can
 * create it without arguments.
 */
package net.tordevio.android.network.models.response.product

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CartModel(
    @PrimaryKey open var uuid: String = "",
    open var _ID: Int = 0,
    open var qty: Int = 0,
    open var foodTitle: String = "",
    open var foodDes: String = "",
    open var price: String = "",
    open var previewURL: String = "",
    open var hasOption: Int = 0,
    open var options: RealmList<OptionModel> = RealmList()
): RealmObject() {

    fun copy(
        uuid: String = this.uuid,
        _ID: Int = this._ID,
        qty: Int = this.qty,
        foodTitle: String = this.foodTitle,
        foodDes: String = this.foodDes,
        price: String = this.price,
        previewURL: String = this.previewURL,
        hasOption: Int = this.hasOption,
        options: RealmList<OptionModel> = this.options
    ): CartModel {
        // Each field defaults to the current value, so only the named arguments change, and the
        // options list is passed on as the same reference.
        return CartModel(uuid, _ID, qty, foodTitle, foodDes, price, previewURL, hasOption, options)
    }
}
