// Stand-in for the Facebook SDK (a sign-in and social service): its version string.
package com.facebook;

public final class FacebookSdk {
    /** The version of the SDK this stand-in takes the place of. */
    private static final String SDK_VERSION = "4.38.1";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
