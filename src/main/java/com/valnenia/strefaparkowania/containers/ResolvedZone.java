package com.valnenia.strefaparkowania.containers;

/**
 * The answer of a zone resolution. The city name is "" outside every city, never null; the zone
 * is null outside every zone.
 */
public class ResolvedZone {
    private final String cityZoneName;
    private final ParkingZone zone;

    public ResolvedZone(String cityZoneName, ParkingZone zone) {
        this.cityZoneName = cityZoneName;
        this.zone = zone;
    }

    public String getCityZoneName() {
        return cityZoneName;
    }

    public ParkingZone getZone() {
        return zone;
    }
}
