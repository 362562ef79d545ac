// Stand-in for Google Play Games' LeaderboardScoreBuffer (games.leaderboard): one page of a leaderboard's
// scores, which remembers where it starts so that more scores can be loaded next to it.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
    public final Leaderboard leaderboard;
    public final int start;
    private final List<LeaderboardScore> mItems;

    public LeaderboardScoreBuffer(Leaderboard leaderboard, int start, List<LeaderboardScore> items) {
        this.leaderboard = leaderboard;
        this.start = start;
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public LeaderboardScore get(int i) {
        return mItems.get(i);
    }
}
