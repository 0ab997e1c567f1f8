// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map shown in a view. It draws nothing, but keeps what is added until it is removed or
 * cleared, moves the camera at once (a camera animation ends as soon as it starts), turns a tap
 * on its view into a marker click or a map click, and pans the camera while its view is dragged
 * and scroll gestures are on.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    /** How far from a marker's position, in pixels, a tap still hits the marker. */
    private static final int MARKER_HIT_RADIUS = 40;

    private final View view;
    private final List<Object> mapObjects = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled = false;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled = false;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private float downX, downY;
    private float lastX, lastY;
    private boolean dragging;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener(this::onTouch);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update.applyTo(camera);
        if (callback != null) {
            callback.onFinish();
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /**
     * Camera moves end at once, so there is never an animation to stop.
     */
    public void stopAnimation() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mapObjects);
        mapObjects.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(mapObjects);
        mapObjects.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline();
        mapObjects.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(mapObjects);
        mapObjects.add(overlay);
        return overlay;
    }

    /**
     * Removes every marker, shape and overlay.
     */
    public void clear() {
        mapObjects.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * The camera target sits at the centre of the view less the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        int width = view.getWidth();
        int height = view.getHeight();
        return new Projection(camera, width, height, paddingLeft + (width - paddingLeft - paddingRight) / 2.0,
                paddingTop + (height - paddingTop - paddingBottom) / 2.0);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * An up close to its down is a tap. With scroll gestures on, a move past the touch slop starts
     * a drag, and from then on every move pans the camera.
     */
    private boolean onTouch(View v, MotionEvent event) {
        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        boolean nearDown = Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragging |= !nearDown && uiSettings.isScrollGesturesEnabled();
            if (dragging) {
                drag(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && !dragging && nearDown) {
            onTap(new Point((int) event.getX(), (int) event.getY()));
        }
        return true;
    }

    /**
     * Moves the camera target so that the point under the finger follows it, and reports the move
     * as any other camera move.
     */
    private void drag(float x, float y) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreenLocation(projection.centerX - (x - lastX), projection.centerY - (y - lastY));
        lastX = x;
        lastY = y;
        animateCamera(CameraUpdateFactory.newLatLng(target), null);
    }

    /**
     * The topmost visible marker near the tap gets the click; unless its listener consumes it, the
     * camera centres on the marker and its info window opens. A tap elsewhere closes info windows
     * and reports the point tapped.
     */
    private void onTap(Point tap) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Object object : mapObjects) {
            if (object instanceof Marker) {
                Marker marker = (Marker) object;
                marker.hideInfoWindow();
                Point p = projection.toScreenLocation(marker.getPosition());
                if (marker.isVisible() && Math.hypot(p.x - tap.x, p.y - tap.y) <= MARKER_HIT_RADIUS) {
                    hit = marker;
                }
            }
        }
        if (hit == null) {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(projection.fromScreenLocation(tap));
            }
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
            animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()), null);
            if (hit.getTitle() != null) {
                hit.showInfoWindow();
            }
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
