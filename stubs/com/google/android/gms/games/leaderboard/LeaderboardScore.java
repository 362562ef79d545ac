// Stand-in for Google Play Games' LeaderboardScore (games.leaderboard): a player's score and its rank, as a test
// gives them.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player mScoreHolder;
    private final long mRawScore;
    private final long mRank;

    public LeaderboardScore(Player scoreHolder, long rawScore, long rank) {
        mScoreHolder = scoreHolder;
        mRawScore = rawScore;
        mRank = rank;
    }

    public Player getScoreHolder() {
        return mScoreHolder;
    }

    public long getRawScore() {
        return mRawScore;
    }

    /**
     * Plain digits here, unlike the real formatted score.
     */
    public String getDisplayScore() {
        return String.valueOf(mRawScore);
    }

    public long getRank() {
        return mRank;
    }

    public String getDisplayRank() {
        return String.valueOf(mRank);
    }
}
