// Stand-in for Google Play services' GoogleSignInAccount (auth.api.signin): a signed-in account's credentials.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mIdToken;
    private final String mServerAuthCode;

    public GoogleSignInAccount(String idToken, String serverAuthCode) {
        mIdToken = idToken;
        mServerAuthCode = serverAuthCode;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
