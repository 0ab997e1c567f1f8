// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps.model;

/**
 * A polyline on a map, from addPolyline.
 */
public final class Polyline {
}
