/*
 * Stand-in for Realm's RealmQuery: the real Realm needs native code that can't run here (see
 * Realm.java). Conditions are ANDed; they test the stored rows' field values by reflection. Async
 * variants complete at once. Flowables emit on subscribing and again after every commit that
 * changed rows of the class: on the subscribing thread's Looper when it has one, else on the
 * committing thread.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    final Class<E> clazz;
    private final List<Predicate<RealmModel>> conditions = new ArrayList<>();
    private Comparator<RealmModel> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Field field = Rows.field(clazz, fieldName);
        conditions.add(row -> test.test(Rows.get(row, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> Rows.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> Rows.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> Rows.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Rows.same(v, value));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, v -> v != null);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return where(fieldName, v -> v instanceof String ? !((String) v).isEmpty()
                : v instanceof Collection ? !((Collection<?>) v).isEmpty()
                : v instanceof byte[] ? ((byte[]) v).length > 0
                : v != null);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return where(fieldName, v -> v instanceof Number && Rows.compare(v, value) > 0);
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Rows.field(clazz, fieldName);
        Comparator<RealmModel> ascending = (a, b) -> Rows.compare(Rows.get(a, field), Rows.get(b, field));
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    public long count() {
        return matches(realm.rows(clazz)).size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, matches(realm.rows(clazz)));
    }

    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAll();
    }

    /** A copy of the first match, or null. */
    public E findFirst() {
        return first(realm.rows(clazz));
    }

    /** Like findFirst, but never null: with no match, a new object whose asFlowable() waits for one. */
    public E findFirstAsync() {
        E first = findFirst();
        if (first != null) {
            return first;
        }
        E pending = Rows.newInstance(clazz);
        if (pending instanceof RealmObject) {
            ((RealmObject) pending).query = this;
        }
        return pending;
    }

    private E first(List<RealmModel> source) {
        List<RealmModel> matches = matches(source);
        if (matches.isEmpty()) {
            return null;
        }
        @SuppressWarnings("unchecked")
        E first = (E) Rows.copy(matches.get(0));
        if (first instanceof RealmObject) {
            ((RealmObject) first).query = this;
        }
        return first;
    }

    private List<RealmModel> matches(List<RealmModel> source) {
        List<RealmModel> matches = new ArrayList<>();
        for (RealmModel row : source) {
            boolean match = true;
            for (Predicate<RealmModel> condition : conditions) {
                match = match && condition.test(row);
            }
            if (match) {
                matches.add(row);
            }
        }
        if (order != null) {
            Collections.sort(matches, order);
        }
        return matches;
    }

    Flowable<RealmResults<E>> resultsFlowable() {
        return observe(() -> new RealmResults<>(this, matches(realm.store.rows(clazz))));
    }

    Flowable<E> firstFlowable() {
        return observe(() -> first(realm.store.rows(clazz)));
    }

    /** Emits snapshot's value now and after each change of the class; a null value is skipped. */
    private <T> Flowable<T> observe(Supplier<T> snapshot) {
        Realm.Store store = realm.store;
        return Flowable.create(emitter -> {
            Runnable emit = () -> {
                if (!emitter.isCancelled()) {
                    T value = snapshot.get();
                    if (value != null) {
                        emitter.onNext(value);
                    }
                }
            };
            Looper looper = Looper.myLooper();
            Handler handler = looper != null ? new Handler(looper) : null;
            // Changes that come before a posted emission has run are delivered by that one emission.
            AtomicBoolean pending = new AtomicBoolean();
            Runnable listener = handler == null ? emit : () -> {
                if (pending.compareAndSet(false, true)) {
                    handler.post(() -> {
                        pending.set(false);
                        emit.run();
                    });
                }
            };
            store.listen(clazz, listener);
            emitter.setCancellable(() -> store.unlisten(clazz, listener));
            emit.run();
        }, BackpressureStrategy.LATEST);
    }
}
