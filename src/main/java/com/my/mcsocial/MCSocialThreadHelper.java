package com.my.mcsocial;

/**
 * Chooses the thread on which results are handed to native code.
 */
public interface MCSocialThreadHelper {
	/**
	 * Implementations run the runnable on the thread native code expects its results on.
	 */
	void runOnNecessaryThread(Runnable runnable);
}
