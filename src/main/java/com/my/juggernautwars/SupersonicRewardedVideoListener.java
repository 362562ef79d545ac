/*
 * Tracks rewarded video ad events from the IronSource SDK and reports the outcome to native code.
 * A reward flag is cleared when an ad opens or fails to show, set when the SDK grants a reward,
 * and read when the ad closes, so the native side learns on close whether the viewer earned it.
 * Native calls are posted through MRGServiceCpp's thread helper, and availability is kept for
 * polling through isVideoAvailable.
 */
package com.my.juggernautwars;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import ru.pelraro.mrgservice.MRGServiceCpp;

/**
 * Receives rewarded video events and forwards them to native code.
 *
 */
public class SupersonicRewardedVideoListener implements RewardedVideoListener {

    private static final String LOG_TAG = "EvoSupersonic";

    /**
     * Cleared on open and on show failure and set only by onRewardedVideoAdRewarded; the close
     * handler reports it.
     */
    private boolean mNeedReward = false;

    private boolean mVideoAvailable;

    public boolean isVideoAvailable() {
        return mVideoAvailable;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.v(LOG_TAG, "onRewardedVideoAdOpened");
        mNeedReward = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdClosed. Need reward = %s", mNeedReward));
        // The runnable reads mNeedReward when it runs rather than copying it at close time.
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {

            @Override
            public void run() {
                onVideoAdEnded(mNeedReward);
            }
        });
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        mVideoAvailable = available;
        Log.v(LOG_TAG, String.format("onVideoAvailabilityChanged(%s)", available));
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.v(LOG_TAG, "onVideoStart");
    }
    @Override
    public void onRewardedVideoAdEnded() {
        Log.v(LOG_TAG, "onVideoEnd");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.v(LOG_TAG, String.format("onRewardedVideoAdRewarded(%s)", placement));
        mNeedReward = true;
    }

    @Override
    public void onRewardedVideoAdShowFailed(final IronSourceError supersonicError) {
        Log.v(LOG_TAG, String.format("onRewardedVideoShowFail(%s)", supersonicError));
        // Clearing the flag means a later close with no new reward reports false to native code.
        mNeedReward = false;
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable() {

            @Override
            public void run() {
                onVideoAdError(supersonicError.getErrorCode(), supersonicError.getErrorMessage());
            }
        });
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }

    private static native void onVideoAdEnded(boolean needReward);

    private static native void onVideoAdError(int errorCode, String errorDescription);
}
