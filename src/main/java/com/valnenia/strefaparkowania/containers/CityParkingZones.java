/*
 * Package-private wrapper around the list of parking zones inside a city. CityParkingZone owns one
 * of these and adds, removes and clears zones through it. Readers get an unmodifiable view that
 * still shows later changes.
 */
package com.valnenia.strefaparkowania.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CityParkingZones {
    /**
     * Holds the parking zones within a city
     */
    private final List<ParkingZone> cityZones;

    public CityParkingZones() {
        this.cityZones = new ArrayList<>();
    }

    /**
     * An index at or past the end is ignored instead of throwing.
     */
    public void deleteZone(int index){
        if (index < this.cityZones.size()) {
            this.cityZones.remove(index);
        }
    }

    public List<ParkingZone> getCityZones() {
        return Collections.unmodifiableList(cityZones);
    }

    public void addParkingZone(ParkingZone zone) {
        this.cityZones.add(zone);
    }

    public void clearCityZones(){this.cityZones.clear();}

    public boolean isEmpty() {
        return this.cityZones.isEmpty();
    }

    public void addParkingZones(List<ParkingZone> cityZones) {
        this.cityZones.addAll(cityZones);
    }
}
