// Stand-in for Google Play Games' LeaderboardScores (games.leaderboard): a leaderboard and a page of its scores.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScores {
    private final LeaderboardScoreBuffer mScores;

    public LeaderboardScores(LeaderboardScoreBuffer scores) {
        mScores = scores;
    }

    public Leaderboard getLeaderboard() {
        return mScores.leaderboard;
    }

    public LeaderboardScoreBuffer getScores() {
        return mScores;
    }
}
