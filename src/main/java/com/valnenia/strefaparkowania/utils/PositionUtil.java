/*
 * Static helpers for device location and zone geometry. They compare compass bearings, pick the
 * best last known fix across the GPS, network and passive providers, convert between Location and
 * LatLng, and test points against zone outlines with PolyUtil on geodesic edges.
 * getClosestParkingZone narrows its candidates by repeatedly shrinking a distance tolerance.
 * Nothing is shared between calls except constants.
 */
package com.valnenia.strefaparkowania.utils;

import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.valnenia.strefaparkowania.containers.CityParkingZone;
import com.valnenia.strefaparkowania.containers.ParkingZone;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class PositionUtil {

    /**
     * Equatorial radius in kilometres, so toCartsian returns its coordinates in kilometres.
     */
    private static final double _eQuatorialEarthRadius = 6378.137;
    private static final double _d2r = (Math.PI / 180.0);

    /**
     * Gives the smallest difference between two bearings in degrees. Example: 350 and 10 give
     * 180-|340-180| = 20.
     */
    public static float calculateAngle(float angle1, float angle2) {
        return  180-(Math.abs(Math.abs(angle1 - angle2) - 180)); //0 to 180 possible values
    }

    /**
     * Returns 1 when going toward larger angles, wrapping at 360, is the shorter way from angle1
     * to angle2, -1 for the other way and 0 when they are equal. Example: from 350 to 10 the
     * difference is -340, below -180, so the result is 1.
     */
    public static float whichWayToTurn(float angle1, float angle2) {
        float diff = angle2-angle1;
        if (Math.abs(diff) == 0) return 0;
        if(diff > 0) {
            if(diff > 180) {
                return -1;
            } else return 1;
        }
        if(diff < -180) {
            return 1;
        } else return -1;
    }

    /**
     * Decides whether location should replace currentBestLocation. A null best accepts any
     * non-null location. A fix more than Consts.TWO_MINUTES newer always wins, and one that much
     * older always loses. Otherwise the fix wins if it is more accurate, or newer and not less
     * accurate, or newer, at most 200 less accurate and from the same provider.
     */
    private static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return location != null;
        }

        if (location == null) {
            return false;
        }

        // Two minutes is the cut-off for a fix to count as significantly newer or older.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > Consts.TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -Consts.TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (currentBestLocation != null) {
            if (isSignificantlyNewer) {
                return true ; // If it's been more than two minutes since the current location, use the new location because the user has likely moved.
            } else
            if (isSignificantlyOlder) {
                return false; // If the new location is more than two minutes older, it must be worse
            }
        }

        // Accuracy is a radius in metres, so a larger value means a worse fix; the difference is
        // truncated to int. Example: 30 against 50 gives -20, which counts as more accurate and
        // wins whatever the time.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        return isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * String equality that accepts null; two null providers count as the same.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Checks the GPS, network and passive last known fixes in that order and keeps each one that
     * beats the current best; returns null when no provider has a fix.
     */
    public static Location getBestPossibleMyLastKnownLocation(LocationManager locationManager) {
        if (locationManager == null) return null;
        Location bestResult = null;

        LocationProvider gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
        LocationProvider networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        LocationProvider passiveProvider = locationManager.getProvider(LocationManager.PASSIVE_PROVIDER);

        if (gpsProvider != null) {
            Location gpsLastKnownLocation = locationManager.getLastKnownLocation(gpsProvider.getName());
            if (PositionUtil.isBetterLocation(gpsLastKnownLocation, bestResult)) bestResult = gpsLastKnownLocation;
        }
        if (networkProvider != null) {
            Location networkLastKnownLocation = locationManager.getLastKnownLocation(networkProvider.getName());
            if (PositionUtil.isBetterLocation(networkLastKnownLocation, bestResult)) bestResult = networkLastKnownLocation;
        }
        if (passiveProvider != null) {
            Location passiveLastKnownLocation = locationManager.getLastKnownLocation(passiveProvider.getName());
            if (PositionUtil.isBetterLocation(passiveLastKnownLocation, bestResult)) bestResult = passiveLastKnownLocation;
        }
        return bestResult;
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Passing true treats the polygon edges as great-circle arcs.
     */
    synchronized public static boolean isLocationInZone(LatLng from, final List<LatLng> points) {
        return PolyUtil.containsLocation(from, points, true);
    }

    public static boolean isLocationInZone(LatLng from, ParkingZone zone) {
        return PolyUtil.containsLocation(from, zone.getZoneRange().getPoints(), true);
    }

    /**
     * Returns the first zone left after narrowing, in input order, or null when no zone outline
     * passes within distance metres of the point.
     */
    public static ParkingZone getClosestParkingZone(LatLng from, List<ParkingZone> zones, double distance) {
        List<ParkingZone> list = getZonesIncluding(from, zones, distance);
        if (list.isEmpty()) return null;
        return list.get(0);
    }

    /**
     * Keeps the zones whose outline passes within distance of from. While more than one remains
     * and distance is positive, it retries on those zones with distance reduced by 2, floored at
     * 0. If the tighter pass leaves none, only the first earlier match is kept. Example: distance
     * 5 matching A and B recurses at 3; if only B matches there the result is [B], and if none
     * match it is [A]. At distance 0, several zones can remain and are returned as they are.
     */
    private static List<ParkingZone> getZonesIncluding(LatLng from, List<ParkingZone> zones, double distance) {
        List<ParkingZone> list = new ArrayList<>();
        for (ParkingZone zone : zones) {
            boolean isLocationOnZone = PolyUtil.isLocationOnPath(from, zone.getZoneRange().getPoints(),
                    true, distance);
            if (isLocationOnZone) list.add(zone);
        }
        if (list.size() > 1 && distance > 0) {
            distance = distance - 2;
            if (distance < 0) distance = 0;
            List<ParkingZone> closestZones = list;
            list = getZonesIncluding(from, closestZones, distance);
            if (list.isEmpty()) {
                list = new ArrayList<ParkingZone>() {{ add(closestZones.get(0)); }};
            }
        }
        return list;
    }

    /**
     * A null zone counts as outside.
     */
    public static boolean isLocationInZone(LatLng from, CityParkingZone zone) {
        if (zone != null) return PolyUtil.containsLocation(from, zone.getZoneRange().getPoints(), true);
        return false;
    }

    public static Location toLocation(LatLng position) {
        return toLocation(position.latitude, position.longitude);
    }

    private static Location toLocation(double latitude, double longitude) {
        // The provider name is empty and only latitude and longitude are set.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Converts {latitude, longitude} in degrees to Earth-centred x, y and z on a sphere with the
     * equatorial radius. Example: {0, 90} gives about {0, 6378.137, 0}.
     */
    private static double [] toCartsian(double[] point) {
        double [] tab = new double[3];
        tab[0] = _eQuatorialEarthRadius * Math.cos(Math.toRadians(point[0])) * Math.cos(Math.toRadians(point[1]));
        tab[1] = _eQuatorialEarthRadius * Math.cos(Math.toRadians(point[0])) * Math.sin(Math.toRadians(point[1]));
        tab[2] = _eQuatorialEarthRadius * Math.sin(Math.toRadians(point[0]));
        return tab;
    }

    /**
     * Reverses toCartsian: latitude comes from asin(z/R) and longitude from atan2(y, x), both in
     * degrees. The point must lie on that sphere so that z/R stays within -1 to 1; otherwise asin
     * returns NaN.
     */
    private static double [] fromCartsian(double[] point) {
        double [] tab = new double[2]; //szerokosc i dlugosc
        tab[0] = Math.toDegrees(Math.asin(point[2] / _eQuatorialEarthRadius));
        tab[1] = Math.toDegrees(Math.atan2(point[1], point[0]));
        return tab;
    }
}
