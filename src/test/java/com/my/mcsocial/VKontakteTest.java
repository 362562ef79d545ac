/*
 * Tests VKontakte login, users, friends, groups, wall posts and invites through MCSocialCpp with
 * social id 5, with canned JSON stored in VKSdk.answers under each API method name. setUp clears
 * the recorded calls, events and answers and logs out of the SDK before building the activity. run
 * idles the main looper once and takes the newest recorded call, while event reads what the
 * integration reported to MRGSSocial.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.my.juggernautwars.JuggernautWars;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import ru.pelraro.mrgservice.MRGSSocial;

/** VKontakte's jobs through MCSocialCpp (social id 5), VK's answers set in the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMCSocialCpp.class)
public class VKontakteTest {
    /**
     * A full user written with single quotes. USER.replace("42", "43") changes only the id, which
     * gives a second user.
     */
    static final String USER = "{'id':42,'first_name':'Ivan','last_name':'P','screen_name':'ivan','bdate':'12.5.1990',"
            + "'country':{'title':'Russia'},'city':{'title':'Moscow'}}";

    @Before
    public void setUp() {
        ShadowMCSocialCpp.calls.clear();
        MRGSSocial.events.clear();
        VKSdk.answers.clear();
        VKSdk.logout();
        Robolectric.buildActivity(JuggernautWars.class).setup();
    }

    static void answer(String method, String json) {
        // Single quotes become double quotes, so the literals above turn into valid JSON.
        VKSdk.answers.put(method, json.replace('\'', '"'));
    }

    static Object[] run(String nativeName) {
        // Drains the main looper once, then returns the newest call of that name, or null.
        // Clearing afterwards means the next run sees only new calls.
        shadowOf(Looper.getMainLooper()).idle();
        Object[] call = ShadowMCSocialCpp.last(nativeName);
        ShadowMCSocialCpp.calls.clear();
        return call;
    }

    static void login() {
        answer("auth", "{'access_token':'tok','secret':'sec'}");
        MCSocialCpp.login(5);
        // Index 1 of a social callback is the social id.
        assertEquals(5, run("onLoginSuccess")[1]);
    }

    static Object event(String name) {
        // Returns the last element of the first event with that name, or null if none matches.
        for (Object[] e : MRGSSocial.events) if (e[0].equals(name)) return e[e.length - 1];
        return null;
    }

    @Test
    public void loginAndLogout() {
        login();
        assertTrue(MCSocialCpp.isLoggedIn(5));
        assertEquals("tok", MCSocialCpp.getAuthInfo(5).accessToken());
        assertEquals("sec", MCSocialCpp.getAuthInfo(5).tokenSecret());
        assertEquals("vkontakte", event("onLogin"));
        MCSocialCpp.logout(5);
        assertFalse(MCSocialCpp.isLoggedIn(5));
        assertNull(MCSocialCpp.getAuthInfo(5));
    }

    @Test
    public void currentUser() {
        login();
        answer("users.get", "{'response':[" + USER + "]}");
        MCSocialCpp.getCurrentUser(5);
        // The full name is the first and last names joined by a space: "Ivan" and "P" give "Ivan
        // P".
        assertEquals("Ivan P", ((MCSUser) run("onCurrentUserSuccess")[2]).fullName());
        // The setUserInfo event ends with a Bundle whose userId is the current user's id.
        assertEquals("42", ((Bundle) event("setUserInfo")).getString("userId"));
    }

    @Test
    public void userAndUsers() {
        login();
        answer("users.get", "{'response':[" + USER + "," + USER.replace("42", "43") + "]}");
        MCSocialCpp.getUser(5, "42");
        assertEquals("ivan", ((MCSUser) run("onUserSuccess")[2]).nick());
        MCSocialCpp.getUsers(5, Arrays.asList("42", "43"));
        assertEquals("43", ((MCSUser) ((List<?>) run("onUsersSuccess")[2]).get(1)).userId());
    }

    @Test
    public void friendsIds() {
        login();
        answer("friends.get", "{'response':{'count':2,'items':[7,8]}}");
        MCSocialCpp.getFriendsIds(5);
        assertEquals(Arrays.asList("7", "8"), run("onFriendsIdsSuccess")[2]);
        // The newest event carries the friend count, 2, at index 2.
        assertEquals(2, MRGSSocial.events.get(MRGSSocial.events.size() - 1)[2]);
    }

    @Test
    public void groups() {
        login();
        for (String method : new String[] {"groups.isMember", "groups.join", "groups.leave"}) answer(method, "{'response':1}");
        MCSocialCpp.isGroupMember(5, "g1");
        // A response of 1 for groups.isMember arrives as true at index 3.
        assertEquals(true, run("onIsGroupMemberCallback")[3]);
        MCSocialCpp.jointGroup(5, "g1");
        assertEquals("g1", run("onJointGroupSuccess")[2]);
        MCSocialCpp.leaveGroup(5, "g1");
        assertEquals("g1", run("onLeaveGroupSuccess")[2]);
    }

    @Test
    public void postOnWall() {
        login();
        answer("wall.post", "{'response':{'post_id':77}}");
        MCSocialCpp.postOnWall(5, new MCSPost());
        assertEquals("77", run("onPostSuccess")[2]);
        assertEquals("77", event("onPost"));
    }

    @Test
    public void inviteSendsARequestToEachUser() {
        login();
        answer("apps.sendRequest", "{'response':9}");
        MCSInvite invite = new MCSInvite();
        invite.setInvitedUserIds(Arrays.asList("7", "8"));
        MCSocialCpp.sendInvite(5, invite);
        // apps.sendRequest is sent once for each of the two users, and both answers of 9 are
        // joined as "9,9".
        assertArrayEquals(new Object[] {"onInviteSuccess", 5, "9,9", Arrays.asList("7", "8")}, run("onInviteSuccess"));
        assertEquals(2, event("onInvite"));
    }

    static MCSUser user(String json) throws Exception {
        return MCSVkUser.fromVKUser(new VKApiUserFull().parse(new JSONObject(json)));
    }

    @Test
    public void birthDateAndLocation() throws Exception {
        MCSUser user = user(USER);
        assertEquals(1990, user.birthDate().year());
        assertEquals("Russia, Moscow", user.location());
        // A bdate without a year still gives day 3 and month 11. With no country, the location
        // keeps its leading separator: ", Omsk".
        user = user("{'bdate':'3.11','city':{'title':'Omsk'}}");
        assertEquals(3, user.birthDate().day());
        assertEquals(11, user.birthDate().month());
        assertEquals(", Omsk", user.location());
    }

    static int code(String nativeName) {
        Object[] call = run(nativeName);
        return ((MCSocialException) call[call.length - 1]).getCode();
    }

    @Test
    public void errorsReachEachCallback() {
        // No auth answer is set yet, so login reports code -102.
        MCSocialCpp.login(5);
        assertEquals(-102, code("onLoginError"));
        MCSocialCpp.getCurrentUser(5);
        assertEquals(-1, code("onCurrentUserError"));
        login();
        MCSocialCpp.getFriendsIds(5);
        // No friends.get answer is set, which yields code -105.
        assertEquals(-105, code("onFriendsIdsError"));
        // An error object's error_code, 15, is passed on as the exception's code.
        for (String method : new String[] {"users.get", "groups.isMember", "wall.post"}) answer(method, "{'error':{'error_code':15}}");
        MCSocialCpp.getUser(5, "1");
        assertEquals(15, code("onUserError"));
        MCSocialCpp.isGroupMember(5, "g");
        assertEquals(15, code("onIsGroupMemberError"));
        MCSocialCpp.postOnWall(5, new MCSPost());
        assertEquals(15, code("onPostError"));
        // An invite with no users and no apps.sendRequest answer ends in WRONG_ANSWER.
        MCSocialCpp.sendInvite(5, new MCSInvite());
        assertEquals(MCSVKontakte.WRONG_ANSWER, code("onInviteError"));
        // A groups.join response of 0 counts as a failure and is reported as WRONG_ANSWER.
        answer("groups.join", "{'response':0}");
        MCSocialCpp.jointGroup(5, "g");
        assertEquals(MCSVKontakte.WRONG_ANSWER, code("onJointGroupError"));
    }
}
