package com.my.mcsocial;

/**
 * An Open Graph action as native code fills it: the action of the app's namespace, the object it
 * is done on (its type and URL) and an optional message. Facebook sets the request's id once it is
 * published.
 */
public class MCSOpenGraphRequest {
	/**
	 * mRequestId has only a package-private setter, so code outside this package can read the id
	 * but never set it.
	 */
	private String mAction, mObjectType, mObjectUrl, mMessage, mRequestId;

	public String getAction() {return mAction;}
	public void setAction(String action) {mAction = action;}

	public String getObjectType() {return mObjectType;}
	public void setObjectType(String objectType) {mObjectType = objectType;}

	public String getObjectUrl() {return mObjectUrl;}
	public void setObjectUrl(String objectUrl) {mObjectUrl = objectUrl;}

	public String getMessage() {return mMessage;}
	public void setMessage(String message) {mMessage = message;}

	public String getRequestId() {return mRequestId;}
	void setRequestId(String requestId) {mRequestId = requestId;}

	@Override
	public String toString() {
		// The object type is printed as the key of its URL: type "item" with URL "u" prints
		// "item=u".
		return String.format("MCSOpenGraphRequest{action=%s, %s=%s, message=%s}", mAction, mObjectType, mObjectUrl, mMessage);
	}
}
