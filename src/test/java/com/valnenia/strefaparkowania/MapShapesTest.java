/*
 * Drives the map screen's controls through views and menu items under Robolectric, then inspects
 * the GoogleMap's state and the static CurrentCameraPosition flags. Its static helpers are also
 * used by CityDataTest and ParkingJobsTest. field reads private fields by reflection, and shown
 * lists map objects by type. tap, drawer and mapView turn coordinates and menu ids into the events
 * that the activity handles. Most steps are followed by AppTestSupport.idle or idleFor, so posted
 * work and animations finish before the asserts.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.material.navigation.NavigationView;
import com.valnenia.strefaparkowania.containers.CurrentCameraPosition;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.utils.CartoDbTileProvider;
import com.valnenia.strefaparkowania.utils.HereMapsTileProvider;
import com.valnenia.strefaparkowania.utils.OpenStreetMapTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The map screen's controls and shapes: location and zoom buttons, map types and layers from the
 * drawer, the position marker, parkometer taps, and the tile URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class MapShapesTest {

    /**
     * getDeclaredField finds only fields declared on the object's own class, not on a superclass.
     * Any reflection failure becomes an AssertionError, so callers need no checked exceptions.
     */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the map shows: markers, shapes and tile overlays, in the order they were added. */
    @SuppressWarnings("unchecked")
    static <T> List<T> shown(GoogleMap map, Class<T> type) {
        List<T> list = new ArrayList<>();
        // mapObjects is a private list on the map instance. isInstance also keeps subclasses, and
        // the loop keeps the adding order.
        for (Object o : (List<Object>) field(map, "mapObjects")) {
            if (type.isInstance(o)) list.add(type.cast(o));
        }
        return list;
    }

    /**
     * Returns the first marker, in adding order, whose title starts with the prefix, or null;
     * untitled markers are skipped. A prefix is enough because titles such as the car's add text
     * after it.
     */
    static Marker markerTitled(GoogleMap map, String prefix) {
        for (Marker m : shown(map, Marker.class)) {
            if (m.getTitle() != null && m.getTitle().startsWith(prefix)) return m;
        }
        return null;
    }

    /**
     * Follows the marker's icon descriptor to its resourceId field, so tests can compare which
     * drawable a marker shows.
     */
    static int iconResource(Marker marker) {
        return (int) field(field(marker, "icon"), "resourceId");
    }

    /** The map's own view; its parent is the TouchableMapWrapper. */
    static View mapView(MapsActivity activity) {
        // The map fragment is nested inside the item_detail_container fragment, so it is found
        // through that fragment's child manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container)
                .getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** Taps the map view where the given point is drawn. */
    static void tap(MapsActivity activity, LatLng at) {
        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        View view = mapView(activity);
        // The pixel comes from the current projection, so the tap lands on the point only if the
        // camera does not move before the events are dispatched.
        Point p = map.getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same pixel, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        AppTestSupport.idle();
    }

    static void drawer(MapsActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppTestSupport.idle();
    }

    @Test
    public void locationButtonCyclesNorthUpAndFollowAndZoomButtonsStepTheZoom() {
        MapsActivity activity = AppTestSupport.start().get();
        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        View button = activity.findViewById(R.id.mapLocationControl);

        // The first click locks the map north up, and the second switches to following the
        // compass.
        button.performClick();
        AppTestSupport.idle();
        CameraPosition camera = map.getCameraPosition();
        assertTrue(CurrentCameraPosition.isMapLocked() && !CurrentCameraPosition.isFollowCompass());
        assertEquals(16, camera.zoom, 0);
        // The sum is zero only if tilt and bearing are both zero, since neither is negative.
        assertEquals(0, camera.tilt + camera.bearing, 0);
        button.performClick();
        AppTestSupport.idle();
        assertTrue(CurrentCameraPosition.isMapLocked() && CurrentCameraPosition.isFollowCompass());
        assertEquals(18, map.getCameraPosition().zoom, 0);
        assertEquals(45, map.getCameraPosition().tilt, 0);

        // The zoom buttons step one level from the compass-follow zoom of 18: in to 19, then out
        // twice to 17, with no idling between the clicks.
        activity.findViewById(R.id.mapControlZoomIn).performClick();
        assertEquals(19, map.getCameraPosition().zoom, 0);
        activity.findViewById(R.id.mapControlZoomOut).performClick();
        activity.findViewById(R.id.mapControlZoomOut).performClick();
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertTrue(!CurrentCameraPosition.isAnimationOngoing());
    }

    @Test
    public void drawerMapTypesSwapTheTileOverlayAndLayersToggleAndAreStored() {
        MapsActivity activity = AppTestSupport.start().get();
        GoogleMap map = AppTestSupport.fragment(activity).getMap();

        int[] items = {R.id.nav_maptype_openstreetmap, R.id.nav_maptype_cartodb, R.id.nav_maptype_normalna,
                R.id.nav_maptype_satelita, R.id.nav_maptype_teren};
        // Types above 3 are the tile-service types. Each gets exactly one tile overlay and sets
        // the map's own type to none; the platform types get no overlay. Going from a tile type to
        // normal must therefore remove the overlay.
        int[] types = {4, 5, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        for (int i = 0; i < items.length; i++) {
            drawer(activity, items[i]);
            assertEquals(types[i], SettingsContainer.getInstance().getMapType());
            assertEquals(types[i] > 3 ? 1 : 0, shown(map, TileOverlay.class).size());
            assertEquals(types[i] > 3 ? GoogleMap.MAP_TYPE_NONE : types[i], map.getMapType());
        }

        // Reads the starting layer states, so the test holds whatever the defaults are.
        boolean traffic = map.isTrafficEnabled(), buildings = map.isBuildingsEnabled();
        drawer(activity, R.id.nav_maplayer_traffic);
        drawer(activity, R.id.nav_maplayer_3dbuildings);
        assertEquals(!traffic, map.isTrafficEnabled());
        assertEquals(!buildings, map.isBuildingsEnabled());
        assertEquals(!traffic, SettingsContainer.getInstance().isTrafficEnabled());
        assertEquals(!buildings, SettingsContainer.getInstance().is3DBuildingsVisible());

        // The drawer keeps one item checked: each layer toggles from its stored setting, whatever
        // was touched in between
        assertTrue(SettingsContainer.getInstance().isShowParkometers());
        // The parkometer toggle in between must not change what traffic toggles from: traffic goes
        // back to its starting state.
        drawer(activity, R.id.nav_maplayer_parkometers);
        assertTrue(!SettingsContainer.getInstance().isShowParkometers());
        drawer(activity, R.id.nav_maplayer_traffic);
        assertEquals(traffic, map.isTrafficEnabled());
        assertEquals(traffic, SettingsContainer.getInstance().isTrafficEnabled());
    }

    /** Drags a finger over the map's wrapper by dx, dy px in ten moves over 300 ms. */
    private static void drag(View wrapper, float dx, float dy) {
        // All events share the down time t. Each move lets 30 ms pass and lands one tenth further,
        // and the tenth event is the UP at (10 + dx, 10 + dy). For dx 60 and dy 80, the finger
        // ends 100 px from its start.
        long t = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            AppTestSupport.idleFor(30);
            wrapper.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), i < 10 ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_UP, 10 + dx * i / 10, 10 + dy * i / 10, 0));
        }
        AppTestSupport.idle();
    }

    @Test
    public void draggingTheMapPastTheThresholdStopsFollowingTheUser() {
        MapsActivity activity = AppTestSupport.start().get();
        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        View wrapper = (View) mapView(activity).getParent();
        AppTestSupport.fix(50.0614, 19.9366, 10);

        drag(wrapper, 60, 80); // 100 px: still following
        assertTrue(CurrentCameraPosition.isMapLocked());
        LatLng followed = map.getCameraPosition().target;
        // A 500 px drag passes the threshold that 100 px did not. Dragging right and down brings
        // the north-west into view, so the latitude grows and the longitude shrinks.
        drag(wrapper, 300, 400);
        LatLng dragged = map.getCameraPosition().target;
        assertTrue(dragged.latitude > followed.latitude && dragged.longitude < followed.longitude);
        assertTrue(!CurrentCameraPosition.isMapLocked() && !CurrentCameraPosition.isFollowCompass());
        // After the drag unlocks the map, a new fix leaves the camera where the drag put it.
        AppTestSupport.fix(50.0615, 19.9366, 10);
        assertEquals(dragged, map.getCameraPosition().target);
    }

    /** Kraków's Strefa A is #DB4436; 50.08, 19.93 lies in the city outside its zones. */
    @Test
    public void positionMarkerSlidesToTheFixAndTakesTheZoneLookOnlyOnChange() {
        MapsActivity activity = AppTestSupport.start().get();
        // The fragment keeps the position marker wrapper in a private field, and the wrapper keeps
        // the Marker privately, so both are read by reflection.
        Object positionMarker = field(AppTestSupport.fragment(activity), "positionMarker");
        Marker marker = (Marker) field(positionMarker, "marker");

        AppTestSupport.fix(50.0614, 19.9366, 10);
        BitmapDescriptor inZone = (BitmapDescriptor) field(marker, "icon");
        float[] hsv = new float[3];
        // Inside a zone, the icon is a hue marker whose hue equals the hue of the zone's colour.
        Color.colorToHSV(Color.parseColor("#DB4436"), hsv);
        assertEquals(hsv[0], (float) field(inZone, "hue"), 0);
        // The marker animates towards the fix: it has not arrived right after the fix, and it sits
        // exactly on it after one second.
        assertNotEquals(new LatLng(50.0614, 19.9366), marker.getPosition());
        AppTestSupport.idleFor(1000);
        assertEquals(new LatLng(50.0614, 19.9366), marker.getPosition());

        // Heading 330 from 0: the first step turns 10 degrees the shorter way, through north
        AppTestSupport.fix(50.0615, 19.9366, 10, 330);
        // From 0 to 330 the short way is minus 30 degrees, so one 10-degree step gives 0 − 10 =
        // 350; after a second of idling it reaches 330.
        assertEquals(350, marker.getRotation(), 0);
        AppTestSupport.idleFor(1000);
        assertEquals(330, marker.getRotation(), 0);
        // The fix stays in the same zone, so the icon descriptor is the very same object: the look
        // is only replaced when the zone changes.
        assertSame(inZone, field(marker, "icon"));

        AppTestSupport.fix(50.0800, 19.9300, 10);
        BitmapDescriptor outside = (BitmapDescriptor) field(marker, "icon");
        // Outside every zone, the icon is the gps_device drawable instead of a hue.
        assertEquals(R.drawable.gps_device, (int) field(outside, "resourceId"));
        AppTestSupport.fix(50.0801, 19.9300, 10);
        AppTestSupport.idleFor(1000);
        assertEquals(new LatLng(50.0801, 19.9300), marker.getPosition());
        assertSame(outside, field(marker, "icon"));
    }

    /**
     * Kraków's parkometers load once a second fix falls in the same city; the cluster renderer
     * draws them from its own thread.
     */
    @Test
    public void tapOnAParkometerShowsItsDistanceAndUnlocksTheMapUntilTheLocationButton() throws Exception {
        MapsActivity activity = AppTestSupport.start().get();
        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        // The position marker is excluded by identity, so any other titled marker counts as a
        // parkometer; no car is parked in this test.
        Object own = field(field(AppTestSupport.fragment(activity), "positionMarker"), "marker");
        AppTestSupport.fix(50.0614, 19.9366, 10);
        AppTestSupport.fix(50.0615, 19.9366, 10);
        Marker parkometer = null;
        // Polls up to 300 times. Each pass sleeps 10 ms for the renderer's thread and idles 20 ms
        // for the main looper, until some parkometer marker appears.
        for (int i = 0; i < 300 && parkometer == null; i++) {
            Thread.sleep(10);
            AppTestSupport.idleFor(20);
            for (Marker m : shown(map, Marker.class)) {
                if (m != own && m.getTitle() != null) parkometer = m;
            }
        }

        tap(activity, parkometer.getPosition());
        // After the tap, the title is the distance string followed by a number with two decimals
        // and "m"; either decimal separator is accepted.
        assertTrue(parkometer.getTitle(), parkometer.getTitle().matches(activity.getString(R.string.distance) + " \\d+[.,]\\d\\dm"));
        assertTrue(!CurrentCameraPosition.isMapLocked());

        // The location button locks the map again in north-up mode, not in compass follow.
        activity.findViewById(R.id.mapLocationControl).performClick();
        assertTrue(CurrentCameraPosition.isMapLocked() && !CurrentCameraPosition.isFollowCompass());
    }

    @Test
    public void tileUrlsFollowEachServiceAndTilesOutsideTheGridAreAbsent() throws Exception {
        // The same tile x 5, y 6 at zoom 3 is written zoom/x/y by one provider and zoom/y/x by
        // another. At zoom 3 the grid has 2^3 = 8 tiles a side, so x 8 and y −1 yield null; one
        // provider also returns null at zoom 20.
        assertEquals("https://basemaps.cartocdn.com/light_all/3/5/6.png", new CartoDbTileProvider().getTileUrl(5, 6, 3).toString());
        assertTrue(new HereMapsTileProvider().getTileUrl(5, 6, 3).toString().endsWith("/tile/3/6/5.jpg"));
        assertNull(new OpenStreetMapTileProvider().getTileUrl(8, 0, 3));
        assertNull(new CartoDbTileProvider().getTileUrl(0, -1, 3));
        assertNull(new HereMapsTileProvider().getTileUrl(0, 0, 20));
    }
}
