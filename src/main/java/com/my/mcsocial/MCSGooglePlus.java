package com.my.mcsocial;

/**
 * The Google+ network. This game builds none (social id 6 goes to FakeSocial), so instance() stays
 * null; its callback types are shared with MCSGoogleGames, and the tracker checks for it.
 */
public abstract class MCSGooglePlus extends MCSocial {
    private static MCSGooglePlus mInstance;

    public interface GetAuthInfoCallback {
        void onResult(MCSAuthInfo info);
    }

    public interface IsLoggedInCallback {
        void onResult(boolean isLoggedIn);
    }

    public static MCSGooglePlus instance() {
        return mInstance;
    }

    public abstract void getAuthInfoAsync(GetAuthInfoCallback callback);
}
