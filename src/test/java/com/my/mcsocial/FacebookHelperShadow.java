/*
 * A Robolectric shadow that replaces the six native callbacks of MCSocialFacebookHelper with
 * recorders. Each call adds [method name, argument] to the static calls list, which FacebookTest
 * empties in setUp and then compares, in order, with the callbacks it expects.
 */
package com.my.mcsocial;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records each call that reaches MCSocialFacebookHelper's native side: [name, argument]. */
@Implements(MCSocialFacebookHelper.class)
public class FacebookHelperShadow {
    /**
     * Static, so entries outlive a test until they are cleared; a CopyOnWriteArrayList accepts
     * adds from other threads while a test reads it.
     */
    public static final List<List<String>> calls = new CopyOnWriteArrayList<List<String>>();

    private static void record(String... call) {
        calls.add(Arrays.asList(call));
    }

    @Implementation protected static void onGiftRequestSuccess(String id) { record("onGiftRequestSuccess", id); }
    @Implementation protected static void onGiftRequestError(String error) { record("onGiftRequestError", error); }
    @Implementation protected static void onCheckRequestsSuccess(String ids) { record("onCheckRequestsSuccess", ids); }
    @Implementation protected static void onCheckRequestsError(String error) { record("onCheckRequestsError", error); }
    @Implementation protected static void onDeleteRequestSuccess(String id) { record("onDeleteRequestSuccess", id); }
    @Implementation protected static void onDeleteRequestError(String error) { record("onDeleteRequestError", error); }
}
