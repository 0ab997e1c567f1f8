/*
 * Checks the bundled city data through the running map screen and through the parser directly. The
 * map tests start MapsActivity with AppTestSupport and count what the map holds through
 * MapShapesTest.shown. They feed positions with AppTestSupport.fix and read what
 * CurrentPositionInfo resolves. Preferences are committed before the activity is started, so that
 * start sees them. The last test walks every raw resource by reflection and picks a parser by name
 * suffix. It then builds its own ZoneResolver and checks that a central point of each zone
 * resolves back to that same zone object.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.navigation.NavigationView;
import com.valnenia.strefaparkowania.containers.CityParkingZone;
import com.valnenia.strefaparkowania.containers.CurrentPositionInfo;
import com.valnenia.strefaparkowania.containers.ParkingZone;
import com.valnenia.strefaparkowania.containers.ResolvedZone;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.utils.Consts;
import com.valnenia.strefaparkowania.utils.KMLParser;
import com.valnenia.strefaparkowania.utils.ZoneResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The raw city data: boundaries and zones on the map at start, and parkometers in all four formats. */
@RunWith(RobolectricTestRunner.class)
public class CityDataTest {

    /**
     * Counts only polygons among the map's objects, so markers and overlays do not affect the zone
     * counts.
     */
    private static long polygons(GoogleMap map) {
        return MapShapesTest.shown(map, Polygon.class).size();
    }

