/*
 * Checks the guide screen anne: its settings button starts the system details screen for this
 * app's package, which StandIns.nextStarted returns, and its home button finishes the activity.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnneTest {

    @Test
    public void theButtonOpensThisAppsSettingsAndHomeCloses() {
        anne guide = Robolectric.buildActivity(anne.class).setup().get();
        anne.settingsbutton.performClick();
        Intent settings = StandIns.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // A package: URI naming this app, the form ACTION_APPLICATION_DETAILS_SETTINGS takes.
        assertEquals("package:com.evnerix.dsu_abookn", settings.getDataString());

        anne.homebutton.performClick();
        assertTrue(guide.isFinishing());
    }
}
