/*
 * Starts MapsActivity before each test, feeds it location fixes through AppTestSupport.fix, and
 * then reads the zone labels and the toolbar's ColorDrawable. A fix at 50.0614, 19.9366 lies in
 * Kraków's Strefa A, one at 50.0800, 19.9300 lies in Kraków but outside its zones, and one at
 * 48.0, 10.0 lies outside every loaded city. assertOutsideOfZones groups the three results such a
 * fix must show: the outside label, a hidden validity line and a grey toolbar.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.valnenia.strefaparkowania.containers.CurrentPositionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The position labels and the toolbar colour as fixes arrive, with Kraków's data loaded at start
 * (raw/krakow_granica, krakow_strefy, krakow_info: Strefa A is #DB4436).
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest {
    /**
     * Kept so the tests can drive pause, stop, start and resume on the same activity.
     */
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;

    @Before
    public void start() {
        controller = AppTestSupport.start();
        activity = controller.get();
    }

    @Test
    public void inAZoneTheLabelsShowItsNameAndValidityAndTheToolbarItsColour() {
        AppTestSupport.fix(50.0614, 19.9366, 10);

        assertEquals(activity.getString(R.string.zone) + ": ", text(R.id.inzoneInfo));
        assertEquals("Strefa A", text(R.id.inzone));
        assertEquals(activity.getString(R.string.zone_valid) + ": ", text(R.id.dateRangeInfo));
        // The expected validity text comes from the zone's own short label, so the check holds at
        // whatever hour the test runs.
        assertEquals(CurrentPositionInfo.getParkingZone().getValidForNow(false), text(R.id.dateRange));
        assertEquals(Color.parseColor("#DB4436"), toolbarColour());

        // fixes keep coming after the screen is paused, and after it is stopped, and comes back
        controller.pause().resume();
        AppTestSupport.fix(48.0, 10.0, 10);
        assertOutsideOfZones();
        // Even after a full stop and restart, the next fix still updates the label.
        controller.pause().stop().start().resume();
        AppTestSupport.fix(50.0614, 19.9366, 10);
        assertEquals("Strefa A", text(R.id.inzone));
    }

    @Test
    public void inACityOutsideItsZonesAndOutsideEveryCityTheLabelSaysOutsideOfZones() {
        // Each move starts from inside Strefa A, so the outside label must replace a zone's label
        // rather than merely stay unchanged.
        AppTestSupport.fix(50.0614, 19.9366, 10);
        AppTestSupport.fix(50.0800, 19.9300, 10);
        assertOutsideOfZones();
        assertEquals("KRAKOW", CurrentPositionInfo.getCurrentZone().getCityZoneName());

        AppTestSupport.fix(50.0614, 19.9366, 10);
        AppTestSupport.fix(48.0, 10.0, 10);
        assertOutsideOfZones();
        assertEquals("", CurrentPositionInfo.getCurrentZone().getCityZoneName());
    }

    @Test
    public void aFixOf200MetresOrWorseWaitsForTheGps() {
        // An accuracy of 312.7 m is shown as "(312)", with the fraction dropped.
        AppTestSupport.fix(50.0614, 19.9366, 312.7f);

        assertEquals(activity.getString(R.string.waiting_for_gps_location) + "(312)", text(R.id.inzone));
    }

    private void assertOutsideOfZones() {
        assertEquals(activity.getString(R.string.outside_of_zones), text(R.id.inzone));
        assertEquals(View.GONE, activity.findViewById(R.id.dateRange).getVisibility());
        assertEquals(Color.GRAY, toolbarColour());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int toolbarColour() {
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }
}
