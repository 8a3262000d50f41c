/*
 * Realm-stored, serializable language entry pairing a key with a display label; copy builds a new
 * instance.
 */
package net.tordevio.android.network.models.storage

import io.realm.RealmObject
import java.io.Serializable

open class LanguageModel(var key: String = "", var label: String = "") : RealmObject(), Serializable {
    fun copy(key: String = this.key, label: String = this.label): LanguageModel = LanguageModel(key, label)
}
