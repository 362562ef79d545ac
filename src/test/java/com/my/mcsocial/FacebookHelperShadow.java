package com.my.mcsocial;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records each call that reaches MCSocialFacebookHelper's native side: the method's name, then its argument. */
@Implements(MCSocialFacebookHelper.class)
public class FacebookHelperShadow {
    public static final List<String[]> calls = new CopyOnWriteArrayList<String[]>();

    @Implementation protected static void onGiftRequestSuccess(String requestId) { calls.add(new String[]{"onGiftRequestSuccess", requestId}); }
    @Implementation protected static void onGiftRequestError(String error) { calls.add(new String[]{"onGiftRequestError", error}); }
    @Implementation protected static void onCheckRequestsSuccess(String ids) { calls.add(new String[]{"onCheckRequestsSuccess", ids}); }
    @Implementation protected static void onCheckRequestsError(String error) { calls.add(new String[]{"onCheckRequestsError", error}); }
    @Implementation protected static void onDeleteRequestSuccess(String requestId) { calls.add(new String[]{"onDeleteRequestSuccess", requestId}); }
    @Implementation protected static void onDeleteRequestError(String error) { calls.add(new String[]{"onDeleteRequestError", error}); }
}
