// Stand-in for the Facebook SDK (a sign-in and social service): a finished login's session.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
