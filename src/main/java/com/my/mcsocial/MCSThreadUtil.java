package com.my.mcsocial;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, made once by MCSocial.init before any integration is registered.
 */
class MCSThreadUtil {
	private static Handler mMainHandler;

	/**
	 * Later calls keep the first handler.
	 */
	static void init() {
		if (mMainHandler == null) mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * On the main thread the runnable runs before this returns. Before init, calls from other
	 * threads fail on the null handler.
	 */
	static void runOnMainThread(Runnable r) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) r.run();
		else mMainHandler.post(r);
	}
}
