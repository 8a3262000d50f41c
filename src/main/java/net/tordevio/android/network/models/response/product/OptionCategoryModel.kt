/*
 * Stores an option group in Realm under its id, with a name, integer flags for single selection
 * and required choice, and its list of options.
 */
package net.tordevio.android.network.models.response.product

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class OptionCategoryModel (
    @PrimaryKey open var id: Int = 0,
    open var name: String = "",
    open var single_select: Int = 0,
    open var is_required: Int = 0,
    open var options: RealmList<OptionModel> = RealmList()
): RealmObject(), Serializable {

    fun copy(
        id: Int = this.id,
        name: String = this.name,
        single_select: Int = this.single_select,
        is_required: Int = this.is_required,
        options: RealmList<OptionModel> = this.options
    ): OptionCategoryModel {
        // Arguments left out keep the current values, and the options list is handed over as the
        // same reference rather than rebuilt.
        return OptionCategoryModel(id, name, single_select, is_required, options)
    }
}
