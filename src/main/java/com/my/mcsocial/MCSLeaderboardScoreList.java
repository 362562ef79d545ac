/*
 * Turns one page of SDK leaderboard scores into a list of MCSLeaderboardScore, each tagged with
 * the page's leaderboard id, while keeping the SDK buffer for further paging.
 */
package com.my.mcsocial;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScores;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded page of a leaderboard's scores. It keeps the SDK's buffer, which more scores are
 * paged on.
 */
public class MCSLeaderboardScoreList {
    private final String mLeaderboardId;
    private final List<MCSLeaderboardScore> mList;
    private final LeaderboardScoreBuffer mBuffer;

    MCSLeaderboardScoreList(LeaderboardScores scores) {
        mLeaderboardId = scores.getLeaderboard().getLeaderboardId();
        mBuffer = scores.getScores();
        mList = new ArrayList<>(mBuffer.getCount());
        // The list is filled eagerly, one entry per buffer item in buffer order, so an empty
        // buffer gives an empty list.
        for (int i = 0; i < mBuffer.getCount(); i++) {
            mList.add(new MCSLeaderboardScore(mLeaderboardId, mBuffer.get(i)));
        }
    }

    public String leaderboardId() {
        return mLeaderboardId;
    }

    public List<MCSLeaderboardScore> getList() {
        return mList;
    }

    /**
     * Package-private, so only this package reaches the SDK buffer that more scores are loaded on.
     */
    LeaderboardScoreBuffer buffer() {
        return mBuffer;
    }
}
