// Stand-in for the IronSource ad SDK (an ad service): an error with its code and message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
