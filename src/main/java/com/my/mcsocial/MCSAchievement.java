package com.my.mcsocial;

import com.google.android.gms.games.achievement.Achievement;

/**
 * An achievement as native code gets it. state and type keep Achievement's STATE_* and TYPE_*
 * values; the steps mean something only for an incremental achievement.
 */
public class MCSAchievement {
    private final String mAchievementId;
    private final String mName;
    private final int mState;
    private final int mType;
    private final int mCurrentSteps;
    private final int mTotalSteps;

    /**
     * Every value is copied here once, and no reference to the Achievement is kept.
     */
    MCSAchievement(Achievement achievement) {
        mAchievementId = achievement.getAchievementId();
        mName = achievement.getName();
        mState = achievement.getState();
        mType = achievement.getType();
        mCurrentSteps = achievement.getCurrentSteps();
        mTotalSteps = achievement.getTotalSteps();
    }

    public String achievementId() {
        return mAchievementId;
    }

    public String name() {
        return mName;
    }

    public int state() {
        return mState;
    }

    public int type() {
        return mType;
    }

    public int currentSteps() {
        return mCurrentSteps;
    }

    public int totalSteps() {
        return mTotalSteps;
    }
}
