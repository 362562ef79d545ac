package com.my.juggernautwars;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.my.mcsocial.MCSConfig;
import com.my.mcsocial.MCSocial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.mrgservice.MRGService;

/** The start: the README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class JuggernautWarsTest {
    @Test
    public void startsWithMCSocialAndMRGS() {
        // setup() takes the activity through create, start and resume, so the whole start-up path
        // has run before any check.
        JuggernautWars activity = Robolectric.buildActivity(JuggernautWars.class).setup().get();

        assertTrue(MCSocial.isInitialized());
        // MCSocial.xml ships with Debug off; the default is on.
        assertFalse(MCSConfig.instance().debug());
        // The service must hold this very activity instance, not an earlier one.
        assertSame(activity, MRGService.instance().getCurrentActivity());
    }
}
