// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Outline and look of a new polygon.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private boolean geodesic;
    private float strokeWidth = 10;
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float zIndex;

    public PolygonOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
