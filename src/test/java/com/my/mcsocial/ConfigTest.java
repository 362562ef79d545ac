/*
 * Checks MCSConfig as set by the shipped MCSocial.xml and by XML handed to its private
 * loadFromInputStream, which load() reaches by reflection. It also checks MCSocialCpp's version
 * strings and social ids that no network answers. MCSConfig.instance() is one shared object, so
 * settings loaded here last into later tests unless the file is loaded again.
 */
package com.my.mcsocial;

import static org.junit.Assert.*;

import android.app.Activity;

import com.my.juggernautwars.JuggernautWars;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Test
    public void settingsFromTheFileVersionsAndUnknownSocial() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        assertFalse(MCSConfig.instance().debug()); // the file turns the default off
        assertEquals("2.2.10", MCSocialCpp.getVersion());
        assertEquals("1.6.8", MCSocialCpp.getVkSDKVersion());
        assertEquals("", MCSocialCpp.getFbSDKVersion());
        // Social ids 6 and 42 are not logged in and have no auth info, and logging one out is
        // accepted.
        assertFalse(MCSocialCpp.isLoggedIn(6));
        assertNull(MCSocialCpp.getAuthInfo(42));
        MCSocialCpp.logout(7);
        GoogleGamesTest.idle();
        GoogleGamesTest.login(); // a server auth code needs the file's ClientId
        assertEquals("auth-code", MCSocialCpp.getAuthInfo(7).accessToken());
    }

    /** RequestToken (any case) gives the ID token instead of the server auth code; a broken file changes nothing. */
    @Test
    public void requestTokenAndMalformedFile() throws Exception {
        Activity activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();
        MCSocialCpp.logout(7);
        GoogleGamesTest.idle();
        // RequestToken is written as 'True' to show that the check ignores case; Debug true is
        // what the failed load below must leave in place.
        load("<MCSocial><Options><Debug>true</Debug></Options><ExternalSDK><GoogleGames ClientId='c' RequestToken='True'/></ExternalSDK></MCSocial>");
        try {
            // The truncated XML fails to parse, and the reflective call wraps that failure in
            // InvocationTargetException; debug still being true shows that the earlier settings
            // survived.
            load("<MCSocial><Options><Debug>false");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(MCSConfig.instance().debug());
        }
        GoogleGamesTest.login();
        assertEquals("id-token", MCSocialCpp.getAuthInfo(7).accessToken());
        MCSConfig.instance().loadFromFile(activity); // the file's settings again, for the other tests
    }

    private static void load(String xml) throws Exception {
        Method m = MCSConfig.class.getDeclaredMethod("loadFromInputStream", java.io.InputStream.class);
        m.setAccessible(true);
        m.invoke(MCSConfig.instance(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }
}
