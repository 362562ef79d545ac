package com.my.mcsocial;

/**
 * A network's session: its token, the secret where the network has one, and the expiration time.
 */
public class MCSAuthInfo {
	private final int mSocialId;
	private final String mAccessToken;
	/**
	 * This is null for networks without a secret; Facebook's getAuthInfo always passes null.
	 */
	private final String mTokenSecret;
	/**
	 * Milliseconds since the epoch, as Facebook's getAuthInfo fills it.
	 */
	private final long mExpirationDate;

	public MCSAuthInfo(int socialId, String accessToken, String tokenSecret, long expirationDate) {
		mSocialId = socialId;
		mAccessToken = accessToken;
		mTokenSecret = tokenSecret;
		mExpirationDate = expirationDate;
	}

	public int socialId() {
		return mSocialId;
	}

	public String accessToken() {
		return mAccessToken;
	}

	public String tokenSecret() {
		return mTokenSecret;
	}

	public long expirationDate() {
		return mExpirationDate;
	}
}
