/*
 * Drives MapsActivity under Robolectric through three jobs of the main screen: tapping the map
 * near the start position to reach the zone dialog and the payment-app list, moving Back through
 * the drawer, an overlay fragment and the activity itself, and keeping the map across rotation.
 * openPayments walks the tap, snackbar and dialog chain, and the payment test runs it again before
 * its second pick. slide advances the clock in small steps so the drawer's animation can finish.
 * Each step that posts work is followed by AppTestSupport.idle, so the main looper runs that work
 * before the next assertion.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;
import com.valnenia.strefaparkowania.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The screen's own jobs: zone information and payment, the drawer and Back, rotation. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /** Taps the map a little off the start position (Warsaw, zone A), then opens Info and pays. */
    private static ListView openPayments(MapsActivity activity) {
        // The map's view is reached through the detail container's child fragment manager, so the
        // touch events go straight to the map fragment's own view.
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container)
                .getChildFragmentManager().findFragmentById(R.id.map).getView();
        // The point is 100 px right of the view's centre, and with the camera at its start
        // position it lands in Warsaw's Strefa A, as the dialog text checked below confirms.
        float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form one short tap with no movement
        // between them.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The snackbar is posted, so the looper must run before its text can be read.
        AppTestSupport.idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.zone_information), text.getText().toString());
        // The snackbar's action opens the zone dialog; its message must start with the zone label
        // and the zone's name and must also contain the cost label.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        AppTestSupport.idle();
        AlertDialog zoneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = zoneDialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(activity.getString(R.string.zone) + ": Strefa A"));
        assertTrue(message.getText().toString().contains(activity.getString(R.string.cost)));
        // The zone dialog's negative button leads on to the payment choice, so the latest dialog
        // afterwards is the list of payment apps.
        zoneDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void zoneTapOpensZoneInfoAndPaymentApps() {
        // Pango is registered with a launcher activity, so the list treats it as installed and a
        // tap on it starts that component; CityParkApp is never registered, so it counts as
        // missing.
        String pango = Consts.getPackage("Pango");
        ComponentName pangoMain = new ComponentName(pango, pango + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(pangoMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(pangoMain, launcher);
        // The package manager is set up before the activity starts, so the list built later sees
        // Pango's launcher entry.
        MapsActivity activity = AppTestSupport.start().get();

        // Warsaw's apps: Pango installed shows its own icon, the others are marked for installation
        ListView list = openPayments(activity);
        // Warsaw offers three payment apps, in the order the rows are checked below.
        assertEquals(3, list.getAdapter().getCount());
        View pangoRow = list.getAdapter().getView(0, null, list);
        TextView installed = pangoRow.findViewById(R.id.payment_label);
        assertEquals("Pango", installed.getText().toString());
        assertNull(installed.getError());
        // The installed row carries no error, and its left compound drawable is built from the
        // app's own icon resource.
        assertEquals(R.drawable.icon_pango, shadowOf(installed.getCompoundDrawables()[0]).getCreatedFromResId());
        // a row scrolled off the list and handed back for another entry shows that entry
        TextView missing = list.getAdapter().getView(1, pangoRow, list).findViewById(R.id.payment_label);
        // The reused Pango view must show none of Pango's state: its label gains the installation
        // suffix, its error reads not_installed, and its icon is the Play services one.
        assertEquals("CityParkApp / " + activity.getString(R.string.installation), missing.getText().toString());
        assertEquals(activity.getString(R.string.not_installed), missing.getError().toString());
        assertEquals(R.drawable.common_ic_googleplayservices, shadowOf(missing.getCompoundDrawables()[0]).getCreatedFromResId());
        // The third row also carries a special code, and that line must end in "Kod: GOOD10".
        TextView code = list.getAdapter().getView(2, null, list).findViewById(R.id.special_code);
        assertTrue(code.getText().toString().endsWith("Kod: GOOD10"));

        // A tap on the installed row starts Pango's main component directly.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(pangoMain, shadowOf(activity).getNextStartedActivity().getComponent());
        list = openPayments(activity);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("market://details?id=" + Consts.getPackage("CityParkApp"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Runs the drawer's slide frame by frame, as drawing the screen would. */
    private static void slide(DrawerLayout drawer) {
        // Thirty frames of 20 ms each move the clock 600 ms. computeScroll is called by hand each
        // frame because no real drawing pass runs here to advance the drawer's scroller.
        for (int frame = 0; frame < 30; frame++) {
            AppTestSupport.idleFor(20);
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesDrawerThenOverlayThenApp() {
        MapsActivity activity = AppTestSupport.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the first Back only closes the drawer and leaves the activity
        // running.
        activity.onBackPressed();
        slide(drawer);
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START) && !activity.isFinishing());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Info opened from the drawer replaces the detail fragment, locks the drawer closed and
        // sets the info title.
        nav.getMenu().performIdentifierAction(R.id.nav_info, 0);
        AppTestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof InfoFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(activity.getString(R.string.application_info_toolbar), activity.getSupportActionBar().getTitle());
        // The second Back brings back the zones fragment, unlocks the drawer and restores the
        // app's name as the title.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof ParkingZonesFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(!activity.isFinishing());

        // With nothing left to close, the third Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsMapAndResizesToolbar() {
        ActivityController<MapsActivity> controller = AppTestSupport.start();
        MapsActivity activity = controller.get();
        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        float density = activity.getResources().getDisplayMetrics().density;

        // assertSame on the controller shows that the configuration change reaches the same
        // activity instance, and the same GoogleMap object survives it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppTestSupport.idle();
        assertSame(activity, controller.get());
        assertSame(map, AppTestSupport.fragment(activity).getMap());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        // The toolbar height in pixels is the dp value times density; for example, density 1.5
        // gives (int) 51.0 = 51 px in landscape and 84 px in portrait.
        assertEquals((int) (34 * density), activity.findViewById(R.id.toolbar).getLayoutParams().height);

        // Turning back to portrait keeps the map again and restores the 56 dp height.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        AppTestSupport.idle();
        assertSame(map, AppTestSupport.fragment(activity).getMap());
        assertEquals((int) (56 * density), activity.findViewById(R.id.toolbar).getLayoutParams().height);
    }
}
