// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * A batch of locations, oldest first.
 */
public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
