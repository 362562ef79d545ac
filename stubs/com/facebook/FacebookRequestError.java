// Stand-in for the Facebook SDK (a sign-in and social service): the error of a Graph response.
package com.facebook;

public final class FacebookRequestError {
    private final int mCode;
    private final String mMessage;

    FacebookRequestError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
