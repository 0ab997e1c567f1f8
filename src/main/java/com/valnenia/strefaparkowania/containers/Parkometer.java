/*
 * Wraps one parkometer's position and title as a ClusterItem, so the clustering library can group
 * parkometer markers on the map. Both values are fixed at construction.
 */
package com.valnenia.strefaparkowania.containers;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One parkometer as a clustered map item. It has no snippet.
 */
public class Parkometer implements ClusterItem {
    private final LatLng position;
    private final String title;

    public Parkometer(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
