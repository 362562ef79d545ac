/*
 * Converts a VK SDK full user record into the library's user model and picks an avatar URL by
 * requested width. The constructor is private, so fromVKUser is the only way to build one.
 * fromVKUser copies id, names, gender, birth date, location and four photo URLs, and getAvatarUrl
 * later chooses among those photo fields, falling back between sizes when one is empty.
 */
package com.my.mcsocial;

import com.vk.sdk.api.model.VKApiUserFull;

import org.json.JSONException;

class MCSVkUser extends MCSUser {
	private String mPhoto50;
	private String mPhoto100;
	private String mPhoto200;
	private String mPhotoMax;

	private MCSVkUser() {
		super(MCSocial.VKONTAKTE);
	}

	/**
	 * Only width picks the size; height is ignored. For example, width 150 lands in the up-to-200
	 * bucket and returns mPhoto200, else mPhotoMax, else mPhoto100, else mPhoto50. Any width above
	 * 200 returns mPhotoMax as is, which may be null.
	 */
	@Override public String getAvatarUrl(int width, int height) {
		String uri;
		if (width <= 50) {
			uri = (mPhoto50 != null && mPhoto50.length() > 0) ? mPhoto50 : mPhotoMax;
		} else if (width <= 100) {
			if (mPhoto100 != null && mPhoto100.length() > 0) {
				uri = mPhoto100;
			} else if (mPhotoMax != null && mPhotoMax.length() > 0) {
				uri = mPhotoMax;
			} else {
				uri = mPhoto50;
			}
		} else {
			if (width <= 200) {
				if (mPhoto200 != null && mPhoto200.length() != 0) {
					uri = mPhoto200;
				} else if (mPhotoMax != null && mPhotoMax.length() > 0) {
					uri = mPhotoMax;
				} else if (mPhoto100 != null && mPhoto100.length() > 0) {
					uri = mPhoto100;
				} else {
					uri = mPhoto50;
				}
			} else {
				uri = mPhotoMax;
			}
		}

		MCSLog.v("getAvatarUrl all photos: 50: %s, 100: %s, 200: %s, max: %s",
				 mPhoto50 != null ? mPhoto50 : "",
				 mPhoto100 != null ? mPhoto100 : "",
				 mPhoto200 != null ? mPhoto200 : "",
				 mPhotoMax != null ? mPhotoMax : "");
		MCSLog.v("getAvatarUrl for user: %s is %s", nick(), uri);
		return uri;
	}

	static MCSVkUser fromVKUser(VKApiUserFull vkuser) {
		MCSVkUser res = new MCSVkUser();
		res.setId(String.valueOf(vkuser.getId()));
		String nick;
		if (vkuser.nickname == null || vkuser.nickname.length() == 0) {
			nick = vkuser.screen_name;
		} else {
			nick = vkuser.nickname;
		}
		res.setName(nick, vkuser.first_name + " " + vkuser.last_name, vkuser.first_name, vkuser.last_name, "");
		switch (vkuser.sex) {
			case 1:
				res.setGender("female");
				break;

			case 2:
				res.setGender("male");
				break;

			default:
				res.setGender("unknown");
				break;
		}
		if (vkuser.bdate != null && vkuser.bdate.length() > 0) {
			// bdate is dot-separated: "12.5" gives two parts and "12.5.1990" gives three, which
			// are passed to MCSDate in that order. Any other part count leaves the birth date
			// unset.
			String[] parts = vkuser.bdate.split("\\.");
			if (parts.length == 2) {
				res.setBirthDate(new MCSDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
			} else if (parts.length == 3) {
				res.setBirthDate(new MCSDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
			}
		}
		String location = vkuser.country != null ? vkuser.country.title : "";
		if (vkuser.city != null && vkuser.city.title.length() > 0) {
			location += ", " + vkuser.city.title;
		}
		res.setLocation(location);

		res.mPhoto50 = vkuser.photo_50 != null ? vkuser.photo_50 : "";
		// Fallbacks read the raw SDK fields, not the already-filled ones. With only photo_50
		// present, mPhoto100 gets that URL but mPhoto200 takes the raw photo_100 and stays null.
		// mPhoto50 itself becomes an empty string rather than null.
		res.mPhoto100 = vkuser.photo_100 != null ? vkuser.photo_100 : vkuser.photo_50;
		res.mPhoto200 = vkuser.photo_200 != null ? vkuser.photo_200 : vkuser.photo_100;

		MCSLog.v("fromVKUser vkuser nick:%s photo50:%s, photo100:%s, photo200:%s, photo_max:%s, photo_big:%s", nick,
				 vkuser.photo_50, vkuser.photo_100, vkuser.photo_200, vkuser.photo_max, vkuser.photo_big);

		// photo_max берём из полей, пришедших с сервера, иначе photo_200
		try {
			// If the read throws JSONException, the catch only logs and mPhotoMax stays null.
			res.mPhotoMax = vkuser.fields != null && vkuser.fields.has("photo_max") ? vkuser.fields.getString("photo_max") : vkuser.photo_200;
		} catch (JSONException e) {
			MCSLog.v("Fail to parse VK user avatar: " + e);
		}

		MCSLog.v("fromVKUser mcsuser photo50:%s, photo100:%s, photo200:%s, photo_max:%s", res.mPhoto50, res.mPhoto100,
				 res.mPhoto200, res.mPhotoMax);
		return res;
	}
}
