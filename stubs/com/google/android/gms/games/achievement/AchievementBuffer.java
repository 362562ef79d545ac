// Stand-in for Google Play Games' AchievementBuffer (games.achievement): the achievements a load answered.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> mItems;

    public AchievementBuffer(List<Achievement> items) {
        mItems = new ArrayList<Achievement>(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public Achievement get(int i) {
        return mItems.get(i);
    }

    public void release() {
        mItems.clear();
    }
}
