/*
 * Checks the settings and info screens that MapsActivity opens from its navigation drawer, and
 * checks that changes made there reach SettingsContainer, the zone-visibility broadcasts and the
 * position labels. Each test gets a fresh activity from start. open taps a drawer item and returns
 * the fragment now in the detail container. preference uses the settings screen already shown or
 * opens it. The dialog helpers act on ShadowDialog's latest dialog, so each one is called right
 * after the click that shows its dialog, and every click that posts work is followed by
 * AppTestSupport.idle.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.google.android.material.navigation.NavigationView;
import com.valnenia.strefaparkowania.containers.CurrentPositionInfo;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.prefs.SeekBarPreferenceCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, its dialogs and the info screen, opened from MapsActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Replaced before every test, so no screen, dialog or drawer state carries over from one test
     * to the next.
     */
    private MapsActivity activity;

    @Before
    public void start() {
        activity = AppTestSupport.start().get();
    }

    @Test
    public void settingsOpensFromTheDrawerAndBackClosesIt() {
        // The settings screen sets its own toolbar title and locks the drawer closed while it is
        // shown.
        assertTrue(open(R.id.nav_settings) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.action_settings), title());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLockMode());

        // Back pops the settings screen: the zones fragment returns, the title is the application
        // name, and the drawer is unlocked.
        back();
        assertTrue(shown() instanceof ParkingZonesFragment);
        assertEquals(activity.getApplicationName(), title());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLockMode());
    }

    @Test
    public void aSwitchOnTheScreenIsWhatTheAppReads() {
        // Reminders start enabled, and one click on the switch changes both the preference and
        // what SettingsContainer reports, with no separate save step.
        assertTrue(SettingsContainer.getInstance().isReminderEnabled());
        TwoStatePreference reminder = preference("reminder_enabled");
        reminder.performClick();
        assertFalse(reminder.isChecked());
        assertFalse(SettingsContainer.getInstance().isReminderEnabled());
    }

    @Test
    public void seekBarOkKeepsTheMinutesAndAnulujDoesNot() {
        // The seek bar dialog shows up as a fragment only after the looper runs; progress 25 plus
        // OK stores 25 minutes.
        preference("remind_before_minutes").performClick();
        AppTestSupport.idle();
        seekBarDialog().setProgress(25);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(25, SettingsContainer.getInstance().getRemindBeforeMinutes());

        preference("remind_before_minutes").performClick();
        AppTestSupport.idle();
        // Progress 5 followed by the negative button is thrown away, so the stored value stays at
        // 25.
        seekBarDialog().setProgress(5);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(25, SettingsContainer.getInstance().getRemindBeforeMinutes());

        // the bar opens on the stored value, so OK alone keeps it
        preference("remind_before_minutes").performClick();
        AppTestSupport.idle();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(25, SettingsContainer.getInstance().getRemindBeforeMinutes());
    }

    @Test
    public void citiesDialogOkDropsAndLoadsTheCityAnulujChangesNothing() {
        // The negative button keeps KRAKOW enabled and sends no ZONE_VISIBILITY_CHANGE broadcast
        // at all.
        chooseCities(AlertDialog.BUTTON_NEGATIVE, "Kraków");
        assertTrue(SettingsContainer.getInstance().isCityEnabled("KRAKOW"));
        assertTrue(zoneBroadcasts().isEmpty());

        // OK disables KRAKOW and broadcasts VIS_KRAKOW as false; the default of true means a
        // missing extra would fail the check.
        chooseCities(AlertDialog.BUTTON_POSITIVE, "Kraków");
        assertFalse(SettingsContainer.getInstance().isCityEnabled("KRAKOW"));
        assertFalse(zoneBroadcasts().get(0).getBooleanExtra("VIS_KRAKOW", true));
        // Back on the map, a fix in central Kraków finds no zone and no city, because Kraków's
        // data has been dropped.
        back();
        AppTestSupport.fix(50.0614, 19.9366, 10);
        assertEquals(activity.getString(R.string.outside_of_zones), text(R.id.inzone));
        assertEquals("", CurrentPositionInfo.getCurrentZone().getCityZoneName());

        // A second OK on the same toggle re-enables Kraków, and its data is loaded again, so a fix
        // there resolves to Strefa A once more.
        chooseCities(AlertDialog.BUTTON_POSITIVE, "Kraków");
        assertTrue(SettingsContainer.getInstance().isCityEnabled("KRAKOW"));
        back();
        AppTestSupport.fix(50.0615, 19.9366, 10);
        assertEquals("Strefa A", text(R.id.inzone));
    }

    @Test
    public void aCityTappedBackToItsFirstStateIsLeftOutOfTheBroadcast() {
        // Kraków is tapped twice and ends as it started, while Poznań is tapped once, so the ZONES
        // extra names only POZNAN.
        chooseCities(AlertDialog.BUTTON_POSITIVE, "Kraków", "Poznań", "Kraków");

        assertTrue(SettingsContainer.getInstance().isCityEnabled("KRAKOW"));
        assertFalse(SettingsContainer.getInstance().isCityEnabled("POZNAN"));
        assertArrayEquals(new String[] {"POZNAN"}, zoneBroadcasts().get(0).getStringArrayExtra("ZONES"));
    }

    @Test
    public void thePickedReminderSoundIsStoredAndShownSilentAsEmpty() {
        Preference sound = preference("reminder_sound");
        // The sound preference starts the ringtone picker for a result, and the test checks both
        // the picker action and the request code it uses.
        sound.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(4561, picker.requestCode);

        // receiveResult delivers a picked URI back against the recorded intent; the container
        // keeps the URI's string form, and the summary shows that sound's title.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Settings.System.DEFAULT_NOTIFICATION_URI));
        AppTestSupport.idle();
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), SettingsContainer.getInstance().getReminderSound());
        assertEquals("Domyślny dźwięk powiadomienia", sound.getSummary());

        // A result with no picked URI stores an empty string, and the summary switches to its
        // other text.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        AppTestSupport.idle();
        assertEquals("", SettingsContainer.getInstance().getReminderSound());
        assertEquals("Brak", sound.getSummary());
    }

    @Test
    public void infoOpensFromTheDrawerAndBackClosesIt() {
        // The info fragment must be on screen, not only attached, and it also locks the drawer and
        // sets its own title.
        Fragment info = open(R.id.nav_info);
        assertTrue(info instanceof InfoFragment);
        assertEquals(activity.getString(R.string.application_info_toolbar), title());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLockMode());
        assertTrue(info.getView().isShown());

        back();
        assertTrue(shown() instanceof ParkingZonesFragment);
        assertEquals(activity.getApplicationName(), title());
    }

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would, and idle lets the
     * resulting fragment transaction commit.
     */
    private Fragment open(int drawerItem) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        AppTestSupport.idle();
        return shown();
    }

    private <T extends Preference> T preference(String key) {
        // If settings is already shown it is used as is, so repeated lookups within one test act
        // on the same screen.
        SettingsFragment settings = shown() instanceof SettingsFragment ? (SettingsFragment) shown() : (SettingsFragment) open(R.id.nav_settings);
        return settings.findPreference(key);
    }

    private SeekBarPreferenceCompat seekBarDialog() {
        // The dialog fragment is looked up by this tag in the activity's fragment manager, and the
        // cast expects the seek bar dialog to be the one shown.
        return (SeekBarPreferenceCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    /** Opens the cities dialog, taps the named cities in turn and closes it with the button. */
    private void chooseCities(int button, String... names) {
        preference("pref_enabled_zones").performClick();
        AppTestSupport.idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).populateItems(); // every row shown, as when scrolled to: the rows set their ticks
        for (String name : names) {
            // Every row whose text equals the name is tapped, in the order the names are given; a
            // null view still lets the list toggle the row at that position.
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(list.getItemAtPosition(i).toString())) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        // The chosen button closes the dialog and decides whether the taps are kept.
        clickDialogButton(button);
    }

    private void clickDialogButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppTestSupport.idle();
    }

    /**
     * Collects, in send order, every broadcast the application sent during this test whose action
     * is ZONE_VISIBILITY_CHANGE, so get(0) is the first one sent.
     */
    private java.util.List<Intent> zoneBroadcasts() {
        java.util.List<Intent> sent = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("ZONE_VISIBILITY_CHANGE".equals(intent.getAction())) sent.add(intent);
        }
        return sent;
    }

    private void back() {
        // The looper is run after Back so the fragment pop finishes before anything is read.
        activity.onBackPressed();
        AppTestSupport.idle();
    }

    private Fragment shown() {
        // Whatever fragment now fills the detail container, either a drawer screen or
        // ParkingZonesFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * The lock mode of the start-side drawer, which overlay screens set to locked-closed.
     */
    private int drawerLockMode() {
        return ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
