/*
 * Supplies map tile URLs from a fixed ArcGIS template, returning null for tiles that
 * checkTileExists rejects.
 */
package com.valnenia.strefaparkowania.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tile provider serving ArcGIS World Topo Map tiles.
 */
public class HereMapsTileProvider extends TileProviderAbstract
{
    public HereMapsTileProvider()
    {
        super("https://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/%d/%d/%d.jpg");
    }


    @Override
    public URL getTileUrl(int x, int y, int z) {
        try {
            // Placeholders take zoom, row and column order, so x=3, y=5, z=4 gives
            // .../tile/4/5/3.jpg. A malformed URL also returns null.
            final String url = String.format(getBaseUrl(),  z, y, x);
            if (!checkTileExists(x, y, z)) {
                return (null);
            }
            return new URL(url);
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
