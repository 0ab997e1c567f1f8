/*
 * Checks the zone rules that the labels depend on. The first group builds ZoneValidInfo.ZoneInfo
 * from small JSON pieces and asks whether fixed March 2025 times are paid, or what text the zone
 * shows for the current hour. The second group draws rectangular zones inside one city on a real
 * GoogleMap and asks ZoneResolver which zone a point belongs to. zone, day and hours assemble JSON
 * with single quotes, which zone swaps for double quotes before Gson reads it.
 */
package com.valnenia.strefaparkowania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.valnenia.strefaparkowania.containers.CityParkingZone;
import com.valnenia.strefaparkowania.containers.ParkingZone;
import com.valnenia.strefaparkowania.containers.ResolvedZone;
import com.valnenia.strefaparkowania.containers.ZoneRangeInfo;
import com.valnenia.strefaparkowania.containers.ZoneValidInfo;
import com.valnenia.strefaparkowania.utils.Consts;
import com.valnenia.strefaparkowania.utils.Messages;
import com.valnenia.strefaparkowania.utils.ZoneResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

/**
 * The rules the zone labels rest on: when a zone is paid, how its days are printed, and which zone
 * a point falls in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneRulesTest {
    /** A zone as the app reads it from a city's info file; ' stands for ". */
    private static ZoneValidInfo.ZoneInfo zone(String json) {
        // The piece is wrapped as zone "A" of a zones map, and every ' is turned into ", so the
        // pieces must contain no apostrophes of their own.
        return new Gson().fromJson(("{'zones': {'A': " + json + "}}").replace('\'', '"'), ZoneValidInfo.class)
                .getZones().get("A");
    }

    /**
     * One brace is left open so the caller can close it with "}" or add more keys, such as
     * exclusions, before closing it.
     */
    private static String day(int day, String ranges) {
        return "{'valid': {'days': {'" + day + "': {'ranges': [" + ranges + "]}}}";
    }

    /**
     * Hours are written without a leading zero, for example "8:00", and validAllYear lets the
     * range apply on any date.
     */
    private static String hours(int start, int end) {
        return "{'hourstart': '" + start + ":00', 'hourend': '" + end + ":00', 'dateranges': [{'validAllYear': true}]}";
    }

    private static Calendar at(int dayOfMonth, int hour, int minute) {
        // Only the fields set here change; the default time zone and the current milliseconds stay
        // as they are.
        Calendar c = Calendar.getInstance();
        c.set(2025, Calendar.MARCH, dayOfMonth, hour, minute, 0);
        return c;
    }

    @Test
    public void zoneIsPaidFromItsStartHourUpToItsEndHour() {
        // 3 March 2025 is a Monday, Calendar day 2
        ZoneValidInfo.ZoneInfo monday = zone(day(2, hours(8, 18)) + "}");
        // For 8 to 18: 7:59 is free, 8:00 and 17:59 are paid, and 18:00 is free again, so the end
        // hour itself is not paid; Tuesday 4 March has no entry and is free.
        assertFalse(monday.isValidForDate(at(3, 7, 59)));
        assertTrue(monday.isValidForDate(at(3, 8, 0)));
        assertTrue(monday.isValidForDate(at(3, 17, 59)));
        assertFalse(monday.isValidForDate(at(3, 18, 0)));
        assertFalse(monday.isValidForDate(at(4, 10, 0)));
    }

    @Test
    public void anExcludedDayIsNotPaid() {
        // The exclusion '3': [3] takes out 3 March, while 10 March, also a Monday, stays paid.
        ZoneValidInfo.ZoneInfo monday = zone(day(2, hours(8, 18)) + ", 'exclusions': {'3': [3]}}");
        assertFalse(monday.isValidForDate(at(3, 10, 0)));
        assertTrue(monday.isValidForDate(at(10, 10, 0)));
    }

    @Test
    public void anAllDayRangeIsPaidAtAnyHour() {
        // valid24h makes Sunday 2 March paid from 0:00 to 23:59, while Monday 3 March has no entry
        // and is free.
        ZoneValidInfo.ZoneInfo sunday = zone(day(1, "{'dateranges': [{'validAllYear': true}], 'valid24h': true}") + "}");
        assertTrue(sunday.isValidForDate(at(2, 0, 0)));
        assertTrue(sunday.isValidForDate(at(2, 23, 59)));
        assertFalse(sunday.isValidForDate(at(3, 12, 0)));
    }

    @Test
    public void daysArePrintedUnderTheirOwnNames() {
        Context app = RuntimeEnvironment.getApplication();
        Messages.getInstance().init(app);
        // Messages and Consts are initialised before the text is built.
        new Consts().init();
        ZoneValidInfo.ZoneInfo info = zone("{'valid': {'days': {'1': {'ranges': [" + hours(10, 14)
                + "]}, '2': {'ranges': [" + hours(8, 18) + "]}}}}");
        // Each day gives one line of bold name, hours and <br>, with Sunday (1) printed before
        // Monday (2).
        String text = new ParkingZone("A", "", 1, null, info).getDateRangeText();
        assertEquals("<b>" + app.getString(R.string.sunday) + "</b> - 10:00 - 14:00<br>"
                + "<b>" + app.getString(R.string.monday) + "</b> - 8:00 - 18:00<br>", text);
    }

    /** The one-line label and the dialog text, by where the present hour falls in today's ranges. */
    @Test
    public void theLabelSaysWhetherATicketIsNeededNow() {
        Context app = RuntimeEnvironment.getApplication();
        Messages.getInstance().init(app);
        Calendar now = Calendar.getInstance();
        // The ranges are built around the actual day and hour of the run, so each assertion holds
        // whenever the test runs.
        int today = now.get(Calendar.DAY_OF_WEEK), hour = now.get(Calendar.HOUR_OF_DAY);
        String allDay = "{'dateranges': [{'validAllYear': true}], 'valid24h': true}";

        assertEquals(app.getString(R.string.all_day), label(day(today, allDay), false));
        assertEquals(app.getString(R.string.make_sure_ticket_needed) + "\n" + app.getString(R.string.all_day),
                label(day(today, allDay), true));
        // A range from 0 up to the current hour has already ended, so the label reports today as
        // no longer valid.
        assertEquals(app.getString(R.string.today_no_longer_valid), label(day(today, hours(0, hour)), false));
        assertEquals(app.getString(R.string.ticket_no_longer_required_today), label(day(today, hours(0, hour)), true));
        // today % 7 + 1 gives the next day's number, for example Saturday 7 becomes 1 (Sunday), so
        // today has no range at all.
        assertEquals(app.getString(R.string.not_valid_today) + "\n" + app.getString(R.string.ticket_not_required),
                label(day(today % 7 + 1, allDay), true));
        // hours run up to 23:00 at most ("24:00" reads as 0), so these need an earlier hour
        if (hour < 23) {
            String od = app.getString(R.string.from), to = app.getString(R.string.to);
            // A range starting at the current hour is running, so the label shows "from hour to
            // 23". With one range ending at the hour and the next starting at hour + 1, for
            // example hour 9, it reads "not yet valid from 10 to 23".
            assertEquals(od + " " + hour + " " + to + " 23", label(day(today, hours(hour, 23)), false));
            assertEquals(app.getString(R.string.not_yet_valid) + " " + od + " " + (hour + 1) + " " + to + " 23",
                    label(day(today, hours(0, hour) + ", " + hours(hour + 1, 23)), false));
        }
    }

    private static String label(String valid, boolean full) {
        // full = true gives the dialog text and false gives the one-line label.
        return new ParkingZone("A", "", 1, null, zone(valid + "}")).getValidForNow(full);
    }

    /** One metre of longitude at latitude 50, in degrees. */
    private static final double METRE = 1 / 71475.0;

    /** A zone from longitude west to east, latitude 50.00 to 50.01, drawn on the app's map. */
    private static ParkingZone zone(String name, double west, double east, GoogleMap map, CityParkingZone city) {
        // Five points close the ring back on its first corner, giving a rectangle from latitude
        // 50.00 to 50.01.
        PolygonOptions shape = new PolygonOptions().add(new LatLng(50.0, west), new LatLng(50.01, west),
                new LatLng(50.01, east), new LatLng(50.0, east), new LatLng(50.0, west));
        ParkingZone zone = new ParkingZone(name, "", Color.RED, new ZoneRangeInfo(shape, Color.RED), null);
        // The zone is drawn on the map and then added to the city, where the resolver looks for
        // it.
        zone.addToMap(map);
        city.addParkingZone(zone);
        return zone;
    }

    private static CityParkingZone city() {
        // The city square spans 49.9 to 50.1 by 19.9 to 20.1, which encloses every test point, so
        // a point outside all zones still reports MIASTO.
        return new CityParkingZone("MIASTO", new PolygonOptions().add(new LatLng(49.9, 19.9),
                new LatLng(50.1, 19.9), new LatLng(50.1, 20.1), new LatLng(49.9, 20.1)), "", 0);
    }

    private static GoogleMap map() {
        // A whole activity is started only to get a real GoogleMap, since zone() draws each zone
        // on one.
        return AppTestSupport.fragment(AppTestSupport.start().get()).getMap();
    }

    private static ResolvedZone resolve(CityParkingZone city, double longitude) {
        // The resolver is built over this one city keyed MIASTO, and every point sits at latitude
        // 50.005, halfway up the zones.
        return new ZoneResolver(Collections.singletonMap("MIASTO", city)).resolveParkingZone(new LatLng(50.005, longitude));
    }

    @Test
    public void aPointJustOutsideAZoneEdgeStillCountsForIt() {
        CityParkingZone city = city();
        ParkingZone a = zone("A", 20.0, 20.01, map(), city);

        // A point 2 m east of A's edge still counts for A, while one 20 m away gets no zone but
        // keeps the city's name.
        assertEquals(a, resolve(city, 20.01 + 2 * METRE).getZone());
        ResolvedZone outside = resolve(city, 20.01 + 20 * METRE);
        assertNull(outside.getZone());
        assertEquals("MIASTO", outside.getCityZoneName());
    }

    @Test
    public void betweenTwoZonesTheNearerOneWins() {
        CityParkingZone city = city();
        GoogleMap map = map();
        zone("A", 20.0, 20.01, map, city);
        // B starts 5 m east of A's edge, so the point tested below is 4 m from A and 1 m from B.
        ParkingZone b = zone("B", 20.01 + 5 * METRE, 20.02, map, city);

        // 4 m from A and 1 m from B: both are within the edge distance
        assertEquals(b, resolve(city, 20.01 + 4 * METRE).getZone());
    }
}
