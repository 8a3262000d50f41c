/*
 * Upgrades an on-disk Realm schema from its stored version to 5, one version at a time. Each block
 * applies one change and increments the working version, so later blocks also run: a store at
 * version 2 gets steps 2, 3 and 4. newVersion is never read. Because the calls are null-safe, a
 * missing schema or class skips that step without failing.
 */
package net.tordevio.android

import io.realm.DynamicRealm
import io.realm.RealmMigration

class TordeVioRealmMigration : RealmMigration{
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {

        //DynamicRealm exposes an editable schema
        var takenOldVersion: Long=oldVersion
        val schema=realm?.schema
        // Version 0 to 1.
        if (takenOldVersion == 0.toLong()){
            //Change column description into nullable

            schema?.get("ProductModel")
                    ?.setNullable("description",true)
            takenOldVersion++
        }
        if (takenOldVersion == 1.toLong()){
            //Change merchant setting columns into nullable

            schema?.get("MerchantSettingModel")
                    ?.setNullable("website",true)
                    ?.setNullable("facebook",true)
                    ?.setNullable("google_plus",true)
                    ?.setNullable("twitter",true)
                    ?.setNullable("address1",true)
                    ?.setNullable("address2",true)
                    ?.setNullable("city",true)
                    ?.setNullable("state_province",true)
                    ?.setNullable("country",true)
                    ?.setNullable("map_lat",true)
                    ?.setNullable("map_lng",true)
                    ?.setNullable("operation_hours",true)

            takenOldVersion++
        }
        if (takenOldVersion == 2.toLong()){
            //Change column address2 into nullable

            schema?.get("BusinessLocationModel")
                    ?.setNullable("address2",true)

            takenOldVersion++
        }
        if (takenOldVersion == 3.toLong()){
            schema?.get("UserModel")
                    ?.setNullable("dob",true)

            takenOldVersion++
        }
        // Version 4 to 5. The options fields become required and uuid becomes CartModel's primary
        // key, so existing rows need distinct uuid values.
        if (takenOldVersion == 4.toLong()){
            schema?.get("CartModel")
                    ?.setNullable("hasOption", false)
                    ?.addPrimaryKey("uuid")
                    ?.setNullable("options", false)
            schema?.get("ProductModel")
                    ?.setNullable("optionCategories", false)

            takenOldVersion++
        }
    }
}
