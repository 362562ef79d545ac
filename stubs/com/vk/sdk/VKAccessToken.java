// Stand-in for the VK SDK's access token (a sign-in service): made only from the answer a test sets in VKSdk.answers.
package com.vk.sdk;

public class VKAccessToken {
    static VKAccessToken sCurrent;

    public final String accessToken;
    public final String secret;
    /** Seconds from created; 0 means it does not expire. */
    public final int expiresIn;
    public final long created = System.currentTimeMillis();

    VKAccessToken(String accessToken, String secret, int expiresIn) {
        this.accessToken = accessToken;
        this.secret = secret;
        this.expiresIn = expiresIn;
    }

    public static VKAccessToken currentToken() {
        return sCurrent;
    }
}
