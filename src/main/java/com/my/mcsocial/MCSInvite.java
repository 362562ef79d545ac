package com.my.mcsocial;

import java.util.List;

/**
 * An invite (a game request) to the given users; the network sets its id once it is sent.
 */
public class MCSInvite {
	private String mTitle, mMessage, mInviteId;
	private List<String> mInvitedUserIds;

	public String title() {return mTitle;}
	public void setTitle(String title) {mTitle = title;}

	public String message() {return mMessage;}
	public void setMessage(String message) {mMessage = message;}

	/**
	 * The list is held as given and may be null; join then sends no ids.
	 */
	public List<String> invitedUserIds() {return mInvitedUserIds;}
	public void setInvitedUserIds(List<String> ids) {mInvitedUserIds = ids;}

	public String inviteId() {return mInviteId;}
	/**
	 * Package-private so only the network sets it, from the send's answer; null when that answer
	 * held no id.
	 */
	void setInviteId(String inviteId) {mInviteId = inviteId;}

	@Override
	public String toString() {
		return String.format("MCSInvite{title=%s, message=%s, to=%s, id=%s}", mTitle, mMessage, mInvitedUserIds, mInviteId);
	}
}
