// Stand-in for Anko's doAsync/uiThread (anko-commons): the library is not served here. doAsync
// runs the task on a pool of background threads; uiThread runs its block on the main thread
// unless the receiver is gone, or is an Activity that is finishing or destroyed, or a Fragment
// that is detached.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object BackgroundExecutor {
    val executor = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors()) { task ->
        Thread(task, "anko-async").apply { isDaemon = true }
    }
}

private val crashLogger = { throwable: Throwable -> throwable.printStackTrace() }

fun <T> T.doAsync(
        exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
        task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr)
        }
    }
}

/** Returns false when the receiver is already gone, true when f was run or posted. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (weakRef.get() == null) return false
    val run = Runnable {
        val receiver = weakRef.get()
        if (receiver != null && isAlive(receiver)) f(receiver)
    }
    if (Looper.myLooper() == Looper.getMainLooper()) run.run() else Handler(Looper.getMainLooper()).post(run)
    return true
}

private fun isAlive(receiver: Any?): Boolean = when (receiver) {
    is Activity -> !receiver.isFinishing && !receiver.isDestroyed
    is Fragment -> receiver.activity != null && !receiver.isDetached
    else -> true
}
