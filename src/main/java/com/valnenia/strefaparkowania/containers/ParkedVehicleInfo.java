/*
 * Records where and when a vehicle was parked, the zone it was parked in and an optional expiry
 * time. The parking time is taken at construction. percentTimeLeft is a plain stored value that
 * callers set. getPercentTimeLeftDouble instead works out the remaining share from the parking
 * time, the expiry time and the current clock.
 */
package com.valnenia.strefaparkowania.containers;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;

public class ParkedVehicleInfo {
    private final Calendar parkingDate;
    private final LatLng parkingPlace;
    private final String globalZoneName;
    private final ParkingZone zone;
    /**
     * Null means no expiry is known. getPercentTimeLeftDouble then returns 0.
     */
    private Calendar expiryDate = null;
    private int percentTimeLeft = 0;

    public ParkedVehicleInfo(LatLng parkingPlace, String globalZoneName, ParkingZone zone) {
        this.parkingDate = Calendar.getInstance();
        this.parkingPlace = parkingPlace;
        this.globalZoneName = globalZoneName;
        this.zone = zone;
    }

    /**
     * Same as the three-argument constructor, but the expiry time is given at construction.
     */
    public ParkedVehicleInfo(LatLng parkingPlace, String globalZoneName, ParkingZone zone, Calendar expiryDate) {
        this.parkingDate = Calendar.getInstance();
        this.parkingPlace = parkingPlace;
        this.globalZoneName = globalZoneName;
        this.zone = zone;
        this.expiryDate = expiryDate;
    }

    public Date getParkingDate() {
        return parkingDate.getTime();
    }

    public int getPercentTimeLeft() {
        return this.percentTimeLeft;
    }
    public void setPercentTimeLeft(int percent){
        this.percentTimeLeft = percent;
    }
    /**
     * Returns the time still left as a percentage of the time from parking to expiry. Example:
     * parked at 12:00 with expiry at 13:00, and now 12:15, gives 45 min × 100 / 60 min = 75. The
     * value drops below zero once the expiry time has passed.
     */
    public int getPercentTimeLeftDouble() {
        if (this.expiryDate == null) return 0;
        long fullTime = this.expiryDate.getTime().getTime() - this.parkingDate.getTime().getTime();
        long currentTime = this.expiryDate.getTime().getTime() - System.currentTimeMillis();
        return (int) (currentTime * 100f / fullTime);
    }

    public Calendar getExpiryDate() {
        return expiryDate;
    }

    public LatLng getParkingPlace() {
        return parkingPlace;
    }

    public ParkingZone getZone(){
        return zone;
    }
    public String getGlobalZoneName() {
        return globalZoneName;
    }

    /**
     * Replaces the expiry time. The parking time stays the same, so later percentages are measured
     * against the new span.
     */
    public void updateExpiryTime(Calendar expiryTime) {
        this.expiryDate = expiryTime;
    }

}
