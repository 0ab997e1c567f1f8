/*
 * Exercises parking through the toolbar menu, its dialogs and time pickers. It then checks the car
 * marker, which toolbar items are enabled, the notification posted by the reminder service, and
 * the camera lock. A fresh activity is started before each test and held in controller and
 * activity; one test replaces both while recreating the screen. The service is reached through
 * AppTestSupport.service. Its updateGUI and onStartCommand are called directly in place of its
 * scheduled ticks and notification actions.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valnenia.strefaparkowania.containers.CurrentCameraPosition;
import com.valnenia.strefaparkowania.utils.Consts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The parking jobs: park from the toolbar menu, the reminder service's ticks and alerts, editing
 * the expiry time, finding and leaving the car. 50.0614, 19.9366 is in Kraków's Strefa A; 48, 10
 * lies outside every city.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingJobsTest {
    /**
     * Replaced when a test recreates the screen, so that the helpers read the current activity.
     */
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;

    @Before
    public void start() {
        controller = AppTestSupport.start();
        activity = controller.get();
    }

    /**
     * Clicks a toolbar item and returns the latest dialog if it is an AlertDialog, else null. A
     * refused action shows a toast, not a dialog.
     */
    private AlertDialog menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        AppTestSupport.idle();
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static String title(AlertDialog dialog) {
        // The title is read from the AppCompat alertTitle view inside the dialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Opens the time picker from the dialog's button and sets the hour and minute of at. */
    private static void pickTime(AlertDialog dialog, int button, Calendar at) {
        // The button must open a TimePickerDialog, which becomes the latest dialog. Only the hour
        // and minute are taken from at, so the app decides the date.
        dialog.getButton(button).performClick();
        AppTestSupport.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    private static int minuteOfDay(Calendar c) {
        // Compares times without the date, since a picked time can roll over to the next day; for
        // example, 13:05 becomes 785.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private void parkWithReminder(int minutesFromNow) {
        // Adds minutes to now, so a reminder near midnight falls on the next day's hour and
        // minute.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        pickTime(menu(R.id.zaparkuj_auto), AlertDialog.BUTTON_NEUTRAL, at);
    }

    private GoogleMap map() {
        return AppTestSupport.fragment(activity).getMap();
    }

    private Marker car() {
        // The car marker's title starts with the parked_at string; null means no car is on the
        // map.
        return MapShapesTest.markerTitled(map(), activity.getString(R.string.parked_at));
    }

    private boolean enabled(int item) {
        // The toolbar menu's enabled flags show which parking actions are offered.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).isEnabled();
    }

    private static List<Notification> notifications() {
        // Robolectric records the posted notifications; cancelled ones drop out of the list.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void parkInAZoneFindTheCarFromTheDrawerAndLeaveFromTheMenu() {
        // The fix lies in Strefa A, so the dialog names it, and the positive button parks without
        // a reminder.
        AppTestSupport.fix(50.0614, 19.9366, 10);
        AlertDialog dialog = menu(R.id.zaparkuj_auto);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(activity.getString(R.string.paring_in_zone) + ": Strefa A"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        Marker car = car();
        assertTrue(car.getTitle().endsWith(", Strefa A"));
        assertEquals(new LatLng(50.0614, 19.9366), car.getPosition());
        assertEquals(R.drawable.ic_directions_car_black_24dp, MapShapesTest.iconResource(car));
        Notification notification = notifications().get(0);
        // The ongoing flag keeps the notification up while the car is parked, and its first action
        // removes the reminder.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(activity.getString(R.string.remove_reminder), notification.actions[0].title.toString());
        assertTrue(enabled(R.id.odjedz_autem) && enabled(R.id.edit_expiry_timer) && !enabled(R.id.zaparkuj_auto));

        // A fix elsewhere moves the camera away from the car; find my car centres it on the car at
        // zoom 17 and unlocks following.
        AppTestSupport.fix(50.0800, 19.9300, 10);
        assertNotEquals(car.getPosition(), map().getCameraPosition().target);
        MapShapesTest.drawer(activity, R.id.nav_find_my_car);
        assertEquals(car.getPosition(), map().getCameraPosition().target);
        assertEquals(17, map().getCameraPosition().zoom, 0);
        assertFalse(CurrentCameraPosition.isMapLocked());

        // Leaving removes the marker and the notification and locks the map back onto the user.
        menu(R.id.odjedz_autem);
        assertNull(car());
        assertTrue(notifications().isEmpty());
        assertTrue(CurrentCameraPosition.isMapLocked());
        assertTrue(!enabled(R.id.odjedz_autem) && enabled(R.id.zaparkuj_auto));
    }

    /** The tick comes after the paid time ran out: the labels, notification and timer show it. */
    @Test
    public void parkOutsideZonesWithAReminderForAnEarlierTimeMeansTomorrowAndTheTickShowsTimeIsUp() {
        AppTestSupport.fix(48.0, 10.0, 10);
        AlertDialog dialog = menu(R.id.zaparkuj_auto);
        assertEquals(activity.getString(R.string.park_outside_of_zones), title(dialog));
        // A time one minute before now can only mean tomorrow: the expiry keeps the picked hour
        // and minute but lies in the future, and the timer icon starts at its first step.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -1);
        pickTime(dialog, AlertDialog.BUTTON_NEUTRAL, earlier);

        Calendar expiry = AppTestSupport.service.getParkedVehicleInfo().getExpiryDate();
        assertTrue(expiry.after(Calendar.getInstance()));
        assertEquals(minuteOfDay(earlier), minuteOfDay(expiry));
        assertTrue(car().getTitle().endsWith(", " + activity.getString(R.string.outside_of_zones)));
        assertEquals(R.drawable.timer_000, MapShapesTest.iconResource(car()));

        // Moving the expiry five minutes into the past and forcing a tick shows the expired state:
        // a red time_is_up label, progress 100 and the full timer icon.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -5);
        AppTestSupport.service.getParkedVehicleInfo().updateExpiryTime(past);
        AppTestSupport.service.updateGUI();
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.time_is_up), text(R.id.dateRange));
        assertEquals(android.graphics.Color.RED, ((TextView) activity.findViewById(R.id.dateRange)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.parked) + ": ", text(R.id.inzoneInfo));
        assertEquals(activity.getString(R.string.outside_of_zones), text(R.id.inzone).trim());
        assertEquals(100, notifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(R.drawable.timer_100, MapShapesTest.iconResource(car()));
    }

    @Test
    public void parkingIsRefusedWhileThePositionIsUnknownOrWorseThan200Metres() {
        // Before any fix the position is unknown, and a 250 m accuracy is worse than the 200 m
        // limit. Both attempts are refused with a toast and no dialog.
        assertNull(menu(R.id.zaparkuj_auto));
        AppTestSupport.fix(50.0614, 19.9366, 250);
        assertNull(menu(R.id.zaparkuj_auto));

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.position_not_yet_known), ShadowToast.getTextOfLatestToast());
        assertFalse(AppTestSupport.service.isVehicleParked());
    }

    /** Two reminders set; with the LED on, an alert adds the lights flag and the notification stays ongoing. */
    @Test
    public void reminderAlertsOnceTheTimeIsNearlyUpAtMostTheSetNumberOfTimes() {
        // Caps reminder alerts at two. With the LED on, alerts set FLAG_SHOW_LIGHTS.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(Consts.REMINDER_COUNTER_PREFERENCE, 2).putBoolean(Consts.REMINDER_LED_PREFERENCE, true).commit();
        AppTestSupport.fix(48.0, 10.0, 10);
        parkWithReminder(5);

        List<Object> alerts = new ArrayList<>();
        // Four forced ticks: reminderCounter counts alerts, going 1, 2, then staying at 2, so the
        // cap holds while the notification stays ongoing.
        for (int tick = 0; tick < 4; tick++) {
            AppTestSupport.service.updateGUI();
            alerts.add(MapShapesTest.field(AppTestSupport.service, "reminderCounter"));
            int flags = notifications().get(0).flags;
            assertTrue((flags & Notification.FLAG_SHOW_LIGHTS) != 0 && (flags & Notification.FLAG_ONGOING_EVENT) != 0);
        }
        assertEquals(Arrays.asList(1, 2, 2, 2), alerts);
    }

    @Test
    public void editTheExpiryFromTheMenuOrATapOnTheCarAndLeaveFromTheNotification() {
        AppTestSupport.fix(48.0, 10.0, 10);
        menu(R.id.zaparkuj_auto).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        // For a car outside zones, the edit dialog carries the parking_outside_of_zones title.
        AlertDialog dialog = menu(R.id.edit_expiry_timer);
        assertEquals(activity.getString(R.string.parking_outside_of_zones), title(dialog));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 30);
        pickTime(dialog, AlertDialog.BUTTON_NEUTRAL, at);
        Calendar expiry = AppTestSupport.service.getParkedVehicleInfo().getExpiryDate();
        assertEquals(minuteOfDay(at), minuteOfDay(expiry));
        assertEquals(R.drawable.timer_000, MapShapesTest.iconResource(car()));

        // Tapping the car marker opens a new expiry dialog rather than reusing the earlier one;
        // its negative button closes it here.
        MapShapesTest.tap(activity, car().getPosition());
        AlertDialog tapped = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, tapped);
        assertTrue(tapped.isShowing());
        assertEquals(activity.getString(R.string.parking_outside_of_zones), title(tapped));
        tapped.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Takes the intent behind the notification's first action and delivers it to the service
        // directly, in place of the system.
        Intent remove = shadowOf(notifications().get(0).actions[0].actionIntent).getSavedIntent();
        AppTestSupport.service.onStartCommand(remove, 0, 2);
        AppTestSupport.idle();
        assertNull(car());
        assertTrue(notifications().isEmpty());
        assertTrue(CurrentCameraPosition.isMapLocked());
    }

    /**
     * With the screen gone, the notification's actions start MapsActivity with an "ACTION" extra;
     * the new screen shows the car, or opens the expiry dialog.
     */
    @Test
    public void notificationActionsStartTheScreenOnTheCarOrItsExpiryDialog() {
        AppTestSupport.fix(48.0, 10.0, 10);
        menu(R.id.zaparkuj_auto).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        LatLng place = car().getPosition();

        for (String action : new String[]{Consts.ACTION_NOTIF_SHOW_MY_VEHICLE, Consts.ACTION_NOTIF_UPDATE_EXPIRY_TIMER}) {
            // Each pass destroys the screen and unbinds it, so the action has to start a new
            // MapsActivity. The started intent carries the action in ACTION and is used to build
            // the next screen.
            controller.pause().stop().destroy();
            AppTestSupport.service.onUnbind(new Intent());
            AppTestSupport.service.onStartCommand(new Intent(action), 0, 3);
            Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(action, launch.getStringExtra("ACTION"));
            // Clears the recorded dialogs, so a dialog from the old screen cannot satisfy the
            // check after the loop.
            ShadowDialog.reset();
            controller = Robolectric.buildActivity(MapsActivity.class, launch).setup();
            activity = controller.get();
            AppTestSupport.idle();
            // Both actions centre the new camera on the car; after the second, the expiry dialog
            // is also showing.
            assertEquals(place, map().getCameraPosition().target);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.parking_outside_of_zones), title((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theTimerShowsTheNearestTwelfthOfThePaidTimeAndACarWithoutOne() {
        AppTestSupport.fix(48.0, 10.0, 10);
        // Sixty minutes are paid. update's number acts as a percentage of the paid time and picks
        // the nearest twelfth, capped at the full icon. For example, 4 is nearer 0 than 8.33
        // (timer_000), and 5 is nearer 8.33 (timer_008). Likewise 30 is nearer 33.3 than 25, 96 is
        // nearer 100 than 91.7, and 150 is capped. The two text arguments do not affect the icon.
        parkWithReminder(60);
        ParkingZonesFragment fragment = AppTestSupport.fragment(activity);

        int[][] steps = {{4, R.drawable.timer_000}, {5, R.drawable.timer_008}, {30, R.drawable.timer_033},
                {96, R.drawable.timer_100}, {150, R.drawable.timer_100}};
        for (int[] step : steps) {
            fragment.update(step[0], "a:b", "c:d");
            assertEquals(step[1], MapShapesTest.iconResource(car()));
        }
        // With no expiry time, the car shows the plain car icon whatever number is passed.
        AppTestSupport.service.getParkedVehicleInfo().updateExpiryTime(null);
        fragment.update(50, "a:b", "c:d");
        assertEquals(R.drawable.ic_directions_car_black_24dp, MapShapesTest.iconResource(car()));
    }
}
