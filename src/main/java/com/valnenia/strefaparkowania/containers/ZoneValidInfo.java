/*
 * Holds one city's parking-zone rules and answers whether a zone applies at a given moment. The
 * outer object carries the city names, a list of mobile payment names and the zones keyed by type.
 * init must run once the fields are filled, to turn the payment names into PaymentType values and
 * copy them into every zone. Each ZoneInfo nests weekday rules as HourRange lists, and each
 * HourRange holds DateRangeInfo periods; it also keeps per-month day exclusions. isValidForDate
 * combines these, and the two list builders render the same data as HTML fragments.
 */
package com.valnenia.strefaparkowania.containers;

import android.util.Log;

import com.valnenia.strefaparkowania.utils.Consts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZoneValidInfo {

    /**
     * Shared by every HourRange to parse hour strings such as "8:30"; only the hour field of the
     * result is kept.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
    /**
     * Shared by every DateRangeInfo to parse day-month strings without a year, such as "15.6" for
     * 15 June; the current year is set afterwards.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.M");
    private String city;
    private String cityplain;
    /**
     * Payment method names. init upper-cases each one with Locale.ROOT before PaymentType.valueOf,
     * so the case of the stored name does not matter.
     */
    private List<String> mobilepay = new ArrayList<>();
    private Map<String, ZoneInfo> zones = new HashMap<>();

    /**
     * Must run after mobilepay and zones are set. A name that matches no PaymentType makes valueOf
     * throw; the exception is logged and only that name is skipped. Each zone appends the parsed
     * list to its own, so a second call adds every type again.
     */
    public void init() {
        if (mobilepay != null) {
            List<PaymentType> paymentTypes = new ArrayList<>();
            for (String m : mobilepay) {
                try {
                    paymentTypes.add(PaymentType.valueOf(m.toUpperCase(Locale.ROOT)));
                } catch (Exception e) {
                    Log.d("ParkingZones", e.getMessage(), e);
                }
            }
            for (String zoneType : zones.keySet()) {
                ZoneInfo locationZoneInfo = zones.get(zoneType);
                locationZoneInfo.setPaymentTypes(paymentTypes);
            }
        }

    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityPlain() {
        return cityplain;
    }

    public void setCityPlain(String cityPlain) {
        this.cityplain = cityPlain;
    }

    public Map<String, ZoneInfo> getZones() {
        return zones;
    }

    public void setZones(Map<String, ZoneInfo> zones) {
        this.zones = zones;
    }

    public static class ZoneInfo {

        private List<PaymentType> paymentTypes = new ArrayList<>();
        /**
         * Key "days" maps a Calendar day-of-week number (1 = Sunday) to a map whose "ranges" key
         * holds that day's HourRange list. isValidForDate and getDateRangeList dereference the
         * "days" entry, so it must exist.
         */
        private final Map<String, Map<Integer, Map<String, List<HourRange>>>> valid = new HashMap<>();
        /**
         * Maps a month number from 1 to 12 to the days of that month on which isValidForDate
         * returns false.
         */
        private Map<Integer, List<Integer>> exclusions = new HashMap<>();
        private Map<String, String> cost = new HashMap<>();

        /**
         * Appends rather than replaces, and first recreates the list if it is null.
         */
        void setPaymentTypes(List<PaymentType> payments) {
            if (paymentTypes == null) {
                paymentTypes = new ArrayList<>();
            }
            paymentTypes.addAll(payments);
        }

        public List<PaymentType> getPaymentTypes() {
            return paymentTypes;
        }

        public Map<String, Map<Integer, Map<String, List<HourRange>>>> getValid() {
            return valid;
        }

        public Map<Integer, List<Integer>> getExclusions() {
            return exclusions;
        }

        public Map<String, String> getCost() {
            return cost;
        }

        boolean hasExclusions() {
            return !exclusions.keySet().isEmpty();
        }


        /**
         * Writes one line per excluded month: the entry Consts.months[m - 1], a dash, then the
         * days in bold as two-digit day.month pairs, ending in <br>. For example, month 12 with
         * days 24 and 25 gives the name followed by " - <b>24.12, 25.12</b><br>". An empty map
         * gives an empty string.
         */
        String getExclusionsList() {
            if (!exclusions.keySet().isEmpty()) {
                StringBuilder exclusionsBuilder = new StringBuilder();
                for (Integer m : exclusions.keySet()) {
                    exclusionsBuilder.append(Consts.months[m - 1]);
                    exclusionsBuilder.append(" - ");
                    boolean exclBuf = false;
                    exclusionsBuilder.append("<b>");
                    for (Integer d : exclusions.get(m)) {
                        if (exclBuf) {
                            exclusionsBuilder.append(", ");
                        }
                        exclusionsBuilder.append(String.format("%02d", d));
                        exclusionsBuilder.append(".");
                        exclusionsBuilder.append(String.format("%02d", m));
                        exclBuf = true;
                    }
                    exclusionsBuilder.append("</b>");
                    exclusionsBuilder.append("<br>");
                }
                return exclusionsBuilder.toString();
            } else {
                return "";
            }
        }

        /**
         * Calendar day numbers (1 = Sunday) map to Consts.weekdays, which starts at Monday, as
         * (d + 5) % 7. Ranges valid all year print no dates, and
         * the " - " separator is written only once per day for them.
         */
        String getDateRangeList() {

            if (!valid.get("days").keySet().isEmpty()) {
                StringBuilder datesBuilder = new StringBuilder();
                for (Integer d : valid.get("days").keySet()) {
                    datesBuilder.append("<b>");
                    // Worked mapping: Sunday 1 gives (1 + 5) % 7 = 6, Monday 2 gives 0 and
                    // Saturday 7 gives 5.
                    datesBuilder.append(Consts.weekdays[(d + 5) % 7]);
                    datesBuilder.append("</b>");
                    boolean showRange = false;
                    for (HourRange dd : valid.get("days").get(d).get("ranges")) {
                        // The hour text is appended inside this inner loop, so an HourRange with
                        // several date ranges prints its hours once per date range.
                        for (DateRangeInfo range : dd.getDateranges()) {
                            if (!range.isValidAllYear()) {
                                datesBuilder.append("<br>Od:<b> ");
                                datesBuilder.append(range.getDateStartStr());
                                datesBuilder.append("</b> do:<b> ");
                                datesBuilder.append(range.getDateEndStr());
                                datesBuilder.append("</b> - ");
                            } else {
                                if (!showRange) {
                                    datesBuilder.append(" - ");
                                    showRange = true;
                                }
                            }
                            // A valid24h range prints the fixed all-day text instead of the raw
                            // hour strings.
                            if (dd.isValid24h()) {
                                datesBuilder.append("Całą dobę.");
                            } else {
                                datesBuilder.append(dd.getHourStartStr());
                                datesBuilder.append(" - ");
                                datesBuilder.append(dd.getHourEndStr());
                            }
                        }
                    }
                    datesBuilder.append("<br>");
                }
                return datesBuilder.toString();
            } else {
                return "";
            }
        }

        /**
         * A HourRange for the date's weekday counts only if isValidForToday accepts the date. If
         * both of its hours parse, it must also cover the hour; otherwise it counts only when
         * valid24h is set. An exclusion for the day of month then forces false whatever the ranges
         * gave.
         */
        public boolean isValidForDate(final Calendar dateToCheck) {
            // exclusions are keyed by 1-based month numbers
            final int month = dateToCheck.get(Calendar.MONTH) + 1;
            final int dayOfMonth = dateToCheck.get(Calendar.DAY_OF_MONTH);
            final int dayOfWeek = dateToCheck.get(Calendar.DAY_OF_WEEK);
            final int hour = dateToCheck.get(Calendar.HOUR_OF_DAY);
            boolean resultForToday = false;
            if (valid.get("days").containsKey(dayOfWeek)) {
                for (HourRange range : valid.get("days").get(dayOfWeek).get("ranges")) {
                    if (range.isValidForToday(dateToCheck)) {
                        if (range.getHourStart() != null && range.getHourEnd() != null) {
                            // Only whole hours are compared and the end is exclusive: "8:30" to
                            // "17:30" become 8 and 17, so 16:59 (hour 16) matches and 17:00 does
                            // not.
                            if (hour >= range.getHourStart() && hour < range.getHourEnd()) {
                                resultForToday = true;
                            }
                        } else {
                            resultForToday = range.isValid24h();
                        }
                    }
                }
            }
            // Example: exclusions {12: [24, 25]} and 25 December give month 12 and day 25, so the
            // result is false even if a range matched.
            if (exclusions != null && !exclusions.isEmpty() && exclusions.containsKey(month)) {
                for (Integer data : exclusions.get(month)) {
                    if (dayOfMonth == data.intValue()) {
                        return false;
                    }
                }
                return resultForToday;
            } else {
                return resultForToday;
            }
        }

        public static class DateRangeInfo {
            private String dateStart;
            private String dateEnd;
            private boolean validAllYear;
            private Calendar calDateStart = null;
            private Calendar calDateEnd = null;

            /**
             * Parses once and caches the result. The parsed day and month get the year at the time
             * of the first successful call and the time 00:00:00, so "15.6" becomes the start of
             * 15 June. A failed parse leaves the cache null and returns null; the parse is tried
             * again on the next call.
             */
            public Calendar getDateStart() {
                if (dateStart != null && !dateStart.isEmpty() && calDateStart == null) {
                    try {
                        Calendar temp = Calendar.getInstance();
                        int year = temp.get(Calendar.YEAR);
                        temp.setTime(dateFormat.parse(dateStart));
                        temp.set(Calendar.YEAR, year);
                        temp.set(Calendar.HOUR_OF_DAY, 0);
                        temp.set(Calendar.MINUTE, 0);
                        temp.set(Calendar.SECOND, 0);
                        calDateStart = temp;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return calDateStart;
            }

            /**
             * Works like getDateStart but sets the time to 23:59:59, so the last day of the range
             * falls inside it.
             */
            public Calendar getDateEnd() {
                if (dateEnd != null && !dateEnd.isEmpty() && calDateEnd == null) {
                    try {
                        Calendar temp = Calendar.getInstance();
                        int year = temp.get(Calendar.YEAR);
                        temp.setTime(dateFormat.parse(dateEnd));
                        temp.set(Calendar.YEAR, year);
                        temp.set(Calendar.HOUR_OF_DAY, 23);
                        temp.set(Calendar.MINUTE, 59);
                        temp.set(Calendar.SECOND, 59);
                        calDateEnd = temp;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return calDateEnd;
            }

            public boolean isValidAllYear() {
                return validAllYear;
            }

            String getDateStartStr() {
                return dateStart;
            }

            String getDateEndStr() {
                return dateEnd;
            }
        }

        public static class HourRange {
            private String hourstart;
            private String hourend;
            private List<DateRangeInfo> dateranges;
            private boolean valid24h = false;
            private Integer ihourstart = null;
            private Integer ihourend = null;

            public List<DateRangeInfo> getDateranges() {
                return dateranges;
            }

            public boolean isValid24h() {
                return valid24h;
            }

            /**
             * Returns only the hour of day and caches it after the first successful parse; minutes
             * are dropped, so "7:45" gives 7. Returns null when the string is missing, empty or
             * does not parse.
             */
            Integer getHourStart() {
                if (hourstart != null && !hourstart.isEmpty() && ihourstart == null) {
                    try {
                        Calendar temp = Calendar.getInstance();
                        temp.setTime(sdf.parse(hourstart));
                        ihourstart = temp.get(Calendar.HOUR_OF_DAY);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return ihourstart;
            }

            /**
             * Uses the same parsing and caching as getHourStart, applied to the end string.
             */
            Integer getHourEnd() {
                if (hourend != null && !hourend.isEmpty() && ihourend == null) {
                    try {
                        Calendar temp = Calendar.getInstance();
                        temp.setTime(sdf.parse(hourend));
                        ihourend = temp.get(Calendar.HOUR_OF_DAY);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return ihourend;
            }

            String getHourStartStr() {
                return hourstart;
            }

            String getHourEndStr() {
                return hourend;
            }

            /**
             * Checks the given date. The first all-year range short-circuits to true. A range
             * whose dates are missing or unparseable never matches, because Calendar.after and
             * Calendar.before return false for a null argument.
             */
            boolean isValidForToday(Calendar now) {
                // dateranges must be non-null, because the loop dereferences it. after and before
                // are strict, so the exact start instant of a range does not match.
                for (DateRangeInfo rangeInfo : dateranges) {
                    if (rangeInfo.isValidAllYear()) {
                        return true;
                    } else {
                        if (now.after(rangeInfo.getDateStart()) && now.before(rangeInfo.getDateEnd())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

}
