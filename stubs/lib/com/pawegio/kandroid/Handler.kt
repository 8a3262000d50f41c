// Stand-in for Kandroid's runDelayed: the library is not served here. Posts the action to the
// main thread after the delay. Int literals at the call sites convert to the Long parameter.
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper

fun runDelayed(delayMillis: Long, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(action, delayMillis)
}
