/*
 * Holds app-wide constants and two lookup tables kept as shared static state. payMethod maps an
 * uppercase payment-app id to its details, and completeGlobalParkingZonesIdArray maps an uppercase
 * city id to a raw resource and a display name. The tables, the weekday names and the month names
 * start empty and are filled only when init() runs on some Consts instance. Until then
 * getPaymentIcon returns 0 and getPackage returns an empty string for every key. After init(),
 * callers may pass a key in any case, because the lookups uppercase it before reading payMethod.
 */
package com.valnenia.strefaparkowania.utils;

import android.location.LocationManager;

import androidx.core.util.Pair;

import com.valnenia.strefaparkowania.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Consts {
    public static final String SHARED_PREFS_TAG = "STREFA_PARKOWANIA_PREFS";

    public static final double ONE_METER = 0.000008;

    public static final int REQUEST_CHECK_SETTINGS = 0x100;
    public static final int OPENSTREETMAP_TILE_WIDTH = 256;
    public static final int OPENSTREETMAP_TILE_HEIGHT = 256;
    /**
     * 1000 × 60 × 2 = 120000, a count of milliseconds.
     */
    public static final int TWO_MINUTES = 1000 * 60 * 2;

    public static final String LOGTAG = "ParkingZones";

    // Precompute several often used values (r_earth = 6371000 m, 2π = 360 deg)
    public static double d2r = Math.PI / 180;                                //!< factor to convert degree to radian
    public static double r2d = 180 / Math.PI;                                //!< factor to convert radian to degree
    public static final int ALPHA_ADJUSTMENT = 0x77000000;
    /**
     * Combined with d2r, an arc of one degree spans 6371000 * d2r ≈ 111195 m. Like d2r and r2d
     * this is not final.
     */
    public static double earthsradius = 6371000;

    /**
     * The string ends in id=, so appending a package name such as pl.mpay.app yields a full store
     * web link.
     */
    public static final String GOOLE_PLAY_APP_PREFIX =
            "https://play.google.com/store/apps/details?id=";

    /**
     * Same idea with the market: scheme, which Android hands to an installed store app rather than
     * to a browser.
     */
    public static final String GOOLE_PLAY_MARKET_APP_PREFIX =
            "market://details?id=";
    public static final int REQUEST_CODE_ALERT_RINGTONE = 4561;

    public static final String PARKOMETER_VISIBILITY_CHANGE = "PARKOMETER_VISIBILITY_CHANGE";
    public static final String ZONE_VISIBILITY_CHANGE = "ZONE_VISIBILITY_CHANGE";
    public static final String ACTION_NOTIF_REMINDER_DISMISSED = "strefaparkowania.REMINDER_DISMISSED";
    public static final String ACTION_NOTIF_DISMISS_PARKING_REMINDER = "ACTION_NOTIF_DISMISS_PARKING_REMINDER";
    public static final String ACTION_NOTIF_ADD_PAYMENT = "ACTION_NOTIF_ADD_PAYMENT";
    public static final String ACTION_NOTIF_SHOW_MY_VEHICLE = "ACTION_NOTIF_SHOW_MY_VEHICLE";
    public static final String ACTION_NOTIF_UPDATE_EXPIRY_TIMER = "ACTION_NOTIF_UPDATE_EXPIRY_TIMER";
    public static final String REMIND_BEFORE_MIN_PREFERENCE = "remind_before_minutes";
    public static final String REMINDER_COUNTER_PREFERENCE = "reminder_counter";
    public static final String REMINDER_SOUND_PREFERENCE = "reminder_sound";
    public static final String REMINDER_LED_PREFERENCE = "enable_reminder_led";

    /**
     * Copies of LocationManager's provider name strings, usable wherever those names are expected.
     */
    public static final String networkProvider = LocationManager.NETWORK_PROVIDER;
    public static final String gpsProvider = LocationManager.GPS_PROVIDER;
    /**
     * Fully qualified activity class name kept as a plain string, so it must be changed by hand if
     * that class is renamed or moved.
     */
    public static final String MAIN_LAUNCHER = "com.valnenia.strefaparkowania.MapsActivity";

    /**
     * Index 0 is Monday through index 6 Sunday, unlike Calendar.DAY_OF_WEEK where SUNDAY is 1.
     * Entries stay null until init() runs.
     */
    public static final String[] weekdays = new String[7];
    /**
     * Index 0 is January, matching the 0-based Calendar.MONTH numbering. Entries stay null until
     * init() runs.
     */
    public static final String[] months = new String[12];

    public static final long[] POWER_RANGERS = {150, 150, 150, 150, 75, 75, 150, 150, 150, 150, 450};
    public static final long[] JAMES_BOND = {200, 100, 200, 275, 425, 100, 200, 100, 200, 275, 425, 100, 75, 25, 75, 125, 75, 25, 75, 125, 100, 100};
    public static final long[] MORTAL_KOMBAT = {100, 200, 100, 200, 100, 200, 100, 200, 100, 100, 100, 100, 100, 200, 100, 200, 100, 200, 100, 200, 100, 100, 100, 100, 100, 200, 100, 200, 100, 200, 100, 200, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 50, 50, 100, 800};
    public static final long[] SMOOTH_CRIMINAL = {0, 300, 100, 50, 100, 50, 100, 50, 100, 50, 100, 50, 100, 50, 150, 150, 150, 450, 100, 50, 100, 50, 150, 150, 150, 450, 100, 50, 100, 50, 150, 150, 150, 450, 150, 150};
    public static final long[] MUSE_MADNESS = {80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 320, 160, 320, 160, 320};
    public static final long[] SOS = {100, 30, 100, 30, 100, 200, 200, 30, 200, 30, 200, 200, 100, 30, 100, 30, 100};
    public static final long[] SUPER_MARIO = {125, 75, 125, 275, 200, 275, 125, 75, 125, 275, 200, 600, 200, 600};
    public static final long[] STAR_WARS = {500, 110, 500, 110, 450, 110, 200, 110, 170, 40, 450, 110, 200, 110, 170, 40, 500};
    public static final long[] VIBRATE_TEST = {     0, 150, 50, 75, 50, 75, 50, 150, 50, 75, 50, 75, 50, 300     };

    /**
     * Keys must be uppercase, because both lookup methods uppercase their argument before
     * searching.
     */
    public static final Map<String, Consts.PaymentPackageInfo> payMethod = new HashMap<String, Consts.PaymentPackageInfo>();

    private static final String FLOWBIRD_PACKAGE = "group.flowbird.mpp";
    private static final String MPAY_PACKAGE = "pl.mpay.app";
    private static final String PANGO_PACKAGE = "com.quickode.pangopoland";
    private static final String CITY_PARK_APP = "com.nomasolutions.cpg";
    private static final String MOBILET_PACKAGE = "pl.mobilet.app";
    private static final String MOBIPARKING_PACKAGE = "pl.mobiparking";
    private static final String SKYCASH_PACKAGE = "com.skycash.beta";
    private static final String EPARK_PACKAGE = "se.netix.eparkera";

    /**
     * Immutable record of one payment app: display name, drawable id, Android package name, and an
     * optional special code with two description texts. Its constructors are package-private, so
     * only classes in this package can create entries.
     */
    static public class PaymentPackageInfo {
        PaymentPackageInfo(String name, int icon, String packageName, String specialCode, String specialCodeDescription, String specialCodeDescriptionNotInstalled) {
            this.name = name;
            this.icon = icon;
            this.packageName = packageName;
            this.specialCode = specialCode;
            this.specialCodeDescription = specialCodeDescription;
            this.specialCodeDescriptionNotInstalled = specialCodeDescriptionNotInstalled;
        }

        /**
         * Leaves the special code and both descriptions null; callers reading those fields must
         * allow for that.
         */
        PaymentPackageInfo(String name, int icon, String packageName) {
            this.name = name;
            this.icon = icon;
            this.packageName = packageName;
            this.specialCode = null;
            this.specialCodeDescription = null;
            this.specialCodeDescriptionNotInstalled = null;
        }

        public final String name;
        public final int icon;
        public final String packageName;
        public final String specialCode;
        public final String specialCodeDescription;
        public final String specialCodeDescriptionNotInstalled;
    }


    /**
     * Returns the drawable resource id for key, or 0 when the key is unknown, including before
     * init(). For example "mpay" becomes "MPAY" and yields R.drawable.icon_mpay. A null key throws
     * NullPointerException at toUpperCase.
     */
    public static int getPaymentIcon(String key) {
        // Locale.ROOT keeps the case mapping independent of the device locale. Under a Turkish
        // default, "epark" would not become "EPARK", because i maps to a dotted capital.
        key = key.toUpperCase(Locale.ROOT);
        // containsKey is checked first, since get on a missing key returns null and reading .icon
        // from that would throw.
        if (payMethod.containsKey(key)) {
            return payMethod.get(key).icon;
        }

        return 0;
    }

    /**
     * Same lookup as getPaymentIcon but returns the package name, with an empty string instead of
     * 0 for unknown keys. For example "Pango" gives com.quickode.pangopoland.
     */
    public static String getPackage(String key) {
        key = key.toUpperCase(Locale.ROOT);
        // Guard needed for the same reason as in getPaymentIcon: reading .packageName from a null
        // entry would throw.
        if (payMethod.containsKey(key)) {
            return payMethod.get(key).packageName;
        }

        return "";
    }


    /**
     * Maps an uppercase ASCII city id to a pair of raw resource id and a display name with Polish
     * diacritics, e.g. "LODZ" → (R.raw.lodz_granica, "Łodź").
     */
    public static final Map<String, Pair<Integer, String>> completeGlobalParkingZonesIdArray = new HashMap<String, Pair<Integer, String>>();

    /**
     * Instance method that fills static tables. Each call re-puts the same keys, so repeat calls
     * overwrite entries instead of adding duplicates. The weekday and month arrays are rebuilt
     * from the current default locale each time.
     */
    public void init() {
        // Only ePARK uses the six-argument constructor, so it is the only entry whose special code
        // fields are non-null.
        payMethod.put("EPARK", new PaymentPackageInfo("ePARK", R.drawable.icon_epark, EPARK_PACKAGE, "GOOD10", "Odbierz 10zł na parkowanie", "Pobierz i użyj kodu"));
        payMethod.put("SKYCASH", new PaymentPackageInfo("SkyCash", R.drawable.icon_skycash, SKYCASH_PACKAGE));
        payMethod.put("MOBILET", new PaymentPackageInfo("Mobilet", R.drawable.icon_mobilet, MOBILET_PACKAGE));
        payMethod.put("FLOWBIRD", new PaymentPackageInfo("Flowbird", R.drawable.icon_flowbird, FLOWBIRD_PACKAGE));
        payMethod.put("MPAY", new PaymentPackageInfo("mPay", R.drawable.icon_mpay, MPAY_PACKAGE));
        payMethod.put("MOBIPARKING", new PaymentPackageInfo("MobiParking", R.drawable.icon_mobiparking, MOBIPARKING_PACKAGE));
        payMethod.put("PANGO", new PaymentPackageInfo("Pango", R.drawable.icon_pango, PANGO_PACKAGE));
        payMethod.put("CITYPARKAPP", new PaymentPackageInfo("CityParkApp", R.drawable.icon_cityparkapp, CITY_PARK_APP));

        // City keys are uppercase ASCII with underscores for spaces, e.g. ZIELONA_GORA. Nothing
        // here normalizes input, so lookups must use exactly this form.
        completeGlobalParkingZonesIdArray.put("SZCZECIN", new Pair<Integer, String>(R.raw.szczecin_granica, "Szczecin"));
        completeGlobalParkingZonesIdArray.put("POZNAN", new Pair<Integer, String>(R.raw.poznan_granica, "Poznań"));
        completeGlobalParkingZonesIdArray.put("GLIWICE", new Pair<Integer, String>(R.raw.gliwice_granica, "Gliwice"));
        completeGlobalParkingZonesIdArray.put("WARSZAWA", new Pair<Integer, String>(R.raw.warszawa_granica, "Warszawa"));
        completeGlobalParkingZonesIdArray.put("BYDGOSZCZ", new Pair<Integer, String>(R.raw.bydgoszcz_granica, "Bydgoszcz"));
        completeGlobalParkingZonesIdArray.put("GDANSK", new Pair<Integer, String>(R.raw.gdansk_granica, "Gdańsk"));
        completeGlobalParkingZonesIdArray.put("GDYNIA", new Pair<Integer, String>(R.raw.gdynia_granica, "Gdynia"));
        completeGlobalParkingZonesIdArray.put("SOPOT", new Pair<Integer, String>(R.raw.sopot_granica, "Sopot"));
        completeGlobalParkingZonesIdArray.put("WROCLAW", new Pair<Integer, String>(R.raw.wroclaw_granica, "Wrocław"));
        completeGlobalParkingZonesIdArray.put("KRAKOW", new Pair<Integer, String>(R.raw.krakow_granica, "Kraków"));
        completeGlobalParkingZonesIdArray.put("LODZ", new Pair<Integer, String>(R.raw.lodz_granica, "Łodź"));
        completeGlobalParkingZonesIdArray.put("KATOWICE", new Pair<Integer, String>(R.raw.katowice_granica, "Katowice"));
        completeGlobalParkingZonesIdArray.put("SWINOUJSCIE", new Pair<Integer, String>(R.raw.swinoujscie_granica, "Świnoujście"));
        completeGlobalParkingZonesIdArray.put("CZESTOCHOWA", new Pair<Integer, String>(R.raw.czestochowa_granica, "Częstochowa"));
        completeGlobalParkingZonesIdArray.put("GORZOW", new Pair<Integer, String>(R.raw.gorzow_granica, "Gorzów Wlkp."));
        completeGlobalParkingZonesIdArray.put("TRZEBIATOW", new Pair<Integer, String>(R.raw.trzebiatow_granica, "Trzebiatów"));
        completeGlobalParkingZonesIdArray.put("TORUN", new Pair<Integer, String>(R.raw.torun_granica, "Toruń"));
        completeGlobalParkingZonesIdArray.put("OPOLE", new Pair<Integer, String>(R.raw.opole_granica, "Opole"));
        completeGlobalParkingZonesIdArray.put("OLSZTYN", new Pair<Integer, String>(R.raw.olsztyn_granica, "Olsztyn"));
        completeGlobalParkingZonesIdArray.put("KOSZALIN", new Pair<Integer, String>(R.raw.koszalin_granica, "Koszalin"));
        completeGlobalParkingZonesIdArray.put("BIALYSTOK", new Pair<Integer, String>(R.raw.bialystok_granica, "Białystok"));
        completeGlobalParkingZonesIdArray.put("MIEDZYZDROJE", new Pair<Integer, String>(R.raw.miedzyzdroje_granica, "Międzyzdroje"));
        completeGlobalParkingZonesIdArray.put("LUBLIN", new Pair<Integer, String>(R.raw.lublin_granica, "Lublin"));
        completeGlobalParkingZonesIdArray.put("TYCHY", new Pair<Integer, String>(R.raw.tychy_granica, "Tychy"));
        completeGlobalParkingZonesIdArray.put("TARNOW", new Pair<Integer, String>(R.raw.tarnow_granica, "Tarnów"));
        completeGlobalParkingZonesIdArray.put("SLUPSK", new Pair<Integer, String>(R.raw.slupsk_granica, "Słupsk"));
        completeGlobalParkingZonesIdArray.put("CHORZOW", new Pair<Integer, String>(R.raw.chorzow_granica, "Chorzów"));
        completeGlobalParkingZonesIdArray.put("ZIELONA_GORA", new Pair<Integer, String>(R.raw.zielona_gora_granica, "Zielona Góra"));
        completeGlobalParkingZonesIdArray.put("RZESZOW", new Pair<Integer, String>(R.raw.rzeszow_granica, "Rzeszów"));
        completeGlobalParkingZonesIdArray.put("JELENIA_GORA", new Pair<Integer, String>(R.raw.jelenia_gora_granica, "Jelenia Góra"));
        completeGlobalParkingZonesIdArray.put("KIELCE", new Pair<Integer, String>(R.raw.kielce_granica, "Kielce"));
        completeGlobalParkingZonesIdArray.put("KOLOBRZEG", new Pair<Integer, String>(R.raw.kolobrzeg_granica, "Kołobrzeg"));
        completeGlobalParkingZonesIdArray.put("KRZESZOWICE", new Pair<Integer, String>(R.raw.krzeszowice_granica, "Krzeszowice"));

        // Day names are looked up by string resource id through Messages, while month names below
        // come from Calendar or from a fixed list.
        weekdays[0] = Messages.getInstance().getString(R.string.monday);
        weekdays[1] = Messages.getInstance().getString(R.string.tuesday);
        weekdays[2] = Messages.getInstance().getString(R.string.wednesday);
        weekdays[3] = Messages.getInstance().getString(R.string.thursday);
        weekdays[4] = Messages.getInstance().getString(R.string.friday);
        weekdays[5] = Messages.getInstance().getString(R.string.saturday);
        weekdays[6] = Messages.getInstance().getString(R.string.sunday);

        // The Calendar starts at the current date in the default time zone. Only its day and month
        // fields are changed below, so the year does not affect the names.
        Calendar cal = java.util.Calendar.getInstance();
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        // Any language other than Polish gets month names from Calendar.getDisplayName in the
        // default locale. Polish uses the fixed list instead.
        if (!lang.equalsIgnoreCase("pl")) {
            // Day 1 keeps short months from rolling over into the next one
            cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < 12; i++) {
                // Calendar.MONTH is 0-based, so i = 0 selects January and its name lands in
                // months[0].
                cal.set(java.util.Calendar.MONTH, i);
                months[i] = cal.getDisplayName(java.util.Calendar.MONTH, java.util.Calendar.LONG, locale);
            }
        } else {
            // Capitalized nominative forms are written out here rather than taken from Calendar.
            months[0] = "Styczeń";
            months[1] = "Luty";
            months[2] = "Marzec";
            months[3] = "Kwiecień";
            months[4] = "Maj";
            months[5] = "Czerwiec";
            months[6] = "Lipiec";
            months[7] = "Sierpień";
            months[8] = "Wrzesień";
            months[9] = "Październik";
            months[10] = "Listopad";
            months[11] = "Grudzień";
        }
    }

    /**
     * This is an instance field, unlike the static constants, so each Consts object holds its own
     * copy.
     */
    public int alpha = 0x55000000;    // Semi transparent black
}
