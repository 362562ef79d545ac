package com.my.mcsocial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Base for the networks whose API is plain HTTP with JSON answers (Odnoklassniki, Mail.Ru, My.com):
 * keeps the session the network's sign-in hands back, signs each request the network's way, runs it
 * on its own thread and hands the answer on on the main thread. What a network does not offer stays
 * empty, as in MCSGoogleGames.
 */
abstract class MCSHttpSocial extends MCSocial {
	/**
	 * Error code for a failed sign-in and for any call made while signed out.
	 */
	public static final int USER_NOT_LOGGED_IN = -1;

	/**
	 * mSecret is null when the sign-in gives no session secret (Mail.Ru, My.com); mUserId is null
	 * when it gives no user id (Odnoklassniki, My.com).
	 */
	String mToken, mSecret, mUserId;
	private long mExpiration;

	/** The API's address; a system property may point it elsewhere. */
	abstract String apiUrl();

	/** Adds the session and the network's signature to a request's parameters. */
	abstract void sign(TreeMap<String, String> params);

	/** The network's error answer as an exception, or null when the answer is a result. */
	abstract MCSocialException errorOf(Object answer);

	/**
	 * A throw here, as from a missing or malformed field, reaches the caller as a "Wrong answer"
	 * error.
	 */
	abstract MCSUser userOf(JSONObject json) throws Exception;

	/** The request for the signed-in user; its answer is the user or an array holding it. */
	abstract TreeMap<String, String> currentUserRequest();

	/*
	 * The requests of the jobs below; a network that does not offer a job has none (null), and the
	 * job then stays empty.
	 */

	/** The request for the given users (ids joined by commas); its answer is an array of users. */
	TreeMap<String, String> usersRequest(String ids) {
		return request("users.getInfo", "uids", ids);
	}

	/** The request for the friends' ids; its answer is an array of ids. */
	TreeMap<String, String> friendsRequest() {
		return request("friends.get");
	}

	/** The request that posts on the user's own wall; its answer is the post's id. */
	TreeMap<String, String> postRequest(MCSPost post) {
		return null;
	}

	/** The request that invites the given users (ids joined by commas). */
	TreeMap<String, String> inviteRequest(MCSInvite invite, String ids) {
		return null;
	}

