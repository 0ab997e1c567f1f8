package com.valnenia.strefaparkowania.shapes;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valnenia.strefaparkowania.R;
import com.valnenia.strefaparkowania.containers.ParkingZone;
import com.valnenia.strefaparkowania.utils.PositionUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The user's position, turned to the bearing of the last fix: a marker in the hue of the zone it
 * stands in, and the grey gps_device icon outside zones.
 */
public class CurrentPositionMarker {
    private static final long ANIMATION_MS = 500;
    private static final long STEP_MS = 16;
    /**
     * Largest turn in degrees per animation step.
     */
    private static final float TURN_STEP = 10;
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Marker marker = null;
    private LatLng location = null;
    private float bearing = 0;
    private BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.gps_device);

    public CurrentPositionMarker(GoogleMap map) {
        this.map = map;
    }

    public void addToMap(LatLng latLng) {
        location = latLng;
        marker = map.addMarker(new MarkerOptions().position(latLng).icon(icon).rotation(bearing)
                .flat(true).anchor(0.5f, 0.5f).zIndex(10));
    }

    public void moveMarker(Location newLocation) {
        handler.removeCallbacksAndMessages(null);
        location = PositionUtil.toLatLng(newLocation);
        bearing = newLocation.getBearing();
        if (marker != null) {
            marker.setPosition(location);
            marker.setRotation(bearing);
        }
    }

    /**
     * Slides the marker to the fix in steps of STEP_MS over ANIMATION_MS on the main thread,
     * turning at most TURN_STEP degrees a step the shorter way round; the last step lands exactly
     * on the fix and its bearing. A new fix cancels the running animation.
     */
    public void animateMarker(final Location newLocation) {
        if (marker == null) {
            moveMarker(newLocation);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        final LatLng start = marker.getPosition();
        final LatLng end = PositionUtil.toLatLng(newLocation);
        final float endBearing = newLocation.getBearing();
        final long startTime = SystemClock.uptimeMillis();
        location = end;
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ANIMATION_MS);
                marker.setPosition(new LatLng(start.latitude + (end.latitude - start.latitude) * t,
                        start.longitude + (end.longitude - start.longitude) * t));
                float turn = Math.min(TURN_STEP, PositionUtil.calculateAngle(bearing, endBearing));
                bearing = t < 1f ? (bearing + PositionUtil.whichWayToTurn(bearing, endBearing) * turn + 360) % 360 : endBearing;
                marker.setRotation(bearing);
                if (t < 1f) {
                    handler.postDelayed(this, STEP_MS);
                }
            }
        });
    }

    public void setTitle(String title) {
        marker.setTitle(title);
    }

    /**
     * Only the hue of the zone colour reaches the marker, as in ZoneRangeInfo's point markers.
     */
    public void setInZone(ParkingZone zone) {
        float[] hsv = new float[3];
        Color.colorToHSV(zone.getColor(), hsv);
        setIcon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
    }

    public void setNotInZone() {
        setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_device));
    }

    private void setIcon(BitmapDescriptor newIcon) {
        icon = newIcon;
        if (marker != null) {
            marker.setIcon(icon);
        }
    }

    public float getBearing() {
        return bearing;
    }

    public LatLng getLocation() {
        return location;
    }

    public boolean isMarker(Marker other) {
        return marker != null && marker.equals(other);
    }

    public void removeFromMap() {
        handler.removeCallbacksAndMessages(null);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }
}
