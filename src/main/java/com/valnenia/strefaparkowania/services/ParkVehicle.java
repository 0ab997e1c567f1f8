/*
 * Contract the bound parking service exposes to clients: start or cancel parking with its info,
 * query state, attach a callback and refresh displays.
 */
package com.valnenia.strefaparkowania.services;

import com.valnenia.strefaparkowania.containers.ParkedVehicleInfo;

public interface ParkVehicle {
    boolean parkVehicle( MarkerUpdateCallback updateCallback, ParkedVehicleInfo info );

    boolean isVehicleParked();

    boolean cancelParking();

    ParkedVehicleInfo getParkedVehicleInfo();

    void setUpdateCallback( MarkerUpdateCallback updateCallback );

    void updateGUI();
}
