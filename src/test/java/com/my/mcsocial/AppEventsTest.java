/*
 * Checks the calls the app-event helpers make on the Facebook AppEventsLogger once the game's
 * activity has started. The logger keeps each call in its static logged list as an Object[] of the
 * method name and its arguments. setUp empties that list before starting the activity, so
 * activation is the first entry. events() then flattens the entries into string lists that one
 * expected sequence can be compared with.
 */
package com.my.mcsocial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.my.juggernautwars.JuggernautWars;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** App events from the start: activation under the configured app id, each event's name and parameters. */
@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
    private ActivityController<JuggernautWars> controller;

    @Before
    public void setUp() {
        // logged is static and outlives each test, so it is emptied before the activity starts;
        // otherwise entries from an earlier test would come before activateApp.
        AppEventsLogger.logged.clear();
        controller = Robolectric.buildActivity(JuggernautWars.class).setup();
    }

    /** Each logged event as its name, then its parameters as "key=value", in order. */
    private static List<List<String>> events() {
        List<List<String>> result = new ArrayList<List<String>>();
        for (Object[] call : AppEventsLogger.logged) {
            List<String> line = new ArrayList<String>();
            for (Object arg : call) {
                if (arg instanceof Bundle) {
                    Bundle b = (Bundle) arg;
                    // A TreeSet sorts the keys, so the order does not depend on the Bundle; upper
                    // case sorts before lower case, so purchaseCustom's keys read Currency, Level,
                    // PaymentNumber, valueToSum.
                    for (String key : new TreeSet<String>(b.keySet())) line.add(key + "=" + b.get(key));
                } else if (arg != null) {
                    // Null arguments are dropped, so an event logged without parameters reads as
                    // just the method and the event name.
                    line.add(String.valueOf(arg));
                }
            }
            result.add(line);
        }
        return result;
    }

    @Test
    public void activationAndEventsReachTheLogger() {
        // Pausing before any event puts deactivateApp, with the same app id, right after the
        // activateApp from setUp.
        controller.pause();
        AppEvents.playerLevel(5);
        AppEvents.heroCount(3);
        AppEvents.vipLevel(2);
        AppEvents.defeatFirstBoss(4);
        AppEvents.completedPVELevel(6);
        AppEvents.completeTutorial();
        AppEvents.fbConnect(1);
        AppEvents.subscription();
        // By the expected list, purchaseCustom("pay", 2, 9, 4.5f, "USD") becomes event pay with
        // PaymentNumber=2, Level=9, valueToSum=4.5 and Currency=USD.
        AppEvents.purchaseCustom("pay", 2, 9, 4.5f, "USD");

        String level = AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, ok = AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;
        assertEquals(Arrays.asList(
                Arrays.asList("activateApp", "000000000000001"),
                Arrays.asList("deactivateApp", "000000000000001"),
                Arrays.asList("logEvent", level, "LEVEL=5"),
                Arrays.asList("logEvent", "heroCount", "heroCount=3"),
                Arrays.asList("logEvent", "vipLevel", "LEVEL=2"),
                Arrays.asList("logEvent", "defeatedFirstBoss"),
                Arrays.asList("logEvent", "completedPVELevel", "level=6"),
                Arrays.asList("logEvent", ok, "SUCCESS=True"),
                Arrays.asList("logEvent", "fbConnect"),
                Arrays.asList("logEvent", "subscription"),
                Arrays.asList("logEvent", "pay", "Currency=USD", "Level=9", "PaymentNumber=2", "valueToSum=4.5")), events());
    }

    @Test
    public void purchaseIsLoggedOnlyWithAnIsoCurrency() {
        // Emptied again because setUp left activateApp at index 0, which would break both the size
        // check and get(0) below.
        AppEventsLogger.logged.clear();
        AppEvents.purchase(2.5f, "GEMS");
        assertEquals(0, AppEventsLogger.logged.size());

        AppEvents.purchase(2.5f, "EUR");
        assertArrayEquals(new Object[]{"logPurchase", BigDecimal.valueOf(2.5f), Currency.getInstance("EUR")}, AppEventsLogger.logged.get(0));
    }
}
