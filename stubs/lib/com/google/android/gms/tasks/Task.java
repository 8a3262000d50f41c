// Stand-in for Google Play services' Task: Play services is a host that is not rebuilt here.
// A Task is completed once through its TaskCompletionSource; listeners run on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    Task() {
    }

    synchronized void complete(TResult result, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        this.result = result;
        this.exception = exception;
        for (Runnable r : waiting) MAIN.post(r);
        waiting.clear();
    }

    private synchronized void whenComplete(Runnable r) {
        if (complete) MAIN.post(r);
        else waiting.add(r);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * This is always false because this stub has no way to cancel; in Play services a cancelled
     * task reports true here and getResult throws CancellationException.
     */
    public boolean isCanceled() {
        return false;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null && exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    /** The listener is dropped when the activity is finishing or destroyed by the time the task completes. */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        // Play services instead removes this listener when the activity stops, so a stopped but
        // unfinished activity misses the call there but gets it here.
        whenComplete(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) listener.onComplete(this);
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(() -> {
            Exception e = getException();
            if (e != null) listener.onFailure(e);
        });
        return this;
    }
}