	/** A request: the API method, then pairs of parameter names and values (null values left out). */
	static TreeMap<String, String> request(String method, String... params) {
		// A TreeMap keeps the parameters sorted by name; the networks' signatures hash them in
		// that order, and the query string follows it too.
		TreeMap<String, String> request = new TreeMap<String, String>();
		// No method, no "method" parameter: My.com's single endpoint takes none.
		if (method != null) request.put("method", method);
		// Parameters come in name/value pairs, so an odd count throws. Example: ("users.getInfo",
		// "uids", "1,2") gives {method=users.getInfo, uids=1,2}.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) request.put(params[i], params[i + 1]);
		}
		return request;
	}

	interface Answer {
		void onAnswer(Object answer) throws Exception;

		void onError(MCSocialException e);
	}

	/** Keeps the session the sign-in handed back; expiresIn is in seconds, 0 when it does not expire. */
	void onSignedIn(String token, String secret, String userId, long expiresIn, LoginCallback callback) {
		MCSLog.i("Signed in to social " + socialId());
		mToken = token;
		mSecret = secret;
		mUserId = userId;
		// Example: expiresIn 3600 sets the expiry to now + 3,600,000 ms. Zero or less means the
		// session never expires.
		mExpiration = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0;
		callback.onSuccess(this);
		MCSocialTracker.instance().trackLogin(this);
	}

	void onSignInFailed(String error, LoginCallback callback) {
		MCSLog.w("Sign-in to social " + socialId() + " failed: " + error);
		callback.onError(this, new MCSocialException(USER_NOT_LOGGED_IN, "Login failed: " + error));
	}

	public boolean isLoggedIn() {
		// A past expiry counts as signed out, but the session is kept until logout.
		return mToken != null && (mExpiration == 0 || mExpiration > System.currentTimeMillis());
	}

	public void logout() {
		mToken = mSecret = mUserId = null;
		mExpiration = 0;
	}

	public MCSAuthInfo getAuthInfo() {
		return isLoggedIn() ? new MCSAuthInfo(socialId(), mToken, mSecret, mExpiration) : null;
	}

	/**
	 * Sends the request on its own thread; the answer, or the error (an error answer, an HTTP
	 * status without one, no network), reaches the callback on the main thread. No request (a job
	 * the network does not offer): nothing is sent and no callback runs.
	 */
	void call(final TreeMap<String, String> params, final Answer callback) {
		if (params == null) return;
		// This error arrives on the caller's thread, synchronously, not posted to the main thread
		// like the others.
		if (!isLoggedIn()) {
			callback.onError(new MCSocialException(USER_NOT_LOGGED_IN, "User is not logged in"));
			return;
		}
		// Signing changes the map passed in: it adds the session and signature before the thread
		// reads it.
		sign(params);
		final String name = params.containsKey("method") ? params.get("method") : "request";
		// Built here so the answer always returns on the main thread, whatever thread called.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Object answer = null;
				MCSocialException error;
				try {
					StringBuilder url = new StringBuilder(apiUrl()).append('?');
					for (Map.Entry<String, String> param : params.entrySet()) {
						// Values are URL-encoded as UTF-8, names are not. A null value, as from an
						// unset setting, throws here and becomes the call's error.
						url.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
					// A timeout throws and is reported as the call's error.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					int status = connection.getResponseCode();
					// An error status reads the error stream, which can be null; the body is then
					// taken as empty.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					// The "\\A" delimiter makes the whole body a single token.
					Scanner body = in != null ? new Scanner(in, "UTF-8").useDelimiter("\\A") : null;
					try {
						answer = new JSONTokener(body != null && body.hasNext() ? body.next() : "").nextValue();
					} catch (Exception e) {
						// An unparsable body fails the call only with a success status; with an
						// error status the answer stays null and the status is reported.
						if (status < 400) throw e;
					}
					connection.disconnect();
					// An error answer wins over the HTTP status, since a network may send its
					// error with status 200.
					error = errorOf(answer);
					if (error == null && status >= 400) error = new MCSocialException(status, name + " failed: HTTP " + status);
				} catch (Exception e) {
					error = new MCSocialException(name + " failed: " + e, e);
				}
				final Object result = answer;
				final MCSocialException failure = error;
				main.post(new Runnable() {
					public void run() {
						if (failure != null) {
							MCSLog.w(failure.getDescription());
							callback.onError(failure);
							return;
						}
						try {
							// An exception in onAnswer, such as an answer of the wrong JSON type,
							// reaches the callback as onError.
							callback.onAnswer(result);
						} catch (Exception e) {
							MCSLog.error("Wrong answer to " + name, e);
							callback.onError(new MCSocialException("Wrong answer to " + name, e));
						}
					}
				});
			}
		}).start();
	}

	public void getCurrentUser(final UserCallback callback) {
		call(currentUserRequest(), new Answer() {
			public void onAnswer(Object answer) throws Exception {
				// The answer may be the user or an array; only its first element is used, and an
				// empty array ends as an error.
				MCSUser user = userOf(answer instanceof JSONArray ? ((JSONArray) answer).getJSONObject(0) : (JSONObject) answer);
				MCSocialTracker.instance().sendUserInfo(MCSHttpSocial.this, user);
				callback.onSuccess(MCSHttpSocial.this, user);
			}

			public void onError(MCSocialException e) {
				callback.onError(MCSHttpSocial.this, e);
			}
		});
	}

	public void getUser(final String userId, final UserCallback callback) {
		// Built on getUsers, so a network without usersRequest never calls back here either.
		getUsers(Collections.singletonList(userId), new UserListCallback() {
			public void onSuccess(MCSocial social, List<MCSUser> users) {
				// An empty answer becomes a 404 error rather than a null user.
				if (users.isEmpty()) callback.onError(social, new MCSocialException(404, "No user " + userId));
				else callback.onSuccess(social, users.get(0));
			}

			public void onError(MCSocial social, MCSocialException e) {
				callback.onError(social, e);
			}
		});
	}

	public void getUsers(List<String> userIds, final UserListCallback callback) {
		call(usersRequest(join(userIds)), new Answer() {
			public void onAnswer(Object answer) throws Exception {
				JSONArray array = (JSONArray) answer;
				List<MCSUser> users = new ArrayList<MCSUser>();
				for (int i = 0; i < array.length(); i++) {
					users.add(userOf(array.getJSONObject(i)));
				}
				callback.onSuccess(MCSHttpSocial.this, users);
			}

			public void onError(MCSocialException e) {
				callback.onError(MCSHttpSocial.this, e);
			}
		});
	}

	public void getFriendsIds(final UserIdsCallback callback) {
		call(friendsRequest(), new Answer() {
			public void onAnswer(Object answer) throws Exception {
				JSONArray array = (JSONArray) answer;
				List<String> ids = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					ids.add(array.getString(i));
				}
				// The tracker gets only the friend count, with an empty Bundle.
				MCSocialTracker.instance().sendFriends(MCSHttpSocial.this, ids.size(), new Bundle());
				callback.onSuccess(MCSHttpSocial.this, ids);
			}

			public void onError(MCSocialException e) {
				callback.onError(MCSHttpSocial.this, e);
			}
		});
	}

	public void postOnWall(final MCSPost post, final PostOnWallCallback callback) {
		call(postRequest(post), new Answer() {
			public void onAnswer(Object answer) {
				// The id is null when the answer is neither string nor number; success is still
				// reported.
				post.setPostId(idOf(answer));
				MCSocialTracker.instance().trackPost(MCSHttpSocial.this, post);
				callback.onSuccess(MCSHttpSocial.this, post);
			}

			public void onError(MCSocialException e) {
				callback.onError(MCSHttpSocial.this, e);
			}
		});
	}

	public void sendGameRequest(final MCSInvite invite, final InviteCallback callback) {
		call(inviteRequest(invite, join(invite.invitedUserIds())), new Answer() {
			public void onAnswer(Object answer) {
				invite.setInviteId(idOf(answer));
				MCSocialTracker.instance().trackInvite(MCSHttpSocial.this, invite);
				callback.onSuccess(MCSHttpSocial.this, invite);
			}

			public void onError(MCSocialException e) {
				callback.onError(MCSHttpSocial.this, e);
			}
		});
	}

	/**
	 * These jobs are not offered over HTTP: the callback is never called.
	 */
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
	}

	public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
	}

	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
	}

	public void sendGift(MCSGift gift, GiftCallback callback) {
	}

	public void checkGifts(GiftCheckCallback callback) {
	}

	public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
	}

	public void joinGroup(String groupId, MCSOperationCallback callback) {
	}

	public void leaveGroup(String groupId, MCSOperationCallback callback) {
	}

	/** The id an answer gives: the answer itself when it is a string or a number, else none. */
	static String idOf(Object answer) {
		// Example: "123" or 123 gives "123"; an object or array gives null.
		return answer instanceof String || answer instanceof Number ? answer.toString() : null;
	}

	static String join(List<String> ids) {
		StringBuilder result = new StringBuilder();
		if (ids != null) {
			for (String id : ids) {
				// Example: ["1", "2"] gives "1,2"; a null or empty list gives "".
				result.append(result.length() > 0 ? "," : "").append(id);
			}
		}
		return result.toString();
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Two lowercase hex digits per byte, 32 in all; a negative byte prints as its
				// unsigned value, -1 as "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Rethrown unchecked so the signing code need not declare it.
			throw new IllegalStateException(e);
		}
	}

	/** A birth date such as "12.05.1990" or "1990-05-12" (yearFirst); without the year it stays 0. */
	static MCSDate dateOf(String text, String separator, boolean yearFirst) {
		// Quoted because "." is a regex metacharacter; split on an unquoted "." would return no
		// parts.
		String[] parts = text.split(Pattern.quote(separator));
		// An empty or yearless one-part text gives 0, 0, 0.
		if (parts.length < 2) return new MCSDate(0, 0, 0);
		// Arrays.asList writes through to the array, so this reverses parts itself: "1990-05-12"
		// becomes 12, 05, 1990 and "05-12" becomes 12, 05.
		if (yearFirst) Collections.reverse(java.util.Arrays.asList(parts));
		// Example: "12.05.1990" gives (12, 5, 1990). A non-numeric part throws
		// NumberFormatException, reported as a wrong answer.
		return new MCSDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
	}

	/** "Country, City", or whichever of the two there is. */
	static String placeOf(String country, String city) {
		// Example: ("Russia", "Moscow") gives "Russia, Moscow"; ("", "Moscow") gives "Moscow".
		// Callers pass "" for a missing part, not null.
		return country.length() > 0 && city.length() > 0 ? country + ", " + city : country + city;
	}
}
