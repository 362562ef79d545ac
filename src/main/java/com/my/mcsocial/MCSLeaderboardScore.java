/*
 * Copies one SDK leaderboard score into plain fields, so native code can read the rank, both score
 * forms and the holder through getters without going back to the SDK object.
 */
package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

/**
 * A score on a leaderboard as native code gets it, with the player who holds it.
 */
public class MCSLeaderboardScore {
    private final String mLeaderboardId;
    private final long mRank;
    private final String mDisplayRank;
    private final long mRawScore;
    private final String mDisplayScore;
    private final MCSGoogleGamesUser mPlayer;

    /**
     * Every value is read once, here, so later changes to the SDK score are not seen. The
     * leaderboard id comes from the caller, and MCSLeaderboardScoreList passes its own page's id
     * for each entry.
     */
    MCSLeaderboardScore(String leaderboardId, LeaderboardScore score) {
        mLeaderboardId = leaderboardId;
        mRank = score.getRank();
        mDisplayRank = score.getDisplayRank();
        mRawScore = score.getRawScore();
        mDisplayScore = score.getDisplayScore();
        mPlayer = MCSGoogleGamesUser.fromPlayer(score.getScoreHolder());
    }

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public long rank() {
        return mRank;
    }

    public String displayRank() {
        return mDisplayRank;
    }

    public long rawScore() {
        return mRawScore;
    }

    public String displayScore() {
        return mDisplayScore;
    }

    public MCSGoogleGamesUser player() {
        return mPlayer;
    }
}
