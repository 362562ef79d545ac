// Stand-in for the Mail.Ru SDK's sign-in (a sign-in service, answering at once: no screen opens). Static entry: MailRuAuth.account, the session the signed-in account hands back ({"access_token", "x_mailru_vid", "expires_in"}); null by default, so a login ends in an error.
package ru.mail.android.sdk;

import android.app.Activity;

import org.json.JSONObject;

public class MailRuAuth {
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
