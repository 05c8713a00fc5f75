/*
 * Checks that a bare launch of MainActivity makes a permission request whose first entry is
 * READ_PHONE_STATE, and that views down to the mode detail label and the last slot badge button,
 * index 6, are bound.
 */
package com.jalnotia.fourd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startAsksForPhoneStateWithEveryViewFound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(activity.modeDetailLabel);
        assertNotNull(activity.slotBadgeButtons[6]);
    }
}
