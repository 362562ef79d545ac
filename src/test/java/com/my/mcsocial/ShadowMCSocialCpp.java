/*
 * Replaces every native callback of MCSocialCpp under Robolectric with a recorder, so tests can
 * read what the Java side sent. Each callback appends an array to the static calls list, and last
 * looks up the newest array of a given name. The list outlives a single test, so each test class
 * clears it in its setUp before use.
 */
package com.my.mcsocial;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records each call that reaches MCSocialCpp's native side: the method's name, then its arguments. */
@Implements(MCSocialCpp.class)
public class ShadowMCSocialCpp {
    /**
     * Copy-on-write, so a test can scan or clear the list while a callback on another thread
     * appends to it, without ConcurrentModificationException.
     */
    public static final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

    /**
     * The varargs array is stored as given. Element 0 is the name and the arguments follow in
     * declared order, so for the social callbacks index 1 is the social id and index 2 is the
     * first payload.
     */
    private static void record(Object... call) {
        calls.add(call);
    }

    /** The last call of that name (its name, then its arguments), or null. */
    public static Object[] last(String name) {
        return last(calls, name);
    }

    /** The last call of that name in a list of recorded calls, or null. */
    public static Object[] last(List<Object[]> calls, String name) {
        // Scanning from the end means that when a callback fired more than once, the newest record
        // wins. If no record has that name, the result is null.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) return calls.get(i);
        }
        return null;
    }

    @Implementation protected static void onLoginSuccess(int socialId) { record("onLoginSuccess", socialId); }
    @Implementation protected static void onLoginError(int socialId, MCSocialException ex) { record("onLoginError", socialId, ex); }
    @Implementation protected static void onUserSuccess(int socialId, MCSUser info) { record("onUserSuccess", socialId, info); }
    @Implementation protected static void onUserError(int socialId, MCSocialException ex) { record("onUserError", socialId, ex); }
    @Implementation protected static void onUsersSuccess(int socialId, List<MCSUser> items) { record("onUsersSuccess", socialId, items); }
    @Implementation protected static void onUsersError(int socialId, MCSocialException ex) { record("onUsersError", socialId, ex); }
    @Implementation protected static void onCurrentUserSuccess(int socialId, MCSUser info) { record("onCurrentUserSuccess", socialId, info); }
    @Implementation protected static void onCurrentUserError(int socialId, MCSocialException ex) { record("onCurrentUserError", socialId, ex); }
    @Implementation protected static void onFriendsIdsSuccess(int socialId, List<String> ids) { record("onFriendsIdsSuccess", socialId, ids); }
    @Implementation protected static void onFriendsIdsError(int socialId, MCSocialException ex) { record("onFriendsIdsError", socialId, ex); }
    @Implementation protected static void onJointGroupSuccess(int socialId, String groupId) { record("onJointGroupSuccess", socialId, groupId); }
    /**
     * Group errors keep the group id before the exception. As with every error callback here, the
     * exception is the last element, which is where the tests' code helpers read it.
     */
    @Implementation protected static void onJointGroupError(int socialId, String groupId, MCSocialException ex) { record("onJointGroupError", socialId, groupId, ex); }
    @Implementation protected static void onLeaveGroupSuccess(int socialId, String groupId) { record("onLeaveGroupSuccess", socialId, groupId); }
    @Implementation protected static void onLeaveGroupError(int socialId, String groupId, MCSocialException ex) { record("onLeaveGroupError", socialId, groupId, ex); }
    /**
     * The membership flag lands at index 3, after the social id and the group id.
     */
    @Implementation protected static void onIsGroupMemberCallback(int socialId, String groupId, boolean isMember) { record("onIsGroupMemberCallback", socialId, groupId, isMember); }
    @Implementation protected static void onIsGroupMemberError(int socialId, String groupId, MCSocialException ex) { record("onIsGroupMemberError", socialId, groupId, ex); }
    @Implementation protected static void onPostSuccess(int socialId, String postId) { record("onPostSuccess", socialId, postId); }
    @Implementation protected static void onPostError(int socialId, MCSocialException ex) { record("onPostError", socialId, ex); }
    @Implementation protected static void onPostDialogSuccess(int socialId, String postId) { record("onPostDialogSuccess", socialId, postId); }
    @Implementation protected static void onPostDialogError(int socialId, MCSocialException ex) { record("onPostDialogError", socialId, ex); }
    /**
     * Two payloads follow the social id: the invite id string and the list of invited ids.
     */
    @Implementation protected static void onInviteSuccess(int socialId, String inviteId, List<String> invitedIds) { record("onInviteSuccess", socialId, inviteId, invitedIds); }
    @Implementation protected static void onInviteError(int socialId, MCSocialException ex) { record("onInviteError", socialId, ex); }
    /**
     * No social id is recorded here, so index 1 is the followers flag: true for the follower list
     * and false for followings.
     */
    @Implementation protected static void onTwitterIdsSuccess(boolean followers, List<String> ids) { record("onTwitterIdsSuccess", followers, ids); }
    @Implementation protected static void onTwitterIdsError(boolean followers, MCSocialException ex) { record("onTwitterIdsError", followers, ex); }
    @Implementation protected static void onFacebookOpenGraphSuccess(String requestId) { record("onFacebookOpenGraphSuccess", requestId); }
    @Implementation protected static void onFacebookOpenGraphError(MCSocialException ex) { record("onFacebookOpenGraphError", ex); }
    @Implementation protected static void onGetAuthInfoCallback(MCSAuthInfo authInfo) { record("onGetAuthInfoCallback", authInfo); }
    @Implementation protected static void onIsGooglePlayLoggedInCallback(boolean isLoggedIn) { record("onIsGooglePlayLoggedInCallback", isLoggedIn); }
    @Implementation protected static void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score) { record("onGamesCurrentPlayerScoreSuccess", score); }
    @Implementation protected static void onGamesCurrentPlayerScoreError(MCSocialException ex) { record("onGamesCurrentPlayerScoreError", ex); }
    @Implementation protected static void onGamesSubmitScoreSuccess(String leaderboardId, long result) { record("onGamesSubmitScoreSuccess", leaderboardId, result); }
    /**
     * The score that failed to submit is recorded between the leaderboard id and the exception.
     */
    @Implementation protected static void onGamesSubmitScoreError(String leaderboardId, long score, MCSocialException ex) { record("onGamesSubmitScoreError", leaderboardId, score, ex); }
    @Implementation protected static void onGamesLeaderboardListSuccess(List<MCSLeaderboard> items) { record("onGamesLeaderboardListSuccess", items); }
    @Implementation protected static void onGamesLeaderboardListError(MCSocialException ex) { record("onGamesLeaderboardListError", ex); }
    /**
     * The score list keeps the score type and a cursor id, so that a later page can be asked for.
     */
    @Implementation protected static void onGamesScoreListSuccess(String leaderboardId, int scoreType, List<MCSLeaderboardScore> items, String cursorId) { record("onGamesScoreListSuccess", leaderboardId, scoreType, items, cursorId); }
    @Implementation protected static void onGamesScoreListError(String leaderboardId, int scoreType, MCSocialException ex) { record("onGamesScoreListError", leaderboardId, scoreType, ex); }
    @Implementation protected static void onGamesAchievementListSuccess(List<MCSAchievement> items) { record("onGamesAchievementListSuccess", items); }
    @Implementation protected static void onGamesAchievementListError(MCSocialException ex) { record("onGamesAchievementListError", ex); }
    @Implementation protected static void onGamesAchievementActionSuccess(int action, String achievementId) { record("onGamesAchievementActionSuccess", action, achievementId); }
    @Implementation protected static void onGamesAchievementActionError(int action, String achievementId, MCSocialException ex) { record("onGamesAchievementActionError", action, achievementId, ex); }
    /**
     * Here the flag comes before the social id, so the social id sits at index 2 and not at index
     * 1.
     */
    @Implementation protected static void onGetAccountPermissionResult(boolean granted, int socialId) { record("onGetAccountPermissionResult", granted, socialId); }
}
