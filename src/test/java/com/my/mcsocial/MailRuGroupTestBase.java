/*
 * Shared tests for the networks whose API is reached over HTTP. Each subclass supplies the social
 * id, the network name and the answer formats, and implements account() and signature(). start()
 * runs a local HttpServer that records each decoded query and answers it from answers. It also
 * points the network at that server through the system property mcsocial.<name>.url before the
 * activity starts. Results are read from ShadowMCSocialCpp's calls and MRGSSocial.events, and
 * await() polls for them because the requests run off the test thread.
 */
package com.my.mcsocial;

import static com.my.mcsocial.ShadowMCSocialCpp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.my.juggernautwars.JuggernautWars;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import ru.pelraro.mrgservice.MRGSSocial;

/** The networks from the start, their API served from 127.0.0.1 (no answer: HTTP 500). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMCSocialCpp.class)
public abstract class MailRuGroupTestBase {
    /**
     * Answer bodies keyed by the query's method parameter, or by /api for a query without one; a
     * missing key makes the server answer HTTP 500.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer server;
    int social;
    /**
     * answer is a format that takes user, and error is a format that takes a numeric code and a
     * message.
     */
    String name, user, currentUser, answer, error, session;

    /** user: Ivan Petrov (id 5, male, born 12.05.1990, of Omsk, Russia); answer: his answer's format. */
    MailRuGroupTestBase(int social, String name, String user, String currentUser, String answer, String error, String session) {
        this.social = social;
        this.name = name;
        this.user = user;
        this.currentUser = currentUser;
        this.answer = answer;
        this.error = error;
        this.session = session;
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The trailing & lets the method pattern stop at the next & even when method is the
            // last parameter: ...method=x becomes ...method=x&, and x is captured.
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8") + "&";
            requests.add(query);
            String body = answers.get(query.contains("method=") ? query.replaceAll(".*method=(.*?)&.*", "$1") : "/api");
            // With the JDK server, a length of -1 sends no body, and 0 sends a chunked body of any
            // length.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : 0);
            if (body != null) exchange.getResponseBody().write(body.getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        System.setProperty("mcsocial." + name + ".url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Each test starts logged out and with no signed-in account, and the start's own calls are
        // cleared after that.
        MCSocialCpp.logout(social);
        account(null);
        calls.clear();
        MRGSSocial.events.clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Signs in, then lets the tracker's user request pass. */
    void login() throws Exception {
        // session goes in front of access_token, so it must supply whole fields, each ending in a
        // comma; expires_in 3600 is the hour that loginUntilLogout later lets pass.
        account(new JSONObject("{" + session + "\"access_token\":\"tok\",\"expires_in\":3600}"));
        MCSocialCpp.login(social);
        // Waits up to 500 rounds of 10 ms for the tracker's user request, then drops it so that
        // each test sees only its own requests.
        for (int i = 0; i < 500 && requests.isEmpty(); i++) Thread.sleep(10);
        requests.clear();
    }

    /** Waits for the native call of that name (answers come on the main thread). */
    static Object[] await(String call) throws InterruptedException {
        // Waits up to 5 seconds; each round idles the main looper, where the answers are
        // delivered.
        for (int i = 0; i < 500 && last(call) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(call, last(call));
        return last(call);
    }

    static int code(String call) throws InterruptedException {
        return ((MCSocialException) await(call)[2]).getCode();
    }

    /** What MCSocialTracker told MRGS last under that name, or null. */
    static Object[] event(String name) {
        Object[] last = null;
        for (Object[] event : MRGSSocial.events) if (event[0].equals(name)) last = event;
        return last;
    }

    @Test
    public void loginUntilLogout() throws Exception {
        login();
        assertEquals(social, last("onLoginSuccess")[1]);
        assertTrue(MCSocialCpp.isLoggedIn(social));
        assertEquals("tok", MCSocialCpp.getAuthInfo(social).accessToken());
        assertEquals(name, event("onLogin")[1]);
        MCSocialCpp.logout(social);
        assertFalse(MCSocialCpp.isLoggedIn(social));
        assertNull(MCSocialCpp.getAuthInfo(social));
        login();
        // An hour, the expires_in given at login, passes on the main looper, after which the
        // session no longer counts as logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(MCSocialCpp.isLoggedIn(social));
    }

    @Test
    public void currentUser() throws Exception {
        login();
        answers.put(currentUser, String.format(answer, user));
        MCSocialCpp.getCurrentUser(social);
        MCSUser user = (MCSUser) await("onCurrentUserSuccess")[2];
        assertEquals("5", user.userId());
        assertEquals("Ivan Petrov", user.displayName());
        assertEquals("male", user.gender());
        assertEquals("12.5.1990", user.birthDate().day() + "." + user.birthDate().month() + "." + user.birthDate().year());
        // login() cleared requests, so index 0 is the current-user query.
        assertTrue(requests.get(0).contains(signature()));
        assertEquals("5", ((Bundle) event("setUserInfo")[1]).getString("userId"));
    }

    /** The network's error answer, no answer (HTTP 500), an answer of the wrong shape. */
    @Test
    public void errorAnswers() throws Exception {
        login();
        answers.put(currentUser, String.format(error, 102, "session expired"));
        MCSocialCpp.getCurrentUser(social);
        assertEquals("session expired", ((MCSocialException) await("onCurrentUserError")[2]).getDescription());
        // The network's error code and message, 102 and session expired, come through as the
        // exception's code and description.
        assertEquals(102, code("onCurrentUserError"));
        calls.clear();
        answers.remove(currentUser);
        MCSocialCpp.getCurrentUser(social);
        // With no answer, the HTTP status 500 becomes the error code.
        assertEquals(500, code("onCurrentUserError"));
        calls.clear();
        answers.put(currentUser, "[]");
        MCSocialCpp.getCurrentUser(social);
        // An array where the answer should be an object gives code -1.
        assertEquals(-1, code("onCurrentUserError"));
    }

    /** Without a signed-in account the login fails, and each job answers not logged in. */
    @Test
    public void notLoggedIn() throws Exception {
        MCSocialCpp.login(social);
        assertFalse(MCSocialCpp.isLoggedIn(social));
        MCSocialCpp.getCurrentUser(social);
        MCSocialCpp.getUser(social, "5");
        MCSocialCpp.getUsers(social, List.of("5"));
        MCSocialCpp.getFriendsIds(social);
        MCSocialCpp.postOnWall(social, new MCSPost());
        MCSocialCpp.sendInvite(social, new MCSInvite());
        // Seven by default: the login's error plus one error for each job above.
        assertEquals(calls(), calls.size());
        for (Object[] call : calls) assertEquals(-1, ((MCSocialException) call[2]).getCode());
        // No query reached the server, so every failure came before any HTTP request.
        assertTrue(requests.isEmpty());
    }

    /** The login's native call and those of the jobs offered. */
    int calls() {
        return 7;
    }

    /** Sets the sign-in stand-in's account: the session it hands back (null: no signed-in account). */
    abstract void account(JSONObject session);

    /** What the current user's request holds: token, signature. */
    abstract String signature();
}
