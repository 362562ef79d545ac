/*
 * Robolectric tests that drive the game activity's Java side: the keyboard dialog, the quick-reply
 * popup, the OBB download and the rewarded-video listener. The class-level shadows replace the
 * static native callbacks. Each replaced call is logged as a list in the shared natives list, and
 * tests compare those entries with call(...). Before each test, start clears that list and then
 * launches JuggernautWars. That launch registers the video listener and starts the OBB download
 * service when the OBB file is missing, as the later tests check.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The game's own jobs, from the start; what reaches the native side is recorded by the shadows below. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameJobsTest.Keyboard.class, GameJobsTest.Popup.class, GameJobsTest.Video.class})
public class GameJobsTest {
    // Static because the shadow methods are static; it is emptied before each test so indices
    // count from that test's first call.
    static final List<List<Object>> natives = new ArrayList<List<Object>>();

    // Stores the method name followed by its arguments, in the same shape call builds, so List
    // equality compares them element by element.
    static void record(Object... call) {
        natives.add(java.util.Arrays.asList(call));
    }

    // Replaces NativeKeyboardDlg's native callbacks so the dialog can run without the game
    // library.
    @Implements(NativeKeyboardDlg.class)
    public static class Keyboard {
        @Implementation protected static void onEditingFinished(String text) { record("onEditingFinished", text); }
        @Implementation protected static void onTextChanged(String text) { record("onTextChanged", text); }
        @Implementation protected static void onKeyboardDialogClosed() { record("onKeyboardDialogClosed"); }
    }

    // Extends ShadowActivity because PopupNotificationActivity is an activity, and replaces only
    // its onQuickReply callback.
    @Implements(PopupNotificationActivity.class)
    public static class Popup extends ShadowActivity {
        @Implementation protected static void onQuickReply(String text, String params) { record("onQuickReply", text, params); }
    }

    @Implements(SupersonicRewardedVideoListener.class)
    public static class Video {
        @Implementation protected static void onVideoAdEnded(boolean needReward) { record("onVideoAdEnded", needReward); }
        @Implementation protected static void onVideoAdError(int code, String description) { record("onVideoAdError", code, description); }
    }

    // Not in the class-level shadows; one test turns it on through its own @Config so that
    // nativeCheckLibrary fails the way an absent native library does.
    @Implements(JuggernautWars.class)
    public static class MissingLibrary extends ShadowActivity {
        @Implementation protected static void nativeCheckLibrary() { throw new UnsatisfiedLinkError("no libgame"); }
    }

    private JuggernautWars activity;

    @Before
    public void start() {
        natives.clear();
        // Built after the clear, so calls made during the start stay in the list.
        activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();
    }

    private static List<Object> call(Object... call) {
        return java.util.Arrays.asList(call);
    }

    private static EditText keyboardInput() {
        // The keyboard is the newest dialog shown, so its input field is found there.
        return ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_input);
    }

    @Test
    public void singleLineKeyboardSetsTheFieldAndClosesOnDone() {
        NativeKeyboardDlg.show(false, false, 0);
        assertTrue(NativeKeyboardDlg.isVisible());
        assertTrue(NativeKeyboardDlg.isKeyboardVisible());
        EditText input = keyboardInput();

        // The symbol limit is set before the text, so "warlord" (7 characters) is cut to its first
        // 4, "warl".
        NativeKeyboardDlg.setMaxSymbols(4);
        NativeKeyboardDlg.setText("warlord");
        NativeKeyboardDlg.setMaxLines(2);
        NativeKeyboardDlg.setRect(10, 100, 200, 40);
        assertEquals("warl", input.getText().toString());
        assertEquals(2, input.getMaxLines());
        // The third argument of setRect, 200, becomes the input's layout width.
        assertEquals(200, ((RelativeLayout.LayoutParams) input.getLayoutParams()).width);

        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The finished text is reported first, and closing the dialog is the last call made.
        assertEquals(call("onEditingFinished", "warl"), natives.get(0));
        assertFalse(NativeKeyboardDlg.isVisible());
        assertEquals(call("onKeyboardDialogClosed"), natives.get(natives.size() - 1));
        assertEquals(0f, NativeKeyboardDlg.getKBHeight(), 0f);
    }

    @Test
    public void sendButtonFinishesAMultilineField() {
        NativeKeyboardDlg.show(false, true, 0);
        NativeKeyboardDlg.setText("one\ntwo");
        // Runs the pending main-looper work so the two-line text is laid out before the line count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, NativeKeyboardDlg.getLinesCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_send).performClick();
        assertEquals(call("onEditingFinished", "one\ntwo"), natives.get(0));
        assertFalse(NativeKeyboardDlg.isVisible());
    }

    @Test
    public void chatKeyboardReportsChangesAndEndsOnNewlineWithoutClosing() {
        // With the first argument true, each edit is reported, and a newline ends editing without
        // closing the dialog.
        NativeKeyboardDlg.show(true, false, 24);
        EditText input = keyboardInput();
        input.setText("hi");
        assertEquals(call("onTextChanged", "hi"), natives.get(natives.size() - 1));

        input.append("\n");
        // The newline is not part of the reported text and is removed from the field.
        assertEquals(call("onEditingFinished", "hi"), natives.get(natives.size() - 1));
        assertEquals("hi", input.getText().toString());
        assertTrue(NativeKeyboardDlg.isVisible());

        NativeKeyboardDlg.hide();
        assertFalse(NativeKeyboardDlg.isVisible());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(call("onKeyboardDialogClosed"), natives.get(natives.size() - 1));
    }

    @Test
    public void barWidthTurnsNegativeFromAndroid71At270Degrees() {
        // Release 7.1 and rotation 270 are the case where the bar width comes out negative.
        ShadowBuild.setVersionRelease("7.1");
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        display.setRotation(Surface.ROTATION_270);
        display.setWidth(1000);
        display.setRealWidth(1048);
        // The width is display width minus real width: 1000 − 1048 = −48. The method is private,
        // so it is reached by reflection.
        assertEquals(-48, (int) ReflectionHelpers.callStaticMethod(NativeKeyboardDlg.class, "getSoftbuttonsbarWidth"));
    }

    @Test
    public void replyPopupSendsTextAndParamsAndCancelsItsNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 14 stands in for the push the popup was opened from; the test expects the
        // reply to cancel it.
        manager.notify(14, new Notification());
        Bundle push = new Bundle();
        push.putString("params", "{\"type\":\"chatMessage\"}");
        Intent intent = new Intent(activity, PopupNotificationActivity.class).putExtras(push);
        PopupNotificationActivity popup = Robolectric.buildActivity(PopupNotificationActivity.class, intent).setup().get();

        ((EditText) popup.findViewById(R.id.reply_input)).setText("on my way");
        popup.findViewById(R.id.reply_send).performClick();

        assertEquals(call("onQuickReply", "on my way", "{\"type\":\"chatMessage\"}"), natives.get(0));
        assertNull(shadowOf(manager).getNotification(14));
        assertTrue(popup.isFinishing());
        // Replying finishes the popup without opening the game.
        assertNull(shadowOf(popup).getNextStartedActivity());

        PopupNotificationActivity bare = Robolectric.buildActivity(PopupNotificationActivity.class).setup().get();
        bare.findViewById(R.id.reply_send).performClick(); // opened with no push bundle
        // With no extras, both the text and the params reach native code as empty strings, not
        // null.
        assertEquals(call("onQuickReply", "", ""), natives.get(1));
    }

    @Test
    @Config(shadows = MissingLibrary.class)
    public void replyPopupStartsTheGameWhenTheLibraryIsMissing() {
        PopupNotificationActivity popup = Robolectric.buildActivity(PopupNotificationActivity.class).setup().get();
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(JuggernautWars.class.getName(), started.getComponent().getClassName());
        // The game is started with notification id 14 in the MRGSNotificationId extra.
        assertEquals(14, started.getIntExtra("MRGSNotificationId", 0));
    }

    /** Runs the download that the start asked for; gives what the start's receiver logged. */
    private String downloadObb(String host) {
        // The service reads its base URL from this system property, and the tests expect the OBB
        // file name to be added after the trailing "/obb/".
        System.setProperty("juggernautwars.obb.host", host);
        Intent started = shadowOf(activity).getNextStartedService();
        // onHandleIntent is called directly, so the download runs to its end on the test thread
        // before the log is read.
        Robolectric.buildService(LocalOBBDownloaderService.class, started).create().get().onHandleIntent(started);
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[JuggernautWars]")) {
            // Only the download messages are kept, each ended by ";", so a test can match their
            // order as one string.
            if (item.msg.startsWith("OBB download")) log += item.msg + ";";
        }
        return log;
    }

    @Test
    public void theStartDownloadsAMissingObbReportingProgress() throws Exception {
        final byte[] obb = new byte[1500];
        // A nonzero last byte tells a downloaded file apart from one left filled with zeros.
        obb[1499] = 7;
        // Port 0 lets the system pick a free port, which the URL then reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/obb/main.10002068.com.my.juggernautwars.obb", exchange -> {
            exchange.sendResponseHeaders(200, obb.length);
            exchange.getResponseBody().write(obb);
            exchange.close();
        });
        server.start();
        try {
            String log = downloadObb("http://127.0.0.1:" + server.getAddress().getPort() + "/obb/");
            // With a fixed Content-Length of 1500, the last progress line reports 1500 of 1500.
            assertTrue(log, log.startsWith("OBB download started;") && log.endsWith("progress 1500 of 1500;OBB download completed;"));
        } finally {
            server.stop(0);
        }
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.my.juggernautwars/main.10002068.com.my.juggernautwars.obb");
        assertArrayEquals(obb, java.nio.file.Files.readAllBytes(file.toPath()));
        JuggernautWars again = Robolectric.buildActivity(JuggernautWars.class).setup().get();
        // Once the file is in place, a new start asks for no download.
        assertNull(shadowOf(again).getNextStartedService());
    }

    @Test
    public void obbDownloadFailsWhenTheHostDoesNotAnswer() throws Exception {
        // Binding and then closing gives a port where nothing listens, so the connection is
        // refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        String log = downloadObb("http://127.0.0.1:" + port + "/obb/");
        assertTrue(log, log.startsWith("OBB download started;OBB download failed: LocalOBBDownloaderService error, failed to load obb"));
    }

    @Test
    public void aBrokenOffObbDownloadLeavesNoFileSoTheNextStartDownloadsAgain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/obb/", exchange -> {
            // In the JDK's HttpServer a length of 0 means chunked with no stated size, which is
            // why progress reports a total of −1.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1500]);
            exchange.getResponseBody().flush();
            // Throwing after 1500 bytes ends the stream without its final chunk, which the client
            // reports as Premature EOF.
            throw new java.io.IOException("connection lost");
        });
        server.start();
        try {
            String log = downloadObb("http://127.0.0.1:" + server.getAddress().getPort() + "/obb/");
            assertTrue(log, log.endsWith("progress 1500 of -1;OBB download failed: LocalOBBDownloaderService error, failed to load obb, exception Premature EOF;"));
        } finally {
            server.stop(0);
        }
        // A new start asks for the download again, so the broken-off download left no file that
        // passes as complete.
        assertNotNull(shadowOf(Robolectric.buildActivity(JuggernautWars.class).setup().get()).getNextStartedService());
    }

    @Test
    public void rewardedVideoEventsReachTheRegisteredListener() {
        // The listener was registered with IronSource during the activity start in start().
        RewardedVideoListener listener = IronSource.getRewardedVideoListener();
        listener.onRewardedVideoAvailabilityChanged(true);
        assertTrue(JuggernautWars.isVideoAvailable());
        listener.onRewardedVideoAvailabilityChanged(false);
        assertFalse(JuggernautWars.isVideoAvailable());

        listener.onRewardedVideoAdOpened();
        // A reward between open and close makes that close report true; the second open and close
        // have no reward, so they report false.
        listener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
        listener.onRewardedVideoAdClosed();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdClosed();
        // A failed show is reported with IronSource's own code and message.
        listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"));

        assertEquals(call("onVideoAdEnded", true), natives.get(0));
        assertEquals(call("onVideoAdEnded", false), natives.get(1));
        assertEquals(call("onVideoAdError", 509, "Show Fail - No ads to show"), natives.get(2));
    }
}
