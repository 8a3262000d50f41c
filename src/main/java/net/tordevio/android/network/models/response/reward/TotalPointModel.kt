/*
 * Stores a points total as nullable text in a single Realm row. Its primary key _ID defaults to 1,
 * so every default-built instance shares that key.
 */
package net.tordevio.android.network.models.response.reward

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class TotalPointModel(
        @PrimaryKey
        open var _ID: Int = 1,

        open var total_points: String? = null

): RealmObject(), Serializable {
    /**
     * Keeps _ID unless another is passed.
     */
    fun copy(_ID: Int = this._ID,  total_points: String? = this.total_points) = TotalPointModel(_ID, total_points)
}
