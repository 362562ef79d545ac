// Stand-in for Google Play Games' AnnotatedData (games): the data a load answered.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T mData;

    AnnotatedData(T data) {
        mData = data;
    }

    public T get() {
        return mData;
    }
}
