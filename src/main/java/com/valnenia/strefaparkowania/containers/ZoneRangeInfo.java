/*
 * Wraps one zone shape for a Google Map. Each constructor picks the drawing type (polygon, line or
 * marker), styles the given options object in place and keeps it until addToMap turns it into a
 * live map object. addToMap creates that object at most once, because each branch first checks the
 * stored Polygon, Polyline or Marker. getPoints reads coordinates back from the stored options.
 * show, remove and isOnMap act only on the live polygon, so for line and marker zones they report
 * false and do nothing.
 */
package com.valnenia.strefaparkowania.containers;

import android.graphics.Color;

import com.valnenia.strefaparkowania.utils.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZoneRangeInfo {

    /** Zmienna przechowująca obiekt typu Polygon umieszczonego na mapie. */
    private Polygon polygon;

    /** Zmienna przechowująca obiekt typu Polyline umieszczonego na mapie. */
    private Polyline polyline;

    /** Zmienna przechowująca obiekt typu Marker umieszczonego na mapie. */
    private Marker marker;

    /** Zmienna przechowująca obiekt typu PolygonOptions z danymi obiektu rysowanego na mapie. */
    private final PolygonOptions zoneRangePolygon;

    /** Zmienna przechowująca obiekt typu PolylineOptions z danymi obiektu rysowanego na mapie. */
    private final PolylineOptions zoneRangeLine;

    /** Zmienna przechowująca obiekt typu MarkerOptions z danymi obiektu rysowanego na mapie. */
    private final MarkerOptions markerParkometer;

    /**
     * Holds the colour passed to the polygon and line constructors; the marker constructor stores
     * Color.BLUE here instead of its argument.
     */
    private final int color;

    /**
     * Fixed by the constructor that was used. addToMap and getPoints switch on it, and only the
     * options field matching it is non-null.
     */
    private final ZoneDrawingType zoneDrawingType;

    /**
     * Mutates the caller's PolygonOptions: it sets geodesic edges and stroke width 5. Fill and
     * outline both get the same Util.getColorWithAlpha(color, 0.3f) value, so the border is drawn
     * in the fill colour.
     */
    public ZoneRangeInfo(PolygonOptions polygon, int color) {
        this.color = color;
        zoneDrawingType = ZoneDrawingType.POLYGON;
        this.zoneRangeLine = null;
        this.markerParkometer = null;

        this.zoneRangePolygon = polygon;
        this.zoneRangePolygon.geodesic(true);
        final int colorFill = Util.getColorWithAlpha(color, 0.3f);
        this.zoneRangePolygon.geodesic(true);
        this.zoneRangePolygon.strokeWidth(5.0f);
        this.zoneRangePolygon.fillColor(colorFill);
        this.zoneRangePolygon.strokeColor(colorFill);

    }

    /**
     * Mutates the given PolylineOptions the same way, setting geodesic, width 5 and the colour
     * from Util.getColorWithAlpha(color, 0.3f).
     */
    public ZoneRangeInfo(final PolylineOptions line, int color) {
        this.color = color;
        zoneDrawingType = ZoneDrawingType.LINE;
        this.zoneRangeLine = line;
        this.zoneRangeLine.geodesic(true);
        zoneRangePolygon = null;
        this.markerParkometer = null;
        final int colorLine = Util.getColorWithAlpha(color, 0.3f);
        this.zoneRangeLine.color(colorLine);
        this.zoneRangeLine.geodesic(true);
        this.zoneRangeLine.width(5.0f);
    }

    /**
     * Only the hue of the given colour reaches the icon, because defaultMarker takes a hue alone
     * and drops saturation and value. The marker is also made non-draggable.
     */
    public ZoneRangeInfo(final MarkerOptions mo, int color) {
        this.color = Color.BLUE;
        zoneDrawingType = ZoneDrawingType.MARKER;
        this.zoneRangeLine = null;
        this.zoneRangePolygon = null;
        this.markerParkometer = mo;
        // the marker hue is taken from the given color
        float[] r = new float[3];
        // RGBToHSV writes the hue into r[0] in degrees from 0 to 360, the range defaultMarker
        // expects; for example, pure red gives 0 and pure green gives 120.
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), r);
        this.markerParkometer.draggable(false);
        this.markerParkometer.icon(BitmapDescriptorFactory.defaultMarker(r[0]));
    }

    /**
     * Returns at once for a null map. Once the live object exists, further calls do nothing, so
     * the shape is never added twice; after remove clears the polygon, a new call adds it again.
     */
    public void addToMap(GoogleMap gMap) {
        if (gMap == null) {
            return;
        }

        if (zoneDrawingType == ZoneDrawingType.POLYGON) {
            if (polygon == null) {
                this.polygon = gMap.addPolygon(this.zoneRangePolygon);
            }
        } else if (zoneDrawingType == ZoneDrawingType.LINE) {
            if (polyline == null) {
                this.polyline = gMap.addPolyline(this.zoneRangeLine);
            }
        } else if (zoneDrawingType == ZoneDrawingType.MARKER) {
            if (marker == null) {
                this.marker = gMap.addMarker(this.markerParkometer);
            }
        }
    }

    /**
     * Points come from the options objects, not from the live map objects. Polygon and line zones
     * return an empty list until addToMap has run, while a marker zone returns its single position
     * whether or not it is on the map. Every result is read-only.
     */
    public List<LatLng> getPoints() {
        if (zoneDrawingType == ZoneDrawingType.POLYGON) {
            if (polygon != null) {
                return Collections.unmodifiableList(this.zoneRangePolygon.getPoints());
            }
        } else if (zoneDrawingType == ZoneDrawingType.LINE) {
            if (polyline != null) {
                return Collections.unmodifiableList(this.zoneRangeLine.getPoints());
            }
        } else if (zoneDrawingType == ZoneDrawingType.MARKER) {
            if (markerParkometer != null) {
                return Collections.unmodifiableList(Collections.singletonList(this.markerParkometer.getPosition()));
            }
        }
        return Collections.unmodifiableList(new ArrayList<LatLng>());
    }

    /**
     * Returns true only when a live polygon exists and its visibility was set; line and marker
     * zones always return false.
     */
    public boolean show(boolean show) {
        boolean result = false;
        if (this.polygon != null) {
            this.polygon.setVisible(show);
            result = true;
        }
        return result;
    }

    /**
     * Takes the polygon off the map and clears the reference, so isOnMap turns false and addToMap
     * can add it again.
     */
    public void remove() {
        if (isOnMap()) {
            this.polygon.remove();
            this.polygon = null;
        }
    }

    public boolean isOnMap() {
        return this.polygon != null;
    }

    public ZoneDrawingType getZoneDrawingType() {
        return zoneDrawingType;
    }

}
