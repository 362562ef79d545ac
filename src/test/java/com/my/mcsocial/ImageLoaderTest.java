/*
 * Checks MCSocialImageLoader downloads for Facebook and Google Games against a local HTTP server
 * that serves one PNG at /a.png. The shadow stores each onImageDownloaded result in got under
 * "socialId url", and the test polls until four results arrive. Facebook must hand back the served
 * bytes unchanged, Google Games a re-encoded PNG of width 1, and a missing image an empty string.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.my.juggernautwars.JuggernautWars;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageLoaderTest.ShadowImageLoader.class)
public class ImageLoaderTest {
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    /**
     * Written by the shadow and read by the test's wait loop, so the shadow's writes lock on it.
     */
    static final Map<String, String> got = new HashMap<>();

    /** Keeps what reaches the native onImageDownloaded, by "socialId url". */
    @Implements(MCSocialImageLoader.class)
    public static class ShadowImageLoader {
        @Implementation
        protected static void onImageDownloaded(int socialId, String url, String base64data) {
            synchronized (got) {
                got.put(socialId + " " + url, base64data);
            }
        }
    }

    @Test
    public void downloadsThroughImageManagerOrFromTheUrl() throws Exception {
        final byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /a.png has a handler, so /missing.png gets the JDK server's 404.
        server.createContext("/a.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Robolectric.buildActivity(JuggernautWars.class).setup();
            for (int social : new int[] {MCSocial.FACEBOOK, MCSocial.GOOGLE_GAMES}) {
                MCSocialImageLoader.downloadImage(social, base + "/a.png");
                MCSocialImageLoader.downloadImage(social, base + "/missing.png");
            }
            // Waits up to 200 rounds of 50 ms, 10 seconds in all, and idles the main looper each
            // round so that results posted there are delivered.
            for (int i = 0; i < 200 && got.size() < 4; i++) {
                Thread.sleep(50);
                GoogleGamesTest.idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals(PNG, got.get("1 " + base + "/a.png"));
        byte[] encoded = Base64.decode(got.get("7 " + base + "/a.png"), Base64.DEFAULT);
        // Bytes 1 to 3 of any PNG file spell PNG, so this checks the format without comparing the
        // bytes themselves.
        assertEquals("PNG", new String(encoded, 1, 3, "US-ASCII"));
        assertEquals(1, BitmapFactory.decodeByteArray(encoded, 0, encoded.length).getWidth());
        assertEquals("", got.get("1 " + base + "/missing.png"));
        assertEquals("", got.get("7 " + base + "/missing.png"));
    }
}
