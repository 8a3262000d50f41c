/*
 * Realm-stored, Serializable option with id, name and optional price.
 */
package net.tordevio.android.network.models.response.product

import io.realm.RealmObject
import java.io.Serializable

open class OptionModel (
        var id: Int = 0,
        var name: String = "",
        var price: String? = null
) : RealmObject(), Serializable {

    /**
     * Returns a new OptionModel from current values, changing only the arguments passed.
     */
    fun copy(
            _ID: Int = this.id,
            name: String = this.name,
            price: String? = this.price
    ): OptionModel = OptionModel(_ID, name, price)
}
