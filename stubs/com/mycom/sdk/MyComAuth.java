// Stand-in for the My.com SDK's sign-in (a sign-in service, answering at once: no screen opens). Static entry: MyComAuth.account, the session the signed-in account hands back ({"access_token", "expires_in"}); null by default, so a login ends in an error.
package com.mycom.sdk;

import android.app.Activity;

import org.json.JSONObject;

public class MyComAuth {
    public static JSONObject account;

    public interface AuthListener {
        void onSuccess(JSONObject session);

        void onError(String error);
    }

    public static void requestAuthorization(Activity activity, String clientId, AuthListener listener) {
        if (account != null) listener.onSuccess(account);
        else listener.onError("cancelled");
    }
}
