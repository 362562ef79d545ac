// Stand-in for the Facebook SDK (a sign-in and social service): login and logout. The sign-in service
// answers only through the static entry LoginManager.account (the account a finished login screen
// signs in, set by a test); without it a login screen that returns OK ends in an error as with no
// network, and a cancelled screen in onCancel. The screen's result comes back through the activity's
// onActivityResult and the registered CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static AccessToken account;

    private static final int REQUEST_CODE = 0xFB01;
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_CANCELED && account != null) AccessToken.setCurrentAccessToken(account);
                CallbackManager.finish(resultCode, account == null ? null : new LoginResult(account), callback);
            }
        });
    }

    /** Starts the login screen; the permissions are what it would ask for. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
