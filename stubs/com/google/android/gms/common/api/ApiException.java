// Stand-in for Google Play services' ApiException (common.api): a failed call with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    /**
     * The real constructor takes a Status.
     */
    public ApiException(int statusCode) {
        super("status " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
