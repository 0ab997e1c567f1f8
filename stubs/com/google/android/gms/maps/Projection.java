// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps between points on the earth and pixels of the map view: spherical Mercator with 256-pixel
 * tiles at the camera's zoom, the camera target at the centre of the padded view. Tilt and bearing
 * are not drawn, so north is always up.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    final double centerX;
    final double centerY;

    Projection(CameraPosition camera, int width, int height, double centerX, double centerY) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = scale();
        return new Point((int) Math.round(centerX + (worldX(location) - worldX(camera.target)) * scale),
                (int) Math.round(centerY + (worldY(location) - worldY(camera.target)) * scale));
    }

    LatLng fromScreenLocation(Point point) {
        return fromScreenLocation(point.x, point.y);
    }

    LatLng fromScreenLocation(double screenX, double screenY) {
        double scale = scale();
        double x = worldX(camera.target) + (screenX - centerX) / scale;
        double y = worldY(camera.target) + (screenY - centerY) / scale;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2), (x - 0.5) * 360);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /**
     * Width of the whole world in pixels.
     */
    private double scale() {
        return 256 * Math.pow(2, camera.zoom);
    }

    /**
     * Position in the world square, 0 to 1 from west to east and from north to south.
     */
    private static double worldX(LatLng location) {
        return location.longitude / 360 + 0.5;
    }

    private static double worldY(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
