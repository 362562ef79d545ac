// Stand-in for Google Play Games' LeaderboardsClient (games).
// Static entry: LeaderboardsClient.leaderboards, the game's leaderboards with the scores the service answers,
// ranks included, in the entry's order; null by default, so every load fails as with no network. Top and
// player-centered loads both answer the entry's first scores; more scores page next to a loaded page. A
// submitted score is added, as given and unranked, for PlayersClient.currentPlayer; the current player's
// score is the last of the entry's scores that the player holds.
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
import java.util.List;

public class LeaderboardsClient {
    public static List<Leaderboard> leaderboards;

    static final int LEADERBOARD_UNKNOWN = 3002;
    /** loadMoreScores' direction toward the page before; any other value pages to the one after. */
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

    /**
     * Span and collection are ignored in this stub; the real client filters by them.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        Leaderboard lb = find(leaderboardId);
        if (lb == null) return failed(failureCode());
        LeaderboardScore found = null;
        for (LeaderboardScore s : lb.scores) {
            if (PlayersClient.currentPlayer != null && s.getScoreHolder().getPlayerId().equals(PlayersClient.currentPlayer.getPlayerId())) found = s;
        }
        return done(found);
    }

    public void submitScore(String leaderboardId, long score) {
        Leaderboard lb = find(leaderboardId);
        // Every submission is appended with rank 0; the real service keeps only the player's best
        // score, ranked.
        if (lb != null && PlayersClient.currentPlayer != null) lb.scores.add(new LeaderboardScore(PlayersClient.currentPlayer, score, 0));
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        return page(find(leaderboardId), 0, maxResults);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        // Answers the top page, not a page around the player as the real client does.
        return page(find(leaderboardId), 0, maxResults);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        if (pageDirection != PAGE_PREV) return page(buffer.leaderboard, buffer.start + buffer.getCount(), maxResults);
        int start = Math.max(0, buffer.start - maxResults);
        return page(buffer.leaderboard, start, buffer.start - start);
    }

    private static Task<AnnotatedData<LeaderboardScores>> page(Leaderboard lb, int start, int count) {
        if (lb == null) return failed(failureCode());
        int end = Math.min(start + count, lb.scores.size());
        start = Math.min(start, end);
        List<LeaderboardScore> items = new ArrayList<LeaderboardScore>(lb.scores.subList(start, end));
        return done(new LeaderboardScores(new LeaderboardScoreBuffer(lb, start, items)));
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
