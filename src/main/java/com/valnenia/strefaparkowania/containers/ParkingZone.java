/*
 * Holds one city zone or parkometer: its text, its colour, the ZoneRangeInfo shape that draws and
 * removes it on a GoogleMap, and optional ZoneInfo validity data. Call each has* method before its
 * get* partner. The get* methods read data without a null check, so they throw
 * NullPointerException when it is missing. getValidForNow combines the weekday ranges, the month
 * exclusions and isValidForDate into the status text.
 */
package com.valnenia.strefaparkowania.containers;

import com.valnenia.strefaparkowania.R;
import com.valnenia.strefaparkowania.containers.ZoneValidInfo.ZoneInfo.HourRange;
import com.valnenia.strefaparkowania.utils.Messages;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * One zone or one parkometer of a city: its name, description, colour, map shape and validity
 * data. Colour 0 marks a parkometer.
 */
public class ParkingZone {
    private final String name;
    private final String description;
    private final int color;
    private final ZoneRangeInfo range;
    private final ZoneValidInfo.ZoneInfo data;

    public ParkingZone(String name, String description, int color, ZoneRangeInfo range, ZoneValidInfo.ZoneInfo data) {
        this.name = name;
        this.description = description;
        this.color = color;
        this.range = range;
        this.data = data;
    }

    public ParkingZoneType getZoneType() {
        return color == 0 ? ParkingZoneType.PARKOMETER : ParkingZoneType.ZONE;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getColor() {
        return color;
    }

    public ZoneRangeInfo getZoneRange() {
        return range;
    }

    public ZoneValidInfo.ZoneInfo getData() {
        return data;
    }

    public void addToMap(GoogleMap map) {
        range.addToMap(map);
    }

    public void remove() {
        range.remove();
    }

    public boolean hasDateRange() {
        return data != null && !data.getDateRangeList().isEmpty();
    }

    public String getDateRangeText() {
        return data.getDateRangeList();
    }

    public boolean hasExclusions() {
        return data != null && data.hasExclusions();
    }

    public String getExclusionsText() {
        return data.getExclusionsList();
    }

    public boolean hasCostMap() {
        return data != null && !data.getCost().isEmpty();
    }

    public Map<String, String> getCostMap() {
        return data.getCost();
    }

    /**
     * Whether a ticket is needed right now. The full form (dialogs) may span lines; the short
     * form is the one-line zone label and holds no ':'. Hours are whole, as isValidForDate counts
     * them, for example "od 8 do 18". A zone without validity data gives "".
     */
    public String getValidForNow(boolean full) {
        Messages m = Messages.getInstance();
        if (data == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // today's ranges that apply on this date; an excluded day has none
        List<HourRange> today = new ArrayList<>();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, and that number picks the day's entry; a
        // weekday with no entry yields no ranges.
        Map<String, List<HourRange>> day = data.getValid().get("days").get(now.get(Calendar.DAY_OF_WEEK));
        // Calendar.MONTH counts from 0, hence the + 1: in March the list under key 3 is checked
        // for today's day of month.
        List<Integer> excluded = data.getExclusions().get(now.get(Calendar.MONTH) + 1);
        if (day != null && (excluded == null || !excluded.contains(now.get(Calendar.DAY_OF_MONTH)))) {
            for (HourRange r : day.get("ranges")) {
                // Keeps only the ranges whose own date condition holds today.
                if (r.isValidForToday(now)) today.add(r);
            }
        }
        if (data.isValidForDate(now)) {
            String hours = "";
            for (HourRange r : today) {
                // A range lacking either hour counts only if it is valid all day. Otherwise the
                // end hour is exclusive: at 17:59 a range from 8 to 18 matches, but at 18:00 it
                // does not. The last matching range wins; with no match, hours stays "", so the
                // full text ends in an empty line.
                if (r.getHourStart() == null || r.getHourEnd() == null ? r.isValid24h()
                        : hour >= r.getHourStart() && hour < r.getHourEnd()) hours = hours(r);
            }
            return full ? m.getString(R.string.make_sure_ticket_needed) + "\n" + hours : hours;
        }
        // Not valid now and no range applies today, as on an excluded day.
        if (today.isEmpty()) {
            return m.getString(R.string.not_valid_today) + (full ? "\n" + m.getString(R.string.ticket_not_required) : "");
        }
        // the nearest range that starts later today
        HourRange next = null;
        // Ranges lacking an hour are skipped; at 7:30 with ranges 8 to 12 and 14 to 18, next
        // becomes 8 to 12.
        for (HourRange r : today) {
            if (r.getHourStart() != null && r.getHourEnd() != null && r.getHourStart() > hour
                    && (next == null || r.getHourStart() < next.getHourStart())) next = r;
        }
        // Every range of today has already started, so no ticket is needed for the rest of the
        // day.
        if (next == null) {
            return m.getString(full ? R.string.ticket_no_longer_required_today : R.string.today_no_longer_valid);
        }
        return (full ? m.getString(R.string.ticket_not_required) + "\n" : "")
                + m.getString(R.string.not_yet_valid) + " " + hours(next);
    }

    private static String hours(HourRange r) {
        Messages m = Messages.getInstance();
        // A missing start or end hour reads as all day.
        if (r.getHourStart() == null || r.getHourEnd() == null) return m.getString(R.string.all_day);
        return m.getString(R.string.from) + " " + r.getHourStart() + " " + m.getString(R.string.to) + " " + r.getHourEnd();
    }
}
