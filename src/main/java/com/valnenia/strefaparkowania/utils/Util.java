package com.valnenia.strefaparkowania.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;

/**
 * Process-wide helpers: service and package checks that need a Context, and colour arithmetic.
 */
public class Util {
    private static Util _instance = new Util();
    private Context _context;

    public static Util getInstance() {
        if (_instance == null) _instance = new Util();
        return _instance;
    }

    /**
     * Keeps the application Context, so no Activity is held for the life of the process.
     */
    public void init(Context context) {
        _context = context.getApplicationContext();
    }

    /**
     * True when a service of this class is among the running services of the device.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAppInstalled(String packageName) {
        try {
            _context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The same colour with ratio of full opacity, e.g. 0.6f gives alpha 153.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        return Color.argb(Math.round(255 * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Black text on a light background, white on a dark one (perceived brightness, ITU-R BT.601).
     */
    public static int getContrastColor(int background) {
        int brightness = (299 * Color.red(background) + 587 * Color.green(background) + 114 * Color.blue(background)) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * The colour made fully opaque, as an LED shows it, with each RGB channel changed by percent
     * (-10.0F makes it 10% darker), capped at 255.
     */
    public static int stripAlpha(int color, float percent) {
        float factor = 1 + percent / 100;
        return Color.rgb(Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }
}
