/*
 * Holds process-wide static state fed by the host activity. It keeps the activity last passed to
 * onResume, which sign-in screens start from, and a list of listeners that each onActivityResult
 * call is handed to in registration order.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity that screens are started from, and the activity results handed on to the
 * networks that wait for them.
 */
public class MCSLifecycle {
	/**
	 * Null until onResume is first called. Nothing here clears it, so it keeps the last resumed
	 * activity.
	 */
	private static Activity mCurrentActivity;
	/**
	 * Copy-on-write lets a listener unregister itself while onActivityResult is iterating, without
	 * a ConcurrentModificationException.
	 */
	private static final List<ActivityResultListener> mListeners = new CopyOnWriteArrayList<ActivityResultListener>();

	public interface ActivityResultListener {
		void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	}

	public static Activity currentActivity() {
		return mCurrentActivity;
	}

	public static void onResume(Activity activity) {
		mCurrentActivity = activity;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityResultListener listener : mListeners) {
			listener.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	static void registerResultListener(ActivityResultListener listener) {
		mListeners.add(listener);
	}

	static void unregisterResultListener(ActivityResultListener listener) {
		mListeners.remove(listener);
	}
}
