// Stand-in for Google Play Games' Games (games): the clients of the signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        // The account is ignored here; a real client belongs to its account.
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }
}
