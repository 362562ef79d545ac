package com.my.mcsocial;

/**
 * Error handed to the callbacks and to native code: a numeric code and a description.
 */
public class MCSocialException extends Exception {
	private final int mCode;
	private final String mDescription;

	public MCSocialException(int code, String description) {
		super(description);
		mCode = code;
		// The description always equals the exception's message.
		mDescription = description;
	}

	public MCSocialException(String message, Throwable cause) {
		super(message, cause);
		// Every wrapped exception gets code -1.
		mCode = -1;
		mDescription = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}
}
