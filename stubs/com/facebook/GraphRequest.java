// Stand-in for the Facebook SDK (a sign-in and social service): a Graph API request. The Graph service
// answers only through the static entry GraphRequest.answers (graph path -> JSON text, set by a test);
// a path without an answer fails as with no network. The callback runs on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final Map<String, String> answers = new HashMap<String, String>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String mGraphPath;
    private final Callback mCallback;

    /**
     * Token, parameters and method are ignored here; the SDK sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = respond(answers.get(mGraphPath));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) mCallback.onCompleted(response);
            }
        });
    }

    private static GraphResponse respond(String raw) {
        if (raw == null) {
            return new GraphResponse(null, null, new FacebookRequestError(-1, "Could not connect to the server"));
        }
        try {
            JSONObject json = new JSONObject(raw);
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return new GraphResponse(raw, json, new FacebookRequestError(error.optInt("code", -1), error.optString("message")));
            }
            return new GraphResponse(raw, json, null);
        } catch (JSONException e) {
            return new GraphResponse(raw, null, new FacebookRequestError(-1, "Unparsable response: " + e.getMessage()));
        }
    }
}
