package com.valnenia.strefaparkowania.containers;

/**
 * A city entry is either a priced zone or a parkometer point.
 */
public enum ParkingZoneType {
    ZONE,
    PARKOMETER
}
