// Stand-in for krealmextensions' RealmConfigStore (2.1.x API): the library is not served here.
// Maps model classes to the Realm configuration they are stored in; unmapped classes use the
// default configuration.
package com.vicpin.krealmextensions

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel

class RealmConfigStore {
    companion object {
        private val configurations = HashMap<Class<out RealmModel>, RealmConfiguration>()

        @Synchronized
        fun <T : RealmModel> init(modelClass: Class<T>, realmCfg: RealmConfiguration) {
            configurations[modelClass] = realmCfg
        }

        @Synchronized
        fun <T : RealmModel> fetchConfiguration(modelClass: Class<T>): RealmConfiguration? = configurations[modelClass]
    }
}

fun RealmConfiguration.realm(): Realm = Realm.getInstance(this)
