// Stand-in for the Facebook SDK (a sign-in and social service): hands the result of a login or dialog
// screen, as the activity receives it, to the callback registered for that screen's request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's CallbackManager is an interface with only onActivityResult; register and finish exist
 * only here.
 */
public class CallbackManager {
    /** What a screen does with its result; registered by the login manager and the dialogs. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<Integer, ResultHandler>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    /**
     * How a screen of the SDK ends: cancelled, or OK with the service's answer, or OK without one
     * (as with no network).
     */
    public static <T> void finish(int resultCode, T answer, FacebookCallback<T> callback) {
        if (resultCode == android.app.Activity.RESULT_CANCELED) callback.onCancel();
        else if (answer == null) callback.onError(new FacebookException("Could not connect to the server"));
        else callback.onSuccess(answer);
    }

    /** False for a request code no screen of the SDK started. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) return false;
        handler.onResult(resultCode, data);
        return true;
    }
}
