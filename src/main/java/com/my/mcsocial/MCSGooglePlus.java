package com.my.mcsocial;

/**
 * The Google+ network. This game builds none (social id 6 goes to FakeSocial), so instance() is
 * null; its callback types are shared with MCSGoogleGames, and the tracker checks for it.
 */
public abstract class MCSGooglePlus extends MCSocial {
    public interface GetAuthInfoCallback {
        void onResult(MCSAuthInfo info);
    }

    public interface IsLoggedInCallback {
        void onResult(boolean isLoggedIn);
    }

    /**
     * Always null, since this game builds no Google+ network; callers such as the tracker must
     * check for null first.
     */
    public static MCSGooglePlus instance() {
        return null;
    }

    public abstract void getAuthInfoAsync(GetAuthInfoCallback callback);
}
