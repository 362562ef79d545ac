// Stand-in for the Facebook SDK (a sign-in and social service): a session's token. The current token is
// set only by a finished login (see LoginManager.account) and cleared by logOut.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Date getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
