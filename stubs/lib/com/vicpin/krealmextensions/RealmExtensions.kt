// Stand-in for krealmextensions (2.1.x API): the library is not served here. Extension functions
// that query and save models through the Realm stand-in, each in its own transaction on the Realm
// of the model's class (RealmConfigStore, else the default one). Reads return detached copies.
package com.vicpin.krealmextensions

import io.reactivex.Flowable
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field

/** Marks a model whose numeric @PrimaryKey is filled in on save with the next free value. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoIncrementPK

private fun <T : RealmModel> T.getRealm(): Realm =
        RealmConfigStore.fetchConfiguration(javaClass)?.realm() ?: Realm.getDefaultInstance()

fun <T : RealmModel> T.queryFirst(): T? = getRealm().use { it.where(javaClass).findFirst() }

fun <T : RealmModel> T.queryFirst(query: RealmQuery<T>.() -> Unit): T? =
        getRealm().use { it.where(javaClass).apply(query).findFirst() }

fun <T : RealmModel> T.query(query: RealmQuery<T>.() -> Unit): List<T> =
        getRealm().use { ArrayList(it.where(javaClass).apply(query).findAll()) }

fun <T : RealmModel> T.queryAll(): List<T> = getRealm().use { ArrayList(it.where(javaClass).findAll()) }

/** Emits all stored rows of this class now and again after every change to them. */
fun <T : RealmModel> T.queryAllAsFlowable(): Flowable<List<T>> = getRealm().use { realm ->
    realm.where(javaClass).findAllAsync().asFlowable().map<List<T>> { ArrayList(it) }
}

fun <T : RealmModel> T.save() {
    getRealm().transaction {
        if (isAutoIncrementPK()) listOf(this).initPk(it)
        if (hasPrimaryKey(it)) it.copyToRealmOrUpdate(this) else it.copyToRealm(this)
    }
}

fun <T : RealmModel> Collection<T>.saveAll() {
    if (isEmpty()) return
    first().getRealm().transaction { realm ->
        if (first().isAutoIncrementPK()) initPk(realm)
        forEach { if (it.hasPrimaryKey(realm)) realm.copyToRealmOrUpdate(it) else realm.copyToRealm(it) }
    }
}

fun <T : RealmModel> T.delete(myQuery: RealmQuery<T>.() -> Unit) {
    getRealm().transaction { it.where(javaClass).apply(myQuery).findAll().deleteAllFromRealm() }
}

fun <T : RealmModel> T.deleteAll() {
    getRealm().transaction { it.delete(javaClass) }
}

/** Runs action in a write transaction (joining one already open on this Realm), then closes it. */
fun Realm.transaction(action: (Realm) -> Unit) {
    use { if (isInTransaction) action(this) else executeTransaction { action(it) } }
}

fun <T : RealmModel> T.isAutoIncrementPK(): Boolean = javaClass.isAnnotationPresent(AutoIncrementPK::class.java)

fun <T : RealmModel> T.hasPrimaryKey(realm: Realm): Boolean = javaClass.primaryKeyField() != null

/** Gives each item the next primary key after the largest one stored in realm. */
fun <T : RealmModel> Collection<T>.initPk(realm: Realm) {
    if (isEmpty()) return
    val clazz = first().javaClass
    val key = clazz.primaryKeyField() ?: return
    var next = realm.where(clazz).findAll().map { (key.get(it) as? Number)?.toLong() ?: 0L }.maxOrNull() ?: 0L
    forEach {
        next++
        key.set(it, when (key.type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> next.toInt()
            Short::class.javaPrimitiveType, Short::class.javaObjectType -> next.toShort()
            Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> next.toByte()
            else -> next
        })
    }
}

private fun Class<*>.primaryKeyField(): Field? {
    var c: Class<*>? = this
    while (c != null && c != Any::class.java) {
        c.declaredFields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.let {
            it.isAccessible = true
            return it
        }
        c = c.superclass
    }
    return null
}
