/*
 * Connects native code to the social network and game service objects. Most public static entry
 * points log the request, choose a network object by numeric id, and run the request on the
 * Android main thread through invokeUiThreadIfNeeded. Each outcome returns through a callback
 * object that wraps the matching private native call in a Runnable and hands it to threadHelper.
 * isLoggedIn and getAuthInfo answer directly on the caller's thread instead. Score list pages are
 * kept in a shared map under random cursor ids, so later paging calls can continue a list that
 * native code received earlier.
 */
package com.my.mcsocial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so threadHelper and the score cursor map are shared by every request
 * that passes through this class.
 */
public class MCSocialCpp {
    static final String LOG_TAG = "MCSocialCpp.log";
    /**
     * Every callback path hands its native call to this helper as a Runnable. Because the field is
     * public, static and not final, it can be replaced to move native callbacks onto a chosen
     * thread.
     */
    public static MCSocialThreadHelper threadHelper = new MCSocialThreadHelper() {
        @Override
        public void runOnNecessaryThread(final Runnable runnable) {
            // The default runs the native call inline, on whichever thread the network object
            // invoked its callback.
            runnable.run();
        }
    };


    /**
     * Native replies come mostly in success and error pairs, one pair per request kind. socialId
     * is the value of social.socialId() from the answering object, so native code can tell which
     * network replied. Native methods bind to native symbols by name, so renaming one here alone
     * breaks the link.
     */
    private static native void onLoginSuccess(int socialId);
    private static native void onLoginError(int socialId, MCSocialException ex);
    private static native void onUserSuccess(int socialId, MCSUser info);
    private static native void onUserError(int socialId, MCSocialException ex);
    private static native void onUsersSuccess(int socialId, List<MCSUser> items);
    private static native void onUsersError(int socialId, MCSocialException ex);
    private static native void onCurrentUserSuccess(int socialId, MCSUser info);
    private static native void onCurrentUserError(int socialId, MCSocialException ex);
    private static native void onFriendsIdsSuccess(int socialId, List<String> ids);
    private static native void onFriendsIdsError(int socialId, MCSocialException ex);
    private static native void onJointGroupSuccess(int socialId, String groupId);
    private static native void onJointGroupError(int socialId, String groupId, MCSocialException ex);
    private static native void onLeaveGroupSuccess(int socialId, String groupId);
    private static native void onLeaveGroupError(int socialId, String groupId, MCSocialException ex);
    private static native void onIsGroupMemberCallback(int socialId, String groupId, boolean isMember);
    private static native void onIsGroupMemberError(int socialId, String groupId, MCSocialException ex);
    private static native void onPostSuccess(int socialId, String postId);
    private static native void onPostError(int socialId, MCSocialException ex);
    private static native void onPostDialogSuccess(int socialId, String postId);
    private static native void onPostDialogError(int socialId, MCSocialException ex);
    private static native void onInviteSuccess(int socialId, String inviteId, List<String> invitedIds);
    private static native void onInviteError(int socialId, MCSocialException ex);
    /**
     * The Twitter id lists and the Open Graph publish carry no network id. The followers flag lets
     * follower and following lists share one native pair.
     */
    private static native void onTwitterIdsSuccess(boolean followers, List<String> ids);
    private static native void onTwitterIdsError(boolean followers, MCSocialException ex);
    private static native void onFacebookOpenGraphSuccess(String requestId);
    private static native void onFacebookOpenGraphError(MCSocialException ex);

