package com.valnenia.strefaparkowania.containers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.valnenia.strefaparkowania.R;
import com.valnenia.strefaparkowania.utils.Consts;

/**
 * Process-wide access to the settings. They live in the app's default SharedPreferences, the
 * store the settings screen writes, so a change made there is what the map and the reminder read.
 * A setting that was never stored falls back to its R.bool / R.integer / R.string "_default".
 */
public class SettingsContainer {
    private static SettingsContainer _instance = new SettingsContainer();
    private Context _context;
    private SharedPreferences sharedPreferences;

    public static SettingsContainer getInstance() {
        if (_instance == null) _instance = new SettingsContainer();
        return _instance;
    }

    /**
     * Keeps the application Context, so no Activity is held for the life of the process.
     */
    public void init(Context context) {
        _context = context.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
    }

    private boolean getBoolean(String key, int defaultResId) {
        return sharedPreferences.getBoolean(key, _context.getResources().getBoolean(defaultResId));
    }

    private void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads an int setting, e.g. a seek-bar value; its default is the R.integer resource named
     * key + "_default".
     */
    public int getInt(String key) {
        int defaultResId = _context.getResources().getIdentifier(key + "_default", "integer", _context.getPackageName());
        return sharedPreferences.getInt(key, _context.getResources().getInteger(defaultResId));
    }

    public boolean isShowParkometers() {
        return getBoolean("show_parkometers", R.bool.show_parkometers_default);
    }

    public void setShowParkometers(boolean show) {
        setBoolean("show_parkometers", show);
    }

    public boolean is3DBuildingsVisible() {
        return getBoolean("buildings_3d_visible", R.bool.buildings_3d_visible_default);
    }

    public void set3DBuildingsVisible(boolean visible) {
        setBoolean("buildings_3d_visible", visible);
    }

    public boolean isTrafficEnabled() {
        return getBoolean("traffic_enabled", R.bool.traffic_enabled_default);
    }

    public void setTrafficEnabled(boolean enabled) {
        setBoolean("traffic_enabled", enabled);
    }

    /**
     * GoogleMap.MAP_TYPE_* values, or 4 and 5 for the OpenStreetMap and CartoDB tiles.
     */
    public int getMapType() {
        return getInt("map_type");
    }

    public void setMapType(int mapType) {
        sharedPreferences.edit().putInt("map_type", mapType).apply();
    }

    public boolean isAnimateMarker() {
        return getBoolean("animate_marker", R.bool.animate_marker_default);
    }

    public boolean isDynamicZoneLoad() {
        return getBoolean("dynamic_zone_load", R.bool.dynamic_zone_load_default);
    }

    public boolean isFollowCompass() {
        return getBoolean("follow_compass", R.bool.follow_compass_default);
    }

    public void setFollowCompass(boolean follow) {
        setBoolean("follow_compass", follow);
    }

    /**
     * Stored as "latitude,longitude", e.g. "52.2297,21.0122".
     */
    public LatLng getLastKnownPosition() {
        String[] position = sharedPreferences.getString("last_known_position", _context.getString(R.string.last_known_position_default)).split(",");
        return new LatLng(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
    }

    public void setLastKnownPosition(LatLng position) {
        sharedPreferences.edit().putString("last_known_position", position.latitude + "," + position.longitude).apply();
    }

    /**
     * Stored under the city's Consts.completeGlobalParkingZonesIdArray key; a city with no stored
     * choice is enabled.
     */
    public boolean isCityEnabled(String key) {
        return sharedPreferences.getBoolean(key, true);
    }

    public void setCityEnabled(String key, boolean enabled) {
        setBoolean(key, enabled);
    }

    public boolean isReminderEnabled() {
        return getBoolean("reminder_enabled", R.bool.reminder_enabled_default);
    }

    public boolean isReminderVibrateEnabled() {
        return getBoolean("enable_reminder_vibrate", R.bool.enable_reminder_vibrate_default);
    }

    public boolean isReminderLedEnabled() {
        return getBoolean(Consts.REMINDER_LED_PREFERENCE, R.bool.enable_reminder_led_default);
    }

    /**
     * A sound URI; "" stands for the silent choice.
     */
    public String getReminderSound() {
        return sharedPreferences.getString(Consts.REMINDER_SOUND_PREFERENCE, _context.getString(R.string.reminder_sound_default));
    }

    public void setReminderSound(String sound) {
        sharedPreferences.edit().putString(Consts.REMINDER_SOUND_PREFERENCE, sound).apply();
    }

    public int getReminderCounter() {
        return getInt(Consts.REMINDER_COUNTER_PREFERENCE);
    }

    public int getRemindBeforeMinutes() {
        return getInt(Consts.REMIND_BEFORE_MIN_PREFERENCE);
    }
}
