// Stand-in for Google Play Games' Leaderboard (games.leaderboard): a leaderboard and the scores the service
// holds on it, in order and with their ranks, as a test gives them; LeaderboardsClient adds submitted scores.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The real Leaderboard is an interface holding no scores.
 */
public class Leaderboard {
    private final String mLeaderboardId;
    private final String mDisplayName;
    public final List<LeaderboardScore> scores;

    public Leaderboard(String leaderboardId, String displayName, LeaderboardScore... scores) {
        mLeaderboardId = leaderboardId;
        mDisplayName = displayName;
        this.scores = new ArrayList<LeaderboardScore>(Arrays.asList(scores));
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
