/*
 * Stand-in for Realm's RealmModel marker interface: the real Realm needs native code that can't
 * run here (see Realm.java).
 */
package io.realm;

public interface RealmModel {
}
