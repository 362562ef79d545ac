package com.my.mcsocial;

import android.util.Log;

/**
 * Library log; verbose and info lines are written only while MCSConfig's Debug is on.
 */
class MCSLog {
	private static final String TAG = "MCSocial";

	static void v(String format, Object... args) {
		// String.format runs only while debug is on, so the arguments cost nothing otherwise.
		if (MCSConfig.instance().debug()) Log.v(TAG, String.format(format, args));
	}

	static void i(String message) {
		if (MCSConfig.instance().debug()) Log.i(TAG, message);
	}

	/**
	 * Warnings and errors are always written, debug or not.
	 */
	static void w(String message) {
		Log.w(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	static void error(String message, Throwable e) {
		Log.e(TAG, message, e);
	}
}
