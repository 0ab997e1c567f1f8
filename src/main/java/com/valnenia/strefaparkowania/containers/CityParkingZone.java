/*
 * Holds one city's parking area: its name, its outline polygon, its description and a resource id.
 * addParkingZone and addParkingZones sort incoming ParkingZone objects by type. ZONE entries go
 * into a CityParkingZones list, PARKOMETER entries go into a separate parkometer list, and any
 * other type is dropped. getCityZones returns a read-only view of the zones. getParkometerList
 * returns the parkometer list itself, so changes made by callers change this object.
 */
package com.valnenia.strefaparkowania.containers;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class CityParkingZone {
    /**
     * Holds information about city parking zone, including all zones within the city
     */

    private final String zoneName;
    /**
     * The outline of the whole city area, as polygon options that are handed out unchanged.
     */
    private final PolygonOptions zoneRange;
    private final String description;
    private final List<ParkingZone> parkometers;
    private final CityParkingZones cityZones;
    /**
     * Only stored here and reported back to callers. Nothing in this class reads it.
     */
    private boolean cityZonesVisible = false;
    private final Integer resourceId;

    public CityParkingZone(String zoneName, PolygonOptions zoneRange, String description, Integer resourceId) {
        this.parkometers = new ArrayList<>();
        this.zoneName = zoneName;
        this.zoneRange = zoneRange;
        this.description = description;
        //list of zones will never be null, so we 'll not check for it
        this.cityZones = new CityParkingZones();
        this.resourceId = resourceId;
    }

    public void clearCityZones(){
        this.cityZones.clearCityZones();
    }
    public String getZoneName() {
        return zoneName;
    }

    public PolygonOptions getZoneRange() {
        return zoneRange;
    }

    public String getDescription() {
        return description;
    }

    public void deleteParkometers(){ this.parkometers.clear();}
    public List<ParkingZone> getParkometerList() {
        return parkometers;
    }

    /**
     * Builds a new Parkometer for each parkometer zone, using the first point of its polygon and
     * its name. A zone that throws, for example one with no points, is logged and skipped, so the
     * result can be shorter than the parkometer list.
     */
    public List<Parkometer> getParkometers() {
        List<Parkometer> parkometers = new ArrayList<>();
        for (ParkingZone pm : this.parkometers) {
            try {
                parkometers.add(
                        new Parkometer(pm.getZoneRange().getPoints().get(0), pm.getName()));
            } catch (Exception ex) {
                Log.e("ParkingZones", ex.getMessage(), ex);
            }
        }
        return parkometers;
    }
    /**
     * An index at or past the end is ignored.
     */
    public void deleteParkingZone(int index){
        if (this.cityZones.getCityZones().size() > index) {
            cityZones.deleteZone(index);
        }
    }

    public List<ParkingZone> getCityZones() {
        return cityZones.getCityZones();
    }

    public void addParkingZone(ParkingZone zone) {
        if (zone.getZoneType() == ParkingZoneType.ZONE) {
            this.cityZones.addParkingZone(zone);
        } else if (zone.getZoneType() == ParkingZoneType.PARKOMETER) {
            this.parkometers.add(zone);
        }
    }

    public boolean isCityZonesVisible() {
        return cityZonesVisible;
    }

    public void setCityZonesVisible(boolean visible) {
        cityZonesVisible = visible;
    }

    public void addParkingZones(List<ParkingZone> parkingZones) {
        for (ParkingZone pz : parkingZones) {
            if (pz.getZoneType() == ParkingZoneType.ZONE) {
                cityZones.addParkingZone(pz);
            } else if (pz.getZoneType() == ParkingZoneType.PARKOMETER) {
                this.parkometers.add(pz);
            }
        }
    }

    public Integer getZoneIdentifier() {
        return resourceId;
    }

    public boolean hasParkometers() {
        return parkometers.size() > 0;
    }
}
