/*
 * Robolectric tests that start MapsActivity through AppTestSupport. The first checks the drawer,
 * the zones fragment with its map, the waiting-for-GPS status, that no progress dialog is showing
 * and that the API client is connected. The second grants only notifications at start, then
 * answers the location request with coarse access only and checks that a GPS fix resolves to a
 * zone.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start: MapsActivity comes up to the map screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesTheMapScreen() {
        MapsActivity activity = AppTestSupport.start().get();

        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_find_my_car));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
        assertTrue(shown instanceof ParkingZonesFragment);
        assertNotNull(((ParkingZonesFragment) shown).getMap());
        TextView label = activity.findViewById(R.id.inzoneInfo);
        TextView value = activity.findViewById(R.id.inzone);
        // The label shows the wait string followed by ": ", and the value shows the searching text
        // until a fix arrives.
        assertEquals(activity.getString(R.string.wait) + ": ", label.getText().toString());
        assertEquals(activity.getString(R.string.searching_gps), value.getText().toString());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress != null && progress.isShowing());
        assertTrue(activity.getGoogleApiClient().isConnected());

        // Prints the title, the status text and the drawer item count to the test output; this
        // line asserts nothing.
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle() + " | "
                + label.getText() + value.getText() + " | drawer items: " + nav.getMenu().size());
    }

    @Test
    public void approximateLocationAloneOpensTheMapAndFollowsFixes() {
        MapsActivity activity = AppTestSupport.start(Manifest.permission.POST_NOTIFICATIONS).get();
        // Without location permission, no fragment is registered under the "ParkingZonesFragment"
        // tag yet.
        assertNull(AppTestSupport.fragment(activity));

        // the user allows approximate location only
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results are matched by position to requestedPermissions, so this array assumes fine
        // location is asked first and coarse second.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AppTestSupport.idle();
        Dialog denied = ShadowDialog.getLatestDialog();
        // Coarse access alone must not bring up the permission-denied dialog.
        assertFalse(denied != null && denied.isShowing());
        // A fix with 10 m accuracy inside the test data's "Strefa A" must update the zone text.
        AppTestSupport.fix(50.0614, 19.9366, 10);
        assertEquals("Strefa A", ((TextView) activity.findViewById(R.id.inzone)).getText().toString());
    }
}
