/*
 * Wraps a failed Google Play services connection result as an MCSocial exception carrying its
 * error code and text, and tells service-level failures apart.
 */
package com.my.mcsocial;

import com.google.android.gms.common.ConnectionResult;

public class MCSGoogleConnectionException extends MCSocialException {
	private ConnectionResult mResult;
	
	MCSGoogleConnectionException(ConnectionResult result) {
		super(result.getErrorCode(), result.toString());
		mResult = result;
	}
	/**
	 * True only for missing, outdated or disabled Play services.
	 */
	public boolean isServiceProblem() {
		switch(mResult.getErrorCode()) {
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case ConnectionResult.SERVICE_DISABLED:
				return true;
			default:
				return false;
		}
	}
	ConnectionResult connectionResult() {
		return mResult;
	}
}
