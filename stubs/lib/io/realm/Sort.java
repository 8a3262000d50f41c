/*
 * Stand-in for Realm's Sort: the real Realm needs native code that can't run here (see Realm.java).
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
