/*
 * Stand-in for Realm's Realm: the real Realm needs Android native libraries and a build-time
 * bytecode transformer, neither of which can run here. This store keeps objects in memory, one
 * store per configuration path for the life of the process. It holds its own copies: writes copy
 * the caller's object in, reads copy rows out. Write transactions are serialized by a lock; a
 * commit notifies the Flowables of the classes it changed.
 */
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> OPEN = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };
    private static Context applicationContext;
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final Store store;
    private int references;
    private Map<Class<?>, List<RealmModel>> working;
    private final Set<Class<?>> changed = new HashSet<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A process has one application; a new one (a new test run) gets its own files folder.
        if (app != applicationContext) {
            applicationContext = app;
            filesDir = app.getFilesDir();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized File filesDir() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /** One instance per thread and configuration, counted: each getInstance needs a close. */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Store store = openStore(configuration);
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.path);
        if (realm == null) {
            realm = new Realm(configuration, store);
            open.put(configuration.path, realm);
        }
        realm.references++;
        return realm;
    }

    private static synchronized Store openStore(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.path);
        if (store == null) {
            store = new Store(configuration.schemaVersion);
            STORES.put(configuration.path, store);
        } else if (configuration.schemaVersion < store.version) {
            throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                    + " is less than last set version " + store.version + ".");
        } else if (configuration.schemaVersion > store.version) {
            store.writeLock.lock();
            try {
                // As in Realm, deleteRealmIfMigrationNeeded wins: the store is cleared and the
                // migration is not run.
                if (configuration.deleteRealmIfMigrationNeeded) {
                    store.rows = new HashMap<>();
                } else if (configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(store.schema), store.version, configuration.schemaVersion);
                }
                store.version = configuration.schemaVersion;
            } finally {
                store.writeLock.unlock();
            }
        }
        return store;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (working != null) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.path);
        }
        store.writeLock.lock();
        working = new HashMap<>(store.rows);
        changed.clear();
    }

    public void commitTransaction() {
        checkInTransaction();
        Set<Class<?>> done = new HashSet<>(changed);
        store.rows = working;
        working = null;
        changed.clear();
        store.writeLock.unlock();
        // Listeners run synchronously on the committing thread once the lock is released, unlike
        // Realm, which delivers change notifications later through the Looper of each listening
        // thread.
        store.notifyChanged(done);
    }

    public void cancelTransaction() {
        checkInTransaction();
        working = null;
        changed.clear();
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return working != null;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * The object returned is a detached copy, so setting its fields afterwards changes nothing
     * stored, unlike Realm, which returns a managed object whose changes are written inside a
     * transaction.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return put(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return put(object, true);
    }

    private <E extends RealmModel> E put(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Field key = Rows.primaryKey(object.getClass());
        if (update && key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        List<RealmModel> table = writable(object.getClass());
        E copy = Rows.copy(object);
        if (key != null) {
            Object value = Rows.get(object, key);
            for (int i = 0; i < table.size(); i++) {
                if (Rows.same(Rows.get(table.get(i), key), value)) {
                    if (!update) {
                        throw new IllegalStateException("Primary key value already exists: " + value);
                    }
                    table.set(i, copy);
                    return Rows.copy(copy);
                }
            }
        }
        table.add(copy);
        return Rows.copy(copy);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        writable(clazz).clear();
    }

    /** Removes the given stored rows (by identity); used by RealmResults.deleteAllFromRealm. */
    boolean deleteRows(Class<?> clazz, Collection<RealmModel> rows) {
        Map<RealmModel, Boolean> gone = new IdentityHashMap<>();
        for (RealmModel row : rows) {
            gone.put(row, true);
        }
        return writable(clazz).removeIf(gone::containsKey);
    }

    /** Rows of a class as this instance sees them: its own transaction's, else the last commit. */
    List<RealmModel> rows(Class<?> clazz) {
        return working != null ? orEmpty(working.get(clazz)) : store.rows(clazz);
    }

    private List<RealmModel> writable(Class<?> clazz) {
        checkInTransaction();
        if (changed.add(clazz)) {
            working.put(clazz, new ArrayList<>(orEmpty(working.get(clazz))));
        }
        return working.get(clazz);
    }

    @Override
    public void close() {
        if (references == 0) {
            return;
        }
        if (--references == 0) {
            if (working != null) {
                cancelTransaction();
            }
            OPEN.get().remove(configuration.path, this);
        }
    }

    public boolean isClosed() {
        return references == 0;
    }

    /**
     * Only closing is checked: an instance used from a thread other than the one that opened it is
     * not refused here, unlike Realm, which throws IllegalStateException for access from the wrong
     * thread.
     */
    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        if (working == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static List<RealmModel> orEmpty(List<RealmModel> rows) {
        return rows != null ? rows : Collections.<RealmModel>emptyList();
    }

    /** The objects of one configuration. Committed lists are never changed, only replaced. */
    static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        final RealmSchema schema = new RealmSchema();
        private final Map<Class<?>, List<Runnable>> listeners = new HashMap<>();
        volatile Map<Class<?>, List<RealmModel>> rows = new HashMap<>();
        long version;

        Store(long version) {
            this.version = version;
        }

        List<RealmModel> rows(Class<?> clazz) {
            return orEmpty(rows.get(clazz));
        }

        synchronized void listen(Class<?> clazz, Runnable listener) {
            List<Runnable> list = listeners.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(clazz, list);
            }
            list.add(listener);
        }

        synchronized void unlisten(Class<?> clazz, Runnable listener) {
            List<Runnable> list = listeners.get(clazz);
            if (list != null) {
                list.remove(listener);
            }
        }

        void notifyChanged(Set<Class<?>> classes) {
            List<Runnable> due = new ArrayList<>();
            synchronized (this) {
                for (Class<?> clazz : classes) {
                    List<Runnable> list = listeners.get(clazz);
                    if (list != null) {
                        due.addAll(list);
                    }
                }
            }
            for (Runnable listener : due) {
                listener.run();
            }
        }
    }
}
