package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.Leaderboard;

/**
 * A leaderboard as native code gets it: its id and display name.
 */
public class MCSLeaderboard {
    private final String mLeaderboardId;
    private final String mName;

    /**
     * The id and name are copied here, so the SDK's object need not be kept afterwards.
     */
    MCSLeaderboard(Leaderboard leaderboard) {
        mLeaderboardId = leaderboard.getLeaderboardId();
        mName = leaderboard.getDisplayName();
    }

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public String name() {
        return mName;
    }
}
