// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A polygon on a map, from addPolygon.
 */
public final class Polygon {
    private final List<Object> mapObjects;
    private boolean visible = true;

    /**
     * mapObjects is what the map shows; remove() takes the polygon out of it.
     */
    public Polygon(List<Object> mapObjects) {
        this.mapObjects = mapObjects;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        mapObjects.remove(this);
    }
}
