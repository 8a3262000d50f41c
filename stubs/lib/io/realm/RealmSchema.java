/*
 * Stand-in for Realm's RealmSchema: the real Realm needs native code that can't run here (see
 * Realm.java). Objects live in memory as Java objects, so there are no tables to change: the
 * schema only records what migrations ask for, per class name.
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public synchronized RealmObjectSchema get(String className) {
        RealmObjectSchema schema = classes.get(className);
        if (schema == null) {
            schema = new RealmObjectSchema(className);
            classes.put(className, schema);
        }
        return schema;
    }
}
