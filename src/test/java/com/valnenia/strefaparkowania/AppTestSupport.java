package com.valnenia.strefaparkowania;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.valnenia.strefaparkowania.containers.CurrentPositionInfo;
import com.valnenia.strefaparkowania.services.ParkingTimeReminderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts MapsActivity under Robolectric as Android would: location and notification permissions
 * granted, GPS on, the reminder service created and bound through its own binder. Background
 * AsyncTask work runs on real threads, so idle() waits for it before a test reads the screen.
 */
final class AppTestSupport {
    static ParkingTimeReminderService service;
    /** AsyncTasks handed out and not yet finished. */
    private static final AtomicInteger pending = new AtomicInteger();

    private AppTestSupport() {}

    static ActivityController<MapsActivity> start() {
        return start(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The same with only the given permissions granted. */
    static ActivityController<MapsActivity> start(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTask work still runs one task at a time on the pool, but counted, so idle() knows
        // when it is done (the pool's own counts miss a task between hand-off and start).
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        shadowOf(app).grantPermissions(granted);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CurrentPositionInfo.setLocation(null);
        CurrentPositionInfo.setCurrentZone(null);
        Intent intent = new Intent(app, ParkingTimeReminderService.class);
        service = Robolectric.buildService(ParkingTimeReminderService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ParkingTimeReminderService.class), service.onBind(intent));
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        idle();
        return controller;
    }

    static ParkingZonesFragment fragment(MapsActivity activity) {
        return (ParkingZonesFragment) activity.getSupportFragmentManager().findFragmentByTag("ParkingZonesFragment");
    }

    static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /**
     * Feeds one GPS fix through the platform LocationManager and lets the app handle it. The
     * clock moves on a second first, as the app asks for one fix a second.
     */
    static void fix(double latitude, double longitude, float accuracy) {
        fix(latitude, longitude, accuracy, 0);
    }

    /** The same, heading the given bearing. */
    static void fix(double latitude, double longitude, float accuracy, float bearing) {
        idleFor(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /** Runs the main looper until it and the AsyncTask pool are both quiet. */
    static void idle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() == 0) {
                quiet++;
            } else {
                quiet = 0;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Moves the main looper's clock on, for work the app posts with a delay. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }
}
