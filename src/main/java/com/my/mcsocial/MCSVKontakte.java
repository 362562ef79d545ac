/*
 * Connects the shared social interface to VKontakte through the VK SDK. Each data call builds an
 * anonymous Request, whose execute refuses to send while signed out and otherwise sends a VK API
 * method with key and value pairs. Each VK answer goes to that Request's onResponse, which parses
 * it; a parse failure or a VK error reaches onFail. onFail then passes an MCSocialException to the
 * caller's callback. readSettings must run before the first instance() call, because that call
 * hands the static APP_ID to VKSdk.customInitialize only once.
 */
package com.my.mcsocial;

import android.os.Bundle;
import android.text.TextUtils;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKError;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * VKontakte over the VK SDK. Every request is a VK API method; the SDK answers on the main thread.
 */
public class MCSVKontakte extends MCSocial {

	/**
	 * Registered with MCSConfig so that the VKontakte element of the settings XML fills APP_ID.
	 */
	static class ExternalSDK implements MCSConfig.ExternalSDK {

		public String getSdkName() {
			return "VKontakte";
		}

		/**
		 * Settings come only from the AppId attribute; the element must be empty.
		 */
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			String appId = MCSConfig.readAttributes(parser, getSdkName()).get("AppId");
			try {
				// A missing or non-numeric AppId leaves APP_ID as it was, and only the bad value
				// is logged.
				if (appId != null) APP_ID = Integer.parseInt(appId);
			} catch (NumberFormatException e) {
				MCSLog.error("VKontakte AppId is not a number: " + appId);
			}
		}
	}

	/**
	 * Negative codes mark local failures, set apart from the codes VK puts in its own errors.
	 */
	public static int USER_NOT_LOGGED_IN = -1;
	public static int WRONG_ANSWER = -2;
	private static final String USER_FIELDS = "nickname,screen_name,sex,bdate,country,city,photo_50,photo_100,photo_200,photo_max";
	private static final String[] SCOPE = {"friends", "wall", "groups"};
	private static int APP_ID;
	private static MCSVKontakte mInstance;

	/**
	 * Synchronized so two threads cannot both see null and initialize the SDK twice; APP_ID is
	 * read only on this first call.
	 */
	public static synchronized MCSVKontakte instance() {
		if (mInstance == null) {
			mInstance = new MCSVKontakte();
			VKSdk.customInitialize(getAppContext(), APP_ID, null);
		}
		return mInstance;
	}

	public int socialId() {
		return VKONTAKTE;
	}

	public void login(final LoginCallback callback) {
		// The current activity hosts the VK sign-in screen, and SCOPE asks for friends, wall and
		// groups access.
		VKSdk.login(MCSLifecycle.currentActivity(), new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken token) {
				// The caller hears of success before the login is tracked.
				callback.onSuccess(MCSVKontakte.this);
				MCSocialTracker.instance().trackLogin(MCSVKontakte.this);
			}

			@Override
			public void onError(VKError error) {
				MCSLog.w("VKontakte login failed: " + error.errorMessage);
				// VK's own error code and message pass through unchanged.
				callback.onError(MCSVKontakte.this, new MCSocialException(error.errorCode, error.errorMessage));
			}
		}, SCOPE);
	}

	public boolean isLoggedIn() {
		return VKSdk.isLoggedIn();
	}

	public void logout() {
		MCSLog.i("VKontakte logout");
		VKSdk.logout();
	}

	/**
	 * The expiration is in milliseconds; 0 for a token that does not expire.
	 */
	public MCSAuthInfo getAuthInfo() {
		// currentToken is null when no one is signed in, and then no auth info is built.
		VKAccessToken token = VKAccessToken.currentToken();
		if (token == null) return null;
		// expiresIn is taken as seconds and created as milliseconds: for example, created
		// 1,000,000 and expiresIn 3600 give 1,000,000 + 3,600,000 = 4,600,000.
		return new MCSAuthInfo(socialId(), token.accessToken, token.secret,
				token.expiresIn > 0 ? token.created + token.expiresIn * 1000L : 0);
	}

	public void getCurrentUser(final UserCallback callback) {
		// Passing null ids asks for the signed-in user, so users.get(0) is that user.
		loadUsers(null, new UserListCallback() {
			@Override
			public void onSuccess(MCSocial social, List<MCSUser> users) {
				MCSocialTracker.instance().sendUserInfo(MCSVKontakte.this, users.get(0));
				callback.onSuccess(MCSVKontakte.this, users.get(0));
			}

			@Override
			public void onError(MCSocial social, MCSocialException e) {
				callback.onError(social, e);
			}
		});
	}

	public void getUser(String userId, final UserCallback callback) {
		loadUsers(userId, new UserListCallback() {
			@Override
			public void onSuccess(MCSocial social, List<MCSUser> users) {
				callback.onSuccess(MCSVKontakte.this, users.get(0));
			}

			@Override
			public void onError(MCSocial social, MCSocialException e) {
				callback.onError(social, e);
			}
		});
	}

	public void getUsers(List<String> userIds, UserListCallback callback) {
		// The ids go as one comma-separated string, so ["1","2"] is sent as "1,2".
		loadUsers(TextUtils.join(",", userIds), callback);
	}

	/**
	 * With no ids VK answers the signed-in user. An empty answer is an error, so callers may take
	 * the first user.
	 */
	private void loadUsers(String userIds, final UserListCallback callback) {
		new Request() {
			@Override
			void onResponse(JSONObject json) throws JSONException {
				JSONArray items = json.getJSONArray("response");
				List<MCSUser> users = new ArrayList<MCSUser>();
				for (int i = 0; i < items.length(); i++) {
					users.add(MCSVkUser.fromVKUser(new VKApiUserFull().parse(items.getJSONObject(i))));
				}
				// Turning an empty list into a JSONException routes it to onFail with
				// WRONG_ANSWER, which is why callers can take the first user safely.
				if (users.isEmpty()) throw new JSONException("No users");
				callback.onSuccess(MCSVKontakte.this, users);
			}

			@Override
			void onFail(MCSocialException e) {
				callback.onError(MCSVKontakte.this, e);
			}
		}.execute("users.get", "user_ids", userIds, "fields", USER_FIELDS);
	}

	public void getFriendsIds(final UserIdsCallback callback) {
		new Request() {
			@Override
			void onResponse(JSONObject json) throws JSONException {
				// friends.get answers an object whose items array holds the ids; getString turns
				// numeric ids into strings.
				JSONArray items = json.getJSONObject("response").getJSONArray("items");
				List<String> ids = new ArrayList<String>();
				for (int i = 0; i < items.length(); i++) {
					ids.add(items.getString(i));
				}
				// Only the count of friends is tracked, with an empty Bundle of extras.
				MCSocialTracker.instance().sendFriends(MCSVKontakte.this, ids.size(), new Bundle());
				callback.onSuccess(MCSVKontakte.this, ids);
			}

			@Override
			void onFail(MCSocialException e) {
				callback.onError(MCSVKontakte.this, e);
			}
		}.execute("friends.get");
	}

	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		postOnUserWall(post, null, callback);
	}

	/**
	 * The link goes as the post's attachment; with no user id the post goes on the signed-in
	 * user's own wall.
	 */
	public void postOnUserWall(final MCSPost post, String userId, final PostOnWallCallback callback) {
		new Request() {
			@Override
			void onResponse(JSONObject json) throws JSONException {
				// The post_id that VK returns is stored on the caller's post object before it is
				// tracked and handed back.
				post.setPostId(json.getJSONObject("response").getString("post_id"));
				MCSocialTracker.instance().trackPost(MCSVKontakte.this, post);
				callback.onSuccess(MCSVKontakte.this, post);
			}

			@Override
			void onFail(MCSocialException e) {
				callback.onError(MCSVKontakte.this, e);
			}
		}.execute("wall.post", "owner_id", userId, "message", post.message(), "attachments", post.link());
	}

	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
	}

	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		sendGameRequest(invite, callback);
	}

	/**
	 * VK takes one request per user, so they go one after another; the invite's id is the request
	 * ids joined by commas. The first failure ends the invite.
	 */
	public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
		sendRequests(invite, new ArrayList<String>(), callback);
	}

	/**
	 * Runs once per user by recursion: requestIds is shared across the calls and grows by one per
	 * answer, and its size is the index of the next user. With three users, two answers give size
	 * 2, so userIds.get(2) is sent next; after the third answer the sizes match and the invite
	 * completes.
	 */
	private void sendRequests(final MCSInvite invite, final List<String> requestIds, final InviteCallback callback) {
		List<String> userIds = invite.invitedUserIds();
		// This check runs on every round, so an invite with no users fails before anything is
		// sent.
		if (userIds == null || userIds.isEmpty()) {
			callback.onError(this, new MCSocialException(WRONG_ANSWER, "No users to invite"));
			return;
		}
		if (requestIds.size() == userIds.size()) {
			invite.setInviteId(TextUtils.join(",", requestIds));
			MCSocialTracker.instance().trackInvite(this, invite);
			callback.onSuccess(this, invite);
			return;
		}
		new Request() {
			@Override
			void onResponse(JSONObject json) throws JSONException {
				// The id of each sent request comes back as the plain response value.
				requestIds.add(json.getString("response"));
				sendRequests(invite, requestIds, callback);
			}

			@Override
			void onFail(MCSocialException e) {
				callback.onError(MCSVKontakte.this, e);
			}
		}.execute("apps.sendRequest", "user_id", userIds.get(requestIds.size()), "text", invite.message(), "type", "request");
	}

	public void checkGifts(GiftCheckCallback callback) {
	}

	public void sendGift(MCSGift gift, GiftCallback callback) {
	}

	public void isGroupMember(String groupId, final MCSGroupMemberCallback callback) {
		new Request() {
			@Override
			void onResponse(JSONObject json) throws JSONException {
				// Any value other than 1 means not a member, and a value that is not an int
				// becomes WRONG_ANSWER.
				callback.onSuccess(json.getInt("response") == 1);
			}

			@Override
			void onFail(MCSocialException e) {
				callback.onError(e);
			}
		}.execute("groups.isMember", "group_id", groupId);
	}

	public void joinGroup(String groupId, MCSOperationCallback callback) {
		groupOperation("groups.join", groupId, callback);
	}

	public void leaveGroup(String groupId, MCSOperationCallback callback) {
		groupOperation("groups.leave", groupId, callback);
	}

	/**
	 * VK answers 1 when the join or leave is done.
	 */
	private void groupOperation(String method, String groupId, final MCSOperationCallback callback) {
		new Request() {
			@Override
			void onResponse(JSONObject json) throws JSONException {
				// A response other than 1 is forced through the JSONException path, so the caller
				// gets WRONG_ANSWER.
				if (json.getInt("response") != 1) throw new JSONException("Not done");
				callback.onSuccess();
			}

			@Override
			void onFail(MCSocialException e) {
				callback.onError(e);
			}
		}.execute(method, "group_id", groupId);
	}

	/**
	 * One VK API call: made only while signed in; VK's errors and answers of an unexpected form
	 * both come to onFail.
	 */
	private abstract class Request extends VKRequest.VKRequestListener {
		abstract void onResponse(JSONObject json) throws JSONException;

		abstract void onFail(MCSocialException e);

		/**
		 * params alternate between keys and values, as in "group_id", groupId.
		 */
		void execute(String method, Object... params) {
			if (!isLoggedIn()) {
				// While signed out, onFail runs at once on the calling thread, and no VK callback
				// follows.
				onFail(new MCSocialException(USER_NOT_LOGGED_IN, "VKontakte " + method + " failed. User is not logged in"));
				return;
			}
			new VKRequest(method, VKParameters.from(params)).executeWithListener(this);
		}

		@Override
		public void onComplete(VKResponse response) {
			try {
				// Only a JSONException is caught, so a missing or mistyped field in any subclass's
				// parsing becomes WRONG_ANSWER and the raw answer is logged.
				onResponse(response.json);
			} catch (JSONException e) {
				MCSLog.error("VKontakte wrong answer: " + response.json, e);
				onFail(new MCSocialException(WRONG_ANSWER, "Wrong answer: " + e.getMessage()));
			}
		}

		@Override
		public void onError(VKError error) {
			MCSLog.w("VKontakte request failed: " + error.errorMessage);
			onFail(new MCSocialException(error.errorCode, error.errorMessage));
		}
	}
}
