/*
 * Writes a batch of Realm objects into the given Realm and is passed around as a function that
 * takes that Realm.
 */
package net.tordevio.android.view.fragment

import com.vicpin.krealmextensions.hasPrimaryKey
import com.vicpin.krealmextensions.initPk
import com.vicpin.krealmextensions.isAutoIncrementPK

import io.realm.Realm
import io.realm.RealmModel

class GetRecentActivitySaveAll(private val items: Collection<RealmModel>) : (Realm) -> Unit {
  override fun invoke(realm: Realm) {
    // The first item alone decides whether keys are generated for the whole batch before any copy.
    if (items.first().isAutoIncrementPK()) items.initPk(realm)
    items.iterator().forEach {
      if (it.hasPrimaryKey(realm)) realm.copyToRealmOrUpdate(it) else realm.copyToRealm(
        it
      )
    }
  }
}
