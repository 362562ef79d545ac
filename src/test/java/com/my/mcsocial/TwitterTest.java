package com.my.mcsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.juggernautwars.JuggernautWars;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.pelraro.mrgservice.MRGSSocial;
import twitter4j.TwitterObjectFactory;

/** Twitter's jobs through MCSocialCpp (social id 2), twitter4j pointed at a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMCSocialCpp.class)
public class TwitterTest {
    /** The local server's answers: path prefix -> status and body. */
    static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = "404 {}";
            for (Map.Entry<String, String> e : answers.entrySet()) {
                if (exchange.getRequestURI().getPath().startsWith(e.getKey())) answer = e.getValue();
            }
            byte[] body = answer.substring(4).replace('\'', '"').getBytes("UTF-8");
            exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
    }

    @Before
    public void setUp() {
        ShadowMCSocialCpp.calls.clear();
        MRGSSocial.events.clear();
        answers.clear();
        Robolectric.buildActivity(JuggernautWars.class).setup();
        MCSocialCpp.logout(2);
        answers.put("/oauth/request_token", "200 oauth_token=rt&oauth_token_secret=rts&oauth_callback_confirmed=true");
        answers.put("/oauth/access_token", "200 oauth_token=12-at&oauth_token_secret=ats&user_id=12");
        answers.put("/1.1/account/verify_credentials", "200 {'id':12,'screen_name':'bob','name':'Bob'}");
    }

    /** Waits for the background call's answer to reach the native side. */
    static Object[] await(String nativeName) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] call = ShadowMCSocialCpp.last(nativeName);
            if (call != null) return call;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + nativeName);
    }

    static WebView authorizationScreen() throws InterruptedException {
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void login() throws InterruptedException {
        MCSocialCpp.login(2);
        WebView screen = authorizationScreen();
        assertEquals(base + "/oauth/authorize?oauth_token=rt", shadowOf(screen).getLastLoadedUrl());
        shadowOf(screen).getWebViewClient().shouldOverrideUrlLoading(screen, "juggernautwars://twitter?oauth_token=rt&oauth_verifier=v");
        await("onLoginSuccess");
    }

    static Object[] loggedInCall(String path, String answer, Runnable job, String nativeName) throws InterruptedException {
        login();
        answers.put(path, answer);
        job.run();
        return await(nativeName);
    }

    @Test
    public void loginGivesTheTokensAndLogoutEndsThem() throws Exception {
        assertFalse(MCSocialCpp.isLoggedIn(2));
        login();
        assertTrue(MCSocialCpp.isLoggedIn(2));
        MCSAuthInfo info = MCSocialCpp.getAuthInfo(2);
        assertEquals("12-at", info.accessToken());
        assertEquals("ats", info.tokenSecret());
        assertEquals("twitter", MRGSSocial.events.get(0)[1]);
        MCSocialCpp.logout(2);
        assertFalse(MCSocialCpp.isLoggedIn(2));
        assertNull(MCSocialCpp.getAuthInfo(2));
    }

    @Test
    public void currentUser() throws Exception {
        MCSUser user = (MCSUser) loggedInCall("/x", "200 {}", () -> MCSocialCpp.getCurrentUser(2), "onCurrentUserSuccess")[2];
        assertEquals("bob", user.nick());
    }

    @Test
    public void user() throws Exception {
        Object[] call = loggedInCall("/1.1/users/show", "200 {'id':7,'screen_name':'al'}", () -> MCSocialCpp.getUser(2, "7"), "onUserSuccess");
        assertEquals("7", ((MCSUser) call[2]).userId());
    }

    @Test
    public void users() throws Exception {
        Object[] call = loggedInCall("/1.1/users/lookup", "200 [{'id':7},{'id':8}]", () -> MCSocialCpp.getUsers(2, Arrays.asList("7", "8")), "onUsersSuccess");
        assertEquals("8", ((MCSUser) ((List<?>) call[2]).get(1)).userId());
    }

    @Test
    public void friendsAreMutualFollowers() throws Exception {
        answers.put("/1.1/friends/ids", "200 {'ids':[2,3,4],'next_cursor':0}");
        Object[] call = loggedInCall("/1.1/followers/ids", "200 {'ids':[1,2,3],'next_cursor':0}", () -> MCSocialCpp.getFriendsIds(2), "onFriendsIdsSuccess");
        assertEquals(Arrays.asList("2", "3"), call[2]);
        MCSocialCpp.twitterGetFollowersIds();
        assertEquals(Arrays.asList(true, Arrays.asList("1", "2", "3")), Arrays.asList(await("onTwitterIdsSuccess")).subList(1, 3));
        ShadowMCSocialCpp.calls.clear();
        MCSocialCpp.twitterGetFollowingsIds();
        assertEquals(Arrays.asList(false, Arrays.asList("2", "3", "4")), Arrays.asList(await("onTwitterIdsSuccess")).subList(1, 3));
    }

    @Test
    public void tweet() throws Exception {
        MCSPost post = new MCSPost();
        post.setMessage("hi");
        Object[] call = loggedInCall("/1.1/statuses/update", "200 {'id':777,'text':'hi'}", () -> MCSocialCpp.postOnWall(2, post), "onPostSuccess");
        assertEquals("777", call[2]);
    }

    @Test
    public void avatarSizes() throws Exception {
        MCSUser user = MCSTwitterUser.fromTwitterUser(TwitterObjectFactory.createUser("{\"id\":1,\"profile_image_url\":\"http://i/abc_normal.png\"}"));
        assertEquals("http://i/abc_mini.png", user.getAvatarUrl(24, 24));
        assertEquals("http://i/abc_normal.png", user.getAvatarUrl(48, 48));
        assertEquals("http://i/abc_bigger.png", user.getAvatarUrl(73, 73));
        assertEquals("http://i/abc.png", user.getAvatarUrl(200, 200));
    }

    static int code(String nativeName) throws InterruptedException {
        Object[] call = await(nativeName);
        return ((MCSocialException) call[call.length - 1]).getCode();
    }

    @Test
    public void errorsReachEachCallback() throws Exception {
        MCSocialCpp.getCurrentUser(2);
        assertEquals(-1, code("onCurrentUserError"));
        MCSocialCpp.login(2);
        authorizationScreen();
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(MCSTwitter.LOGIN_CANCELLED, code("onLoginError"));
        login();
        answers.remove("/1.1/account/verify_credentials");
        answers.put("/1.1/", "401 {'errors':[{'code':89,'message':'Invalid or expired token'}]}");
        MCSocialCpp.getUser(2, "7");
        assertEquals(89, code("onUserError"));
        MCSocialCpp.getUsers(2, Arrays.asList("7"));
        assertEquals(89, code("onUsersError"));
        MCSocialCpp.getFriendsIds(2);
        assertEquals(89, code("onFriendsIdsError"));
        MCSocialCpp.twitterGetFollowingsIds();
        assertEquals(89, code("onTwitterIdsError"));
        MCSocialCpp.postOnWall(2, new MCSPost());
        assertEquals(89, code("onPostError"));
        MCSocialCpp.logout(2);
        ShadowMCSocialCpp.calls.clear();
        answers.put("/oauth/request_token", "401 {}");
        MCSocialCpp.login(2);
        assertEquals(401, code("onLoginError"));
    }
}
