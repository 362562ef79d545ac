// Stand-in for Google Play services' GoogleSignIn (auth.api.signin), a sign-in service.
// Static entry: GoogleSignIn.account, the Google account that signs in to the game on this device; null by
// default, so the silent sign-in fails and the sign-in screen's result is an ApiException, as it is when the
// screen answers no data (cancelled). A sign-in keeps the account with only the credentials its options asked
// for (ID token, server auth code); signing out forgets it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInAccount account;

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;
    static GoogleSignInAccount signedIn;
    /** The options of the sign-in screen last opened. */
    static GoogleSignInOptions screenOptions;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in memory here; the real one reads the account stored on the device.
        return signedIn;
    }

    /** The sign-in screen's answer: the account signed in with the screen's options, or cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return signIn(data != null ? screenOptions : null, SIGN_IN_CANCELLED);
    }

    static Task<GoogleSignInAccount> signIn(GoogleSignInOptions o, int failureCode) {
        if (account == null || o == null) return new Task<GoogleSignInAccount>(null, new ApiException(failureCode));
        signedIn = new GoogleSignInAccount(o.mIdTokenClientId != null ? account.getIdToken() : null,
                o.mServerAuthCodeClientId != null ? account.getServerAuthCode() : null);
        return new Task<GoogleSignInAccount>(signedIn, null);
    }
}
