/*
 * Forwards login, post, invite, friend and user-info events to an optional receiver class found by
 * reflection. The singleton looks that class up once, when first created. If the lookup fails,
 * mReceiver stays null and every tracking method returns at once. Otherwise each method fetches a
 * static method on the receiver by name and parameter types and invokes it with a null target,
 * catching failures.
 */
package com.my.mcsocial;

import android.os.Bundle;

import java.lang.reflect.Method;

class MCSocialTracker {

	private static MCSocialTracker mInstance;
	/**
	 * Null when the receiver class could not be loaded; every tracking method checks it first.
	 */
	private final Class mReceiver;

	private MCSocialTracker() {
		Class receiver;
		try {
			receiver = Class.forName("ru.pelraro.mrgservice.MRGSSocial");
		} catch (Exception e) {
			MCSLog.v("Fail to send social info to MRGS (Probably MRGS does not exist): %s", e.getMessage());
			receiver = null;
		}
		mReceiver = receiver;
	}

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	synchronized static MCSocialTracker instance() {
		if (mInstance == null) {
			mInstance = new MCSocialTracker();
		}
		return mInstance;
	}

	void trackLogin(final MCSocial social) {
		if (mReceiver == null) {
			return;
		}
		try {
			final Method method = mReceiver.getMethod("onLogin", String.class);
			method.invoke(null, getSocialName(social));

		    // Also requests the current user; both callbacks here ignore their arguments.
		    social.getCurrentUser(new MCSocial.UserCallback() {
		        @Override
		        public void onSuccess(MCSocial social, MCSUser user) {
		        }

		        @Override
		        public void onError(MCSocial social, MCSocialException exception) {
		        }
		    });
		} catch (Exception e) {
			MCSLog.error("Fail to track social login to MRGS", e);
		}
	}

	void trackPost(MCSocial social, MCSPost post) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("onPost", String.class, String.class);
			method.invoke(null, getSocialName(social), post.postId());
		} catch (Exception e) {
			MCSLog.error("Fail to track social post to MRGS", e);
		}
	}

	void trackInvite(MCSocial social, MCSInvite mcsInvite) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("onInvite", String.class, int.class);
			method.invoke(null,
						  getSocialName(social),
						  mcsInvite.invitedUserIds() != null ? mcsInvite.invitedUserIds().size() : 0);
		} catch (Exception e) {
			MCSLog.error("Fail to track social invite to MRGS", e);
		}
	}

	void sendFriends(MCSocial social, int friendsCount, Bundle info) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("setFriends", String.class, int.class, Bundle.class);
			method.invoke(null, getSocialName(social), friendsCount, info);
		} catch (Exception e) {
			MCSLog.error("Fail to track social friends to MRGS", e);
		}
	}

	/**
	 * A missing setUserInfo(Bundle) is caught and logged here. Exceptions raised later, during the
	 * actual invoke, are swallowed silently by invokeMethod.
	 */
	void sendUserInfo(MCSocial social, MCSUser mcsUser) {
		if (mReceiver == null) {
			return;
		}
		try {
			Method method = mReceiver.getMethod("setUserInfo", Bundle.class);
			sendUserInfo(method, social, mcsUser);
		} catch (Exception e) {
			MCSLog.error("Fail to send social user info to MRGS", e);
		}
	}

	/**
	 * Builds the Bundle, then invokes the receiver either at once or, for the two Google backends,
	 * only when their asynchronous auth-info lookup returns. In those two cases the call can
	 * happen after this method has returned.
	 */
	private static void sendUserInfo(final Method method, MCSocial social, MCSUser mcsUser) {

		final Bundle result = new Bundle();
		result.putString("userId", mcsUser.userId());
		result.putString("name", mcsUser.fullName());
		result.putString("nick", mcsUser.nick());
		// Asks for a 150-pixel avatar. For a VK user this falls in the up-to-200 bucket and yields
		// the 200-size photo when present.
		result.putString("avatarUrl", mcsUser.getAvatarUrl(150, 150));
		result.putString("gender", mcsUser.gender());

		if (mcsUser.birthDate() != null) {
			// Formatted as day/month/year, e.g. 5/12/1990.
			result.putString("birthDate",
							 String.format("%d/%d/%d", mcsUser.birthDate().day(), mcsUser.birthDate().month(), mcsUser.birthDate().year()));
		}

		result.putString("social", getSocialName(social));

		if (social instanceof MCSGooglePlus) {
			MCSGooglePlus.instance().getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
				@Override
				public void onResult(MCSAuthInfo info) {
					addAuthInfoToBundle(info, result);
					invokeMethod(method, result);
				}
			});
		} else if (social instanceof MCSGoogleGames) {
			// Аватар не отправляем.
			result.remove("avatarUrl");
			MCSGoogleGames.instance().getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
				@Override
				public void onResult(MCSAuthInfo info) {
					addAuthInfoToBundle(info, result);
					invokeMethod(method, result);
				}
			});
		} else {
			addAuthInfoToBundle(social.getAuthInfo(), result);
			invokeMethod(method, result);
		}
	}

	/**
	 * params arrives as an Object[] holding just the Bundle, which invoke uses as the argument
	 * list. Any failure is ignored without logging.
	 */
	private static void invokeMethod(Method method, Object... params) {
		try {
			method.invoke(null, params);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Copies only present values: null tokens are skipped, and the expiration date is added only
	 * when positive.
	 */
	private static void addAuthInfoToBundle(MCSAuthInfo info, Bundle result) {
		if(info != null) {
			if(info.accessToken() != null) {
				result.putString("accessToken", info.accessToken());
			}
			if(info.tokenSecret() != null) {
				result.putString("tokenSecret", info.tokenSecret());
			}
			if(info.expirationDate() > 0) {
				result.putLong("expirationDate", info.expirationDate());
			}
		}
	}

	private static String getSocialName(MCSocial social) {
		String socialName;
		// MAILRU_OAUTH (9), and any other id without a case, maps to "unknown".
		switch (social.socialId()) {
			case MCSocial.FACEBOOK: socialName = "facebook"; break;
			case MCSocial.VKONTAKTE: socialName = "vkontakte"; break;
			case MCSocial.TWITTER: socialName = "twitter"; break;
			case MCSocial.MAILRU: socialName = "mailru"; break;
			case MCSocial.ODNOKLASSNIKI: socialName = "odnoklassniki"; break;
			case MCSocial.GOOGLE_PLUS: socialName = "google_plus"; break;
			case MCSocial.GOOGLE_GAMES: socialName = "google_games"; break;
			case MCSocial.MY_COM: socialName = "mycom"; break;
			default: socialName = "unknown";
		}
		return socialName;
	}
}
