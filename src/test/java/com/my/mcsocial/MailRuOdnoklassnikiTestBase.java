/*
 * Shared login-then-call tests for the two networks that identify users by uid and name their
 * wall-post and invite API methods differently. Each test logs in, puts a canned answer in answers
 * under an API method name, calls MCSocialCpp, and then checks the awaited callback's arguments,
 * the text of the first entry in requests, and sometimes a recorded event. Subclasses supply the
 * user JSON, the method names and the session fragment through the constructor.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public abstract class MailRuOdnoklassnikiTestBase extends MailRuGroupTestBase {
    /**
     * API method names that postOnWall and sendInvite store their canned answers under, such as
     * stream.post or mediatopic.post.
     */
    String post, invite;

    MailRuOdnoklassnikiTestBase(int social, String name, String user, String currentUser, String answer, String error,
            String post, String invite, String session) {
        super(social, name, user, currentUser, answer, error, session);
        this.post = post;
        this.invite = invite;
    }

    @Test
    public void usersById() throws Exception {
        login();
        // The second entry is a bare object with only a uid, so users.get(1) carries id "6" while
        // users.get(0) is the full constructor user.
        answers.put("users.getInfo", "[" + user + ",{\"uid\":\"6\"}]");
        MCSocialCpp.getUsers(social, List.of("5", "6"));
        List<MCSUser> users = (List<MCSUser>) await("onUsersSuccess")[2];
        assertEquals("6", users.get(1).userId());
        assertEquals("Russia, Omsk", users.get(0).location());
        // Both ids go into one request, joined by commas: List.of("5", "6") becomes uids=5,6.
        assertTrue(requests.get(0).contains("uids=5,6&"));
        MCSocialCpp.getUser(social, "5");
        assertEquals("Ivan", ((MCSUser) await("onUserSuccess")[2]).firstName());
        // An empty array for a single id reaches onUserError with code 404 instead of a user.
        answers.put("users.getInfo", "[]");
        MCSocialCpp.getUser(social, "4");
        assertEquals(404, code("onUserError"));
    }

    @Test
    public void friendsIds() throws Exception {
        login();
        // One id is a string and one is a number, yet both arrive as the strings "7" and "8".
        answers.put("friends.get", "[\"7\",8]");
        MCSocialCpp.getFriendsIds(social);
        assertEquals(List.of("7", "8"), await("onFriendsIdsSuccess")[2]);
        assertEquals(2, event("setFriends")[2]);
    }

    @Test
    public void postOnWall() throws Exception {
        login();
        answers.put(post, "\"901\"");
        MCSPost post = new MCSPost();
        post.setMessage("Victory!");
        MCSocialCpp.postOnWall(social, post);
        assertEquals("901", await("onPostSuccess")[2]);
        assertTrue(requests.get(0).contains("Victory!"));
        assertEquals("901", event("onPost")[2]);
    }

    @Test
    public void sendInvite() throws Exception {
        login();
        answers.put(invite, "\"31\"");
        MCSInvite invite = new MCSInvite();
        invite.setMessage("Join");
        invite.setInvitedUserIds(List.of("7", "8"));
        MCSocialCpp.sendInvite(social, invite);
        assertEquals("31", await("onInviteSuccess")[2]);
        // The message goes out as text and the invited ids are joined by commas, in that order.
        assertTrue(requests.get(0).contains("text=Join&uids=7,8&"));
        assertEquals(2, event("onInvite")[2]);
    }
}
