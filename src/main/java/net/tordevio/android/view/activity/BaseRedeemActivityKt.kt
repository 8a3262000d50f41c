@file:JvmName("BaseRedeemActivityKt")

package net.tordevio.android.view.activity

import kotlin.Lazy
import kotlin.reflect.KProperty

/**
 * Empty body: an assigned value is dropped and the lazy value kept.
 */
private operator fun <T> Lazy<T>.setValue(baseRedeemActivity: BaseRedeemActivity, property: KProperty<*>, t: T) {
}
