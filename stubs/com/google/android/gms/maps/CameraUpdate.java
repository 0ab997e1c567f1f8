// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: to a whole position, or to a target and/or by a zoom step from the current one.
 */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoomBy;

    CameraUpdate(CameraPosition position, LatLng target, float zoomBy) {
        this.position = position;
        this.target = target;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition camera) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target != null ? target : camera.target, camera.zoom + zoomBy, camera.tilt, camera.bearing);
    }
}
