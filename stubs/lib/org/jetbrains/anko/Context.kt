// Stand-in for Anko's toast and dimen helpers (anko-commons): the library is not served here.
package org.jetbrains.anko

import android.content.Context
import android.support.annotation.DimenRes
import android.support.annotation.StringRes
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(@StringRes message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** The dimension resource in whole pixels. */
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
