/*
 * Receives calls from the parking service: marker creation and removal, notification actions, and
 * periodic progress, time-left and zone text.
 */
package com.valnenia.strefaparkowania.services;

import com.valnenia.strefaparkowania.containers.ParkedVehicleInfo;

public interface MarkerUpdateCallback {
    void removeMarker();

    void showMyWehicle();

    void updatExpiryTimer(ParkedVehicleInfo info);

    void createMarker();

    void update( int percent, String timeleft, String zoneName );
}
