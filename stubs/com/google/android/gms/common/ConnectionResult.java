// Stand-in for Google Play services' ConnectionResult (common): a connection error code.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private int mErrorCode;

    public int getErrorCode() {
        // Always 0 here, unlike real results.
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
