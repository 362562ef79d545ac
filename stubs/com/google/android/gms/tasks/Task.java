// Stand-in for Google Play services' Task (tasks): a finished result or failure whose listeners run on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T mResult;
    private final Exception mException;

    /** A finished task: its result, or the exception it failed with. */
    public Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }

    public T getResult() {
        if (mException != null) throw new RuntimeException(mException);
        return mResult;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
        return getResult();
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        post(new Runnable() {
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /**
     * Ignores the activity, so the listener still runs after it stops; the library removes an
     * activity-scoped listener in the activity's onStop.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
        if (isSuccessful()) post(new Runnable() {
            public void run() {
                listener.onSuccess(mResult);
            }
        });
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
