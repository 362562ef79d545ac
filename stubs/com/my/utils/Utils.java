// Stand-in for the maker's utility library: whether the device can show a notification with a custom layout.
// That device check is not known here; the entry Utils.customPush (true by default) answers it.
package com.my.utils;

public class Utils {
    public static boolean customPush = true;

    public static boolean canUseCustomPush() {
        return customPush;
    }
}
