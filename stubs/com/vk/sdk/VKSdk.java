// Stand-in for the VK SDK (a sign-in service): VKSdk keeps the app id and the signed-in token; what VK would answer comes only from VKSdk.answers.
// VKSdk.answers (the one static entry): API method name -> the JSON body VK would send ("auth" -> the token the sign-in screen gives).
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VKSdk {
    /** VK's answers, set by a test; none by default, so sign-in is cancelled and requests fail as with no network. */
    public static final Map<String, String> answers = new ConcurrentHashMap<String, String>();

    private static int sAppId;

    public static void customInitialize(Context context, int appId, String apiVersion) {
        sAppId = appId;
    }

    /** Opens the sign-in; the result comes to the callback on the main thread. */
    public static void login(Activity activity, final VKCallback<VKAccessToken> callback, String... scope) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String answer = answers.get("auth");
                if (sAppId == 0) {
                    callback.onError(new VKError(VKError.VK_REQUEST_NOT_PREPARED, "VKSdk is not initialized"));
                } else if (answer == null) {
                    callback.onError(new VKError(VKError.VK_CANCELED, "Sign-in cancelled"));
                } else {
                    try {
                        JSONObject json = new JSONObject(answer);
                        VKAccessToken.sCurrent = new VKAccessToken(json.getString("access_token"), json.optString("secret", null),
                                json.optInt("expires_in"));
                        callback.onResult(VKAccessToken.sCurrent);
                    } catch (JSONException e) {
                        callback.onError(new VKError(VKError.VK_JSON_FAILED, e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Unlike VK, which also requires the token to be unexpired, any token counts as signed in
     * here, however old.
     */
    public static boolean isLoggedIn() {
        return VKAccessToken.sCurrent != null;
    }

    public static void logout() {
        VKAccessToken.sCurrent = null;
    }
}
