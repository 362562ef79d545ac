// Stand-in for Google Play Games' Achievement (games.achievement): one achievement as the service holds it;
// AchievementsClient updates its state and steps.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String mAchievementId;
    private final String mName;
    private final int mType;
    private final int mTotalSteps;
    /**
     * Writable fields here, unlike the library's read-only Achievement; AchievementsClient changes
     * them in place, so each loaded buffer sharing this object sees the change.
     */
    public int state;
    public int currentSteps;

    public Achievement(String achievementId, String name, int type, int state, int currentSteps, int totalSteps) {
        mAchievementId = achievementId;
        mName = name;
        mType = type;
        this.state = state;
        this.currentSteps = currentSteps;
        mTotalSteps = totalSteps;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }
}
