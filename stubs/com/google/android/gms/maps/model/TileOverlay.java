// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A tile layer on a map, from addTileOverlay.
 */
public final class TileOverlay {
    private final List<Object> mapObjects;

    /**
     * mapObjects is what the map shows; remove() takes the overlay out of it.
     */
    public TileOverlay(List<Object> mapObjects) {
        this.mapObjects = mapObjects;
    }

    public void remove() {
        mapObjects.remove(this);
    }
}
