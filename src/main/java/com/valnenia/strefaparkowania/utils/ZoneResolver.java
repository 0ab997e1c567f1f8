package com.valnenia.strefaparkowania.utils;

import android.location.Location;

import com.valnenia.strefaparkowania.containers.CityParkingZone;
import com.valnenia.strefaparkowania.containers.ParkingZone;
import com.valnenia.strefaparkowania.containers.ResolvedZone;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

/**
 * Finds the city whose boundary holds a point, then the zone of that city that holds it. Only
 * zones drawn on the map have points, so zones not drawn are never found.
 */
public class ZoneResolver {

    /**
     * A point at most this many meters from a zone's edge still counts for that zone.
     */
    private static final double EDGE_DISTANCE = 5;
    private final Map<String, CityParkingZone> cityZones;

    public ZoneResolver(Map<String, CityParkingZone> cityZones) {
        this.cityZones = cityZones;
    }

    public ResolvedZone resolveParkingZone(LatLng position) {
        return resolve(position, null);
    }

    public ResolvedZone resolveParkingZone(Location location, ResolvedZone previous) {
        return resolve(PositionUtil.toLatLng(location), previous);
    }

    /**
     * The previous zone is tried first, while its city is still loaded. Outside every city the
     * city name is "".
     */
    private ResolvedZone resolve(LatLng position, ResolvedZone previous) {
        if (previous != null && previous.getZone() != null && cityZones.containsKey(previous.getCityZoneName())
                && PositionUtil.isLocationInZone(position, previous.getZone())) {
            return previous;
        }
        for (CityParkingZone city : cityZones.values()) {
            if (PositionUtil.isLocationInZone(position, city)) {
                for (ParkingZone zone : city.getCityZones()) {
                    if (PositionUtil.isLocationInZone(position, zone)) {
                        return new ResolvedZone(city.getZoneName(), zone);
                    }
                }
                return new ResolvedZone(city.getZoneName(),
                        PositionUtil.getClosestParkingZone(position, city.getCityZones(), EDGE_DISTANCE));
            }
        }
        return new ResolvedZone("", null);
    }
}
