// Stand-in for Google Play services' GoogleSignIn (auth.api.signin), a sign-in service.
// Static entry: GoogleSignIn.account, the Google account signed in to the game on this device; null by
// default, so the silent sign-in fails and the sign-in screen's result is an ApiException.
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

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    /** The sign-in screen's answer: the signed-in account, or cancelled when there is none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return signedIn(SIGN_IN_CANCELLED);
    }

    static Task<GoogleSignInAccount> signedIn(int failureCode) {
        return account != null ? new Task<GoogleSignInAccount>(account, null)
                : new Task<GoogleSignInAccount>(null, new ApiException(failureCode));
    }
}
