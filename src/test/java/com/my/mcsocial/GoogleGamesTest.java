/*
 * Drives Google Games, social id 7, from the started game through MCSocialCpp. Tests set what the
 * Play Games classes hand back through their static fields: the signed-in account, the current
 * player, the achievements and the leaderboards. They then read the native callbacks from
 * ShadowMCSocialCpp. Sign-in, sign-out and the games calls finish on the main looper, so each
 * batch of calls is followed by idle(). The package-level helpers idle, last and login are also
 * used by ConfigTest and ImageLoaderTest.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.my.juggernautwars.JuggernautWars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.pelraro.mrgservice.MRGSSocial;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMCSocialCpp.class)
public class GoogleGamesTest {
    private Activity activity;
    /**
     * The current player p1 becomes the current user, and on the leaderboard it holds rank 3.
     */
    private final Player me = new Player("p1", "Jugger", null);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();
        MCSocialCpp.logout(7);
        // Idled so the sign-out completes before the static fields are reset and the recorded
        // calls are emptied.
        idle();
        GoogleSignIn.account = null;
        PlayersClient.currentPlayer = me;
        AchievementsClient.achievements = null;
        LeaderboardsClient.leaderboards = null;
        ShadowMCSocialCpp.calls.clear();
        MRGSSocial.events.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object[] last(String name) {
        return ShadowMCSocialCpp.last(name);
    }

    static void login() {
        // With an account already present, sign-in completes without a screen. The account holds
        // both an ID token and a server auth code, and the loaded config decides which one becomes
        // the access token.
        GoogleSignIn.account = new GoogleSignInAccount("id-token", "auth-code");
        MCSocialCpp.gamesLogin(7, false);
        idle();
    }

    @Test
    public void signInScreenAndTracker() {
        MCSocialCpp.gamesLogin(7, false);
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, screen.requestCode);
        GoogleSignInAccount account = new GoogleSignInAccount("id-token", "auth-code");
        GoogleSignIn.account = account; // the device has an account, but the screen is cancelled
        // The screen's result code decides the outcome: RESULT_CANCELED fails the login even
        // though an account is now present.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(7, last("onLoginError")[1]);

        GoogleSignIn.account = null;
        MCSocialCpp.gamesLogin(7, false);
        idle();
        GoogleSignIn.account = account; // signs in on the screen
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Two calls: the cancelled attempt's onLoginError and this onLoginSuccess.
        assertEquals(2, ShadowMCSocialCpp.calls.size());
        assertEquals(7, last("onLoginSuccess")[1]);
        MCSocialCpp.checkIsGoogleGamesLoggedIn();
        MCSocialCpp.getGamesAuthInfoAsync();
        MCSocialCpp.getCurrentUser(7);
        idle();
        assertEquals(true, last("onIsGooglePlayLoggedInCallback")[1]);
        assertEquals("auth-code", ((MCSAuthInfo) last("onGetAuthInfoCallback")[1]).accessToken());
        assertEquals("p1", ((MCSUser) last("onCurrentUserSuccess")[2]).userId());
        // With the shipped config, the auth info holds the server auth code, not the ID token.
        assertEquals("auth-code", MCSocialCpp.getAuthInfo(7).accessToken());

        // The tracker hears onLogin first, with google_games, and then setUserInfo with the player
        // id and the auth code.
        assertEquals("google_games", MRGSSocial.events.get(0)[1]);
        Bundle info = (Bundle) MRGSSocial.events.get(1)[1];
        assertEquals("p1", info.getString("userId"));
        assertEquals("auth-code", info.getString("accessToken"));

        MCSocialCpp.logout(7);
        idle();
        assertFalse(MCSocialCpp.isLoggedIn(7));
        assertNull(MCSocialCpp.getAuthInfo(7));
    }

    @Test
    public void achievements() {
        // a1 is revealed, a2 is hidden, and a3 is incremental with 10 steps in all.
        AchievementsClient.achievements = new ArrayList<>(Arrays.asList(
                new Achievement("a1", "One", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0),
                new Achievement("a2", "Two", Achievement.TYPE_STANDARD, Achievement.STATE_HIDDEN, 0, 0),
                new Achievement("a3", "Three", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 0, 10)));
        login();
        // The loop sends actions 1 to 5 to a1, a2, a3, a3 and a3 with 4; together with the three
        // calls after it that makes eight calls, but there are only seven callbacks and none is
        // for action 5.
        for (int action = 1; action <= 5; action++) MCSocialCpp.gamesAchievementAction(action, "a" + Math.min(action, 3), 4);
        MCSocialCpp.gamesAchievementAction(2, "none", 0);
        MCSocialCpp.gamesAchievementAction(4, "a1", 3);
        MCSocialCpp.gamesAchievementAction(4, "a3", 7);
        idle();
        // Callbacks do not follow call order (action 3 on a3 arrives before action 2 on a2), so
        // the whole sequence is compared; action 2 fails on the unknown id none, and action 4
        // fails on the standard a1.
        String[] want = {"Success 1 a1", "Success 3 a3", "Success 2 a2", "Success 4 a3", "Error 2 none", "Error 4 a1", "Success 4 a3"};
        List<String> got = new ArrayList<>();
        // substring(24) strips the 24-character onGamesAchievementAction prefix, leaving Success
        // or Error, followed by the action and the achievement id.
        for (Object[] c : ShadowMCSocialCpp.calls) if (((String) c[0]).startsWith("onGamesAchievementAction")) got.add(((String) c[0]).substring(24) + " " + c[1] + " " + c[2]);
        assertEquals(Arrays.asList(want), got);

        MCSocialCpp.gamesGetAchievementList(true);
        MCSocialCpp.gamesShowAchievements();
        idle();
        List<MCSAchievement> list = (List<MCSAchievement>) last("onGamesAchievementListSuccess")[1];
        // After those actions a1 reads unlocked, a2 reads revealed, and a3 has 7 current steps,
        // the count from its last call.
        assertEquals(Achievement.STATE_UNLOCKED, list.get(0).state());
        assertEquals(Achievement.STATE_REVEALED, list.get(1).state());
        assertEquals(7, list.get(2).currentSteps());
        assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leaderboards() {
        // Four scores with ranks 1 to 4 and values of 1000 minus the rank; the current player p1
        // is rank 3.
        LeaderboardsClient.leaderboards = Arrays.asList(new Leaderboard("lb", "Arena",
                score("p2", 1), score("p3", 2), score("p1", 3), score("p4", 4)));
        login();
        // By the results, this request gives pages of 2 and the later one gives pages of 1; the
        // list type is at callback index 2 and a next-page token is at index 4.
        MCSocialCpp.gamesGetScores("lb", 1, 2, 0, 2, false);
        MCSocialCpp.gamesGetLeaderboardList(false);
        MCSocialCpp.gamesGetCurrentPlayerScore("lb", 2, 0);
        MCSocialCpp.gamesSubmitScore("lb", 600);
        MCSocialCpp.gamesShowLeaderboard("");
        MCSocialCpp.gamesShowLeaderboard("lb"); // the screen last started comes first
        idle();
        assertEquals(600L, last("onGamesSubmitScoreSuccess")[2]);
        assertEquals("Arena", ((List<MCSLeaderboard>) last("onGamesLeaderboardListSuccess")[1]).get(0).name());
        assertEquals("3", ((MCSLeaderboardScore) last("onGamesCurrentPlayerScoreSuccess")[1]).displayRank());
        assertEquals("lb", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        // The leaderboard screen opened with an empty id carries no leaderboardId extra.
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra("leaderboardId"));
        assertScores("p2 p3", 1);

        // The token from the first page fetches the next two scores, p1 and p4.
        MCSocialCpp.gamesGetMoreScores((String) last("onGamesScoreListSuccess")[4], 2, 0);
        idle();
        assertScores("p1 p4", 1);
        MCSocialCpp.gamesGetScores("lb", 2, 2, 0, 1, false);
        idle();
        assertScores("p2", 2);
        MCSocialCpp.gamesGetMoreScores((String) last("onGamesScoreListSuccess")[4], 1, 0);
        MCSocialCpp.gamesGetMoreScores("unknown", 1, 0);
        MCSocialCpp.gamesGetScores("nope", 1, 2, 0, 3, false);
        idle();
        // The last success is the p3 page from the valid token, and the last error names the board
        // nope.
        assertScores("p3", 2);
        assertEquals("nope", last("onGamesScoreListError")[1]);
    }

    private static LeaderboardScore score(String id, long rank) {
        return new LeaderboardScore(new Player(id, id, null), 1000 - rank, rank);
    }

    private static void assertScores(String ids, int type) {
        Object[] c = last("onGamesScoreListSuccess");
        StringBuilder got = new StringBuilder();
        // Index 3 holds the scores, and index 2 holds the list type checked below.
        for (MCSLeaderboardScore s : (List<MCSLeaderboardScore>) c[3]) got.append(" ").append(s.player().userId());
        assertEquals(ids, got.toString().trim());
        assertEquals(type, c[2]);
    }
}
