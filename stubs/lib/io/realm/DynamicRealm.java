/*
 * Stand-in for Realm's DynamicRealm, as handed to a RealmMigration: the real Realm needs native
 * code that can't run here (see Realm.java). It exposes the store's schema record.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
