/*
 * Stand-in for Realm's @PrimaryKey: the real Realm needs native code that can't run here. The
 * in-memory store (io.realm.Realm) upserts by the field carrying this annotation.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
