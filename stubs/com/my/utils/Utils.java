// Stand-in for the maker's utility library: whether the device can show a notification with a custom layout.
// That is a fact of the device, not a service's answer: every Android version the game runs on (minSdk 21)
// shows a notification's RemoteViews layout, so it can.
package com.my.utils;

public class Utils {
    public static boolean canUseCustomPush() {
        return true;
    }
}
