// Stand-in for Google Play Games' AchievementsClient (games).
// Static entry: AchievementsClient.achievements, the game's achievements the service holds for the player;
// null by default, so every request fails as with no network. Unlock, reveal, increment and set steps
// change the achievements kept there.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class AchievementsClient {
    public static List<Achievement> achievements;

    static final int ACHIEVEMENT_UNKNOWN = 3001;

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (achievements == null) return new Task<AnnotatedData<AchievementBuffer>>(null, new ApiException(PlayersClient.NETWORK_ERROR));
        return new Task<AnnotatedData<AchievementBuffer>>(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)), null);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<Intent>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
    }

    public void unlock(String id) {
        Achievement a = find(id);
        if (a != null) a.state = Achievement.STATE_UNLOCKED;
    }

    public Task<Void> revealImmediate(String id) {
        Achievement a = find(id);
        if (a == null) return new Task<Void>(null, failure());
        if (a.state == Achievement.STATE_HIDDEN) a.state = Achievement.STATE_REVEALED;
        return new Task<Void>(null, null);
    }

    public void increment(String id, int numSteps) {
        Achievement a = find(id);
        if (a != null && a.getType() == Achievement.TYPE_INCREMENTAL) setSteps(a, a.currentSteps + numSteps);
    }

    /** Answers whether the steps were taken: false for an achievement that has no steps. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Achievement a = find(id);
        if (a == null) return new Task<Boolean>(null, failure());
        if (a.getType() != Achievement.TYPE_INCREMENTAL) return new Task<Boolean>(false, null);
        setSteps(a, Math.max(a.currentSteps, numSteps));
        return new Task<Boolean>(true, null);
    }

    private static void setSteps(Achievement a, int steps) {
        a.currentSteps = Math.min(steps, a.getTotalSteps());
        if (a.currentSteps == a.getTotalSteps()) a.state = Achievement.STATE_UNLOCKED;
    }

    private static Achievement find(String id) {
        if (achievements != null) {
            for (Achievement a : achievements) {
                if (a.getAchievementId().equals(id)) return a;
            }
        }
        return null;
    }

    private static Exception failure() {
        return new ApiException(achievements == null ? PlayersClient.NETWORK_ERROR : ACHIEVEMENT_UNKNOWN);
    }
}
