/*
 * Checks SettingsContainer's fallbacks and Util's colour arithmetic. The first test initialises
 * the singleton on the test application and compares each getter with the resource it falls back
 * to. The second uses fixed ARGB values whose channels can be worked out by hand.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings' rules: defaults when nothing is stored, and Util's colour helpers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void nothingStoredGivesTheDefaultResources() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsContainer settings = SettingsContainer.getInstance();
        settings.init(app);

        assertEquals(app.getResources().getInteger(R.integer.remind_before_minutes_default), settings.getRemindBeforeMinutes());
        assertEquals(app.getResources().getInteger(R.integer.remind_before_minutes_default), settings.getInt("remind_before_minutes"));
        assertEquals(app.getResources().getInteger(R.integer.map_type_default), settings.getMapType());
        assertEquals(app.getResources().getBoolean(R.bool.reminder_enabled_default), settings.isReminderEnabled());
        assertEquals(app.getString(R.string.reminder_sound_default), settings.getReminderSound());
        // The default position resource holds "latitude,longitude"; it is split at the comma and
        // parsed into a LatLng to match what the getter returns.
        String[] position = app.getString(R.string.last_known_position_default).split(",");
        assertEquals(new LatLng(Double.parseDouble(position[0]), Double.parseDouble(position[1])), settings.getLastKnownPosition());
        assertTrue(settings.isCityEnabled("POZNAN"));
    }

    @Test
    public void colourHelpers() {
        // Alpha 0.6 × 255 = 153 = 0x99, and the RGB part is unchanged.
        assertEquals(0x99112233, Util.getColorWithAlpha(0xFF112233, 0.6f));
        assertEquals(Color.BLACK, Util.getContrastColor(Color.LTGRAY));
        assertEquals(Color.WHITE, Util.getContrastColor(Color.DKGRAY));
        // 10 % darker and opaque; a channel pushed past 255 stays at 255
        assertEquals(0xFFB45A2D, Util.stripAlpha(0x80C86432, -10.0F));
        // 0xF0 = 240 plus 10 % gives 264, which is held at 0xFF, and zero channels stay at zero.
        assertEquals(0xFFFF0000, Util.stripAlpha(0x40F00000, 10.0F));
    }
}
