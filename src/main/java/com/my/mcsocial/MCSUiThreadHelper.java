package com.my.mcsocial;

import android.app.Activity;

/**
 * Runs a network's work on the UI thread of the activity it is attached to.
 */
class MCSUiThreadHelper {
	private final Activity mActivity;
	private final MCSocial mSocial;

	MCSUiThreadHelper(Activity activity, MCSocial social) {
		mActivity = activity;
		mSocial = social;
	}

	/**
	 * Runs at once when called on that activity's UI thread, and otherwise is queued to it.
	 */
	void invokeCustom(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}
}
