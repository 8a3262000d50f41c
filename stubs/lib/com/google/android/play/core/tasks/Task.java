// Stand-in for Play Core's Task: Play Core talks to the Play Store, which is not here.
// The stand-in's tasks are complete when made and never fail; listeners run on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResultT result;

    private Task(ResultT result) {
        this.result = result;
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result);
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        MAIN.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<ResultT> addOnFailureListener(final OnFailureListener listener) {
        return this;
    }
}
