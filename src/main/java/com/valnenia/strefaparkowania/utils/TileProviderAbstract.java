package com.valnenia.strefaparkowania.utils;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base of the tile providers: tiles of OPENSTREETMAP_TILE_WIDTH x HEIGHT pixels, with a base URL
 * whose three %d placeholders get zoom, x and y unless a subclass orders them otherwise.
 */
public abstract class TileProviderAbstract extends UrlTileProvider {
    private static final int MIN_ZOOM = 0;
    private static final int MAX_ZOOM = 19;
    private final String baseUrl;

    public TileProviderAbstract(String baseUrl) {
        super(Consts.OPENSTREETMAP_TILE_WIDTH, Consts.OPENSTREETMAP_TILE_HEIGHT);
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A zoom level has 2^zoom tiles per side, so x and y must lie in 0 to 2^zoom - 1; the zoom
     * must lie in MIN_ZOOM to MAX_ZOOM, the levels the tile services serve.
     */
    protected boolean checkTileExists(int x, int y, int zoom) {
        return zoom >= MIN_ZOOM && zoom <= MAX_ZOOM && x >= 0 && y >= 0 && x < (1 << zoom) && y < (1 << zoom);
    }

    /**
     * Null tells the map that the tile is absent, so it is not requested.
     */
    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        if (!checkTileExists(x, y, zoom)) {
            return null;
        }
        try {
            return new URL(String.format(baseUrl, zoom, x, y));
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
