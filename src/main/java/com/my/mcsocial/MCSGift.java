package com.my.mcsocial;

import java.util.List;

/**
 * A gift request: the object given, its title and message, and the users it goes to.
 */
public class MCSGift {
	private String mObjectId, mTitle, mMessage, mRequestId;
	private List<String> mToUsers;

	public String getObjectId() {return mObjectId;}
	public void setObjectId(String objectId) {mObjectId = objectId;}

	public String getTitle() {return mTitle;}
	public void setTitle(String title) {mTitle = title;}

	public String getMessage() {return mMessage;}
	public void setMessage(String message) {mMessage = message;}

	public List<String> toUsers() {return mToUsers;}
	public void toUsers(List<String> users) {mToUsers = users;}

	public String getRequestId() {return mRequestId;}
	void setRequestId(String requestId) {mRequestId = requestId;}
}
