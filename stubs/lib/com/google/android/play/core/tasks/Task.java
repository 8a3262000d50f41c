// Stand-in for Play Core's Task: Play Core talks to the Play Store, which is not here.
// A Task is completed once; listeners run on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean complete;
    private ResultT result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    private Task() {
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        Task<ResultT> task = new Task<>();
        task.complete(result, null);
        return task;
    }

    public static <ResultT> Task<ResultT> forException(Exception e) {
        Task<ResultT> task = new Task<>();
        task.complete(null, e);
        return task;
    }

    private synchronized void complete(ResultT result, Exception exception) {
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

    public synchronized ResultT getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        whenComplete(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
        return this;
    }

    public Task<ResultT> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(() -> {
            Exception e = getException();
            if (e != null) listener.onFailure(e);
        });
        return this;
    }
}