    /**
     * Game service replies identify their request by leaderboard id, score list type, achievement
     * id or action code rather than by a network id.
     */
    private static native void onGetAuthInfoCallback(MCSAuthInfo authInfo);
    private static native void onIsGooglePlayLoggedInCallback(boolean isLoggedIn);
    private static native void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score);
    private static native void onGamesCurrentPlayerScoreError(MCSocialException ex);
    private static native void onGamesSubmitScoreSuccess(String leaderboardId, long result);
    private static native void onGamesSubmitScoreError(String leaderboardId, long score, MCSocialException ex);
    private static native void onGamesLeaderboardListSuccess(List<MCSLeaderboard> items);
    private static native void onGamesLeaderboardListError(MCSocialException ex);
    private static native void onGamesScoreListSuccess(String leaderboardId, int scoreType, List<MCSLeaderboardScore> items, String cursorId);
    private static native void onGamesScoreListError(String leaderboardId, int scoreType, MCSocialException ex);
    private static native void onGamesAchievementListSuccess(List<MCSAchievement> items);
    private static native void onGamesAchievementListError(MCSocialException ex);
    private static native void onGamesAchievementActionSuccess(int action, String achievementId);
    private static native void onGamesAchievementActionError(int action, String achievementId, MCSocialException ex);
    /**
     * Unlike the other native methods this one is public, so code outside this class can report a
     * permission result directly.
     */
    public static native void onGetAccountPermissionResult(boolean granted, int socialId);

    public static String getVersion()
    {
        return "2.2.10";
    }

    /**
     * Queried from the linked Facebook SDK at run time. The VK SDK version below is a fixed
     * string.
     */
    public static String getFbSDKVersion() {return FacebookSdk.getSdkVersion();}
    public static String getVkSDKVersion() {return "1.6.8";}


    /**
     * Login is the only request whose body catches Throwable. A failure here is logged and sent to
     * native code as a login error.
     */
    public static void login(final int socialId) {
        Log.i(LOG_TAG, "login(" + socialId + ")");

        // When called off the main thread the request is posted, so login returns before the
        // request starts. Its result reaches native code only through LoginCallback.
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The network lookup and the login call are both inside the try, so a throw from
                // either ends in a login error rather than an uncaught exception on the main
                // thread.
                try {
                    getSocial(socialId).login(new LoginCallback());
                } catch (Throwable e){
                    Log.i(LOG_TAG, "Failed to login to social " + socialId);
                    // A fresh LoginCallback delivers the failure, so it reaches onLoginError
                    // through threadHelper, the same route as an ordinary login error.
                    new LoginCallback().onError(getSocial(socialId), new MCSocialException("Failed to login to social " + socialId, e));
                }
            }
        });
    }

    /**
     * Answers synchronously on the caller's thread without switching to the main thread. An id
     * that matches no network yields a FakeSocial, which also answers false.
     */
    public static boolean isLoggedIn(int socialId) {
        Log.i(LOG_TAG, "isLoggedIn(" + socialId + ")");
        final MCSocial social = getSocial(socialId);
        if (social != null)
            return social.isLoggedIn();
        else
            return false;
    }

    /**
     * Blocks the caller until the main thread has run the network's logout, for at most one
     * second.
     */
    public static void logout(final int socialId) {
        Log.i(LOG_TAG, "logout(" + socialId + ")");
        // todo move to another thread
        final CountDownLatch latch = new CountDownLatch(1);
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).logout();
                latch.countDown();
            }
        });
        try {
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs on the caller's thread. For an id that matches no network, FakeSocial returns null.
     */
    public static MCSAuthInfo getAuthInfo(int socialId) {
        Log.i(LOG_TAG, "getAuthInfo(" + socialId + ")");
        return getSocial(socialId).getAuthInfo();
    }

    public static void getCurrentUser(final int socialId) {
        Log.i(LOG_TAG, "getCurrentUser(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // true sends the result to the current-user native pair. getUser passes false and
                // gets the plain user pair.
                getSocial(socialId).getCurrentUser(new UserCallback(true));
            }
        });
    }

    public static void getFriendsIds(final int socialId) {
        Log.i(LOG_TAG, "getFriendsIds(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).getFriendsIds(new UserIdsCallback());
            }
        });
    }

    public static void getUsers(final int socialId, final List<String> ids) {
        // ids must be non-null, because its size is read here on the calling thread before
        // anything is posted.
        Log.i(LOG_TAG, "getUsers(" + socialId + "). ids.size = " + ids.size());
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).getUsers(ids, new UserListCallback());
            }
        });
    }

    public static void getUser(final int socialId, final String id) {
        Log.i(LOG_TAG, String.format("getUser(%d, %s)", socialId, id));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).getUser(id, new UserCallback(false));
            }
        });
    }

    /**
     * socialId and groupid are captured by the anonymous classes below, so they must stay
     * effectively final; reassigning them would fail compilation.
     */
    public static void isGroupMember(int socialId, String groupid) {
        Log.i(LOG_TAG, String.format("isGroupMember(%d, %s)", socialId, groupid));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Group requests build their callbacks inline because MCSGroupMemberCallback and
                // MCSOperationCallback do not pass the group id back. The captured groupid is
                // echoed so native code can match the reply to its group.
                getSocial(socialId).isGroupMember(groupid, new MCSocial.MCSGroupMemberCallback(){
                    @Override
                    public void onSuccess(final boolean result) {
                        Log.i(LOG_TAG, String.format("isGroupMember(%d, %s) success - result", socialId, groupid));
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                Log.i(LOG_TAG, String.format("call onIsGroupMemberCallback %d ", socialId));
                                onIsGroupMemberCallback(socialId, groupid, result);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException e) {
                        Log.i(LOG_TAG, String.format("isGroupMember(%d, %s) fail ", socialId, groupid));
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                Log.i(LOG_TAG, "call onIsGroupMemberError");
                                onIsGroupMemberError(socialId, groupid, e);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Forwards to the network's joinGroup. The native reply names keep the jointGroup spelling, so
     * renaming the Java side alone breaks the native binding.
     */
    public static void jointGroup(int socialId, String groupid) {
        Log.i(LOG_TAG, String.format("jointGroup(%d, %s)", socialId, groupid));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).joinGroup(groupid, new MCSocial.MCSOperationCallback() {
                    @Override
                    public void onSuccess() {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onJointGroupSuccess(socialId, groupid);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException e) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onJointGroupError(socialId, groupid, e);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same shape as jointGroup. Both outcomes echo groupid, so replies stay distinguishable while
     * several group requests are in flight.
     */
    public static void leaveGroup(int socialId, String groupid) {
        Log.i(LOG_TAG, String.format("leaveGroup(%d, %s)", socialId, groupid));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).leaveGroup(groupid, new MCSocial.MCSOperationCallback() {
                    @Override
                    public void onSuccess() {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onLeaveGroupSuccess(socialId, groupid);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException e) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onLeaveGroupError(socialId, groupid, e);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * PostCallback(false) routes the outcome to onPostSuccess or onPostError. postOnWallDialog
     * passes true to reach the dialog pair.
     */
    public static void postOnWall(final int socialId, final MCSPost post) {
        // post is formatted with %s, so its toString text appears in the log.
        Log.i(LOG_TAG, String.format("postOnWall(%d, \"%s\")", socialId, post));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).postOnWall(post, new PostCallback(false));
            }
        });
    }

    public static void postOnWallDialog(final int socialId, final MCSPost post) {
        Log.i(LOG_TAG, String.format("postOnWallDialog(%d, \"%s\")", socialId, post));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).postOnWallDialog(post, new PostCallback(true));
            }
        });
    }

    /**
     * The invite is sent through the network's sendGameRequest, not sendInvite. InviteCallback
     * forwards the resulting invite id and the invited user ids.
     */
    public static void sendInvite(final int socialId, final MCSInvite invite) {
        Log.i(LOG_TAG, String.format("sendInvite(%d, \"%s\")", socialId, invite));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).sendGameRequest(invite, new InviteCallback());
            }
        });
    }

    /**
     * Open Graph requests always go to MCSFacebook.instance(), since no network id is supplied.
     */
    public static void facebookOpenGraphTimeline(final MCSOpenGraphRequest request) {
        Log.i(LOG_TAG, String.format("facebookOpenGraphTimeline(%s)", request));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSFacebook.instance().publishOpenGraphTimeline(request, new FacebookOpenGraphCallback());
            }
        });
    }

    /**
     * Followers and followings share the onTwitterIds pair. true here marks follower ids, and
     * twitterGetFollowingsIds passes false for followings.
     */
    public static void twitterGetFollowersIds() {
        Log.i(LOG_TAG, "twitterGetFollowersIds()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Builds its own UserIdsCallback because the shared class below reports to the
                // friends native pair.
                MCSTwitter.instance().getFollowersIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onSuccess(MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onTwitterIdsSuccess(true, ids);
                            }
                        });
                    }

                    @Override
                    public void onError(MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onTwitterIdsError(true, ex);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void twitterGetFollowingsIds() {
        Log.i(LOG_TAG, "twitterGetFollowingsIds()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSTwitter.instance().getFollowingsIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onSuccess(MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onTwitterIdsSuccess(false, ids);
                            }
                        });
                    }

                    @Override
                    public void onError(MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onTwitterIdsError(false, ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Only MCSocial.GOOGLE_GAMES is accepted. Any other id returns at once with no reply, so
     * gamesLogin(MCSocial.FACEBOOK, true) never produces onLoginSuccess or onLoginError.
     */
    public static void gamesLogin(int socialId, boolean forceLoad)
    {
        if (socialId != MCSocial.GOOGLE_GAMES)
            return;

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Reuses LoginCallback, so the games login reports through onLoginSuccess or
                // onLoginError with the id that the games object returns from socialId().
                MCSGoogleGames.instance().login(new LoginCallback());
            }
        });
    }

    /**
     * The answer is not returned. It arrives later through onIsGooglePlayLoggedInCallback.
     */
    public static void checkIsGoogleGamesLoggedIn() {
        Log.i(LOG_TAG, "checkIsGoogleGamesLoggedIn()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().isLoggedInAsync(new IsLoggedInCallback());
            }
        });
    }

    /**
     * Relays the asynchronous login state to native code through threadHelper. It implements the
     * callback type declared on MCSGooglePlus, though the request goes to MCSGoogleGames.
     */
    private static class IsLoggedInCallback implements MCSGooglePlus.IsLoggedInCallback {
        @Override
        public void onResult(final boolean isLoggedIn) {
            Log.i(LOG_TAG, "IsLoggedInCallback(" + isLoggedIn + ")");
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    Log.i(LOG_TAG, "onIsGooglePlayLoggedInCallback()");
                    onIsGooglePlayLoggedInCallback(isLoggedIn);
                }
            });
        }
    }

    /**
     * Asynchronous counterpart of getAuthInfo for the games service. The result arrives through
     * onGetAuthInfoCallback.
     */
    public static void getGamesAuthInfoAsync() {
        Log.i(LOG_TAG, "getGamesAuthInfoAsync()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().getAuthInfoAsync(new GetAuthInfoCallback());
            }
        });
    }

    /**
     * Logs the auth info and passes it to onGetAuthInfoCallback on the thread that calls onResult.
     */
    private static class GetAuthInfoCallback implements MCSGooglePlus.GetAuthInfoCallback {
        @Override
        public void onResult(final MCSAuthInfo info) {
            Log.i(LOG_TAG, "GetAuthInfoCallback() info = " + info);

            onGetAuthInfoCallback(info);
        }
    }

    /**
     * action selects the operation: 1 unlocks, 2 reveals, 3 increments by value, and 4 sets the
     * step count to value. value is ignored for unlock and reveal.
     */
    public static void gamesAchievementAction(final int action, final String achievementId, final int value)
    {
        // action is an int formatted with %s, so its decimal value is printed.
        Log.i(LOG_TAG, String.format("gamesAchievementAction('%s', '%s')", action, achievementId));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The switch runs on the main thread. An action outside 1 to 4 is only logged and
                // never answered; for example, action 5 logs a warning and native code gets no
                // reply.
                switch (action) {
                    case ACHIEVEMENT_ACTION_UNLOCK:
                        // Each case builds an AchievementCallback that carries the action code, so
                        // the reply tells native code which operation finished for which
                        // achievement.
                        MCSGoogleGames.instance().achievements().unlock(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_REVEAL:
                        MCSGoogleGames.instance().achievements().reveal(achievementId, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_INCREMENT:
                        MCSGoogleGames.instance().achievements().increment(achievementId, value, new AchievementCallback(action));
                        break;
                    case ACHIEVEMENT_ACTION_SET_STEPS:
                        MCSGoogleGames.instance().achievements().setSteps(achievementId, value, new AchievementCallback(action));
                        break;
                    default:
                        Log.w(LOG_TAG, "Unknown achievement action: " + action);
                }
            }
        });
    }

    public static void gamesShowAchievements()
    {
        Log.i(LOG_TAG, "gamesShowAchievements()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Failures to open the achievements screen are only logged. Native code receives
                // no reply either way.
                MCSGoogleGames.instance().achievements().showAll(new MCSGoogleGamesAchievements.ShowAchievementsCallback() {
                    @Override
                    public void onError(MCSocialException e) {
                        Log.e(LOG_TAG, "Error while showing all achievements", e);
                    }
                });
            }
        });
    }

    /**
     * forceLoad is passed to getList unchanged.
     */
    public static void gamesGetAchievementList(final boolean forceLoad)
    {
        Log.i(LOG_TAG, "gamesGetAchievementList()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGamesAchievements achCmp = MCSGoogleGames.instance().achievements();

                // With no achievements component, the error goes to native code at once on the
                // main thread with a null exception. Native handlers of
                // onGamesAchievementListError must therefore accept null.
                if (achCmp == null) {
                    onGamesAchievementListError(null);
                    return;
                }

                achCmp.getList(forceLoad, new MCSGoogleGamesAchievements.AchievementListCallback() {
                    @Override
                    public void onSuccess(final List<MCSAchievement> achievements) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesAchievementListSuccess(achievements);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesAchievementListError(ex);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void gamesShowLeaderboard( final String id)
    {
        Log.i(LOG_TAG, String.format("gamesShowLeaderboard(%s)", id));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // A null or empty id opens the screen for all leaderboards, and any other id opens
                // that one leaderboard. Errors are logged and not reported to native code.
                if (id == null || id.length() == 0) {
                    MCSGoogleGames.instance().leaderboards().showAll(new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                        @Override
                        public void onError(String leaderboardId, MCSocialException e) {
                            Log.e(LOG_TAG, "Error while showing all leaderboards", e);
                        }
                    });
                } else {
                    MCSGoogleGames.instance().leaderboards().show(id, new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                        @Override
                        public void onError(String leaderboardId, MCSocialException e) {
                            Log.e(LOG_TAG, "Error while showing leaderboard with id=" + leaderboardId, e);
                        }
                    });
                }
            }
        });
    }

    public static void gamesGetLeaderboardList(final boolean forceLoad)
    {
        Log.i(LOG_TAG, "gamesGetLeaderboardList()");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // forceLoad is passed through unchanged. The list and any error both return
                // through threadHelper.
                MCSGoogleGames.instance().leaderboards().getList(forceLoad, new MCSGoogleGamesLeaderboards.LeaderboardListCallback() {
                    @Override
                    public void onSuccess(final List<MCSLeaderboard> mcsLeaderboards) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesLeaderboardListSuccess(mcsLeaderboards);
                            }
                        });
                    }

                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesLeaderboardListError(ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * leaderboardId, timeSpan and collection pass through unchanged to the leaderboards component.
     */
    public static void gamesGetCurrentPlayerScore(final String leaderboardId, final int timeSpan, final int collection)
    {
        Log.i(LOG_TAG, "gamesGetCurrentPlayerScore");

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().leaderboards().getCurrentPlayerScore(leaderboardId, timeSpan, collection, new MCSGoogleGamesLeaderboards.GetScoreCallback() {
                    @Override
                    public void onSuccess(final MCSLeaderboardScore score) {
                        // score is dereferenced for logging, so a null score would throw here
                        // before native code is notified.
                        Log.i(LOG_TAG, "gamesGetCurrentPlayerScore.onSuccess " + score.displayRank());
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesCurrentPlayerScoreSuccess(score);
                            }
                        });
                    }

                    @Override
                    public void onError(String leaderboardId, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesCurrentPlayerScoreError(ex);
                            }
                        });
                    }
                });
            }
        });
    }

    public static void gamesSubmitScore(final String leaderboardId, final long value)
    {
        Log.i(LOG_TAG, String.format("gamesSubmitScore(%s, %d)", leaderboardId, value));

        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Both replies echo the leaderboard id that the component reports and the value
                // submitted by this call, so native code can pair them with the submission.
                MCSGoogleGames.instance().leaderboards().submitScore(leaderboardId, value, new MCSGoogleGamesLeaderboards.SubmitScoreCallback() {
                    @Override
                    public void onSuccess(final String _leaderboardId, final long score) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesSubmitScoreSuccess(_leaderboardId, value);
                            }
                        });
                    }

                    @Override
                    public void onError(final String _leaderboardId, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            public void run() {
                                onGamesSubmitScoreError(_leaderboardId, value, ex);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * type picks the list: 1 for top scores, 2 for scores around the current player. Any other
     * type is logged and gets no reply. For example, type 2 calls getPlayerCenteredScores, and the
     * page returns through GetScoreListCallback(2).
     */
    public static void gamesGetScores(final String leaderboardId, final int type, final int timeSpan,
                                      final int collection, final int maxResult, final boolean forceLoad)
    {
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case SCORE_LIST_TYPE_TOP:
                        Log.i(LOG_TAG, String.format("gamesGetTopScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        // Each page that comes back is stored by GetScoreListCallback under a
                        // fresh cursor id. Native code later passes that id to gamesGetMoreScores.
                        MCSGoogleGames.instance().leaderboards().getTopScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
                        break;
                    case SCORE_LIST_TYPE_PLAYER_CENTERED:
                        Log.i(LOG_TAG, String.format("gamesGetPlayerCenteredScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection, maxResult, forceLoad));
                        MCSGoogleGames.instance().leaderboards().getPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
                        break;
                    default:
                        Log.i(LOG_TAG, "Unknown score list type: " + type);
                }
            }
        });
    }

    /**
     * Continues a list from an earlier page that cursorId identifies. maxResult and direction pass
     * unchanged to getMoreScores.
     */
    public static void gamesGetMoreScores(final String cursorId, final int maxResult, final int direction)
    {
        // Checked on the calling thread before anything is posted. An unknown cursor is logged and
        // gets no reply. A cursor exists only after a successful page reply has stored it.
        if (!mScoreListCursors.containsKey(cursorId)) {
            Log.e(LOG_TAG, String.format("Wrong cursor (%s) passed while getting more scores", cursorId));
            return;
        }

        Log.i(LOG_TAG, String.format("gamesGetMoreScores(%s, %d, %d)", cursorId, maxResult, direction));

        // Looked up before posting, so the runnable works on this stored page even if the map
        // changes before the main thread runs it.
        final ScoreListCursorInfo prevResult = mScoreListCursors.get(cursorId);
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The stored type is passed on, so the next page reports the same list type and
                // gets its own new cursor. For example, a top list stored as cursor A and paged
                // with gamesGetMoreScores(A, 25, d) returns with type 1 and a fresh cursor B,
                // while A stays in the map.
                MCSGoogleGames.instance().leaderboards().getMoreScores(prevResult.scoreList, maxResult, direction, new GetScoreListCallback(prevResult.type));
            }
        });
    }

    /**
     * Pairs a returned page with the list type it was requested as, so paging can continue with
     * both.
     */
    private static class ScoreListCursorInfo {
        MCSLeaderboardScoreList scoreList;
        int type;

        ScoreListCursorInfo(MCSLeaderboardScoreList scoreList, int type) {
            this.scoreList = scoreList;
            this.type = type;
        }
    }

    /**
     * Request codes taken by gamesGetScores and gamesAchievementAction and echoed back in their
     * replies, so native code must use the same values.
     */
    private static final int SCORE_LIST_TYPE_TOP = 1;
    private static final int SCORE_LIST_TYPE_PLAYER_CENTERED = 2;
    private static final int ACHIEVEMENT_ACTION_UNLOCK = 1;
    private static final int ACHIEVEMENT_ACTION_REVEAL = 2;
    private static final int ACHIEVEMENT_ACTION_INCREMENT = 3;
    private static final int ACHIEVEMENT_ACTION_SET_STEPS = 4;

    /**
     * Maps a cursor id to its page. Hashtable methods are synchronized, so puts made on the
     * callback path and reads made on the caller's thread in gamesGetMoreScores do not corrupt the
     * map.
     */
    private final static Map<String, ScoreListCursorInfo> mScoreListCursors = new Hashtable<String, ScoreListCursorInfo>();

    /**
     * Resolves a network id to its object. Any id that matches no case gets a new FakeSocial on
     * every call, whose requests never complete.
     */
    private static MCSocial getSocial(int socialId) {
        switch (socialId) {
            case MCSocial.FACEBOOK:
                return MCSFacebook.instance();
            case MCSocial.TWITTER:
                return MCSTwitter.instance();
            case MCSocial.ODNOKLASSNIKI:
                return MCSOdnoklassniki.instance();
            case MCSocial.MAILRU:
                return MCSMailRu.instance();
            case MCSocial.VKONTAKTE:
                return MCSVKontakte.instance();
            case MCSocial.GOOGLE_GAMES:
                return MCSGoogleGames.instance();
            case MCSocial.MY_COM:
                return MCSMyCom.instance();
            default:
                return new FakeSocial(socialId);
        }
    }

    /**
     * Serves both network logins and the games login. social.socialId() decides which network id
     * native code sees.
     */
    private static class LoginCallback implements MCSocial.LoginCallback {
        @Override
        public void onSuccess(final MCSocial social) {
            // social must be non-null, because its id is read for logging before the native call
            // is queued.
            Log.i(LOG_TAG, "OnLoginSuccess(" + social.socialId() + ")");
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onLoginSuccess(social.socialId());
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onLoginError(social.socialId(), ex);
                }
            });
        }
    }

    private static class IsGroupMemberCallback implements MCSocial.LoginCallback {
        @Override
        public void onSuccess(final MCSocial social) {
            Log.i(LOG_TAG, "OnLoginSuccess(" + social.socialId() + ")");
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onLoginSuccess(social.socialId());
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onLoginError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * One class serves getCurrentUser and getUser. mCurrentUser, fixed at construction, chooses
     * which native pair receives both outcomes.
     */
    private static class UserCallback implements MCSocial.UserCallback {
        final boolean mCurrentUser;

        public UserCallback(boolean currentUser) {
            mCurrentUser = currentUser;
        }

        @Override
        public void onSuccess(final MCSocial social, final MCSUser mcsUser) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    if (mCurrentUser)
                        onCurrentUserSuccess(social.socialId(), mcsUser);
                    else
                        onUserSuccess(social.socialId(), mcsUser);
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    if (mCurrentUser)
                        onCurrentUserError(social.socialId(), ex);
                    else
                        onUserError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Forwards the list from getUsers, keyed by the id of the network that answered.
     */
    private static class UserListCallback implements MCSocial.UserListCallback {
        @Override
        public void onSuccess(final MCSocial social, final List<MCSUser> users) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onUsersSuccess(social.socialId(), users);
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onUsersError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Used by getFriendsIds, so replies go to the friends native pair. ids must be non-null,
     * because its size is logged before forwarding.
     */
    private static class UserIdsCallback implements MCSocial.UserIdsCallback {
        @Override
        public void onSuccess(final MCSocial social, final List<String> ids) {
            Log.i(LOG_TAG, "onFriendsIdsSuccess: ids.size = " + ids.size());
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onFriendsIdsSuccess(social.socialId(), ids);
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            // ex must be non-null, because its description is logged here.
            Log.i(LOG_TAG, "onFriendsIdsError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onFriendsIdsError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * mIsDialog routes both outcomes to the dialog pair or the plain post pair. Only post.postId()
     * crosses to native code, not the whole post.
     */
    private static class PostCallback implements MCSocial.PostOnWallCallback {
        private final boolean mIsDialog;

        public PostCallback(boolean isDialog) {
            mIsDialog = isDialog;
        }

        @Override
        public void onSuccess(final MCSocial social, final MCSPost post) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    if (mIsDialog)
                        onPostDialogSuccess(social.socialId(), post.postId());
                    else
                        onPostSuccess(social.socialId(), post.postId());
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    if (mIsDialog)
                        onPostDialogError(social.socialId(), ex);
                    else
                        onPostError(social.socialId(), ex);
                }
            });
        }
    }

    private static class InviteCallback implements MCSocial.InviteCallback {
        @Override
        public void onSuccess(final MCSocial social, final MCSInvite invite) {
            // On success only the invite id and the invited user ids are sent to native code.
            Log.i(LOG_TAG, String.format("onInviteSuccess(%d, %s)", social.socialId(), invite));
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onInviteSuccess(social.socialId(), invite.inviteId(), invite.invitedUserIds());
                }
            });
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            Log.i(LOG_TAG, "onInviteError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onInviteError(social.socialId(), ex);
                }
            });
        }
    }

    /**
     * Success passes the request id back. The error reply carries no id, so native code cannot
     * tell which publish failed when several are pending.
     */
    private static class FacebookOpenGraphCallback implements MCSFacebook.OpenGraphCallback {
        @Override
        public void onSuccess(final MCSOpenGraphRequest request) {
            Log.i(LOG_TAG, String.format("onFacebookOpenGraphSuccess(%s)", request));
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onFacebookOpenGraphSuccess(request.getRequestId());
                }
            });
        }

        @Override
        public void onError(final MCSocialException ex) {
            Log.i(LOG_TAG, "onFacebookOpenGraphError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onFacebookOpenGraphError(ex);
                }
            });
        }
    }

    /**
     * mAction is carried over from the request, so both replies name the operation along with the
     * achievement id.
     */
    private static class AchievementCallback implements MCSGoogleGamesAchievements.AchievementCallback {
        private final int mAction;
        AchievementCallback(int action)
        {
            mAction = action;
        }

        @Override
        public void onSuccess(final String achievementId) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onGamesAchievementActionSuccess(mAction, achievementId);
                }
            });
        }

        @Override
        public void onError(final String achievementId, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onGamesAchievementActionError(mAction, achievementId, ex);
                }
            });
        }
    }

    /**
     * Shared by first pages and follow-up pages. mType is stored with each cursor, so paging keeps
     * the original list type.
     */
    private static class GetScoreListCallback implements MCSGoogleGamesLeaderboards.GetScoreListCallback {
        private final int mType;
        GetScoreListCallback(int type)
        {
            mType = type;
        }

        @Override
        public void onSuccess(final MCSLeaderboardScoreList scoreList) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    // The cursor is stored before the native call in the same runnable, so native
                    // code can page with the id as soon as it receives it. A random UUID keeps ids
                    // from different lists apart.
                    String cursorId = UUID.randomUUID().toString();
                    mScoreListCursors.put(cursorId, new ScoreListCursorInfo(scoreList, mType));
                    onGamesScoreListSuccess(scoreList.leaderboardId(), mType, scoreList.getList(), cursorId);
                }
            });
        }

        @Override
        public void onError(final String leaderboardId, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                public void run() {
                    onGamesScoreListError(leaderboardId, mType, ex);
                }
            });
        }
    }


    /**
     * Stands in for ids that match no network. Every request method has an empty body, so no
     * callback ever fires; isLoggedIn is false, getAuthInfo returns null, and socialId echoes the
     * requested id.
     */
    private static final class FakeSocial extends MCSocial {


        private final int mSocialId;

        private FakeSocial(int socialId) {
            mSocialId = socialId;
        }

        @Override
        public int socialId() {
            return mSocialId;
        }

        @Override
        public boolean isLoggedIn() {
            return false;
        }

        @Override
        public void isGroupMember(String groupId, MCSGroupMemberCallback callback){}

        @Override
        public void joinGroup(String groupId, MCSOperationCallback callback){}

        @Override
        public void leaveGroup(String groupId, MCSOperationCallback callback){}

        @Override
        public void login(LoginCallback callback) {
        }

        @Override
        public void logout() {
        }

        @Override
        public MCSAuthInfo getAuthInfo() {
            return null;
        }

        @Override
        public void getCurrentUser(UserCallback callback) {
        }

        @Override
        public void getUsers(List<String> ids, UserListCallback callback) {

        }

        @Override
        public void getUser(String id, UserCallback callback) {

        }

        @Override
        public void getFriendsIds(UserIdsCallback callback) {

        }

        @Override
        public void postOnWall(MCSPost post, PostOnWallCallback callback) {

        }

        @Override
        public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) { }

        @Override
        public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {

        }

        @Override
        public void sendInvite(MCSInvite invite, InviteCallback callback) {

        }

        @Override
        public void sendGameRequest(MCSInvite invite, InviteCallback callback) {

        }

        @Override
        public void checkGifts(GiftCheckCallback callback) { }

        @Override
        public void sendGift(MCSGift gift, GiftCallback callback) { }


    }

    /**
     * Runs r inline when already on the main thread and otherwise posts it to the main looper. Off
     * the main thread, callers return before r runs, and any exception r throws surfaces on the
     * main thread, not the caller's.
     */
    static void invokeUiThreadIfNeeded(Runnable r) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            // Each call creates a new Handler bound to the main looper, and post returns without
            // waiting for r.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(r);
        }
    }

}
