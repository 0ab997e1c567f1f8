package com.valnenia.strefaparkowania.containers;

import android.location.Location;

/**
 * This class allows anyone in application to access current marker position
 */
public class CurrentPositionInfo {

    /**
     * The meaning of the int values is set by the callers.
     */
    private static int markerInZone = 0;
    private static ResolvedZone currentZone = null;
    private static Location location;

    public static Location getLocation() {
        return location;
    }

    public static void setLocation(Location location) {
        CurrentPositionInfo.location = location;
    }

    /**
     * checks if marker is in city zone
     * @return true when marker is in cityzone
     */
    private synchronized static boolean isInCityZone(){
        if (CurrentPositionInfo.currentZone != null){
            // An empty city zone name means the marker is outside every city zone.
            return !CurrentPositionInfo.currentZone.getCityZoneName().isEmpty();
        }
        return false;
    }

    /**
     * checks if marker is in <b>specific</b> city zone
     * @param cityZoneName checked city zone name
     * @return true when marker is in specified cityzone
     */
    public static synchronized boolean isInCityZone(String cityZoneName){
        // The private check runs first, so currentZone is known to be non-null before the name
        // comparison.
        return CurrentPositionInfo.isInCityZone() && CurrentPositionInfo.currentZone.getCityZoneName().equalsIgnoreCase(cityZoneName);
    }
    /**
     * Not synchronized, unlike the isInCityZone methods.
     */
    public static ParkingZone getParkingZone() {
        if (currentZone != null) {
            return currentZone.getZone();
        } else {
            return null;
        }
    }

    public static int isMarkerInZone() {
        return markerInZone;
    }

    public static void setMarkerInZone(int markerInZone) {
        CurrentPositionInfo.markerInZone = markerInZone;
    }

    public static void setCurrentZone(ResolvedZone currentZone) {
        CurrentPositionInfo.currentZone = currentZone;
    }

    public static ResolvedZone getCurrentZone() {
        return currentZone;
    }
}
