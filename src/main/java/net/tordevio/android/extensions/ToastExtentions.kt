/*
 * Shows a short or long toast with the given text, positioned by the gravity flags with no x or y
 * offset.
 */
package net.tordevio.android.extensions

import android.content.Context
import android.widget.Toast

fun Context.toast(text: String, gravity: Int) {
    val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
    toast.setGravity(gravity, 0, 0)
    toast.show()
}

fun Context.longToast(text: String, gravity: Int) {
    val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
    toast.setGravity(gravity, 0, 0)
    toast.show()
}
