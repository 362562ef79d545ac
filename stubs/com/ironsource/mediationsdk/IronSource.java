// Stand-in for the IronSource ad SDK (an ad service). It keeps the rewarded-video listener the game
// registers; it has no ads of its own, so events reach the listener only from a test's own calls on
// getRewardedVideoListener().
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static RewardedVideoListener sRewardedVideoListener;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static RewardedVideoListener getRewardedVideoListener() {
        return sRewardedVideoListener;
    }
}
