/*
 * Stand-in for Realm's RealmObjectSchema: the real Realm needs native code that can't run here (see
 * Realm.java). Records the nullability and primary key a migration sets for one class.
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Boolean> nullable = new HashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        this.nullable.put(fieldName, nullable);
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        primaryKey = fieldName;
        return this;
    }
}