    /**
     * Snippets of the parkometer markers, which the renderer titles "-". The cluster renderer
     * works on a thread of its own, so this waits (up to 20 s) for the expected count.
     */
    private static List<String> meters(GoogleMap map, int expected) throws Exception {
        // Starts empty, so a poll that never matches still returns the last sample, possibly
        // empty, rather than null; callers assert on its size.
        List<String> shown = new ArrayList<>();
        // Each pass lets the main looper run for 50 ms, samples the markers, then sleeps 20 ms in
        // the loop's update step until the 20 s deadline. Since the loop stops as soon as the
        // count equals expected, an expected of 0 returns on the first pass in which nothing is
        // drawn.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            AppTestSupport.idleFor(50);
            // The "-" title separates parkometers from the position and car markers, and mapping
            // to snippets lets callers look for a known parkometer text.
            shown = MapShapesTest.shown(map, Marker.class).stream().filter(m -> "-".equals(m.getTitle()))
                    .map(Marker::getSnippet).collect(Collectors.toList());
            if (shown.size() == expected) break;
        }
        return shown;
    }

    @Test
    public void enabledCitiesLoadAtStartWithTheirZonesDrawn() throws Exception {
        // commit, unlike apply, writes synchronously, so Sopot is already off when the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SOPOT", false).commit();
        MapsActivity activity = AppTestSupport.start().get();

        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        // 30 cities with two zones and 3 with one, less Sopot's two
        assertEquals(61, polygons(map));
        // A fix in Sopot, now turned off, resolves to an empty city name rather than null.
        AppTestSupport.fix(54.4418, 18.5601, 10);
        assertEquals("", CurrentPositionInfo.getCurrentZone().getCityZoneName());
        // A fix in Gdańsk still resolves both the city key and its zone, so turning one city off
        // leaves its neighbour intact.
        AppTestSupport.fix(54.3520, 18.6466, 10);
        assertEquals("GDANSK", CurrentPositionInfo.getCurrentZone().getCityZoneName());
        assertEquals("Strefa A", CurrentPositionInfo.getCurrentZone().getZone().getName());
    }

    @Test
    public void dynamicLoadingDrawsOnlyTheCitiesInView() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("dynamic_zone_load", true).commit();
        GoogleMap map = AppTestSupport.fragment(AppTestSupport.start().get()).getMap();
        LatLng[] views = {new LatLng(50.0614, 19.9366), new LatLng(51.0, 19.0), new LatLng(52.2297, 21.0122)};
        long[] drawn = {2, 0, 2}; // Kraków's two zones, none between cities, Warszawa's two
        // The counts 2, 0, 2 show that Kraków's polygons are removed once the camera leaves it;
        // they are not kept while other views load.
        for (int i = 0; i < views.length; i++) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(views[i], 14, 0, 0)));
            // the app checks the view 1 s after a camera move
            AppTestSupport.idleFor(1000);
            assertEquals(drawn[i], polygons(map));
        }

        // Kraków, out of view, turned off in the settings is gone from the map all the same
        SettingsContainer.getInstance().setCityEnabled("KRAKOW", false);
        // The broadcast is keyed per city: ZONES lists the keys, and the NAME_, IDENT_ and VIS_
        // extras for each key carry its name, boundary resource and new visibility.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ZONE_VISIBILITY_CHANGE")
                .putExtra("ZONES", new String[] {"KRAKOW"}).putExtra("NAME_KRAKOW", "KRAKOW")
                .putExtra("IDENT_KRAKOW", R.raw.krakow_granica).putExtra("VIS_KRAKOW", false));
        // Lets the receiver run on the main looper before the position is checked.
        AppTestSupport.idle();
        AppTestSupport.fix(50.0614, 19.9366, 10);
        // An empty city name means Kraków's boundary was dropped from resolution, although the
        // camera was over Warszawa when it was turned off.
        assertEquals("", CurrentPositionInfo.getCurrentZone().getCityZoneName());
    }

    @Test
    public void parkometersOfEachFormatShowOnTheSecondFixInTheCityUntilTurnedOff() throws Exception {
        MapsActivity activity = AppTestSupport.start().get();
        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        // Each row holds a point inside a city that has parkometer data and a snippet expected
        // among that city's three parkometers.
        Object[][] cities = {
                {53.1235, 18.0084, "Parkomat 1"},               // bydgoszcz_parkometers (KML)
                {50.0614, 19.9366, "Strefa A - 101"},           // krakow_parkometers_xml
                {52.2297, 21.0122, "ul. - Krucza, Krucza 10"},  // warszawa_parkometers_csv
                {51.7592, 19.4560, "[1] Piotrkowska 100"}};     // lodz_parkometers_json
        for (Object[] city : cities) {
            // The first fix in a city shows no parkometers. Only a second fix, 0.0001 degrees
            // further north in the same city, makes them load.
            AppTestSupport.fix((double) city[0], (double) city[1], 10);
            assertEquals(0, meters(map, 0).size());
            AppTestSupport.fix((double) city[0] + 0.0001, (double) city[1], 10);
            // Waits for exactly three, the count that every parkometer file must hold per the
            // resource test below.
            List<String> shown = meters(map, 3);
            assertEquals(3, shown.size());
            // The list doubles as the failure message, so a failure prints which snippets did
            // appear.
            assertTrue(shown + "", shown.contains((String) city[2]));
        }

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Turns the parkometer layer off as a drawer tap would; the following poll expects every
        // parkometer marker gone.
        nav.getMenu().performIdentifierAction(R.id.nav_maplayer_parkometers, 0);
        assertEquals(0, meters(map, 0).size());
    }

    /** Every raw resource parses, and the centre of each city's zone resolves to that zone. */
    @Test
    public void everyRawResourceLoadsAndEachZoneResolves() throws Exception {
        MapsActivity activity = AppTestSupport.start().get();
        GoogleMap map = AppTestSupport.fragment(activity).getMap();
        // A parser of the test's own, used to load each resource directly.
        KMLParser parser = new KMLParser(activity);
        Map<String, CityParkingZone> cities = new HashMap<>();
        int meterFiles = 0;
        // Every raw resource id is read reflectively, and the field name's suffix picks the
        // loader. Names matching no suffix are skipped here; the _strefy files are loaded per city
        // below.
        for (Field field : R.raw.class.getFields()) {
            String name = field.getName();
            int id = field.getInt(null);
            List<ParkingZone> meters = null;
            // A boundary file must hold one city whose key, lowercased plus _granica, is the
            // file's own name, and whose key is in Consts.completeGlobalParkingZonesIdArray; for
            // example, key KRAKOW must come from krakow_granica.
            if (name.endsWith("_granica")) {
                List<CityParkingZone> boundary = parser.loadCityParkingZones(id);
                assertEquals(name, 1, boundary.size());
                String key = boundary.get(0).getZoneName();
                assertEquals(name, key.toLowerCase() + "_granica");
                assertTrue(key, Consts.completeGlobalParkingZonesIdArray.containsKey(key));
                cities.put(key, boundary.get(0));
            } else if (name.endsWith("_parkometers")) {
                meters = parser.loadParkometers(id, name);
            } else if (name.endsWith("_xml")) {
                meters = parser.loadParkometersXML(id, name);
            } else if (name.endsWith("_csv")) {
                meters = parser.loadParkometersCSV(id, name);
            } else if (name.endsWith("_json")) {
                meters = parser.loadParkometersJson(id, name);
            }
            // meters stays null for files that are not parkometer files, so only the four
            // parkometer formats are counted, and each must hold exactly three entries.
            if (meters != null) {
                assertEquals(name, 3, meters.size());
                meterFiles++;
            }
        }
        // 33 cities matches the 30 with two zones plus the 3 with one counted in the start test.
        assertEquals(33, cities.size());
        assertEquals(13, meterFiles);

        // <city>_strefy with its <city>_info
        for (CityParkingZone city : cities.values()) {
            // The zone file is looked up by name at run time: the lowercase key plus _strefy.
            int id = activity.getResources().getIdentifier(city.getZoneName().toLowerCase() + "_strefy", "raw", activity.getPackageName());
            List<ParkingZone> zones = parser.loadParkingZones(id, city.getZoneName());
            assertFalse(city.getZoneName(), zones.isEmpty());
            // Every zone needs data with at least one payment type and a colour other than gray;
            // each is also drawn on the map.
            for (ParkingZone zone : zones) {
                assertNotNull(zone.getName(), zone.getData());
                assertFalse(zone.getData().getPaymentTypes().isEmpty());
                assertNotEquals(Color.GRAY, zone.getColor());
                zone.addToMap(map);
            }
            // The resolver reads zones through getCityZones, so they must be attached to the
            // boundary before it is built.
            city.addParkingZones(zones);
        }
        ZoneResolver resolver = new ZoneResolver(cities);
        for (CityParkingZone city : cities.values()) {
            for (ParkingZone zone : city.getCityZones()) {
                // Averages the ring's vertices to get a central point, skipping the first so that
                // a closed ring, whose last point repeats the first, counts each vertex once. For
                // a square ring A, B, C, D, A, the points B, C, D and A each get weight 1/4.
                List<LatLng> ring = zone.getZoneRange().getPoints();
                double lat = 0, lng = 0;
                for (LatLng p : ring.subList(1, ring.size())) {
                    lat += p.latitude / (ring.size() - 1);
                    lng += p.longitude / (ring.size() - 1);
                }
                // assertSame requires the resolver to return the very zone object attached above,
                // under the right city key, not an equal copy.
                ResolvedZone resolved = resolver.resolveParkingZone(new LatLng(lat, lng));
                assertEquals(city.getZoneName(), resolved.getCityZoneName());
                assertSame(zone, resolved.getZone());
            }
        }
    }
}
