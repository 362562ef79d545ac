/*
 * Defines the contract each social network backend implements, plus process-wide setup. init must
 * run first. It stores the given context and its application context, starts the thread utility,
 * registers the built-in integrations with the shared config and then loads config from a file;
 * later calls return at once. Subclasses reach the stored contexts through the protected getters.
 * They report results of their asynchronous operations through the callback interfaces declared at
 * the end.
 */
package com.my.mcsocial;

import android.content.Context;

import java.util.List;

public abstract class MCSocial {
	/**
	 * Numeric ids returned by socialId(). Other classes here compare against them, for example the
	 * image loader's GOOGLE_GAMES branch and the tracker's name mapping.
	 */
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
	public static final int ODNOKLASSNIKI = 3;
	public static final int MAILRU = 4;
	public static final int VKONTAKTE = 5;
	public static final int GOOGLE_PLUS = 6;
	public static final int GOOGLE_GAMES = 7;
	public static final int MY_COM = 8;
	public static final int MAILRU_OAUTH = 9;


	/**
	 * Set only by the first init call. isInitialized and the early return in init both test for a
	 * non-null mAppContext. mActivityContext keeps whatever context was passed to that first call.
	 */
	private static Context mAppContext;
	private static Context mActivityContext;

	public static void init(Context context) {
		// Repeat calls are no-ops, so a later call with a different context does not replace the
		// stored ones.
		if (mAppContext != null)
			return;

		mActivityContext = context;
		mAppContext = context.getApplicationContext();

        MCSThreadUtil.init();

		// Register default integrations
		MCSConfig.instance().registerExternalSDK(new MCSFacebook.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSTwitter.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSOdnoklassniki.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSMailRu.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSVKontakte.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSMyCom.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSMailRuOauth.ExternalSDK());
		MCSConfig.instance().registerExternalSDK(new MCSGoogleGames.ExternalSDK());

		// Runs after all registrations, so loading happens with every built-in integration already
		// registered.
		MCSConfig.instance().loadFromFile(context);

		MCSLog.i(String.format("MCSocial initialized successfully. VERSION: %s; BUILD: %s", "2.2.10", "8645"));
	}

	public static boolean isInitialized() {
		return mAppContext != null;
	}

	protected static Context getAppContext() {
		return mAppContext;
	}

	protected static Context getActivityContext() {
		return mActivityContext;
	}

	/**
	 * Identifies the backend with one of the constants above.
	 */
	public abstract int socialId();

	public abstract void login(LoginCallback callback);

	public abstract boolean isLoggedIn();

	public abstract void logout();

	public abstract MCSAuthInfo getAuthInfo();

	public abstract void getCurrentUser(UserCallback callback);

	public abstract void getUser(String userId, UserCallback callback);

	public abstract void getUsers(List<String> userIds, UserListCallback callback);

	public abstract void getFriendsIds(UserIdsCallback callback);

	public abstract void postOnWall(MCSPost post, PostOnWallCallback callback);

	public abstract void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback);

	public abstract void postOnWallDialog(MCSPost post, PostOnWallCallback callback);

	public abstract void sendGift(MCSGift gift, GiftCallback callback);

	public abstract void checkGifts(GiftCheckCallback callback);

	public abstract void sendInvite(MCSInvite invite, InviteCallback callback);

    public abstract void sendGameRequest(MCSInvite invite, InviteCallback callback);

    public abstract void isGroupMember(String group, MCSGroupMemberCallback callback);

    public abstract void joinGroup(String group, MCSOperationCallback callback);

    public abstract void leaveGroup(String group, MCSOperationCallback callback);


	/**
	 * Base for callbacks that report which network failed. The gift, request, operation and
	 * group-member callbacks below don't extend it and get only the exception.
	 */
	public interface ErrorCallback {
		void onError(MCSocial social, MCSocialException e);
	}

	public interface LoginCallback extends ErrorCallback {
		void onSuccess(MCSocial social);

	}

	public interface UserCallback extends ErrorCallback {
		void onSuccess(MCSocial social, MCSUser user);
	}

	public interface UserListCallback extends ErrorCallback {
		void onSuccess(MCSocial social, List<MCSUser> users);
	}

	public interface UserIdsCallback extends ErrorCallback {
		void onSuccess(MCSocial social, List<String> userIds);
	}

	public interface PostOnWallCallback extends ErrorCallback {
		void onSuccess(MCSocial social, MCSPost post);
	}

	public interface GiftCallback {
		void onSuccess(MCSGift gift);

		void onError(MCSocialException exception);
	}

	public interface GiftCheckCallback {
		void onSuccess(String requestIds);

		void onError(MCSocialException exception);
	}

	public interface DeleteRequestCallback {
		void onSuccess(String requestIds);

		void onError(MCSocialException exception);
	}

	public interface InviteCallback extends ErrorCallback {
		void onSuccess(MCSocial social, MCSInvite invite);
	}

	public interface MCSOperationCallback {
		void onSuccess();

		void onError(MCSocialException exception);
	}

	public interface MCSGroupMemberCallback {
		void onSuccess(boolean isMember);

		void onError(MCSocialException exception);
	}

}
