/*
 * Connects MCSocial's common calls to the Facebook SDK. Data calls go through graph, which checks
 * the current access token, sends an asynchronous Graph request and hands the answer to an Answer
 * subclass, or the error to failTo. Screen-based calls (login, share and game request dialogs)
 * need MCSLifecycle's current activity and get their outcome through the single CallbackManager,
 * which the constructor feeds from activity results. failTo picks the error method by the
 * callback's interface, because gift, request and Open Graph callbacks report errors with other
 * signatures than ErrorCallback. APP_ID and NAMESPACE are static and filled by readSettings from
 * the config, so they must be read before Open Graph paths are built.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Facebook over its SDK: login, users and friends through Graph requests, posts, game requests
 * (invites and gifts) and Open Graph actions. Login and dialog screens hand their results back
 * through MCSLifecycle.
 */
public class MCSFacebook extends MCSocial {

	static class ExternalSDK implements MCSConfig.ExternalSDK {

		public String getSdkName() {
			return "Facebook";
		}

		/**
		 * Settings come only from attributes (AppId, Namespace); the element must be empty.
		 */
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Both values are stored in statics shared by the whole class, so the last Facebook
			// element read wins; a missing attribute leaves the field null.
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			APP_ID = settings.get("AppId");
			NAMESPACE = settings.get("Namespace");
		}
	}

	public interface OpenGraphCallback {
		void onSuccess(MCSOpenGraphRequest request);

		void onError(MCSocialException exception);
	}

	/**
	 * These library codes are negative; Graph failures carry Facebook's own error code instead, so
	 * callers can tell the two apart.
	 */
	public static final int ERROR_NOT_LOGGED_IN = -1;
	public static final int ERROR_CANCELLED = -2;
	public static final int ERROR_NO_ACTIVITY = -3;

	static String APP_ID;
	private static String NAMESPACE;
	/**
	 * These are only read permissions; posting through graph uses whatever the current token
	 * already allows.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
	private static final String USER_FIELDS = "id,name,first_name,middle_name,last_name,gender,birthday,location";

	private static MCSFacebook mInstance;
	private final CallbackManager mCallbackManager;

	/**
	 * Lazy and synchronized, so at most one instance exists, and the activity-result listener in
	 * the constructor is registered only once.
	 */
	public static synchronized MCSFacebook instance() {
		if (mInstance == null) mInstance = new MCSFacebook();
		return mInstance;
	}

	/**
	 * The SDK's screens end in activity results, which the callback manager hands on.
	 */
	private MCSFacebook() {
		mCallbackManager = CallbackManager.Factory.create();
		MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
				// Every login, share and request dialog registers its callback on this same
				// manager, so this one forwarding listener serves all of them.
				mCallbackManager.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	public int socialId() {
		return FACEBOOK;
	}

	public boolean isLoggedIn() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null && !token.isExpired();
	}

	/** The expiration is in milliseconds, as the other networks give it. */
	public MCSAuthInfo getAuthInfo() {
		if (!isLoggedIn()) return null;
		AccessToken token = AccessToken.getCurrentAccessToken();
		return new MCSAuthInfo(socialId(), token.getToken(), null, token.getExpires().getTime());
	}

	public void login(final LoginCallback callback) {
		// A still-valid token counts as a login without showing any screen, but the login is
		// tracked the same way as a fresh one.
		if (isLoggedIn()) {
			MCSocialTracker.instance().trackLogin(this);
			callback.onSuccess(this);
			return;
		}
		Activity activity = screenActivity(callback);
		// screenActivity has already reported ERROR_NO_ACTIVITY to the callback, so returning here
		// is the whole failure path.
		if (activity == null) return;
		// The result arrives later through onActivityResult, so the callback must be registered
		// before the login screen starts.
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				MCSLog.i("Facebook login success, user " + result.getAccessToken().getUserId());
				MCSocialTracker.instance().trackLogin(MCSFacebook.this);
				callback.onSuccess(MCSFacebook.this);
			}

			@Override
			public void onCancel() {
				callback.onError(MCSFacebook.this, new MCSocialException(ERROR_CANCELLED, "Login cancelled"));
			}

			@Override
			public void onError(FacebookException error) {
				callback.onError(MCSFacebook.this, new MCSocialException(error.getMessage(), error));
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);
	}

	public void logout() {
		MCSLog.i("Facebook logout");
		LoginManager.getInstance().logOut();
	}

	public void getCurrentUser(final UserCallback callback) {
		getUser("me", new UserCallback() {
			@Override
			public void onSuccess(MCSocial social, MCSUser user) {
				// Only the signed-in user's data goes to the tracker; getUser alone does not
				// report anything.
				MCSocialTracker.instance().sendUserInfo(social, user);
				callback.onSuccess(social, user);
			}

			@Override
			public void onError(MCSocial social, MCSocialException e) {
				callback.onError(social, e);
			}
		});
	}

	public void getUser(String userId, final UserCallback callback) {
		Bundle params = new Bundle();
		params.putString("fields", USER_FIELDS);
		graph(userId, params, HttpMethod.GET, new Answer(callback) {
			void onAnswer(JSONObject json) {
				callback.onSuccess(MCSFacebook.this, userFromJson(json));
			}
		});
	}

	/** One request for all the ids; the answer holds each user under its id. */
	public void getUsers(List<String> userIds, final UserListCallback callback) {
		Bundle params = new Bundle();
		params.putString("fields", USER_FIELDS);
		// The answer is an object keyed by user id, so the list follows the JSON key order rather
		// than the order of userIds.
		graph("?ids=" + TextUtils.join(",", userIds), params, HttpMethod.GET, new Answer(callback) {
			void onAnswer(JSONObject json) {
				List<MCSUser> users = new ArrayList<MCSUser>();
				for (Iterator<String> it = json.keys(); it.hasNext(); ) {
					users.add(userFromJson(json.optJSONObject(it.next())));
				}
				callback.onSuccess(MCSFacebook.this, users);
			}
		});
	}

	/** The tracker gets the count of all friends when the answer's summary has it. */
	public void getFriendsIds(final UserIdsCallback callback) {
		graph("me/friends", new Bundle(), HttpMethod.GET, new Answer(callback) {
			void onAnswer(JSONObject json) {
				List<String> ids = dataIds(json);
				JSONObject summary = json.optJSONObject("summary");
				// The total may exceed the ids returned, for example data holding 3 ids and
				// summary total_count 250 sends 250; with no summary the tracker gets 3.
				int count = summary != null ? summary.optInt("total_count", ids.size()) : ids.size();
				MCSocialTracker.instance().sendFriends(MCSFacebook.this, count, new Bundle());
				callback.onSuccess(MCSFacebook.this, ids);
			}
		});
	}

	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
		postOnUserWall(post, "me", callback);
	}

	public void postOnUserWall(final MCSPost post, String userId, final PostOnWallCallback callback) {
		Bundle params = new Bundle();
		// Unset post fields are left out instead of sent as empty strings.
		putIfSet(params, "name", post.title());
		putIfSet(params, "message", post.message());
		putIfSet(params, "link", post.link());
		putIfSet(params, "picture", post.pictureUrl());
		graph(userId + "/feed", params, HttpMethod.POST, new Answer(callback) {
			void onAnswer(JSONObject json) {
				postDone(post, json.optString("id"), callback);
			}
		});
	}

	public void postOnWallDialog(final MCSPost post, final PostOnWallCallback callback) {
		Activity activity = screenActivity(callback);
		if (activity == null) return;
		ShareDialog dialog = new ShareDialog(activity);
		dialog.registerCallback(mCallbackManager, new DialogCallback<Sharer.Result>(callback) {
			@Override
			public void onSuccess(Sharer.Result result) {
				postDone(post, result.getPostId(), callback);
			}
		});
		// The dialog only carries the message as a quote and the link; the title and picture are
		// not passed to it.
		ShareLinkContent.Builder content = new ShareLinkContent.Builder().setQuote(post.message());
		if (post.link() != null) content.setContentUrl(Uri.parse(post.link()));
		dialog.show(content.build());
	}

	/**
	 * Shared by the feed request and the share dialog so both store the id, track the post and
	 * call back the same way.
	 */
	private void postDone(MCSPost post, String postId, PostOnWallCallback callback) {
		post.setPostId(postId);
		MCSocialTracker.instance().trackPost(this, post);
		callback.onSuccess(this, post);
	}

	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		sendGameRequest(invite, callback);
	}

	public void sendGameRequest(final MCSInvite invite, final InviteCallback callback) {
		GameRequestContent content = new GameRequestContent.Builder()
				.setTitle(invite.title())
				.setMessage(invite.message())
				.setRecipients(invite.invitedUserIds())
				.build();
		showRequestDialog(content, new DialogCallback<GameRequestDialog.Result>(callback) {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				invite.setInviteId(result.getRequestId());
				// The recipients are replaced with the ones the user actually picked in the
				// dialog, which may differ from the requested list.
				invite.setInvitedUserIds(result.getRequestRecipients());
				MCSocialTracker.instance().trackInvite(MCSFacebook.this, invite);
				callback.onSuccess(MCSFacebook.this, invite);
			}
		});
	}

	public void sendGift(final MCSGift gift, final GiftCallback callback) {
		GameRequestContent content = new GameRequestContent.Builder()
				.setTitle(gift.getTitle())
				.setMessage(gift.getMessage())
				.setRecipients(gift.toUsers())
				.setObjectId(gift.getObjectId())
				.setActionType(GameRequestContent.ActionType.SEND)
				.build();
		// A gift is a game request with the SEND action and an object id; unlike invites it is not
		// tracked.
		showRequestDialog(content, new DialogCallback<GameRequestDialog.Result>(callback) {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				gift.setRequestId(result.getRequestId());
				callback.onSuccess(gift);
			}
		});
	}

	private void showRequestDialog(GameRequestContent content, DialogCallback<GameRequestDialog.Result> callback) {
		// Uses the wrapped user callback so a missing activity is reported on that callback, not
		// on the dialog wrapper.
		Activity activity = screenActivity(callback.mCallback);
		if (activity == null) return;
		GameRequestDialog dialog = new GameRequestDialog(activity);
		dialog.registerCallback(mCallbackManager, callback);
		dialog.show(content);
	}

	/** Hands on the raw answer of the user's pending requests. */
	public void checkGifts(final GiftCheckCallback callback) {
		graph("me/apprequests", new Bundle(), HttpMethod.GET, new Answer(callback) {
			// Overrides onRaw instead of onAnswer, so the unparsed response text is passed on as
			// is.
			void onRaw(GraphResponse response) {
				callback.onSuccess(response.getRawResponse());
			}
		});
	}

	public void deleteRequestByRequestId(String requestId, final DeleteRequestCallback callback) {
		graph(requestId, new Bundle(), HttpMethod.DELETE, new Answer(callback) {
			void onRaw(GraphResponse response) {
				callback.onSuccess(response.getRawResponse());
			}
		});
	}

	/** Publishes the app namespace's action on the object; the answer's id is the request's. */
	public void publishOpenGraphTimeline(final MCSOpenGraphRequest request, final OpenGraphCallback callback) {
		Bundle params = new Bundle();
		// The object type is used as the parameter name and the object's URL as its value.
		params.putString(request.getObjectType(), request.getObjectUrl());
		putIfSet(params, "message", request.getMessage());
		// The path is the app namespace joined to the action, for example a namespace "game" and
		// action "win" give me/game:win.
		graph("me/" + NAMESPACE + ":" + request.getAction(), params, HttpMethod.POST, new Answer(callback) {
			void onAnswer(JSONObject json) {
				request.setRequestId(json.optString("id"));
				callback.onSuccess(request);
			}
		});
	}

	public void isGroupMember(String group, MCSGroupMemberCallback callback) {
	}

	public void joinGroup(String group, MCSOperationCallback callback) {
	}

	public void leaveGroup(String group, MCSOperationCallback callback) {
	}

	/** The activity the SDK's screens start from; without one the request fails. */
	private Activity screenActivity(Object callback) {
		Activity activity = MCSLifecycle.currentActivity();
		// Reports the failure through failTo and still returns null, so every caller must stop on
		// null.
		if (activity == null) failTo(callback, new MCSocialException(ERROR_NO_ACTIVITY, "No Activity attached"));
		return activity;
	}

	private static void putIfSet(Bundle params, String key, String value) {
		if (value != null) params.putString(key, value);
	}

	private static List<String> dataIds(JSONObject json) {
		List<String> ids = new ArrayList<String>();
		JSONArray data = json.optJSONArray("data");
		// A missing data array gives an empty list instead of an exception.
		for (int i = 0; data != null && i < data.length(); i++) {
			ids.add(data.optJSONObject(i).optString("id"));
		}
		return ids;
	}

	/** Birthday comes as MM/DD/YYYY, MM/DD or YYYY; the parts it lacks stay 0. */
	private static MCSUser userFromJson(JSONObject json) {
		MCSUser user = new MCSUser(FACEBOOK);
		user.setId(json.optString("id"));
		user.setName("", json.optString("name"), json.optString("first_name"),
				json.optString("last_name"), json.optString("middle_name"));
		user.setGender(json.optString("gender"));
		JSONObject location = json.optJSONObject("location");
		if (location != null) user.setLocation(location.optString("name"));
		// An empty birthday splits into one empty part, which matches neither branch, so no birth
		// date is set. Facebook's order is month first, so "05/12/1990" becomes day 12, month 5,
		// year 1990, "05/12" gets year 0, and "1990" alone gives day and month 0.
		String[] birthday = json.optString("birthday").split("/");
		if (birthday.length >= 2) {
			user.setBirthDate(new MCSDate(Integer.parseInt(birthday[1]), Integer.parseInt(birthday[0]),
					birthday.length > 2 ? Integer.parseInt(birthday[2]) : 0));
		} else if (birthday[0].length() == 4) {
			user.setBirthDate(new MCSDate(0, 0, Integer.parseInt(birthday[0])));
		}
		return user;
	}

	/** Sends a Graph request with the current session; without one it fails as not logged in. */
	private void graph(String path, Bundle params, HttpMethod method, final Answer answer) {
		// Checked before each request, so an expired token fails right away with
		// ERROR_NOT_LOGGED_IN instead of reaching the server.
		if (!isLoggedIn()) {
			failTo(answer.mCallback, new MCSocialException(ERROR_NOT_LOGGED_IN, "User is not logged in"));
			return;
		}
		new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, method, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					failTo(answer.mCallback, new MCSocialException(response.getError().getErrorCode(), response.getError().getErrorMessage()));
				} else {
					// Success goes through onRaw, so a subclass can take the raw text or, by
					// default, the parsed object.
					answer.onRaw(response);
				}
			}
		}).executeAsync();
	}

	/** What a Graph request does with its answer; a failure goes to the request's callback. */
	private abstract class Answer {
		/**
		 * An untyped callback, because failTo sorts out its interface only when an error arrives.
		 */
		private final Object mCallback;

		Answer(Object callback) {
			mCallback = callback;
		}

		void onRaw(GraphResponse response) {
			// Subclasses that override onRaw never reach onAnswer.
			onAnswer(response.getJSONObject());
		}

		void onAnswer(JSONObject json) {
		}
	}

	/** A dialog's cancel and error end in the callback's error. */
	private abstract class DialogCallback<T> implements FacebookCallback<T> {
		private final Object mCallback;

		DialogCallback(Object callback) {
			mCallback = callback;
		}

		@Override
		public void onCancel() {
			failTo(mCallback, new MCSocialException(ERROR_CANCELLED, "Dialog cancelled"));
		}

		@Override
		public void onError(FacebookException error) {
			failTo(mCallback, new MCSocialException(error.getMessage(), error));
		}
	}

	private void failTo(Object callback, MCSocialException e) {
		MCSLog.w("Facebook request failed: " + e.getDescription());
		// ErrorCallback is tested first; a callback of none of these types gets nothing, and only
		// the warning above is logged.
		if (callback instanceof ErrorCallback) ((ErrorCallback) callback).onError(this, e);
		else if (callback instanceof GiftCallback) ((GiftCallback) callback).onError(e);
		else if (callback instanceof GiftCheckCallback) ((GiftCheckCallback) callback).onError(e);
		else if (callback instanceof DeleteRequestCallback) ((DeleteRequestCallback) callback).onError(e);
		else if (callback instanceof OpenGraphCallback) ((OpenGraphCallback) callback).onError(e);
	}
}
