// Stand-in for Google Play Games' LeaderboardsClient (games).
// Static entry: LeaderboardsClient.leaderboards, the game's leaderboards with the scores the service holds;
// null by default, so every load fails as with no network. A submitted score is kept there for
// PlayersClient.currentPlayer; scores are ranked by raw score, highest first.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScores;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaderboardsClient {
    public static List<Leaderboard> leaderboards;

    static final int LEADERBOARD_UNKNOWN = 3002;
    /** loadMoreScores' direction toward the higher ranks; any other value pages toward the lower ones. */
    static final int PAGE_PREV = 1;

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<Intent>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<Intent>(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId), null);
    }

    public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
        if (leaderboards == null) return failed(PlayersClient.NETWORK_ERROR);
        return done(new LeaderboardBuffer(leaderboards));
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        Leaderboard lb = find(leaderboardId);
        if (lb == null) return failed(failureCode());
        int i = playerIndex(lb);
        return done(i < 0 ? null : lb.scores.get(i));
    }

    public void submitScore(String leaderboardId, long score) {
        Leaderboard lb = find(leaderboardId);
        if (lb == null || PlayersClient.currentPlayer == null) return;
        int i = playerIndex(lb);
        if (i < 0) lb.scores.add(new LeaderboardScore(PlayersClient.currentPlayer, score));
        else if (lb.scores.get(i).rawScore < score) lb.scores.get(i).rawScore = score;
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        return page(find(leaderboardId), 0, maxResults);
    }

    /** The page around the current player's score; empty when the player has none. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        Leaderboard lb = find(leaderboardId);
        int i = lb == null ? -1 : playerIndex(lb);
        return page(lb, Math.max(0, i - maxResults / 2), i < 0 ? 0 : maxResults);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        if (pageDirection != PAGE_PREV) return page(buffer.leaderboard, buffer.start + buffer.getCount(), maxResults);
        int start = Math.max(0, buffer.start - maxResults);
        return page(buffer.leaderboard, start, buffer.start - start);
    }

    private static Task<AnnotatedData<LeaderboardScores>> page(Leaderboard lb, int start, int count) {
        if (lb == null) return failed(failureCode());
        playerIndex(lb);
        int end = Math.min(start + count, lb.scores.size());
        start = Math.min(start, end);
        List<LeaderboardScore> items = new ArrayList<LeaderboardScore>(lb.scores.subList(start, end));
        return done(new LeaderboardScores(new LeaderboardScoreBuffer(lb, start, items)));
    }

    /** Ranks the leaderboard's scores and gives the current player's place, or -1. */
    private static int playerIndex(Leaderboard lb) {
        Collections.sort(lb.scores, new Comparator<LeaderboardScore>() {
            public int compare(LeaderboardScore a, LeaderboardScore b) {
                return Long.compare(b.rawScore, a.rawScore);
            }
        });
        int found = -1;
        for (int i = 0; i < lb.scores.size(); i++) {
            LeaderboardScore s = lb.scores.get(i);
            s.rank = i + 1;
            if (PlayersClient.currentPlayer != null && s.getScoreHolder().getPlayerId().equals(PlayersClient.currentPlayer.getPlayerId())) found = i;
        }
        return found;
    }

    private static Leaderboard find(String leaderboardId) {
        if (leaderboards != null) {
            for (Leaderboard lb : leaderboards) {
                if (lb.getLeaderboardId().equals(leaderboardId)) return lb;
            }
        }
        return null;
    }

    private static int failureCode() {
        return leaderboards == null ? PlayersClient.NETWORK_ERROR : LEADERBOARD_UNKNOWN;
    }

    private static <T> Task<AnnotatedData<T>> done(T data) {
        return new Task<AnnotatedData<T>>(new AnnotatedData<T>(data), null);
    }

    private static <T> Task<AnnotatedData<T>> failed(int statusCode) {
        return new Task<AnnotatedData<T>>(null, new ApiException(statusCode));
    }
}
