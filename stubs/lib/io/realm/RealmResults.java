/*
 * Stand-in for Realm's RealmResults: the real Realm needs native code that can't run here (see
 * Realm.java). Holds copies of the rows its query matched when it ran; asFlowable() runs the query
 * again whenever rows of its class change.
 */
package io.realm;

import io.reactivex.Flowable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<RealmModel> rows;
    private final List<E> items;

    @SuppressWarnings("unchecked")
    RealmResults(RealmQuery<E> query, List<RealmModel> rows) {
        this.query = query;
        this.rows = rows;
        items = new ArrayList<>(rows.size());
        for (RealmModel row : rows) {
            items.add((E) Rows.copy(row));
        }
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return query.resultsFlowable();
    }

    /** There are no change listeners but the Flowables', which end when disposed. */
    public void removeAllChangeListeners() {
    }

    /** Deletes the stored rows these results hold; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        return query.realm.deleteRows(query.clazz, rows);
    }
}
