/*
 * Stand-in for Realm's RealmList: the real Realm needs native code that can't run here (see
 * Realm.java). A plain list; the store keeps its own copy of the elements.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
