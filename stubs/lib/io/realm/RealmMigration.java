/*
 * Stand-in for Realm's RealmMigration: the real Realm needs native code that can't run here (see
 * Realm.java). Called when a store is opened with a higher schemaVersion than it was last set to.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
