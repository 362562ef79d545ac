// Stand-in for the Odnoklassniki SDK's sign-in (a sign-in service, answering at once: no screen opens). Static entry: OkAuth.account, the session the signed-in account hands back ({"access_token", "session_secret_key", "expires_in"}); null by default, so a login ends in an error.
package ru.ok.android.sdk;

import android.app.Activity;

import org.json.JSONObject;

public class OkAuth {
    public static JSONObject account;

    public interface AuthListener {
        void onSuccess(JSONObject session);

        void onError(String error);
    }

    public static void requestAuthorization(Activity activity, String appId, AuthListener listener) {
        if (account != null) listener.onSuccess(account);
        else listener.onError("cancelled");
    }
}
