// Stand-in for Google Play services' GoogleSignInOptions (auth.api.signin): keeps what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    boolean mRequestId;
    String mIdTokenClientId;
    String mServerAuthCodeClientId;

    public static class Builder {
        private final GoogleSignInOptions mOptions = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions options) {
            mOptions.mRequestId = options.mRequestId;
            mOptions.mIdTokenClientId = options.mIdTokenClientId;
            mOptions.mServerAuthCodeClientId = options.mServerAuthCodeClientId;
        }

        public Builder requestId() {
            mOptions.mRequestId = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mOptions.mIdTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mOptions.mServerAuthCodeClientId = serverClientId;
            return this;
        }

        /**
         * Hands back the builder's own object, so later builder calls still change it; the
         * library's build() makes a new one.
         */
        public GoogleSignInOptions build() {
            return mOptions;
        }
    }
}
