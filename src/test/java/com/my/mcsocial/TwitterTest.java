/*
 * Tests Twitter login, user lookups, id lists, tweeting and errors through MCSocialCpp with social
 * id 2, against an in-process HTTP server that twitter4j is pointed at through system properties.
 * setUp resets the recorded calls, events and answers, builds the activity, logs out and installs
 * the OAuth answers. login opens the authorization dialog, checks its URL, feeds the redirect to
 * the WebView client and waits for success. Results arrive asynchronously, so await keeps idling
 * the main looper and polling the shadow's records.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.pelraro.mrgservice.MRGSSocial;
import twitter4j.TwitterObjectFactory;

/** Twitter's jobs through MCSocialCpp (social id 2), twitter4j pointed at a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMCSocialCpp.class)
public class TwitterTest {
    /** The local server's answers: path prefix -> "status body". */
    static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when base is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = "404 {}";
            // Every key that prefixes the request path is checked, and a later match replaces an
            // earlier one. Any path that no key matches gets the "404 {}" default.
            for (Map.Entry<String, String> e : answers.entrySet()) {
                if (exchange.getRequestURI().getPath().startsWith(e.getKey())) answer = e.getValue();
            }
            // An answer is a three-digit status, a space, then the body. For "200 {'id':777}",
            // substring(4) yields {'id':777}, which becomes {"id":777} once the single quotes are
            // swapped, and the status is 200.
            byte[] body = answer.substring(4).replace('\'', '"').getBytes("UTF-8");
            exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        // Sets twitter4j.oauth.requestTokenURL, authorizationURL and accessTokenURL to base plus
        // "/requestToken" and so on.
        for (String url : new String[] {"requestToken", "authorization", "accessToken"}) System.setProperty("twitter4j.oauth." + url + "URL", base + "/" + url);
    }

    @Before
    public void setUp() {
        ShadowMCSocialCpp.calls.clear();
        MRGSSocial.events.clear();
        answers.clear();
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // Starts each test logged out, so a session from an earlier test cannot skip the OAuth
        // dialog.
        MCSocialCpp.logout(2);
        answers.put("/requestToken", "200 oauth_token=rt&oauth_token_secret=rts");
        // The access token "12-at" and the secret "ats" are what getAuthInfo later reports.
        answers.put("/accessToken", "200 oauth_token=12-at&oauth_token_secret=ats");
        answers.put("/1.1/account/verify_credentials", "200 {'id':12,'screen_name':'bob'}");
    }

    static <T> T await(Callable<T> answer) throws Exception {
        // Up to 500 rounds 10 ms apart, about 5 seconds. Each round runs whatever is posted to the
        // main looper before asking again, and any non-null result ends the wait.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = answer.call();
            if (result != null) return result;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    static Object[] await(String nativeName) throws Exception {
        Object[] call = await(() -> ShadowMCSocialCpp.last(nativeName));
        // Clearing after the read keeps a later await of the same name from seeing this stale
        // call.
        ShadowMCSocialCpp.calls.clear();
        return call;
    }

    static WebView authorizationScreen() throws Exception {
        ViewGroup screen = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Returns the content view of the newest dialog only while it is showing; null keeps
            // the poll going.
            return d != null && d.isShowing() ? (ViewGroup) d.findViewById(android.R.id.content) : null;
        });
        return (WebView) screen.getChildAt(0);
    }

    static void login() throws Exception {
        MCSocialCpp.login(2);
        WebView screen = authorizationScreen();
        assertEquals(base + "/authorization?oauth_token=rt", shadowOf(screen).getLastLoadedUrl());
        // Feeds the redirect carrying the verifier to the dialog's WebView client, as if the page
        // had navigated there, which finishes the token exchange.
        shadowOf(screen).getWebViewClient().shouldOverrideUrlLoading(screen, "juggernautwars://twitter?oauth_token=rt&oauth_verifier=v");
        await("onLoginSuccess");
    }

    @Test
    public void loginAndLogout() throws Exception {
        login();
        assertTrue(MCSocialCpp.isLoggedIn(2));
        assertEquals("12-at", MCSocialCpp.getAuthInfo(2).accessToken());
        assertEquals("ats", MCSocialCpp.getAuthInfo(2).tokenSecret());
        assertTrue(MRGSSocial.events.stream().anyMatch(e -> e[0].equals("onLogin") && e[1].equals("twitter")));
        MCSocialCpp.logout(2);
        assertFalse(MCSocialCpp.isLoggedIn(2));
        assertNull(MCSocialCpp.getAuthInfo(2));
    }

    @Test
    public void currentUser() throws Exception {
        login();
        MCSocialCpp.getCurrentUser(2);
        assertEquals("bob", ((MCSUser) await("onCurrentUserSuccess")[2]).nick());
    }

    @Test
    public void userAndUsers() throws Exception {
        login();
        answers.put("/1.1/users/show", "200 {'id':7}");
        answers.put("/1.1/users/lookup", "200 [{'id':7},{'id':8}]");
        MCSocialCpp.getUser(2, "7");
        assertEquals("7", ((MCSUser) await("onUserSuccess")[2]).userId());
        MCSocialCpp.getUsers(2, Arrays.asList("7", "8"));
        assertEquals("8", ((MCSUser) ((List<?>) await("onUsersSuccess")[2]).get(1)).userId());
    }

    @Test
    public void friendsAreFollowings() throws Exception {
        login();
        answers.put("/1.1/friends/ids", "200 {'ids':[2,3],'next_cursor':0}");
        answers.put("/1.1/followers/ids", "200 {'ids':[1],'next_cursor':0}");
        MCSocialCpp.getFriendsIds(2);
        assertEquals(Arrays.asList("2", "3"), await("onFriendsIdsSuccess")[2]);
        MCSocialCpp.twitterGetFollowersIds();
        // Followings reuse the friends/ids answer, so the false flag comes with ["2", "3"], while
        // the followers flag is true with ["1"].
        assertArrayEquals(new Object[] {"onTwitterIdsSuccess", true, Arrays.asList("1")}, await("onTwitterIdsSuccess"));
        MCSocialCpp.twitterGetFollowingsIds();
        assertArrayEquals(new Object[] {"onTwitterIdsSuccess", false, Arrays.asList("2", "3")}, await("onTwitterIdsSuccess"));
    }

    @Test
    public void tweet() throws Exception {
        login();
        answers.put("/1.1/statuses/update", "200 {'id':777}");
        MCSocialCpp.postOnWall(2, new MCSPost());
        assertEquals("777", await("onPostSuccess")[2]);
    }

    @Test
    public void avatarSizes() throws Exception {
        // The image URL ends in _normal. The expected values map 24 to _mini, 48 to _normal, 73 to
        // _bigger, and 200 to no suffix.
        MCSUser user = MCSTwitterUser.fromTwitterUser(TwitterObjectFactory.createUser("{'profile_image_url':'http://i/abc_normal.png'}"));
        assertEquals("http://i/abc_mini.png", user.getAvatarUrl(24, 24));
        assertEquals("http://i/abc_normal.png", user.getAvatarUrl(48, 48));
        assertEquals("http://i/abc_bigger.png", user.getAvatarUrl(73, 73));
        assertEquals("http://i/abc.png", user.getAvatarUrl(200, 200));
    }

    static int code(String nativeName) throws Exception {
        Object[] call = await(nativeName);
        // Every error callback records the exception last, whatever precedes it.
        return ((MCSocialException) call[call.length - 1]).getCode();
    }

    @Test
    public void errorsReachEachCallback() throws Exception {
        MCSocialCpp.getCurrentUser(2);
        // Before any login, asking for the current user fails with code -1.
        assertEquals(-1, code("onCurrentUserError"));
        MCSocialCpp.login(2);
        authorizationScreen();
        // Cancelling the authorization dialog reports LOGIN_CANCELLED.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(MCSTwitter.LOGIN_CANCELLED, code("onLoginError"));
        login();
        // "/1.1/" prefixes every REST path, so each call from here gets a 401 whose Twitter error
        // code 89 becomes the exception's code.
        answers.put("/1.1/", "401 {'errors':[{'code':89,'message':'expired'}]}");
        MCSocialCpp.getUser(2, "7");
        assertEquals(89, code("onUserError"));
        MCSocialCpp.getFriendsIds(2);
        assertEquals(89, code("onFriendsIdsError"));
        MCSocialCpp.twitterGetFollowingsIds();
        assertEquals(89, code("onTwitterIdsError"));
        MCSocialCpp.postOnWall(2, new MCSPost());
        assertEquals(89, code("onPostError"));
        MCSocialCpp.logout(2);
        // Once logged out, a failed request-token step reports the HTTP status 401 as the login
        // error code.
        answers.put("/requestToken", "401 {}");
        MCSocialCpp.login(2);
        assertEquals(401, code("onLoginError"));
    }
}
