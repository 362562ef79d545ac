package com.my.mcsocial;

/**
 * A wall post as native code fills it; the network sets the post's id once it is published.
 */
public class MCSPost {
	private String mTitle, mMessage, mLink, mPictureUrl, mPostId;

	public String title() {return mTitle;}
	public void setTitle(String title) {mTitle = title;}

	public String message() {return mMessage;}
	public void setMessage(String message) {mMessage = message;}

	public String link() {return mLink;}
	public void setLink(String link) {mLink = link;}

	public String pictureUrl() {return mPictureUrl;}
	public void setPictureUrl(String pictureUrl) {mPictureUrl = pictureUrl;}

	public String postId() {return mPostId;}
	/**
	 * Package-private, so only the networks in this package set the id, after the post is
	 * published.
	 */
	void setPostId(String postId) {mPostId = postId;}

	@Override
	public String toString() {
		// The post id is left out of this text.
		return String.format("MCSPost{title=%s, message=%s, link=%s, picture=%s}", mTitle, mMessage, mLink, mPictureUrl);
	}
}
