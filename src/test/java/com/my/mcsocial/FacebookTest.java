/*
 * Drives Facebook, social id 1, from the started game through MCSocialCpp and
 * MCSocialFacebookHelper. The tests set what the Facebook classes hand back through their static
 * fields: the logged-in account, the post id, the request id, and Graph answers keyed by path.
 * Results are read from ShadowMCSocialCpp.calls, FacebookHelperShadow.calls and MRGSSocial.events.
 * Screens open as activities started for result, and finishScreen delivers the result and idles
 * the main looper so that posted callbacks run. All of this state is static, so setUp resets each
 * piece before every test.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.my.juggernautwars.JuggernautWars;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.pelraro.mrgservice.MRGSSocial;

/** Facebook (social id 1) from the start, through MCSocialCpp and MCSocialFacebookHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMCSocialCpp.class, FacebookHelperShadow.class})
public class FacebookTest {
    // One hour ahead, so the token is still valid during the test; getAuthInfo must return it to
    // the millisecond.
    private static final Date EXPIRES = new Date(System.currentTimeMillis() + 3600000L);
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();
        // Logging out first drops any session an earlier test left in the shared MCSocialCpp
        // state.
        MCSocialCpp.logout(1);
        LoginManager.account = null;
        ShareDialog.postId = null;
        GameRequestDialog.requestId = null;
        GraphRequest.answers.clear();
        ShadowMCSocialCpp.calls.clear();
        FacebookHelperShadow.calls.clear();
        MRGSSocial.events.clear();
    }

    /** The user ends the SDK's screen; its result comes back as the activity's. */
    private void finishScreen(int resultCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The data Intent is null, so only the result code differs between the cases.
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() {
        // The account must be in place before the screen ends, since a RESULT_OK with no account
        // still fails; token-1 and user id 42 reappear in the checks.
        LoginManager.account = new AccessToken("token-1", "42", EXPIRES);
        MCSocialCpp.login(1);
        finishScreen(Activity.RESULT_OK);
    }

    /** Argument i of the last event of that name that reached MRGS's tracker. */
    private static Object event(String name, int i) {
        Object[] found = null;
        for (Object[] e : MRGSSocial.events) if (e[0].equals(name)) found = e;
        return found[i];
    }

    @Test
    public void loginGivesSessionUntilLogout() {
        login();
        // Native callbacks are recorded as [name, social id, ...], so onLoginSuccess has nothing
        // after the id.
        assertArrayEquals(new Object[]{"onLoginSuccess", 1}, ShadowMCSocialCpp.last("onLoginSuccess"));
        assertTrue(MCSocialCpp.isLoggedIn(1));
        MCSAuthInfo info = MCSocialCpp.getAuthInfo(1);
        assertEquals("token-1", info.accessToken());
        assertEquals(EXPIRES.getTime(), info.expirationDate());
        assertEquals("facebook", event("onLogin", 1));

        MCSocialCpp.logout(1);
        assertFalse(MCSocialCpp.isLoggedIn(1));
        assertNull(MCSocialCpp.getAuthInfo(1));
    }

    @Test
    public void loginFailsWhenCancelledOrWithoutAccount() {
        MCSocialCpp.login(1);
        finishScreen(Activity.RESULT_CANCELED);
        // Cancelling the screen yields an MCSocialException with ERROR_CANCELLED, at index 2 after
        // the social id.
        assertEquals(MCSFacebook.ERROR_CANCELLED, ((MCSocialException) ShadowMCSocialCpp.last("onLoginError")[2]).getCode());

        ShadowMCSocialCpp.calls.clear();
        // This time the screen ends with RESULT_OK, but setUp left LoginManager.account null, so
        // the login still fails.
        MCSocialCpp.login(1);
        finishScreen(Activity.RESULT_OK);
        assertEquals(1, ShadowMCSocialCpp.last("onLoginError")[1]);
        assertFalse(MCSocialCpp.isLoggedIn(1));
    }

    @Test
    public void usersAndFriendsComeFromGraphAnswers() {
        GraphRequest.answers.put("me", "{\"id\":\"42\",\"name\":\"Ann Lee\",\"birthday\":\"03/15/1990\",\"location\":{\"name\":\"Oslo\"}}");
        GraphRequest.answers.put("7", "{\"id\":\"7\",\"name\":\"Bob\"}");
        // getUsers asks for several ids in one Graph request keyed ?ids=7,8; the answer maps each
        // id to its user, which gives two users.
        GraphRequest.answers.put("?ids=7,8", "{\"7\":{\"id\":\"7\"},\"8\":{\"id\":\"8\"}}");
        // total_count 120 differs from the two ids listed, which shows that setFriends gets the
        // summary total rather than the list size.
        GraphRequest.answers.put("me/friends", "{\"data\":[{\"id\":\"7\"},{\"id\":\"8\"}],\"summary\":{\"total_count\":120}}");
        login();
        // Cleared after login, so last() and event() see only the four queries below.
        ShadowMCSocialCpp.calls.clear();
        MRGSSocial.events.clear();

        MCSocialCpp.getCurrentUser(1);
        MCSocialCpp.getUser(1, "7");
        MCSocialCpp.getUsers(1, Arrays.asList("7", "8"));
        MCSocialCpp.getFriendsIds(1);
        idle();

        MCSUser me = (MCSUser) ShadowMCSocialCpp.last("onCurrentUserSuccess")[2];
        assertEquals("42", me.userId());
        assertEquals("Ann Lee", me.fullName());
        assertEquals("Oslo", me.location());
        // The birthday 03/15/1990 is read as month/day/year, which gives day 15 and year 1990.
        assertEquals(15, me.birthDate().day());
        assertEquals(1990, me.birthDate().year());
        assertEquals("Bob", ((MCSUser) ShadowMCSocialCpp.last("onUserSuccess")[2]).fullName());
        assertEquals(2, ((List<?>) ShadowMCSocialCpp.last("onUsersSuccess")[2]).size());
        assertEquals(Arrays.asList("7", "8"), ShadowMCSocialCpp.last("onFriendsIdsSuccess")[2]);

        Bundle info = (Bundle) event("setUserInfo", 1);
        assertEquals("42", info.getString("userId"));
        assertEquals("token-1", info.getString("accessToken"));
        assertEquals(120, event("setFriends", 2));
    }

    @Test
    public void graphFailuresReachErrorCallbacks() {
        MCSocialCpp.getCurrentUser(1);
        idle();
        // setUp logged out, so the query fails with ERROR_NOT_LOGGED_IN.
        assertEquals(MCSFacebook.ERROR_NOT_LOGGED_IN, ((MCSocialException) ShadowMCSocialCpp.last("onCurrentUserError")[2]).getCode());

        // A Graph error object passes its code 190 and its message through as the exception's code
        // and description.
        GraphRequest.answers.put("me/friends", "{\"error\":{\"code\":190,\"message\":\"Session expired\"}}");
        login();
        MCSocialCpp.getFriendsIds(1);
        idle();
        MCSocialException e = (MCSocialException) ShadowMCSocialCpp.last("onFriendsIdsError")[2];
        assertEquals(190, e.getCode());
        assertEquals("Session expired", e.getDescription());
    }

    @Test
    public void postsGiveTheirIds() {
        // postOnWall takes its id from the me/feed answer, 42_1, while the share dialog hands back
        // ShareDialog.postId, 42_2.
        GraphRequest.answers.put("me/feed", "{\"id\":\"42_1\"}");
        ShareDialog.postId = "42_2";
        login();
        MCSocialCpp.postOnWall(1, new MCSPost());
        idle();
        assertArrayEquals(new Object[]{"onPostSuccess", 1, "42_1"}, ShadowMCSocialCpp.last("onPostSuccess"));
        // The tracker's onPost event carries the post id at index 2.
        assertEquals("42_1", event("onPost", 2));

        MCSocialCpp.postOnWallDialog(1, new MCSPost());
        finishScreen(Activity.RESULT_OK);
        assertArrayEquals(new Object[]{"onPostDialogSuccess", 1, "42_2"}, ShadowMCSocialCpp.last("onPostDialogSuccess"));

        MCSocialCpp.postOnWallDialog(1, new MCSPost());
        finishScreen(Activity.RESULT_CANCELED);
        assertEquals(MCSFacebook.ERROR_CANCELLED, ((MCSocialException) ShadowMCSocialCpp.last("onPostDialogError")[2]).getCode());
    }

    @Test
    public void inviteGivesRequestIdAndInvitedIds() {
        // No login here: the invite goes through the request dialog, and its request id 900 and
        // the invited ids come back in onInviteSuccess.
        GameRequestDialog.requestId = "900";
        MCSInvite invite = new MCSInvite();
        invite.setInvitedUserIds(Arrays.asList("7", "8"));
        MCSocialCpp.sendInvite(1, invite);
        finishScreen(Activity.RESULT_OK);
        assertArrayEquals(new Object[]{"onInviteSuccess", 1, "900", Arrays.asList("7", "8")}, ShadowMCSocialCpp.last("onInviteSuccess"));
        // The tracker gets the number of invited users, 2, not the ids.
        assertEquals(2, event("onInvite", 2));
    }

    @Test
    public void giftRequestsAreSentCheckedAndDeleted() throws Exception {
        GameRequestDialog.requestId = "901";
        // The check joins the ids from me/apprequests with commas, giving r1,r2. Deleting r1 gets
        // {"success":true}, while r9 has no answer and ends in the Incorrect response error.
        GraphRequest.answers.put("me/apprequests", "{\"data\":[{\"id\":\"r1\"},{\"id\":\"r2\"}]}");
        GraphRequest.answers.put("r1", "{\"success\":true}");
        login();
        // deleteRequestWithId is not public, so it is reached by reflection and invoked with a
        // null receiver because it is static.
        Method delete = MCSocialFacebookHelper.class.getDeclaredMethod("deleteRequestWithId", String.class);
        delete.setAccessible(true);

        MCSocialFacebookHelper.sendGiftRequest("obj", "", "7,8", "Gift", "For you");
        finishScreen(Activity.RESULT_OK);
        MCSocialFacebookHelper.checkRequests();
        delete.invoke(null, "r1");
        delete.invoke(null, "r9");
        // The gift callback already ran during finishScreen; this idle runs the check and both
        // deletes, which record in call order.
        idle();

        assertEquals(Arrays.asList(
                Arrays.asList("onGiftRequestSuccess", "901"),
                Arrays.asList("onCheckRequestsSuccess", "r1,r2"),
                Arrays.asList("onDeleteRequestSuccess", "r1"),
                Arrays.asList("onDeleteRequestError", "Incorrect response")), FacebookHelperShadow.calls);
    }

    @Test
    public void openGraphActionGivesRequestId() {
        MCSOpenGraphRequest request = new MCSOpenGraphRequest();
        request.setAction("defeat");
        request.setObjectType("boss");
        request.setObjectUrl("http://127.0.0.1/boss");
        // The answer is keyed by the Graph path of the action defeat, and its id og1 comes back
        // without a social id.
        GraphRequest.answers.put("me/juggernautwars:defeat", "{\"id\":\"og1\"}");
        login();
        MCSocialCpp.facebookOpenGraphTimeline(request);
        idle();
        assertArrayEquals(new Object[]{"onFacebookOpenGraphSuccess", "og1"}, ShadowMCSocialCpp.last("onFacebookOpenGraphSuccess"));
    }
}
