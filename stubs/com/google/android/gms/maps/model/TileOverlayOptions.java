// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps.model;

/**
 * Source and look of a new tile layer.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private boolean visible = true;
    private boolean fadeIn = true;
    private float zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
