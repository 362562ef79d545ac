// Stand-in for Google Play Games' LeaderboardScore (games.leaderboard): a player's score and its rank.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player mScoreHolder;
    public long rawScore;
    public long rank;

    public LeaderboardScore(Player scoreHolder, long rawScore) {
        mScoreHolder = scoreHolder;
        this.rawScore = rawScore;
    }

    public Player getScoreHolder() {
        return mScoreHolder;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    public long getRank() {
        return rank;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }
}
