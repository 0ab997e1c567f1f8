// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * The stand-in has nothing to load before factories such as BitmapDescriptorFactory are used.
     */
    public static void initialize(Context context) {
    }
}
