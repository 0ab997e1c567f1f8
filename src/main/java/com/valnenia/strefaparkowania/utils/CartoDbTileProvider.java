package com.valnenia.strefaparkowania.utils;

/**
 * Tile provider serving CartoDB's light basemap tiles.
 */
public class CartoDbTileProvider extends TileProviderAbstract {
    public CartoDbTileProvider() {
        super("https://basemaps.cartocdn.com/light_all/%d/%d/%d.png");
    }
}
