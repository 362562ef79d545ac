// Stand-in for the maker's utility library: whether the device can show a notification with a custom layout.
// canUseCustomPush() answers true, a fixed answer: every Android version the game runs on (minSdk 21) shows one.
package com.my.utils;

public class Utils {
    public static boolean canUseCustomPush() {
        return true;
    }
}
