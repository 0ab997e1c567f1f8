/*
 * Keeps the map camera and map interaction state in static fields, so any part of the app can read
 * or change it without passing an object around. Zoom, tilt, bearings and the flags all start at
 * zero or false, except mapLocked, which starts true. location stays null until it is first set.
 * The fields are plain statics with no synchronization.
 */
package com.valnenia.strefaparkowania.containers;

import android.location.Location;

import com.valnenia.strefaparkowania.utils.PositionUtil;
import com.google.android.gms.maps.model.LatLng;

/**
 * This class allows anyone in application to access current camera position (zoom, tilt, location...)
 */
public class CurrentCameraPosition {
    private static float zoom = 0f;
    private static float tilt = 0f;
    private static float bearing = 0f;
    private static LatLng location;
    private static boolean animationOngoing = false;
    private static boolean followCompass = false;
    // Is the LockMapMode in use?
    private static boolean mapLocked = true;
    // User bearing
    private static float userBearing = 0f;
    // Should be true if user is holding onto the map
    private static boolean onHold = false;

    public static float getZoom() {
        return zoom;
    }

    public static void setZoom(float zoom) {
        CurrentCameraPosition.zoom = zoom;
    }

    public static float getTilt() {
        return tilt;
    }

    public static void setTilt(float tilt) {
        CurrentCameraPosition.tilt = tilt;
    }

    public static float getBearing() {
        return bearing;
    }

    public static void setBearing(float bearing) {
        CurrentCameraPosition.bearing = bearing;
    }

    public static LatLng getLocation() {
        return location;
    }

    public static void setLocation(LatLng location) {
        CurrentCameraPosition.location = location;
    }

    /**
     * A null Location is ignored and the last position is kept. The LatLng overload, in contrast,
     * stores null.
     */
    public static void setLocation(Location location) {
        if (location != null)
            CurrentCameraPosition.location = PositionUtil.toLatLng(location);
    }

    public static boolean isAnimationOngoing() {
        return animationOngoing;
    }

    public static void setAnimationOngoing(boolean animationOngoing) {
        CurrentCameraPosition.animationOngoing = animationOngoing;
    }

    public static boolean isFollowCompass() {
        return followCompass;
    }

    public static void setFollowCompass(boolean followCompass) {
        CurrentCameraPosition.followCompass = followCompass;
    }

    public static boolean isMapLocked() {
        return mapLocked;
    }

    public static void setMapLocked(boolean mapLocked) {
        CurrentCameraPosition.mapLocked = mapLocked;
    }

    public static float getUserBearing() {
        return userBearing;
    }

    public static void setUserBearing(float userBearing) {
        CurrentCameraPosition.userBearing = userBearing;
    }

    /**
     * The onHold overloads work as setter and getter for whether the user is currently holding the
     * map.
     */
    public static void onHold(boolean onHold) {
        CurrentCameraPosition.onHold = onHold;
    }

    public static boolean onHold() {
        return onHold;
    }
}
