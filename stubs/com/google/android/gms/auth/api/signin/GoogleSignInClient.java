// Stand-in for Google Play services' GoogleSignInClient (auth.api.signin); the account comes from GoogleSignIn.account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.signIn(mOptions, GoogleSignIn.SIGN_IN_REQUIRED);
    }

    /** The sign-in screen; its result comes back to the activity that started it. */
    public Intent getSignInIntent() {
        GoogleSignIn.screenOptions = mOptions;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return new Task<Void>(null, null);
    }
}
