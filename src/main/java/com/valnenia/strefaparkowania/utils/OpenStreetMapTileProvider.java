/*
 * Supplies OpenStreetMap tiles by passing the base class a printf-style address with three %d
 * slots.
 */
package com.valnenia.strefaparkowania.utils;

public class OpenStreetMapTileProvider extends TileProviderAbstract {
    private static final String baseUrl = "http://tile.openstreetmap.org/{z}/{x}/{y}.png";

    public OpenStreetMapTileProvider() {
        super("https://tile.openstreetmap.org/%d/%d/%d.png");
    }
}
