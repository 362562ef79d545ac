/*
 * Google Play Games sign-in as a process-wide MCSocial singleton. Its static client id and token
 * mode come from the GoogleGames element of the MCSocial config through the nested reader, and an
 * activity must be attached before sign-in, since every Google client is built from it. login
 * first tries a silent sign-in and falls back to the interactive sign-in screen, delivering the
 * result through an activity-result listener. isLoggedIn refreshes the shared account from the
 * last signed-in one, and getAuthInfo, leaderboards, achievements and getCurrentUser all build on
 * that account.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MCSGoogleGames extends MCSocial {

    static class ExternalSDK implements MCSConfig.ExternalSDK {

        public String getSdkName() {
            return "GoogleGames";
        }

        public void readSettings(XmlPullParser parser) throws XmlPullParserException, IOException {
            String name = getSdkName();
            parser.require(XmlPullParser.START_TAG, null, name);

            int attrCount = parser.getAttributeCount();
            for (int i = 0; i < attrCount; i ++) {
                String key = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if ("ClientId".equals(key)) {
                	// Written into a static field, so it applies to every instance and to the
                	// clients built afterwards by getSignInClient.
                	APP_ID = value;
                }
                if ("RequestToken".equals(key)) {
                	// Boolean.parseBoolean ignores case, so "True" enables id-token mode, while
                	// any other text, such as "yes", leaves it off.
                	REQUEST_TOKEN = Boolean.parseBoolean(value);
                }
            }

            parser.nextTag();
            // Throws if the element has text or children, since the config reader expects the
            // parser on this element's end tag.
            parser.require(XmlPullParser.END_TAG, null, name);
        }

    }

    private static MCSGoogleGames mInstance;
    public static int USER_NOT_LOGGED_IN = -1;
    private static boolean REQUEST_TOKEN = false;

    /**
     * Request code that ties the sign-in screen's result to the listener registered in
     * internalLogin.
     */
    private static int RC_SIGN_IN = 9001;
    private static String APP_ID;
    private Activity mGameActivity;
    private MCSUiThreadHelper mUiThread;
    private GoogleSignInClient signInClient;
    private GoogleSignInAccount signInAccount;
    /**
     * Cached after the first build and cleared only when a sign-out completes, so the token does
     * not change while signed in.
     */
    private MCSAuthInfo mAuthInfo;

	public static synchronized MCSGoogleGames instance() {
		if (mInstance == null) mInstance = new MCSGoogleGames();
		return mInstance;
	}
	
    public void attachGameActivity(Activity activity) {
    	mGameActivity = activity;
        mUiThread = new MCSUiThreadHelper(activity, this);
    }
    
    public void detachGameActivity() {
    	mGameActivity = null;
    	mUiThread = null;
    }
    
    public int socialId() {
		return GOOGLE_GAMES;
	}

	public MCSAuthInfo getAuthInfo() {
		if (mAuthInfo != null) return mAuthInfo;
		if(isLoggedIn()) {
			mAuthInfo = new MCSAuthInfo(
					socialId(),  // socialNetworkId
					REQUEST_TOKEN ? signInAccount.getIdToken() : signInAccount.getServerAuthCode(),  // token
					null,   // secret
					0       // expirationDate
			);
			return mAuthInfo;
		}else
			{
			return null;
		}
	}
	
    public void getAuthInfoAsync(final MCSGooglePlus.GetAuthInfoCallback callback) {
    	// Runs on the attached activity's UI thread helper when one exists, otherwise on the
    	// caller's thread.
    	if (mUiThread != null) mUiThread.invokeCustom(new Runnable() {
            public void run() {
                callback.onResult(getAuthInfo());
            }});
        else callback.onResult(getAuthInfo());
    }
    
	public void login(MCSocial.LoginCallback callback) {
		silentLogin(callback);
	}
	
	public MCSGoogleGamesLeaderboards leaderboards() {
		if(isLoggedIn())
			{
			// Returns null when no account is signed in, so callers must check before use.
			return new MCSGoogleGamesLeaderboards(mGameActivity, signInAccount);
		}else
			{
			return null;
		}
	}
	
	public MCSGoogleGamesAchievements achievements() {
		if(isLoggedIn())
			{
			return new MCSGoogleGamesAchievements(mGameActivity, signInAccount);
		}else
			{
			return null;
		}
	}
	
	private void silentLogin(final LoginCallback callback) {
		signInClient = getSignInClient();
		if(signInClient != null) {
			signInClient.silentSignIn().addOnCompleteListener(mGameActivity, new OnCompleteListener<GoogleSignInAccount>() {
			    @Override
			    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
							try {
								// getResult throws when the silent attempt failed, and the catch
								// below then falls back to interactive sign-in just as a null
								// account does.
								signInAccount = task.getResult();													
								if (signInAccount != null) {
									mAuthInfo =  new MCSAuthInfo(
											socialId(),  // socialNetworkId
											REQUEST_TOKEN ? signInAccount.getIdToken() : signInAccount.getServerAuthCode(),  // token
											null,   // secret
											0      // expirationDate
											);
									// Auth info is stored before onSuccess so that getAuthInfo
									// inside the callback returns the new token.
									callback.onSuccess(MCSGoogleGames.this);
									MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
								} else {
									MCSLog.w("signInResult:failed signInAccount is null");
									internalLogin(callback);
								}
							} catch (Exception e) {
								MCSLog.w("signInResult:failed " + e.getMessage());
								internalLogin(callback);
							}
						
			    }
			});
		}else {
			MCSLog.w("silentLogin:failed no activity attached!");
			callback.onError(this, new MCSocialException("Can not authenticate user. No Activity attached", new Exception()));
		}
	}
	
	private void internalLogin(final MCSocial.LoginCallback callback) {
		signInClient = getSignInClient();
		if(signInClient != null) {
			Intent intent = signInClient.getSignInIntent();
			// The listener ignores other request codes and is removed by the sign-in result.
			MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
				
				@Override
				public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
					if (requestCode == RC_SIGN_IN) {
						// Removed on the first matching result, so a later sign-in registers a
						// fresh listener.
						MCSLifecycle.unregisterResultListener(this);
						Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
						if (task.isComplete()) {
							try {
								signInAccount = task.getResult(ApiException.class);
								if (signInAccount != null) {
									callback.onSuccess(MCSGoogleGames.this);
									MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
								} else {
									callback.onError(MCSGoogleGames.this, new MCSocialException("Can not authenticate user", new Exception()));
								}
							} catch (ApiException e) {
								MCSLog.w("signInResult:failed code= " + e.getStatusCode());
								callback.onError(MCSGoogleGames.this, new MCSocialException("Can not authenticate user", new Exception()));
							}
						}
					}
				}
			});
			// The screen is started from the lifecycle's current activity, while the client was
			// built from the game activity.
			MCSLifecycle.currentActivity().startActivityForResult(intent, RC_SIGN_IN);
		}else {
			// With no game activity, no client can be built and the caller gets the error at once.
			callback.onError(this, new MCSocialException("Can not authenticate user. No Activity attached", new Exception()));
		}
	}
	
	private GoogleSignInClient getSignInClient() {
		if(mGameActivity != null) {
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
			if(REQUEST_TOKEN) {
				MCSLog.i("GoogleGames getSignInClient for token");
				// Both modes ask for the user id; APP_ID serves as the server client id for the id
				// token or the auth code.
				builder.requestId();
				builder.requestIdToken(APP_ID);
			}else {
				MCSLog.i("GoogleGames getSignInClient for serverAuthCode");
				builder.requestId();
				builder.requestServerAuthCode(APP_ID);
			}
			GoogleSignInOptions gso = builder.build();
			return GoogleSignIn.getClient(mGameActivity, gso);
		}else {
			MCSLog.error("GoogleGames getSignInClient no activity attached!!!");
			return null;
		}
	}
    
    public void logout() {
    	MCSLog.i("GoogleGames logout");
    	// Does nothing when no account is signed in.
    	if(this.isLoggedIn()) {
    		signInClient = getSignInClient();
    		if(signInClient != null) {
    			signInClient.signOut().addOnCompleteListener(mGameActivity, 
    					new OnCompleteListener<Void>() {

						@Override
						public void onComplete(@NonNull Task<Void> task) {
							// Cleared only once sign-out has finished; the account itself is
							// refreshed by the next isLoggedIn.
							signInClient = null;
							mAuthInfo = null;
						}});
    		}
    	}
    }
    
    public boolean isLoggedIn() {
    	if(mGameActivity != null) {
    		// Refreshes the shared account on every call; with no activity attached the account
    		// from the last check is kept.
    		signInAccount = GoogleSignIn.getLastSignedInAccount(mGameActivity);
    	}else {
    		MCSLog.w("GoogleGames isLoggedIn no activity attached");
    	}
    	boolean result = signInAccount != null;
    	MCSLog.w("GoogleGames isLoggedIn " + result);
    	return result;    	
    }
    
    public void isLoggedInAsync(final MCSGooglePlus.IsLoggedInCallback callback) {
        if (mUiThread != null) mUiThread.invokeCustom(new Runnable() {
            public void run() {
                callback.onResult(isLoggedIn());
            }});
        else callback.onResult(isLoggedIn());
    }
    
    public void getCurrentUser(final MCSocial.UserCallback callback) {
    	if(isLoggedIn()) {
    		PlayersClient client = Games.getPlayersClient(mGameActivity, signInAccount);
    		client.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
				
				@Override
				public void onComplete(@NonNull Task<Player> task) {
					if(task.isSuccessful()) {
						Player player = task.getResult();
						if(player != null) {
							MCSLog.i("Player stats loaded");
							MCSGoogleGamesUser user = MCSGoogleGamesUser.fromPlayer(player);
            				callback.onSuccess(MCSGoogleGames.this, user);
            				MCSocialTracker.instance().sendUserInfo(MCSGoogleGames.this, user);
						}
					}else {
						// Defaults to 10 when the failure is not an ApiException; the callback
						// always receives code 10 and the real status is only logged.
						int status = 10;
						if (task.getException() instanceof ApiException) {
		                    ApiException apiException = (ApiException) task.getException();
		                    status = apiException.getStatusCode();
		                }
						String errorDescription = "Failed to fetch Stats Data status: "
	                            + status
	                            + ": "
	                            + task.getException();
		                MCSLog.error(errorDescription);
		                callback.onError(MCSGoogleGames.this, new MCSocialException(10, "Error getting current user"));
					}
				}
			});
    	}else {
    		// USER_NOT_LOGGED_IN is -1, so callers can tell this case from a failed player fetch,
    		// which reports 10.
    		callback.onError(this, new MCSocialException( USER_NOT_LOGGED_IN, "Error getting current user. User is not logged in"));
    	}
    }
    
    public void getUser(String id, UserCallback callback) {
    }
    
    public void getUsers(List<String> ids, UserListCallback callback) {
    }
    
    public void getFriendsIds(UserIdsCallback callback) {
    }
    
    public void sendInvite(MCSInvite invite, InviteCallback callback) {
    }
    
    public void checkGifts(GiftCheckCallback callback) {
    }
    public void sendGift(MCSGift gift, GiftCallback callback) {
    }

    public void postOnUserWall(MCSPost post, String to, PostOnWallCallback callback) {
    }
    
    public void postOnWall(MCSPost post, PostOnWallCallback callback) {
    }
    
    public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
    }
    //Social Specific API
    public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
    }
    public void joinGroup(String groupId, MCSOperationCallback callback) {
    }
    public void leaveGroup(String groupId, MCSOperationCallback callback) {
    }
    public void sendGameRequest(MCSInvite invite, MCSocial.InviteCallback callback) {}
}
