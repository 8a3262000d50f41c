/*
 * Stand-in for Realm's RealmObject base class: the real Realm needs native code that can't run
 * here (see Realm.java). An object that a query's findFirst/findFirstAsync returned remembers that
 * query, so asFlowable() can emit the first matching row again whenever rows of its class change.
 */
package io.realm;

import io.reactivex.Flowable;

public abstract class RealmObject implements RealmModel {
    transient RealmQuery<?> query;

    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> Flowable<E> asFlowable() {
        if (query == null) {
            throw new IllegalArgumentException("Cannot create Observables from unmanaged RealmObjects");
        }
        return (Flowable<E>) query.firstFlowable();
    }

    @SuppressWarnings("unchecked")
    public static <E extends RealmModel> Flowable<E> asFlowable(E object) {
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("Cannot create Observables from unmanaged RealmObjects");
        }
        return (Flowable<E>) ((RealmObject) object).asFlowable();
    }
}
