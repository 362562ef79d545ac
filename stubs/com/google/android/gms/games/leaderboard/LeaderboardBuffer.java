// Stand-in for Google Play Games' LeaderboardBuffer (games.leaderboard): the leaderboards a load answered.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardBuffer {
    private final List<Leaderboard> mItems;

    public LeaderboardBuffer(List<Leaderboard> items) {
        mItems = new ArrayList<Leaderboard>(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public Leaderboard get(int i) {
        return mItems.get(i);
    }

    public void release() {
        mItems.clear();
    }
}
