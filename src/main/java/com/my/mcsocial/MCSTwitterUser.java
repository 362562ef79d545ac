/*
 * Turns a twitter4j User into an MCSUser and rebuilds its avatar URL at a requested size.
 * fromTwitterUser is the only way to construct one, since the constructor is private. It copies
 * the id, screen name, name and location, then splits the original image URL into a path, a base
 * name and an extension. getAvatarUrl later joins these with a size suffix.
 */
package com.my.mcsocial;

import twitter4j.User;

class MCSTwitterUser extends MCSUser {
	
	private String mAvatarPath, mAvatarName, mAvatarExtension;
	
	private MCSTwitterUser() {
		super(MCSocial.TWITTER);
	}
	
	@Override
	public String getAvatarUrl(int width, int height) {
		String avatarType;
		// Only width picks the suffix, and height is ignored: 24 or less gives _mini, 60 gives
		// _bigger, and over 73 gives no suffix.
		if (width <= 24) {
			avatarType = "_mini";
		} else if (width <= 48) {
			avatarType = "_normal";
		} else if (width <= 73) {
			avatarType = "_bigger";
		} else {
			avatarType = "";
		}
		return mAvatarPath + mAvatarName + avatarType + "." + mAvatarExtension;
	}
	
	private void extractAvatar(String url) {
		// An empty or null URL returns at once and leaves all three avatar fields unset.
		if (url == null || url.length() == 0) { return; }
		int nameStart = url.lastIndexOf('/') + 1;
		mAvatarPath = url.substring(0, nameStart);
		String filename = url.substring(nameStart);
		// For .../a_normal.png the path is .../, the name is a_normal, and the extension is png.
		int extStart = filename.lastIndexOf('.');
		if (extStart < 0) {
			mAvatarName = filename;
			mAvatarExtension = "";	
		} else {
			mAvatarName = filename.substring(0, extStart);
			mAvatarExtension = filename.substring(extStart + 1);
		}
		// Delete all sizes
		mAvatarName = mAvatarName.replace("_normal", "");
		mAvatarName = mAvatarName.replace("_bigger", "");
		mAvatarName = mAvatarName.replace("_mini", "");
	}
	
	static MCSTwitterUser fromTwitterUser(User user) {
		MCSTwitterUser result = new MCSTwitterUser();
		result.setId(String.valueOf(user.getId()));
		result.setName(user.getScreenName(), user.getName(), "", "", "");
		result.setLocation(user.getLocation());
		result.extractAvatar(user.getOriginalProfileImageURL());
		return result;
	}

}
