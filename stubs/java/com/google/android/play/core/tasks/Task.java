// Stand-in for Play Core's Task (needs the Play Store app): the result or failure of a request
// that finishes later. The stand-in that made the request completes it with setResult or
// setException; listeners then run on the main thread, as with the real API.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Core's Task also has addOnFailureListener and isComplete; this stub has neither.
 */
public class Task<ResultT> {
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mComplete;
    private ResultT mResult;
    private Exception mException;

    public void setResult(ResultT result) {
        complete(result, null);
    }

    public void setException(Exception exception) {
        complete(null, exception);
    }

    private void complete(ResultT result, Exception exception) {
        List<Runnable> pending;
        synchronized (this) {
            if (mComplete) throw new IllegalStateException("Task is already complete");
            mComplete = true;
            mResult = result;
            mException = exception;
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable r : pending) new Handler(Looper.getMainLooper()).post(r);
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!mComplete) {
                mPending.add(r);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(r);
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public synchronized Exception getException() {
        return mException;
    }

    public synchronized ResultT getResult() {
        if (!mComplete) throw new IllegalStateException("Task is not yet complete");
        // Play Core throws RuntimeExecutionException here, not a plain RuntimeException.
        if (mException != null) throw new RuntimeException(mException);
        return mResult;
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        whenComplete(new Runnable() {
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        whenComplete(new Runnable() {
            public void run() {
                if (isSuccessful()) listener.onSuccess(mResult);
            }
        });
        return this;
    }
}
