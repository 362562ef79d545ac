// Stand-in for the Facebook SDK (a sign-in and social service): its version string. The stand-in is no
// release of the SDK and the project names none, so the version is empty.
package com.facebook;

public final class FacebookSdk {
    public static String getSdkVersion() {
        return "";
    }
}
