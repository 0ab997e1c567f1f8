package com.valnenia.strefaparkowania.containers;

/**
 * The kind of map shape a ZoneRangeInfo draws.
 */
public enum ZoneDrawingType {
    POLYGON,
    LINE,
    MARKER
}
