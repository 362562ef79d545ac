/*
 * Twitter sign-in over twitter4j runs the three-legged OAuth flow in a WebView dialog. The access
 * token is kept in SharedPreferences, so a new instance starts logged in. Each API method first
 * checks the login, then wraps its twitter4j call in a Call. The Call runs on one background
 * thread and hands the result, or a mapped MCSocialException, to the callback on the main thread.
 * Successful logins, posts, current-user loads and friend loads are also reported to
 * MCSocialTracker. The consumer key, secret and callback URL are static settings that must be read
 * before login.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter over twitter4j, whose addresses come from its own configuration (twitter4j.properties or
 * twitter4j.* system properties). Its calls block on the network, so they run one at a time on a
 * background thread and their results are handed back on the main thread.
 */
public class MCSTwitter extends MCSocial {

	static class ExternalSDK implements MCSConfig.ExternalSDK {

		public String getSdkName() {
			return "Twitter";
		}

		/**
		 * Settings come only from attributes; the element must be empty.
		 */
		public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
			// Any missing attribute leaves its key null. A null CALLBACK_URL means the dialog
			// never catches the redirect.
			Map<String, String> settings = MCSConfig.readAttributes(parser, getSdkName());
			CONSUMER_KEY = settings.get("ConsumerKey");
			CONSUMER_SECRET = settings.get("ConsumerSecret");
			CALLBACK_URL = settings.get("CallbackUrl");
		}
	}

	/**
	 * These codes are negative, so they cannot be mistaken for the HTTP statuses that Call can
	 * report.
	 */
	public static int USER_NOT_LOGGED_IN = -1;
	public static int LOGIN_CANCELLED = -2;
	private static String CONSUMER_KEY, CONSUMER_SECRET, CALLBACK_URL;
	private static final String PREFS_NAME = "MCSTwitter";
	private static MCSTwitter mInstance;
	/**
	 * A single thread, so twitter4j calls run strictly in the order they were started and never
	 * overlap.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Volatile because it is written on the main thread at login and logout and read on the
	 * executor thread in Call.run.
	 */
	private volatile AccessToken mAccessToken;

	public static synchronized MCSTwitter instance() {
		if (mInstance == null) mInstance = new MCSTwitter();
		return mInstance;
	}

	/**
	 * The access token is kept in preferences, so a login outlives the process.
	 */
	private MCSTwitter() {
		SharedPreferences prefs = prefs();
		// A login is restored only when both the token and the secret were stored. logout clears
		// both.
		String token = prefs.getString("token", null);
		String secret = prefs.getString("secret", null);
		if (token != null && secret != null) mAccessToken = new AccessToken(token, secret);
	}

	private static SharedPreferences prefs() {
		return getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public int socialId() {
		return TWITTER;
	}

	/**
	 * OAuth: a request token, then Twitter's authorization page in a dialog until it goes to the
	 * callback URL with the verifier, then the access token. Closing the dialog or denying access
	 * cancels the login; a kept login succeeds at once.
	 */
	public void login(final LoginCallback callback) {
		// A kept login reports success at once, on the caller's thread, without any network call.
		if (isLoggedIn()) {
			// twitter4j asks no request token while an access token is set.
			callback.onSuccess(this);
			return;
		}
		// The request token is fetched on the executor. Its onResult runs on the main thread,
		// where authorize can build the dialog and WebView.
		new Call<RequestToken>(callback) {
			@Override
			RequestToken call(Twitter twitter) throws TwitterException {
				return twitter.getOAuthRequestToken(CALLBACK_URL);
			}

			@Override
			void onResult(RequestToken requestToken) {
				authorize(requestToken, callback);
			}
		}.start();
	}

	private void authorize(final RequestToken requestToken, final LoginCallback callback) {
		Activity activity = MCSLifecycle.currentActivity();
		// With no resumed activity there is nothing to show the page in, so the login fails with
		// LOGIN_CANCELLED.
		if (activity == null) {
			callback.onError(this, new MCSocialException(LOGIN_CANCELLED, "Can not authenticate user. No Activity attached"));
			return;
		}
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages outside the callback URL load normally inside the dialog. Only the
				// redirect to the callback URL ends the flow.
				if (CALLBACK_URL == null || !url.startsWith(CALLBACK_URL)) return false;
				// dismiss does not fire the cancel listener, so a callback redirect never also
				// reports "login cancelled".
				dialog.dismiss();
				// Example: CALLBACK_URL?oauth_token=A&oauth_verifier=V yields V. A redirect
				// without oauth_verifier yields null, which is taken as denial.
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					callback.onError(MCSTwitter.this, new MCSocialException(LOGIN_CANCELLED, "Twitter login denied"));
					return true;
				}
				new Call<AccessToken>(callback) {
					@Override
					AccessToken call(Twitter twitter) throws TwitterException {
						return twitter.getOAuthAccessToken(requestToken, verifier);
					}

					@Override
					void onResult(AccessToken token) {
						mAccessToken = token;
						// apply writes in the background, but mAccessToken is already set, so
						// later calls use the token at once.
						prefs().edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret()).apply();
						callback.onSuccess(MCSTwitter.this);
						MCSocialTracker.instance().trackLogin(MCSTwitter.this);
					}
				}.start();
				// Returning true keeps the WebView from loading the callback URL itself.
				return true;
			}
		});
		dialog.setContentView(webView);
		// The back key or a tap outside cancels the dialog. That is the only path that reports a
		// plain cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.onError(MCSTwitter.this, new MCSocialException(LOGIN_CANCELLED, "Twitter login cancelled"));
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.show();
	}

	public boolean isLoggedIn() {
		return mAccessToken != null;
	}

	public void logout() {
		MCSLog.i("Twitter logout");
		// Calls already queued on the executor read the field when they run, so after this they
		// run without a token.
		mAccessToken = null;
		prefs().edit().clear().apply();
	}

	public MCSAuthInfo getAuthInfo() {
		// Returns null when logged out.
		if (mAccessToken == null) return null;
		return new MCSAuthInfo(socialId(), mAccessToken.getToken(), mAccessToken.getTokenSecret(), 0);
	}

	public void getCurrentUser(final UserCallback callback) {
		// When the user is not logged in, checkLoggedIn has already reported the error and no Call
		// starts.
		if (checkLoggedIn(callback)) new Call<User>(callback) {
			@Override
			User call(Twitter twitter) throws TwitterException {
				// verifyCredentials returns the user the token belongs to. That user goes to the
				// tracker before the callback.
				return twitter.verifyCredentials();
			}

			@Override
			void onResult(User user) {
				MCSUser result = MCSTwitterUser.fromTwitterUser(user);
				MCSocialTracker.instance().sendUserInfo(MCSTwitter.this, result);
				callback.onSuccess(MCSTwitter.this, result);
			}
		}.start();
	}

	public void getUser(final String userId, final UserCallback callback) {
		if (checkLoggedIn(callback)) new Call<User>(callback) {
			@Override
			User call(Twitter twitter) throws TwitterException {
				// A non-numeric userId throws NumberFormatException here, on the executor. run
				// catches it and turns it into an error callback.
				return twitter.showUser(Long.parseLong(userId));
			}

			@Override
			void onResult(User user) {
				callback.onSuccess(MCSTwitter.this, MCSTwitterUser.fromTwitterUser(user));
			}
		}.start();
	}

	public void getUsers(final List<String> userIds, final UserListCallback callback) {
		if (checkLoggedIn(callback)) new Call<List<User>>(callback) {
			@Override
			List<User> call(Twitter twitter) throws TwitterException {
				long[] ids = new long[userIds.size()];
				// One bad id fails the whole lookup the same way, before any request is made.
				for (int i = 0; i < ids.length; i++) ids[i] = Long.parseLong(userIds.get(i));
				return twitter.lookupUsers(ids);
			}

			@Override
			void onResult(List<User> users) {
				List<MCSUser> result = new ArrayList<MCSUser>();
				for (User user : users) result.add(MCSTwitterUser.fromTwitterUser(user));
				callback.onSuccess(MCSTwitter.this, result);
			}
		}.start();
	}

	/**
	 * Friends are Twitter's own friends: the users this user follows.
	 */
	public void getFriendsIds(final UserIdsCallback callback) {
		if (checkLoggedIn(callback)) new Call<List<String>>(callback) {
			@Override
			List<String> call(Twitter twitter) throws TwitterException {
				return loadIds(twitter, false);
			}

			@Override
			void onResult(List<String> ids) {
				// The tracker gets only the count of ids, with an empty Bundle.
				MCSocialTracker.instance().sendFriends(MCSTwitter.this, ids.size(), new Bundle());
				callback.onSuccess(MCSTwitter.this, ids);
			}
		}.start();
	}

	public void getFollowersIds(UserIdsCallback callback) {
		getIds(true, callback);
	}

	public void getFollowingsIds(UserIdsCallback callback) {
		getIds(false, callback);
	}

	/**
	 * With followers true this reads getFollowersIDs, and with false getFriendsIDs, so followings
	 * equal friends. Only getFriendsIds also reports to the tracker.
	 */
	private void getIds(final boolean followers, final UserIdsCallback callback) {
		if (checkLoggedIn(callback)) new Call<List<String>>(callback) {
			@Override
			List<String> call(Twitter twitter) throws TwitterException {
				return loadIds(twitter, followers);
			}

			@Override
			void onResult(List<String> ids) {
				callback.onSuccess(MCSTwitter.this, ids);
			}
		}.start();
	}

	/**
	 * All pages of the followers' or the followings' ids.
	 */
	private static List<String> loadIds(Twitter twitter, boolean followers) throws TwitterException {
		List<String> result = new ArrayList<String>();
		// Cursor -1 asks for the first page, and each page's next cursor feeds the next request.
		// Example: pages of 5000 and 120 ids give 5120 strings after two requests.
		long cursor = -1;
		IDs page;
		do {
			page = followers ? twitter.getFollowersIDs(cursor) : twitter.getFriendsIDs(cursor);
			for (long id : page.getIDs()) result.add(String.valueOf(id));
			cursor = page.getNextCursor();
		} while (page.hasNext());
		return result;
	}

	/**
	 * A tweet of the message followed by the link; the tweet's id becomes the post's id.
	 */
	public void postOnWall(final MCSPost post, final PostOnWallCallback callback) {
		if (checkLoggedIn(callback)) new Call<Long>(callback) {
			@Override
			Long call(Twitter twitter) throws TwitterException {
				// Example: message Hi with link L tweets "Hi L". A null message with link L tweets
				// "L", because trim drops the leading space. An empty link adds nothing.
				String text = post.message() != null ? post.message() : "";
				if (post.link() != null && post.link().length() > 0) text += " " + post.link();
				return twitter.updateStatus(text.trim()).getId();
			}

			@Override
			void onResult(Long tweetId) {
				// This runs on the main thread, and the post's id is set before the tracker and
				// the callback see the post.
				post.setPostId(String.valueOf(tweetId));
				MCSocialTracker.instance().trackPost(MCSTwitter.this, post);
				callback.onSuccess(MCSTwitter.this, post);
			}
		}.start();
	}

	public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
	}

	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
	}

	public void sendGift(MCSGift gift, GiftCallback callback) {
	}

	public void checkGifts(GiftCheckCallback callback) {
	}

	public void sendInvite(MCSInvite invite, InviteCallback callback) {
	}

	public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
	}

	public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
	}

	public void joinGroup(String groupId, MCSOperationCallback callback) {
	}

	public void leaveGroup(String groupId, MCSOperationCallback callback) {
	}

	private boolean checkLoggedIn(ErrorCallback callback) {
		if (isLoggedIn()) return true;
		// The error is reported synchronously on the caller's thread, unlike the results of Call.
		callback.onError(this, new MCSocialException(USER_NOT_LOGGED_IN, "Twitter request failed. User is not logged in"));
		return false;
	}

	/**
	 * One twitter4j call on the background thread; its result or error comes back on the main
	 * thread. The error's code is Twitter's error code, or the HTTP status when Twitter gave none.
	 */
	private abstract class Call<T> implements Runnable {
		private final ErrorCallback mErrorCallback;

		Call(ErrorCallback errorCallback) {
			mErrorCallback = errorCallback;
		}

		abstract T call(Twitter twitter) throws TwitterException;

		abstract void onResult(T result);

		void start() {
			mExecutor.execute(this);
		}

		public void run() {
			try {
				// A new Twitter object per call, so it carries the token as of this run, including
				// no token after logout.
				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
				if (mAccessToken != null) twitter.setOAuthAccessToken(mAccessToken);
				final T result = call(twitter);
				MCSThreadUtil.runOnMainThread(new Runnable() {
					public void run() {
						onResult(result);
					}
				});
			} catch (Exception e) {
				MCSLog.error("Twitter request failed", e);
				final MCSocialException error;
				if (e instanceof TwitterException) {
					TwitterException te = (TwitterException) e;
					// Example: no Twitter error code (-1) with HTTP status 401 gives code 401. The
					// message prefers Twitter's own error text over the exception's.
					error = new MCSocialException(te.getErrorCode() != -1 ? te.getErrorCode() : te.getStatusCode(),
							te.getErrorMessage() != null ? te.getErrorMessage() : te.getMessage());
				} else {
					error = new MCSocialException(e.getMessage(), e);
				}
				// Errors are delivered on the main thread, like results.
				MCSThreadUtil.runOnMainThread(new Runnable() {
					public void run() {
						mErrorCallback.onError(MCSTwitter.this, error);
					}
				});
			}
		}
	}
}
