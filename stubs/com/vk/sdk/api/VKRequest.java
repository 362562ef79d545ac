// Stand-in for the VK SDK's API request (a sign-in service): answered only from VKSdk.answers[method]; with no answer it fails as with no network.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKError;
import com.vk.sdk.VKSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
    private final String methodName;

    /**
     * Unlike VK, which sends params with the request, this stub ignores them, so the answer
     * depends only on the method name.
     */
    public VKRequest(String methodName, VKParameters params) {
        this.methodName = methodName;
    }

    /** The listener hears on the main thread, after this call returns. */
    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String answer = VKSdk.answers.get(methodName);
                if (answer == null) {
                    listener.onError(new VKError(VKError.VK_REQUEST_HTTP_FAILED, "No network connection"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(answer);
                    JSONObject error = json.optJSONObject("error");
                    if (error != null) {
                        listener.onError(new VKError(error.optInt("error_code"), error.optString("error_msg")));
                    } else {
                        listener.onComplete(new VKResponse(json));
                    }
                } catch (JSONException e) {
                    listener.onError(new VKError(VKError.VK_JSON_FAILED, e.getMessage()));
                }
            }
        });
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
