package com.valnenia.strefaparkowania.shapes;

import com.valnenia.strefaparkowania.R;
import com.valnenia.strefaparkowania.containers.ParkedVehicleInfo;
import com.valnenia.strefaparkowania.utils.Messages;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;

/**
 * The parked car at its parking place. With an expiry time set, its icon is a timer showing how
 * much of the paid time is used; without one it is a car.
 */
public class ParkedVehicleMarker {
    /**
     * Timer icons in steps of 1/12 of the paid time, from 0 % to 100 % used.
     */
    private static final int[] TIMERS = {R.drawable.timer_000, R.drawable.timer_008, R.drawable.timer_017,
            R.drawable.timer_025, R.drawable.timer_033, R.drawable.timer_042, R.drawable.timer_050,
            R.drawable.timer_058, R.drawable.timer_067, R.drawable.timer_075, R.drawable.timer_083,
            R.drawable.timer_092, R.drawable.timer_100};
    private final GoogleMap map;
    private ParkedVehicleInfo info;
    private Marker marker = null;

    public ParkedVehicleMarker(GoogleMap map, ParkedVehicleInfo info) {
        this.map = map;
        this.info = info;
    }

    /**
     * Replaces a marker already on the map; the title gives the parking time and the zone.
     */
    public void createMarker() {
        removeFromMap();
        String where = info.getZone() != null ? info.getZone().getName()
                : Messages.getInstance().getString(R.string.outside_of_zones);
        marker = map.addMarker(new MarkerOptions().position(info.getParkingPlace())
                .title(Messages.getInstance().getString(R.string.parked_at) + ": "
                        + DateFormat.getTimeInstance(DateFormat.SHORT).format(info.getParkingDate()) + ", " + where)
                .icon(BitmapDescriptorFactory.fromResource(getIcon(info.getPercentTimeLeft()))).zIndex(5));
    }

    /**
     * percent is the used share of the paid time; it passes 100 after expiry.
     */
    public void update(int percent) {
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(getIcon(percent)));
        }
    }

    /**
     * The nearest timer step, e.g. 30 % gives timer_033; below 0 or above 100 the end steps.
     */
    private int getIcon(int percent) {
        if (info.getExpiryDate() == null) {
            return R.drawable.ic_directions_car_black_24dp;
        }
        return TIMERS[Math.max(0, Math.min(12, Math.round(percent * 12 / 100f)))];
    }

    public ParkedVehicleInfo getInfo() {
        return info;
    }

    public void setInfo(ParkedVehicleInfo info) {
        this.info = info;
    }

    public boolean isMarker(Marker other) {
        return marker != null && marker.equals(other);
    }

    /**
     * Parking ended.
     */
    public void removeFromMap() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * The view is destroyed; the parking goes on and createMarker draws it again.
     */
    public void removeMarker() {
        removeFromMap();
    }
}
