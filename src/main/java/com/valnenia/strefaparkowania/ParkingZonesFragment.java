package com.valnenia.strefaparkowania;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.valnenia.strefaparkowania.containers.CityParkingZone;
import com.valnenia.strefaparkowania.containers.CurrentCameraPosition;
import com.valnenia.strefaparkowania.containers.CurrentPositionInfo;
import com.valnenia.strefaparkowania.containers.ParkedVehicleInfo;
import com.valnenia.strefaparkowania.containers.ParkingZone;
import com.valnenia.strefaparkowania.containers.Parkometer;
import com.valnenia.strefaparkowania.containers.PaymentType;
import com.valnenia.strefaparkowania.containers.ResolvedZone;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.payment.PaymentMethodListAdapter;
import com.valnenia.strefaparkowania.services.MarkerUpdateCallback;
import com.valnenia.strefaparkowania.shapes.CurrentPositionMarker;
import com.valnenia.strefaparkowania.shapes.ParkedVehicleMarker;
import com.valnenia.strefaparkowania.utils.CartoDbTileProvider;
import com.valnenia.strefaparkowania.utils.Consts;
import com.valnenia.strefaparkowania.utils.HereMapsTileProvider;
import com.valnenia.strefaparkowania.utils.KMLParser;
import com.valnenia.strefaparkowania.utils.PositionUtil;
import com.valnenia.strefaparkowania.utils.Util;
import com.valnenia.strefaparkowania.utils.ZoneResolver;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The fragment is itself the listener for map clicks, camera changes, marker clicks, fused
 * location updates and the service's marker callbacks, so enableMapControls and
 * startLocationUpdates pass this instead of separate objects. Fields holding map objects are
 * transient because the class is Serializable.
 */
public class ParkingZonesFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMapClickListener, Serializable, LocationListener, MarkerUpdateCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Kept false, so enableMapControls turns off the map's built-in location layer and button, and
     * the user's position is shown only by CurrentPositionMarker.
     */
    private static final boolean USE_MY_LOCATION = false;
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Closes a bold label and breaks the line in the HTML message that showZoneInfo builds.
     */
    private static final String B_BR = "</b><br>";
    private static final String EXCEPTION_DURING_LOADING_CITY_ZONES_MSG = "Exception during loading city zones: ";
    /**
     * City name to its CityParkingZone. Entries are added in addCityZones and removed in runnables
     * posted to the main thread, while checkAndLoadZone, ZoneCalculatorTask and
     * LoadParkometersAsyncTask read it from background threads; onDestroyView empties it.
     */
    private final transient Map<String, CityParkingZone> globalCityZones = new HashMap<>();
    /**
     * Action sent when the location providers change; locationProviderChangedReceiver listens for
     * it between onStart and onStop.
     */
    private final IntentFilter intentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
    /**
     * Broadcast action carrying a list of cities to show or hide, handled by
     * zoneVisibilityChangedReceiver.
     */
    private final IntentFilter intentVisibilityChangeFilter = new IntentFilter("ZONE_VISIBILITY_CHANGE");
    private transient CustomMapFragment mapFragment = null;
    /**
     * Set true when the settings check in startLocationUpdates leads to a location request, and
     * false in onStart and when the settings cannot be satisfied; the provider-change receiver
     * acts only while it is true.
     */
    private boolean locationsEnabled = false;
    private transient ClusterManager<Parkometer> mClusterManager;
    /**
     * Debounce flag for checkAndLoadZone: true from scheduling the delayed region check until its
     * onPostExecute, so camera moves in between queue no further checks.
     */
    private boolean isCheckAlreadyRunning = false;
    /**
     * True until the first location has been handled; on that one onMyLocationChange keeps the
     * zoom and tilt set by initMap instead of copying them from the map, and does not skip for a
     * running animation.
     */
    private boolean firstTime = true;
    private transient LocationRequest mLocationRequest = null;
    /**
     * Result of the last requestLocationUpdates or removeLocationUpdates call. A value that is
     * present and not cancelled makes startLocationUpdates return at once; stopLocationUpdates
     * cancels it so that the next start goes ahead.
     */
    private transient PendingResult<Status> statusRes = null;
    /**
     * Read once in onCreate; when true, cities are drawn only by checkAndLoadZone as the camera
     * moves, not as soon as they are parsed.
     */
    private boolean isDynamicLoading = false;
    /**
     * Identifiers of cities whose boundaries are to be loaded: filled from settings in
     * loadGlobalZones, extended and shrunk by visibility broadcasts, and emptied in onDestroyView.
     */
    private final List<Integer> enabledZones = new ArrayList<>();
    /**
     * Set while the dialog from updatExpiryTimer is open and cleared by its closing handlers.
     */
    private boolean showingExpiryDialog = false;
    private transient GoogleMap mMap = null;
    private LocationManager locationManager = null;
    private Context context = null;
    private transient CurrentPositionMarker positionMarker = null;
    private transient ParkedVehicleMarker parkedVehicleMarker = null;
    private TextView tvinzone = null;
    private TextView tvinzoneInfo = null;
    private TextView tvdateRange = null;
    private TextView tvdateRangeInfo = null;
    /**
     * Overlay used by the custom tile map types 4 and 5 in setMapType; it is removed before any
     * new type is applied, so a new layer does not stack on an old one.
     */
    private transient TileOverlay selectedTileOverlay = null;
    private float previousZoomLevel = 0;
    private transient Toolbar myToolbar = null;
    /**
     * Camera position after the first locked-camera update. While it is null, onMyLocationChange
     * goes through animateCameraTo; once set, later locations animate the map directly for 500 ms.
     */
    private transient CameraPosition lastPos = null;
    /**
     * Returns a snapshot so that the background loader in loadGlobalZones iterates a stable list
     * while the main thread may still add identifiers.
     */
    private List<Integer> getEnabledZonesCopy() {
        return new ArrayList<>(enabledZones);
    }

    /**
     * Restarts location updates after a provider change, but only while locationsEnabled shows an
     * earlier successful start. The flag is cleared first, and startLocationUpdates still returns
     * early while statusRes holds an uncancelled request.
     */
    private final BroadcastReceiver locationProviderChangedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    // requireNonNull throws for a broadcast without an action instead of passing
                    // null on; matches treats the action string as a regular expression.
                    if (Objects.requireNonNull(intent.getAction()).matches("android.location.PROVIDERS_CHANGED")
                            && locationsEnabled) {
                        locationsEnabled = false;
                        startLocationUpdates();
                    }
                }
            };

    /**
     * Reacts to ZONE_VISIBILITY_CHANGE broadcasts: newly visible cities are parsed in the
     * background and added, and hidden cities are removed together with their shapes and
     * identifiers.
     */
    private final BroadcastReceiver zoneVisibilityChangedReceiver =
            new BroadcastReceiver() {

                // Removes a city's drawn zones and its map entry, and clears the current zone when
                // it belonged to that city, so ZoneCalculatorTask does not keep a zone from a
                // removed city. The name comparison ignores case.
                private void removeCityZone(String zoneName) {
                    if (globalCityZones.containsKey(zoneName)) {
                        removeParkingZonesForGlobalParkingZone(zoneName, true);
                        if (CurrentPositionInfo.getCurrentZone() != null) {
                            try {
                                if (
                                        CurrentPositionInfo.getCurrentZone().getCityZoneName() != null &&
                                                CurrentPositionInfo.getCurrentZone().getCityZoneName().equalsIgnoreCase(zoneName)) {
                                    CurrentPositionInfo.setCurrentZone(null);
                                }
                            } catch (Exception e) {
                                Log.e("ParkingZones", e.getMessage(), e);
                            }
                        }
                    }
                }

                @Override
                public void onReceive(Context context, final Intent intent) {
                    if (Objects.requireNonNull(intent.getAction()).matches(
                            "ZONE_VISIBILITY_CHANGE")) {
                        // Without a view the zone shapes cannot be posted to the map, so the
                        // broadcast is ignored.
                        if (getView() == null) {
                            return;
                        }
                        // Work is split by thread: doInBackground parses newly visible cities and
                        // publishes each batch, onProgressUpdate adds it on the main thread, and
                        // onPostExecute removes the hidden cities that doInBackground returned.
                        new AsyncTask<Bundle, CityParkingZone, List<Pair<String, Integer>>>() {

                            String[] zones;

                            @Override
                            protected List<Pair<String, Integer>> doInBackground(Bundle... params) {
                                Thread.currentThread().setName("ZONE_VISIBILITY_CHANGE");
                                List<Pair<String, Integer>> returnedZones = new ArrayList<>();
                                // The extras hold a "ZONES" array of keys and, for each key k, the
                                // entries "NAME_k" (city name), "IDENT_k" (identifier) and "VIS_k"
                                // (visible). For ZONES {"a","b"} with VIS_a true and VIS_b false,
                                // city a is parsed if it is not yet held and city b is returned
                                // for removal.
                                zones = params[0].getStringArray("ZONES");
                                if (zones != null) {
                                    KMLParser loader = null;
                                    String name;
                                    int ident;
                                    boolean vis;
                                    for (String zone : zones) {
                                        name = params[0].getString("NAME_" + zone);
                                        ident = params[0].getInt("IDENT_" + zone);
                                        vis = params[0].getBoolean("VIS_" + zone);
                                        if (vis) {
                                            // A city already held is not parsed again, so a
                                            // repeated visible flag costs nothing.
                                            if (!globalCityZones.containsKey(name)) {
                                                try {
                                                    // The parser is created only once at least one city
                                                    // actually needs loading.
                                                    if (loader == null) {
                                                        loader = new KMLParser(getContext());
                                                    }
                                                    // Checked before each parse; once cancelled the loop
                                                    // stops, and AsyncTask then calls onCancelled
                                                    // instead of onPostExecute, so none of the hidden
                                                    // cities gathered so far are removed.
                                                    if (isCancelled()) break;
                                                    List<CityParkingZone> cityZones = loader.loadCityParkingZones(ident);
                                                    if (cityZones != null) {
                                                        // Handed to the main thread, where addCityZones and
                                                        // enabledZones are modified.
                                                        publishProgress(cityZones.toArray(new CityParkingZone[0]));
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("ParkingZones", EXCEPTION_DURING_LOADING_CITY_ZONES_MSG + e.getMessage(), e);
                                                }
                                            }
                                        } else {
                                            // Hidden cities are kept as name and identifier, so
                                            // that both the map entry and the identifier can be
                                            // dropped in onPostExecute.
                                            returnedZones.add(new Pair<>(name, ident));
                                        }
                                    }
                                }
                                return returnedZones;
                            }

                            @Override
                            protected void onProgressUpdate(CityParkingZone... values) {
                                try {
                                    // Runs on the main thread; when the activity is gone the task
                                    // is cancelled and the background loop stops at its next
                                    // isCancelled check.
                                    if (getMainActivity() != null) {
                                        addCityZones(Arrays.asList(values));
                                        // The identifier recorded is the one carried by the first
                                        // CityParkingZone of the loaded batch.
                                        enabledZones.add(values[0].getZoneIdentifier());
                                    } else {
                                        cancel(true);
                                    }
                                } catch (Exception e) {
                                    Log.e("ParkingZones", "Exception during addCityZones: " + e.getMessage(), e);
                                }
                            }

                            @Override
                            protected void onPostExecute(List<Pair<String, Integer>> zones) {
                                if (getMainActivity() != null) {
                                    if (zones != null) {
                                        for (Pair<String, Integer> pair : zones) {
                                            try {
                                                // Removes the city, then its identifier. pair.second
                                                // is an Integer, so the call below is remove(Object)
                                                // and removes that identifier value, not the element
                                                // at that index: with enabledZones [7, 3], removing
                                                // 3 leaves [7].
                                                removeCityZone(pair.first);
                                                //noinspection RedundantCollectionOperation
                                                enabledZones.remove(pair.second);
                                            } catch (Exception e) {
                                                Log.e("ParkingZones", "Exception during removeCityZone: " + e.getMessage(), e);
                                            }
                                        }
                                    }
                                } else {
                                    cancel(true);
                                }
                            }
                        }.execute(intent.getExtras());
                    }
                }
            };

    /**
     * Clears the parkometer items and re-clusters. With a view the work is posted to the main
     * thread, because callers such as ZoneCalculatorTask.doInBackground reach it from a background
     * thread; without a view it runs in place. Errors in the direct path are logged.
     */
    private void clearCluster() {
        try {
            if (getView() != null) {
                getView().post(() -> {
                    mClusterManager.clearItems();
                    mClusterManager.cluster();
                });
            } else {
                mClusterManager.clearItems();
                mClusterManager.cluster();
            }
        } catch (Exception e) {
            Log.d("ParkingZones", e.getMessage(), e);
        }
    }

    /**
     * Empties the parkometer cluster and clears parkometersLoaded, so the next ZoneCalculatorTask
     * update inside a city with parkometers enabled loads them again. Nothing happens before the
     * cluster manager exists or while nothing is loaded.
     */
    public void showParkometers(boolean v) {
        if (parkometersLoaded && mClusterManager != null) {
            parkometersLoaded = false;
            clearCluster();
        }
    }

    /**
     * Starts location updates again when the API client reconnects, but only after an earlier
     * request or removal has left statusRes set; the first start comes from onMapReady.
     */
    public void onConnected(@Nullable Bundle bundle) {
        if (statusRes != null) {
            startLocationUpdates();
        }
    }


    /**
     * Renders parkometers for the cluster manager: single items get a fixed icon, and groups get a
     * count bubble whose padding and tint depend on the group size, with each size's bitmap built
     * once and cached.
     */
    private class ParkometerRenderer extends DefaultClusterRenderer<Parkometer> {
        /**
         * Five tints, one per size band: under 10, under 100, under 600, under 1000, and 1000 or
         * more.
         */
        private final int[] clusterColor = new int[5];
        /**
         * Keyed by the exact cluster size, so clusters of 37 and 38 items get separate cached
         * bitmaps.
         */
        private final Map<Integer, BitmapDescriptor> clusterIconCache = new HashMap<>();
        private final float mDensity;
        private final BitmapDescriptor icon;
        private final Drawable clusterIcon;
        private final IconGenerator mIconGenerator;

        public ParkometerRenderer() {
            // Built in setUpClusterer after mMap and mClusterManager are assigned, since the
            // superclass needs both.
            super(ParkingZonesFragment.this.context, mMap, mClusterManager);
            mDensity = context.getResources().getDisplayMetrics().density;
            icon = BitmapDescriptorFactory.fromResource(R.drawable.parkometer);
            clusterIcon = ContextCompat.getDrawable(context, R.drawable.parkometer_cluster);
            mIconGenerator = new IconGenerator(context);
            // The background wraps the shared clusterIcon, so the tint set on clusterIcon in
            // createClusterIcon appears in the next makeIcon call.
            mIconGenerator.setBackground(makeClusterBackground());
            mIconGenerator.setTextAppearance(R.style.iconGenText);
            initClusterColors();
        }

        private LayerDrawable makeClusterBackground() {
            Drawable[] clusterBackground = new Drawable[]{clusterIcon};
            return new LayerDrawable(clusterBackground);
        }

        private void initClusterColors() {
            clusterColor[0] = ContextCompat.getColor(context, android.R.color.holo_green_light);
            clusterColor[1] = ContextCompat.getColor(context, android.R.color.holo_blue_light);
            clusterColor[2] = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
            clusterColor[3] = ContextCompat.getColor(context, android.R.color.holo_red_light);
            clusterColor[4] = ContextCompat.getColor(context, android.R.color.holo_purple);
        }


        @Override
        protected void onBeforeClusterItemRendered(@NonNull Parkometer item, @NonNull MarkerOptions markerOptions) {
            // The title is a placeholder "-" so that onMarkerClick sees a non-empty title and
            // replaces it with the distance; the item's own title goes into the snippet.
            markerOptions.icon(icon).title("-").snippet(item.getTitle());
        }

        @Override
        protected void onBeforeClusterRendered(@NonNull Cluster<Parkometer> cluster, @NonNull MarkerOptions markerOptions) {
            // Draw multiple parkometers as a cluster, based on the contents of the cluster.
            int bucket = cluster.getSize();
            // Example: a cluster of 37 items looks up key 37; on a miss createClusterIcon builds a
            // blue bubble reading "37" and the result is stored for later clusters of that size.
            BitmapDescriptor descriptor = clusterIconCache.get(bucket);
            if (descriptor == null) {
                descriptor = createClusterIcon(bucket);
                clusterIconCache.put(bucket, descriptor);
            }
            markerOptions.icon(descriptor);
        }

        private BitmapDescriptor createClusterIcon(int bucket) {
            int padding = getPaddingForClusterSize(bucket);
            mIconGenerator.setContentPadding(padding, padding, padding, padding);
            // The tint must be set before makeIcon, because the generator draws the shared
            // drawable in whatever colour it holds at that moment.
            clusterIcon.setColorFilter(getColorForClusterSize(bucket), PorterDuff.Mode.SRC_IN);
            Bitmap icon = mIconGenerator.makeIcon(String.valueOf(bucket));
            return BitmapDescriptorFactory.fromBitmap(icon);
        }

        /**
         * Padding in pixels from density-scaled values, smaller for larger counts. At density 2.0,
         * 5 items give 32, 50 give (int) 24.4 = 24, 250 give (int) 20.4 = 20, 800 give 20, and
         * 1500 give (int) 0.4 = 0.
         */
        private int getPaddingForClusterSize(int clusterSize) {
            if (clusterSize < 10) {
                return (int) (mDensity * 16);
            } else if (clusterSize < 100) {
                return (int) (12.2 * mDensity);
            } else if (clusterSize < 600) {
                return (int) (10.2f * mDensity);
            } else if (clusterSize < 1000) {
                return (int) (10 * mDensity);
            } else {
                return (int) (0.2f * mDensity);
            }
        }

        /**
         * Starts from the last tint and picks an earlier one when the size fits a lower band: 9
         * gives index 0, 99 index 1, 599 index 2, 999 index 3, and 1000 keeps index 4.
         */
        private int getColorForClusterSize(int clusterSize) {
            int clusterColor = this.clusterColor[4];
            if (clusterSize < 10) {
                clusterColor = this.clusterColor[0];
            } else if (clusterSize < 100) {
                clusterColor = this.clusterColor[1];
            } else if (clusterSize < 600) {
                clusterColor = this.clusterColor[2];
            } else if (clusterSize < 1000) {
                clusterColor = this.clusterColor[3];
            }
            return clusterColor;
        }

        @Override
        protected boolean shouldRenderAsCluster(@NonNull Cluster cluster) {
            // Render any cluster greater than size 1 as a cluster.
            return cluster.getSize() > 1;
        }
    }


    /**
     * True once a LoadParkometersAsyncTask has been started for the current city, and cleared at
     * each place the cluster is emptied; LoadParkometersAsyncTask.onPostExecute adds its items
     * only while it is still true.
     */
    private boolean parkometersLoaded = false;

    /**
     * Fused updates requested with this fragment as listener arrive here and take the same path as
     * any other location.
     */
    public void onLocationChanged(@NonNull Location location) {
        onMyLocationChange(location);
    }

    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
            }
        }
    };

    /**
     * City of the last processed resolution, or empty outside all cities; ZoneCalculatorTask
     * compares the next city with it to decide when to load or clear parkometers.
     */
    private String currentGlobalZone = "";
    /**
     * Last location processed, used to drop exact repeats.
     */
    Location prevlocation = null;

    /**
     * Handles one location: drops exact repeats, stores it in the shared position state, moves the
     * position marker, moves the camera when the map is locked and not on hold, and starts a
     * ZoneCalculatorTask. A location arriving while a camera animation runs moves the marker but
     * skips the camera and zone work.
     */
    public void onMyLocationChange(@NonNull Location newLocation) {
        if (mMap == null || newLocation == null) {
            return;
        }
        try {
            // A repeat needs identical bearing, latitude and longitude; any difference, even in
            // bearing alone, leads to a full redraw and a new zone calculation.
            if (prevlocation != null && prevlocation.getBearing() == newLocation.getBearing() && prevlocation.getLatitude() == newLocation.getLatitude() && prevlocation.getLongitude() == newLocation.getLongitude()) {
                Log.d("ParkingZones", "Same location, not redrawing!");
                return;
            }
            // After the first location the user's current zoom and tilt are copied, so following
            // the position does not undo a manual zoom.
            if (!firstTime) {
                CurrentCameraPosition.setZoom(mMap.getCameraPosition().zoom);
                CurrentCameraPosition.setTilt(mMap.getCameraPosition().tilt);
            }
            CurrentCameraPosition.setLocation(newLocation);
            CurrentCameraPosition.setBearing(newLocation.getBearing());
            CurrentPositionInfo.setLocation(newLocation);
            // The setting chooses between an animated glide and a jump of the position marker.
            if (SettingsContainer.getInstance().isAnimateMarker()) {
                positionMarker.animateMarker(newLocation);
            } else {
                positionMarker.moveMarker(newLocation);
            }
            // This return comes before prevlocation is updated, so the same position arriving
            // again later is still processed.
            if (CurrentCameraPosition.isAnimationOngoing() && !firstTime) {
                Log.d("ParkingZones", "camera-anim-ongoing-skipping-location");
                return;
            }
            if (!CurrentCameraPosition.onHold()) {
                if (CurrentCameraPosition.isMapLocked()) {
                    // The first locked update builds the whole camera from CurrentCameraPosition;
                    // animateCameraTo gets animate = firstTime, true only for the first location,
                    // and usePosition = compass following.
                    if (lastPos == null) {
                        animateCameraTo(firstTime, CurrentCameraPosition.isFollowCompass());
                    } else {
                        CameraPosition.Builder cpb = CameraPosition.builder();
                        // With compass following the map turns to the location's bearing;
                        // otherwise it keeps its current bearing.
                        if (CurrentCameraPosition.isFollowCompass()) {
                            cpb.bearing(newLocation.getBearing());
                        } else {
                            cpb.bearing(mMap.getCameraPosition().bearing);
                        }
                        cpb.tilt(mMap.getCameraPosition().tilt);
                        cpb.target(PositionUtil.toLatLng(newLocation));
                        cpb.zoom(mMap.getCameraPosition().zoom);
                        CameraPosition np = cpb.build();
                        // With compass following the whole camera animates for 500 ms so the
                        // bearing changes too; otherwise only the target moves, and zoom, tilt and
                        // bearing stay as they are.
                        if (CurrentCameraPosition.isFollowCompass()) {
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(np), 500, null);
                        } else {
                            mMap.animateCamera(CameraUpdateFactory.newLatLng(PositionUtil.toLatLng(newLocation)), 500, null);
                        }
                    }
                    // Recording the position here sends later locations through the direct
                    // animation branch above.
                    lastPos = mMap.getCameraPosition();
                }
            }
            if (firstTime) {
                firstTime = false;
            }
            // Zone work needs a view, since its results go to the labels. The task gets the live
            // city map and the parkometer setting read now, so a settings change applies from the
            // next location.
            if (getView() != null) {
                new ZoneCalculatorTask(newLocation,
                        globalCityZones,
                        SettingsContainer.getInstance().isShowParkometers()
                ).execute();
            }
        } catch (Exception e) {
            // Errors are logged, and the location is still stored as prevlocation below.
            Log.e("ParkingZones", e.getMessage(), e);
        }
        prevlocation = newLocation;
    }

    /**
     * Result of the settings dialog that startLocationUpdates opens with REQUEST_CHECK_SETTINGS.
     * Declining it shows a message and finishes the activity; any other result changes nothing
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Consts.REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getMainActivity(), getString(R.string.location_must_binstalled), Toast.LENGTH_LONG).show();
                getMainActivity().finish();
            }
        }
    }

    /**
     * Reads the dynamic-loading setting once per fragment instance and resets the first-location
     * and parkometer flags, so a recreated fragment starts a new camera and zone cycle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDynamicLoading = SettingsContainer.getInstance().isDynamicZoneLoad();
        firstTime = true;
        parkometersLoaded = false;
        Log.d("ParkingZones", "ParkingZonesFragment.onCreate");
    }

    /**
     * On an inflation error null is returned; the platform then has no view and does not call
     * onViewCreated, so no map is requested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            return inflater.inflate(R.layout.main_content, container, false);
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Order matters: mClusterManager is assigned before ParkometerRenderer is built, because the
     * renderer's constructor passes it to its superclass. The item click listener returns false,
     * so the map's default marker handling still runs.
     */
    private void setUpClusterer() {
        mClusterManager = new ClusterManager<>(context, mMap);
        mClusterManager.setRenderer(new ParkometerRenderer());
        mClusterManager.setOnClusterItemClickListener(clusterItem -> false);
    }


    /**
     * Adds the identifiers of cities enabled in settings to enabledZones; then, only while no city
     * is held, parses each of them in the background and hands every loaded batch to addCityZones
     * on the main thread.
     */
    private void loadGlobalZones() {
        for (String key : Consts.completeGlobalParkingZonesIdArray.keySet()) {
            Pair<Integer, String> spec = Consts.completeGlobalParkingZonesIdArray.get(key);
            // key is the city key that settings understand, and spec.first the identifier passed
            // to KMLParser; a key without a spec is skipped.
            if (SettingsContainer.getInstance().isCityEnabled(key)) {
                if (spec != null) {
                    enabledZones.add(spec.first);
                }
            }
        }
        try {
            // Skipped while any city is held, so a second map setup does not parse the same cities
            // again; onDestroyView empties the map, which allows a reload.
            if (globalCityZones.isEmpty()) {
                new AsyncTask<Context, CityParkingZone, CityParkingZone[]>() {
                    @Override
                    protected CityParkingZone[] doInBackground(Context... contexts) {
                        Thread.currentThread().setName("loadGlobalZones");
                        // Lowest priority keeps parsing from competing with map drawing.
                        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                        KMLParser loader = new KMLParser(contexts[0]);
                        // Iterates a snapshot, because visibility broadcasts may change
                        // enabledZones meanwhile.
                        for (int identifier : getEnabledZonesCopy()) {
                            try {
                                if (isCancelled()) break;
                                List<CityParkingZone> cityZones = loader.loadCityParkingZones(identifier);
                                if (cityZones != null) {
                                    publishProgress(cityZones.toArray(new CityParkingZone[0]));
                                } else {
                                    // A null result is logged and the loop moves on to the next
                                    // identifier.
                                    Log.e("ParkingZones", "Unable to load zone: " + identifier);
                                }
                            } catch (Exception e) {
                                Log.e("ParkingZones", EXCEPTION_DURING_LOADING_CITY_ZONES_MSG + e.getMessage(), e);
                            }
                        }
                        // All results travel through progress updates, so there is nothing to
                        // return.
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(CityParkingZone... values) {
                        try {
                            // Cancelling when the activity is gone makes the loop stop at its next
                            // isCancelled check.
                            if (getMainActivity() != null && values != null) {
                                addCityZones(Arrays.asList(values));
                            } else {
                                cancel(true);
                            }
                        } catch (Exception e) {
                            Log.e("ParkingZones", "Exception during addCityZones: " + e.getMessage(), e);
                        }
                    }

                }.execute(context);
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getLocalizedMessage(), e);
        }

    }

    /**
     * Order matters. initMap stores the map and creates positionMarker, and setUpClusterer needs
     * the map. The posted block runs after this method returns: it loads zones, enables controls
     * (which hand mClusterManager to the map as camera-idle listener) and places the position
     * marker in initLocationUpdates.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        initMap(map);
        setUpClusterer();
        startLocationUpdates();
        if (getView() != null) {
            final MapsActivity activity = getMainActivity();
            if (activity != null) {
                getView().post(
                        () -> {
                            try {
                                loadGlobalZones();
                                enableMapControls(true);
                                setMapControlIcon();
                                initLocationUpdates();
                            } catch (Exception e) {
                                Log.d("ParkingZones", e.getMessage(), e);
                            }
                        });
            }
        }
        // Until the first ZoneCalculatorTask finishes, the labels read wait and searching for GPS.
        setZoneInfoText(getString(R.string.wait), getString(R.string.searching_gps), Color.BLACK);
    }

    /**
     * Chooses the start view. The position is the best last known location from the
     * LocationManager, or else the one saved by onPause. When the activity's service holds a
     * parked vehicle, the camera goes instead to the parking place at zoom 17, unlocked and
     * without compass following. The camera is moved at once, without animation.
     */
    @SuppressLint("MissingPermission")
    public void initLocationUpdates() {
        final MapsActivity activity = getMainActivity();
        if (activity != null) {
            Location myLastLocation = PositionUtil.getBestPossibleMyLastKnownLocation(locationManager);
            LatLng latLng = SettingsContainer.getInstance().getLastKnownPosition();
            if (myLastLocation != null) {
                latLng = PositionUtil.toLatLng(myLastLocation);
            }
            // Registers this fragment for the service's marker callbacks before the service is
            // asked below to refresh the GUI.
            if (activity.getService() != null) {
                activity.setUpdateCallback(this);
                ParkedVehicleInfo info = activity.getService().getParkedVehicleInfo();
                if (info != null) {
                    // Draws a vehicle that was already parked when the map came up.
                    parkedVehicleMarker = new ParkedVehicleMarker(mMap, info);
                    parkedVehicleMarker.createMarker();
                    // A start from the notification's action shows the vehicle or its expiry dialog.
                    if (Consts.ACTION_NOTIF_SHOW_MY_VEHICLE.equals(activity.getActionFromService())) showMyWehicle();
                    if (Consts.ACTION_NOTIF_UPDATE_EXPIRY_TIMER.equals(activity.getActionFromService())) updatExpiryTimer(info);
                    // Makes the service push its current timer state through update.
                    activity.getService().updateGUI();
                    CurrentCameraPosition.setLocation(info.getParkingPlace());
                    CurrentCameraPosition.setFollowCompass(false);
                    CurrentCameraPosition.setMapLocked(false);
                    CurrentCameraPosition.setZoom(17);
                } else {
                    CurrentCameraPosition.setLocation(latLng);
                }
            } else {
                CurrentCameraPosition.setLocation(latLng);
            }
            // The marker goes to the user's position even when the camera is sent to the parked
            // vehicle.
            positionMarker.addToMap(latLng);
            // Without a known location the marker title says that the start position is still
            // being searched.
            if (myLastLocation == null) {
                positionMarker.setTitle(getString(R.string.searching_start_loc));
            }
            CameraPosition.Builder cpb = CameraPosition.builder();
            cpb.bearing(CurrentCameraPosition.getBearing());
            cpb.target(CurrentCameraPosition.getLocation());
            cpb.zoom(CurrentCameraPosition.getZoom());
            cpb.tilt(CurrentCameraPosition.getTilt());
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cpb.build()));
        }
    }

    /**
     * Stores the map and applies map type, traffic and 3D buildings from settings.
     * setFollowCompass(true) comes after the settings value, so the map starts locked, following
     * the compass, tilted 45 degrees at zoom 18. The current zone is cleared and a new position
     * marker is created.
     */
    private void initMap(final GoogleMap map) {
        mMap = map;
        if (locationManager == null) {
            if (getActivity() != null) {
                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            }
        }
        setMapType(SettingsContainer.getInstance().getMapType());
        mMap.setTrafficEnabled(SettingsContainer.getInstance().isTrafficEnabled());
        if (SettingsContainer.getInstance().is3DBuildingsVisible()) {
            mMap.setBuildingsEnabled(true);
        } else {
            mMap.setBuildingsEnabled(false);
        }
        CurrentCameraPosition.setFollowCompass(SettingsContainer.getInstance().isFollowCompass());
        CurrentPositionInfo.setCurrentZone(null);
        positionMarker = new CurrentPositionMarker(mMap);
        CurrentCameraPosition.setFollowCompass(true);
        CurrentCameraPosition.setTilt(45);
        CurrentCameraPosition.setZoom(18);
        CurrentCameraPosition.setMapLocked(true);
        // 0 matches neither 1 nor 2, so the first ZoneCalculatorTask result restyles the marker
        // whichever way it goes.
        CurrentPositionInfo.setMarkerInZone(0);
        // Needs the view, which exists because onViewCreated requests the map.
        setMapControlIcon();
    }

    /**
     * With v true the fragment becomes the map's click, camera-change and marker-click listener
     * and gestures are enabled; with v false, as in onPause, the listeners are removed and
     * gestures disabled. The built-in buttons stay off in both cases.
     */
    private void enableMapControls(boolean v) {
        if (mMap != null) {
            if (USE_MY_LOCATION) {
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setMyLocationEnabled(true);
            } else {
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.setMyLocationEnabled(false);
            }
            mMap.setOnMapClickListener(v ? this : null);
            mMap.setOnCameraChangeListener(v ? this : null);
            mMap.setOnMarkerClickListener(v ? this : null);
            // A small padding keeps map elements off the screen edges.
            mMap.setPadding(5, 5, 5, 5);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(v);
            mMap.getUiSettings().setRotateGesturesEnabled(v);
            mMap.getUiSettings().setTiltGesturesEnabled(v);
            mMap.getUiSettings().setScrollGesturesEnabled(v);
            // The cluster manager re-clusters when the camera stops, whatever v is; before
            // setUpClusterer has run this passes null.
            getMap().setOnCameraIdleListener(mClusterManager);

        }
    }

    /**
     * Shows the parked vehicle held by the service. It unlocks the map so new locations do not
     * pull the camera back, turns compass following off and zooms to 17. With following off,
     * animateCameraTo uses the stored user bearing, not the bearing of 0 set here.
     */
    public void centerOnParkedVehicle() {
        if (getMainActivity() != null) {
            if (getMainActivity().getService() != null) {
                ParkedVehicleInfo info = getMainActivity().getService().getParkedVehicleInfo();
                if (info != null) {
                    CurrentCameraPosition.setLocation(info.getParkingPlace());
                    CurrentCameraPosition.setFollowCompass(false);
                    CurrentCameraPosition.setMapLocked(false);
                    setMapControlIcon();
                    CurrentCameraPosition.setZoom(17);
                    CurrentCameraPosition.setBearing(0);
                    animateCameraTo(true, true);
                }
            }
        }
    }

    /**
     * Null once the fragment is detached; several callbacks test for null before using it.
     */
    private MapsActivity getMainActivity() {
        return (MapsActivity) getActivity();
    }

    /**
     * Adds each city whose name is not yet held, so a duplicate name keeps the first entry.
     * Without dynamic loading a new city is drawn at once; otherwise checkAndLoadZone decides when
     * it appears.
     */
    private void addCityZones(List<CityParkingZone> cityZones) {

        for (final CityParkingZone zone : cityZones) {
            if (!globalCityZones.containsKey(zone.getZoneName())) {
                globalCityZones.put(zone.getZoneName(), zone);
                if (!isDynamicLoading) {
                    showParkingZonesForGlobalZone(zone.getZoneName(), true);
                }
            }
        }
    }

    @Override
    public void onCameraMove() {
        // Sends continuous camera moves through the same handling as camera changes.
        onCameraChange(getMap().getCameraPosition());
    }

    /**
     * Saves the camera bearing as the user bearing, which animateCameraTo uses when compass
     * following is off, and with dynamic loading schedules a visible-region check.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        CurrentCameraPosition.setUserBearing(cameraPosition.bearing);
        if (isDynamicLoading) {
            checkAndLoadZone();
        }
        previousZoomLevel = cameraPosition.zoom;
        if (mClusterManager != null && getView() != null) {
            getView().post(() -> {
            });
        }
    }

    /**
     * Shows the cities that touch the visible region and hides the rest, one check at a time. The
     * check runs 1000 ms after a camera change that finds none pending. The region is read in
     * onPreExecute on the main thread, the geometry tests run in the background, and onPostExecute
     * applies the result.
     */
    private void checkAndLoadZone() {
        if (isCheckAlreadyRunning) {
            return;
        }
        // There is nothing to test while no city is held, and no view to post the delayed work on.
        if (!globalCityZones.isEmpty() && getView() != null) {
            isCheckAlreadyRunning = true;
            getView().postDelayed(() -> new AsyncTask<Void, Void, List<String>>() {
                VisibleRegion region = null;

                @Override
                protected void onPreExecute() {
                    try {
                        if (mMap != null) {
                            // The projection is read here because a GoogleMap may only be used
                            // from the main thread.
                            region = mMap.getProjection().getVisibleRegion();
                        }
                    } catch (Exception e) {
                        Log.d("ParkingZones", e.getMessage(), e);
                    }
                }

                @Override
                protected List<String> doInBackground(Void... params) {
                    // Without a region, onPostExecute hides every city except the one the user is
                    // in.
                    if (region == null) {
                        return Collections.emptyList();
                    }
                    final List<String> toShow = new ArrayList<>();
                    Thread.currentThread().setName("checkAndLoadZone");
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                    try {
                        if (mMap != null) {
                            LatLngBounds bounds = region.latLngBounds;
                            // The four corners of the visible area, which is a trapezoid rather
                            // than a rectangle when the map is tilted.
                            List<LatLng> query = new ArrayList<>();
                            query.add(region.farLeft);
                            query.add(region.farRight);
                            query.add(region.nearRight);
                            query.add(region.nearLeft);
                            zoneLoop:
                            for (CityParkingZone zone : globalCityZones.values()) {
                                // The user's own city stays shown whatever the camera shows.
                                if (CurrentPositionInfo.isInCityZone(zone.getZoneName())) {
                                    if (!toShow.contains(zone.getZoneName())) {
                                        toShow.add(zone.getZoneName());
                                    }
                                    continue;
                                }
                                // a point of the zone lies inside the visible region
                                for (LatLng position : zone.getZoneRange().getPoints()) {
                                    if (PositionUtil.isLocationInZone(position,
                                            query)) {
                                        if (!toShow.contains(zone.getZoneName())) {
                                            toShow.add(zone.getZoneName());
                                        }
                                        continue zoneLoop;
                                    }
                                }
                                // a corner or the centre of the visible region lies inside the zone
                                List<LatLng> corners = new ArrayList<>(query);
                                // The centre covers a view lying wholly inside a city, where no
                                // boundary point is visible. Example: zoomed into a city centre,
                                // the corners and centre fall inside the boundary, so the city is
                                // shown.
                                corners.add(bounds.getCenter());
                                for (LatLng position : corners) {
                                    if (PositionUtil.isLocationInZone(position,
                                            zone.getZoneRange().getPoints())) {
                                        if (!toShow.contains(zone.getZoneName())) {
                                            toShow.add(zone.getZoneName());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ParkingZones", e.getLocalizedMessage(), e);
                    }
                    // An error ends the scan early, and only the cities found up to then are
                    // shown.
                    return toShow;
                }

                @Override
                protected void onPostExecute(List<String> result) {
                    if (result != null && globalCityZones != null) {
                        for (final CityParkingZone zone : globalCityZones.values()) {
                            // Each held city is shown or hidden by this result; hiding is skipped
                            // for the city the user is in.
                            showParkingZonesForGlobalZone(zone.getZoneName(), result.contains(zone.getZoneName()));
                        }
                        // Cleared on both branches, so the next camera change can schedule a new
                        // check.
                        isCheckAlreadyRunning = false;
                    } else {
                        isCheckAlreadyRunning = false;
                    }
                }
            }.execute(), 1000);
        }
    }

    /**
     * Shows or hides one city's parking zones. Showing a city that is hidden and has no parking
     * zones yet parses the raw resource named after it in the background and draws the zones when
     * they arrive; otherwise the zones already held are drawn. Hiding removes the shapes but keeps
     * the city's entry.
     */
    private synchronized void showParkingZonesForGlobalZone(final String globalZoneName, boolean show) {
        if (globalCityZones.containsKey(globalZoneName)) {
            if (show) {
                if (globalCityZones.get(globalZoneName) != null && !globalCityZones.get(globalZoneName).isCityZonesVisible() && globalCityZones.get(globalZoneName).getCityZones().isEmpty()) {
                    Log.d("ParkingZones", "========>>>> ładuję strefy dla miasta: " + globalZoneName);
                    try {
                        if (globalCityZones.containsKey(globalZoneName)) {
                            if (globalCityZones.get(globalZoneName).getCityZones().isEmpty()) {
                                // Example: the city "Poznan" maps to the raw resource
                                // poznan_strefy.
                                int resId = getResourceIdForCityName(globalZoneName);
                                // getIdentifier returns 0 for a missing resource, so a city
                                // without a zone file gets no parking zones.
                                if (resId > 0) {
                                    Bundle data = new Bundle();
                                    data.putString("globalZoneName", globalZoneName);
                                    data.putInt("resId", resId);
                                    AsyncTask<Bundle, ParkingZone, Void> zonesLoadTask = new AsyncTask<Bundle, ParkingZone, Void>() {

                                        @Override
                                        protected Void doInBackground(Bundle... params) {
                                            String globalZone = params[0].getString("globalZoneName");
                                            // Resource id and city name come in through the
                                            // Bundle; onProgressUpdate uses the city name captured
                                            // from the enclosing call.
                                            int resId = params[0].getInt("resId");
                                            Thread.currentThread().setName("loadGlobalZones");
                                            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                                            KMLParser loader = new KMLParser(context);
                                            try {
                                                List<ParkingZone> zones = loader.loadParkingZones(resId, globalZone);
                                                if (zones != null) {
                                                    publishProgress(zones.toArray(new ParkingZone[0]));
                                                }
                                            } catch (Exception e) {
                                                Log.e("ParkingZones", EXCEPTION_DURING_LOADING_CITY_ZONES_MSG + e.getMessage(), e);
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onProgressUpdate(ParkingZone... values) {
                                            try {
                                                if (getMainActivity() != null && values != null && values.length > 0) {
                                                    // Adds the parsed zones to the city, then draws
                                                    // them; drawing also marks the city visible.
                                                    globalCityZones.get(globalZoneName).addParkingZones(Arrays.asList(values));
                                                    drawParkingZonesForGlobalParkingZone(globalZoneName);
                                                } else {
                                                    // An empty batch or a missing activity only cancels
                                                    // the task, and nothing is drawn.
                                                    cancel(true);
                                                }
                                            } catch (Exception e) {
                                                Log.e("ParkingZones", "Exception during showParkingZonesForGlobalZone: " + e.getMessage(), e);
                                            }
                                        }
                                    };
                                    zonesLoadTask.execute(data);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ParkingZones", e.getLocalizedMessage(), e);
                    }
                } else {
                    // Reached for zones already held or a city already visible; in the visible
                    // case drawParkingZonesForGlobalParkingZone does nothing.
                    drawParkingZonesForGlobalParkingZone(globalZoneName);
                }
            } else {
                // The city the user is in is kept when a camera move would hide it.
                if (!CurrentPositionInfo.isInCityZone(globalZoneName)) {
                    removeParkingZonesForGlobalParkingZone(globalZoneName, false);
                }
            }
        }
    }

    /**
     * Builds the zone resource name from the lower-cased city name plus "_strefy"; Locale.ROOT
     * makes the lower-casing independent of the device language. Returns 0 when no such raw
     * resource exists.
     */
    private int getResourceIdForCityName(String name) {
        String resourceName = name.toLowerCase(Locale.ROOT) + "_strefy";
        return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
    }

    /**
     * Marks the city visible and posts each parking zone's addToMap to the main thread. The flag
     * is set before the posts, so a second call made before they run finds it set and adds nothing
     * twice. Without an activity or a view the loop stops, with the flag already set.
     */
    private void drawParkingZonesForGlobalParkingZone(final String globalZoneName) {
        if (globalCityZones.containsKey(globalZoneName) && globalCityZones.get(globalZoneName) != null && !globalCityZones.get(globalZoneName).isCityZonesVisible()) {
            globalCityZones.get(globalZoneName).setCityZonesVisible(true);
            for (final ParkingZone zone : globalCityZones.get(globalZoneName).getCityZones()) {
                try {
                    if (getMainActivity() != null && getView() != null) {
                        getView().post(() -> {
                            if (zone != null) {
                                try {
                                    if (mMap != null) {
                                        zone.addToMap(mMap);
                                    }
                                } catch (Exception e) {
                                    Log.e("ParkingZones", e.getMessage(), e);
                                }
                            }
                        });
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    Log.e("ParkingZones", e.getMessage(), e);
                }
            }

        }
    }

    /**
     * Hides a city. A posted runnable removes each parking zone from the map and from the city's
     * list, then its parkometers, and with removeEntry the city's map entry. The visible flag is
     * cleared at once, before the posted removal runs. For a city that is not visible only its
     * entry is dropped, when asked.
     */
    private void removeParkingZonesForGlobalParkingZone(final String globalZoneName, final boolean removeEntry) {
        if (globalCityZones.containsKey(globalZoneName) && globalCityZones.get(globalZoneName) != null && globalCityZones.get(globalZoneName).isCityZonesVisible()) {
            if (!globalCityZones.get(globalZoneName).getCityZones().isEmpty()) {
                Log.d("ParkingZones", "<<<<======== Usuwam strefy dla miasta: " + globalZoneName);
            }
            if (getView() != null) {
                getView().post(
                        () -> {
                            // Takes index 0 each time, so the list shrinks from the front until it
                            // is empty.
                            while (!globalCityZones.get(globalZoneName).getCityZones().isEmpty()) {
                                try {
                                    globalCityZones.get(globalZoneName).getCityZones().get(0).remove();
                                    globalCityZones.get(globalZoneName).deleteParkingZone(0);
                                } catch (Exception e) {
                                    Log.e("ParkingZones", e.getMessage(), e);
                                }
                            }
                            globalCityZones.get(globalZoneName).deleteParkometers();
                            if (removeEntry) {
                                globalCityZones.remove(globalZoneName);
                            }
                        });
                // Without a view nothing is posted and the city stays marked visible.
                globalCityZones.get(globalZoneName).setCityZonesVisible(false);
            }
        } else if (removeEntry && getView() != null) {
            // A hidden city has no shapes to remove, only its entry, dropped after any removal
            // still pending for it.
            getView().post(() -> globalCityZones.remove(globalZoneName));
        }
    }

    /**
     * Resolves the parking zone that contains the tapped point and offers its details in a
     * snackbar whose Info action opens showZoneInfo; a tap outside every zone shows nothing.
     */
    @Override
    public void onMapClick(final LatLng latLng) {
        ResolvedZone rv = new ZoneResolver(globalCityZones).resolveParkingZone(latLng);
        if (rv != null) {
            final ParkingZone zone = rv.getZone();
            if (zone != null) {
                if (mapFragment != null) {
                    if (getView() != null) {
                        Snackbar snackbar = Snackbar.make(getView(), R.string.zone_information, Snackbar.LENGTH_LONG);
                        View.OnClickListener listener = v -> showZoneInfo(zone);
                        snackbar.setAction(R.string.info, listener);
                        TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
                        if (tv != null) {
                            // The action text takes the zone's colour, so the snackbar matches the
                            // shape on the map.
                            tv.setTextColor(zone.getColor());
                        }
                        snackbar.show();
                    }
                }
            }
        }

    }

    /**
     * Builds an HTML message from the zone's name, validity range, exclusions, description and
     * price list, and shows it with an OK button and, only when the zone lists payment types, a
     * Pay button that opens showPaymentsDialog.
     */
    private void showZoneInfo(final ParkingZone zone) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setTitle(R.string.zone_information);
        StringBuilder sb = new StringBuilder();
        sb.append("<b>").append(getString(R.string.zone)).append(": ").append(zone.getName()).append(B_BR);
        if (zone.hasDateRange()) {
            sb.append("<b>").append(getString(R.string.zone_valid)).append(":</b><br>").append(zone.getDateRangeText()).append("<br>");
        }
        if (zone.hasExclusions()) {
            sb.append("<b>").append(getString(R.string.exception)).append(":</b><br>").append(zone.getExclusionsText()).append("<br>");
        }
        if (!TextUtils.isEmpty(zone.getDescription())) {
            sb.append("<b>").append(getString(R.string.additional_info)).append(":</b><br>").append(zone.getDescription()).append("</b><br>");
        }
        if (zone.hasCostMap()) {
            sb.append("<b>").append(getString(R.string.cost)).append(":</b><br>");
            for (String key : zone.getCostMap().keySet()) {
                // One line per price entry: the key, then the value in bold.
                sb.append(key).append(": <b>").append(zone.getCostMap().get(key)).append("</b><br>");
            }
        }
        // fromHtml turns the bold tags and line breaks into styled text.
        builder.setMessage(Html.fromHtml(sb.toString()));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        if (!zone.getData().getPaymentTypes().isEmpty()) {
            builder.setNegativeButton(R.string.pay_for_parking, (dialog, which) -> {
                dialog.dismiss();
                showPaymentsDialog(zone.getData().getPaymentTypes());
            });
        }
        builder.show();
    }

    /**
     * Lists one row per payment type found in Consts.payMethod under the upper-cased type name. An
     * unknown type makes requireNonNull throw; this is logged and the slot skipped, so later rows
     * move up and the array ends with null. Example: types A, unknown, B give [A, B, null].
     */
    private void showPaymentsDialog(List<PaymentType> paymentTypes) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setTitle(R.string.pay);
        int i = 0;
        final PaymentMethodListAdapter.PaymentTypeInfo[] infos = new PaymentMethodListAdapter.PaymentTypeInfo[paymentTypes.size()];
        for (PaymentType paymentType : paymentTypes) {
            try {
                Consts.PaymentPackageInfo ppi = Objects.requireNonNull(Consts.payMethod.get(paymentType.toString().toUpperCase()));
                final PaymentMethodListAdapter.PaymentTypeInfo pti = new PaymentMethodListAdapter.PaymentTypeInfo(ppi.name);
                // The promo code and its two descriptions are copied only when the entry has a
                // special code.
                if (ppi.specialCode != null) {
                    pti.setSpecialCode(ppi.specialCode);
                    pti.setSpecialCodeDesc(ppi.specialCodeDescription);
                    pti.setSpecialCodeDescNotInstalled(ppi.specialCodeDescriptionNotInstalled);
                }
                infos[i++] = pti;
            } catch (Exception e) {
                Log.e("ParkingZones", e.getMessage(), e);
            }
        }
        // A tap at position which passes infos[which] on.
        builder.setAdapter(new PaymentMethodListAdapter(getContext(), infos), (dlg, which) -> handlePaymentsDialogClickForPackage(infos[which]));
        builder.show();
    }

    /**
     * Opens the payment app for the chosen method. If it is not installed, the store listing opens
     * through a market URI, with a promo extra on API 25 and later when a code exists; if no app
     * handles that URI, the store's web page opens instead. An installed app is launched directly.
     */
    private void handlePaymentsDialogClickForPackage(PaymentMethodListAdapter.PaymentTypeInfo which) {
        final String pkgName = Consts.getPackage(which.getPaymentName());
        if (!Util.getInstance().isAppInstalled(pkgName)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && which.getSpecialCode() != null) {
                    intent.putExtra("promo", which.getSpecialCode());
                }
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
            }
        } else if (getContext() != null) {
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
    }

    /**
     * True when the position cannot be used for parking: no location yet, or an accuracy radius
     * over 200 m. Example: accuracy 250 gives true, exactly 200 gives false.
     */
    private boolean isKnownPositionForParkCar() {
        return CurrentPositionInfo.getLocation() == null || CurrentPositionInfo.getLocation().getAccuracy() > 200;
    }

    /**
     * Asks whether to park here. Returns false with a message when the position is unusable.
     * Otherwise it requests notification permission, builds a dialog naming the current zone and
     * its validity, or only a title outside zones, and returns true once the dialog is shown. The
     * parking itself happens in the button handlers.
     */
    public boolean parkYourCar() {
        if (isKnownPositionForParkCar()) {
            Toast.makeText(context, R.string.position_not_yet_known, Toast.LENGTH_LONG).show();
            return false;
        } else {
            getMainActivity().checkNotificationPermissions();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
            ResolvedZone resolvedZone = CurrentPositionInfo.getCurrentZone();
            final ParkingZone zone;
            String gZone = null;
            if (resolvedZone != null && CurrentPositionInfo.getCurrentZone().getZone() != null) {
                if (CurrentPositionInfo.getCurrentZone().getZone() == null) return false;
                gZone = CurrentPositionInfo.getCurrentZone().getCityZoneName();
                // An empty city name is stored as null in the parking record.
                if (TextUtils.isEmpty(gZone)) {
                    gZone = null;
                }
                zone = CurrentPositionInfo.getCurrentZone().getZone();
                builder.setTitle(getMainActivity().getApplicationName());
                String msg = getString(R.string.paring_in_zone) + ": " + CurrentPositionInfo.getCurrentZone().getZone().getName();
                builder.setMessage(msg + "\n" + getString(R.string.zone) + ":\n" + zone.getValidForNow(true));
            } else {
                builder.setTitle(R.string.park_outside_of_zones);
                zone = null;
            }
            final String finalgZone = gZone;
            final ParkingZone finalZone = zone;
            // The location is read when the button is pressed, not when the dialog was built, so
            // the latest position is the one parked.
            builder.setPositiveButton(R.string.zaparkuj_auto, (dialog, which) ->
                    parkVehicle(new ParkedVehicleInfo(PositionUtil.toLatLng(CurrentPositionInfo.getLocation()),
                            finalgZone,
                            finalZone, null)));
            // The picker callbacks share the picked time and a cancel flag through these fields.
            builder.setNeutralButton(R.string.park_and_set_reminder, new DialogInterface.OnClickListener() {
                        private int hourOfDayloc = 0;
                        private int minuteLoc = 0;
                        private boolean cancelled = false;
                        private Calendar tmpcal = null;

                        public void onClick(DialogInterface dialog, int which) {
                            // The picker starts at the current time, in 12-hour mode.
                            final Calendar c = Calendar.getInstance();
                            int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                            int minute = c.get(Calendar.MINUTE);

                            final TimePickerDialog tpd =
                                    new TimePickerDialog(getMainActivity(), (timePicker, hourOfDay1, minute1) -> {
                                        tmpcal = Calendar.getInstance();
                                        tmpcal.set(Calendar.HOUR_OF_DAY, hourOfDay1);
                                        tmpcal.set(Calendar.MINUTE, minute1);
                                        tmpcal.set(Calendar.SECOND, 0);
                                        Calendar now = Calendar.getInstance();
                                        // A time earlier than now means tomorrow. Example: at
                                        // 18:00, picking 07:30 gives 07:30 the next day; on the
                                        // last day of a month the lenient Calendar rolls
                                        // DAY_OF_MONTH over into the next month.
                                        if (tmpcal.before(now)) {
                                            tmpcal.set(Calendar.DAY_OF_MONTH, tmpcal.get(Calendar.DAY_OF_MONTH) + 1); // go to tomorrow
                                        }
                                        // Kept so the dismiss listener can apply the picked time
                                        // again.
                                        hourOfDayloc = hourOfDay1;
                                        minuteLoc = minute1;
                                    }, hourOfDay, minute, false);
                            // Back or another cancel marks the pick as abandoned.
                            tpd.setOnCancelListener(v -> {
                                cancelled = true;
                                v.cancel();
                            });
                            // The negative button marks the pick as abandoned before the dialog is
                            // dismissed.
                            tpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog1, which1) -> {
                                if (which1 == DialogInterface.BUTTON_NEGATIVE) {
                                    cancelled = true;
                                }
                            });
                            // Runs after every way of closing the picker; only a pick that was not
                            // cancelled parks the vehicle, with the chosen reminder time and
                            // seconds and milliseconds set to zero.
                            tpd.setOnDismissListener(dialogInterface -> {
                                if (!cancelled) {
                                    tmpcal.set(Calendar.HOUR_OF_DAY, hourOfDayloc);
                                    tmpcal.set(Calendar.MINUTE, minuteLoc);
                                    tmpcal.set(Calendar.SECOND, 0);
                                    tmpcal.set(Calendar.MILLISECOND, 0);
                                    ParkedVehicleInfo info = new ParkedVehicleInfo(PositionUtil.toLatLng(CurrentPositionInfo.getLocation()),
                                            finalgZone,
                                            finalZone,
                                            tmpcal);
                                    parkVehicle(info);
                                }
                                dialogInterface.dismiss();
                            });
                            // An accidental tap outside does not close the picker.
                            tpd.setCanceledOnTouchOutside(false);
                            tpd.setIcon(R.drawable.ic_launcher_24dp);
                            tpd.show();
                        }
                    }

            );
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.setIcon(R.drawable.ic_directions_car_black_24dp);
            builder.show();
            return true;
        }

    }

    /**
     * Builds the vehicle marker, or updates the existing one with the new record, then hands
     * parking to the activity and lets the screen turn off. The marker is only built here;
     * parkedVehicleMarker.createMarker, called by the createMarker callback below, draws it.
     */
    private void parkVehicle(ParkedVehicleInfo info) {
        if (parkedVehicleMarker == null) {
            parkedVehicleMarker = new ParkedVehicleMarker(mMap, info);
        } else {
            parkedVehicleMarker.setInfo(info);
        }
        getMainActivity().parkVehicle(this, info);
        getMainActivity().keepScreenOn(false);
    }

    public void setTrafficVisible(boolean visible) {
        if (mMap != null) {
            mMap.setTrafficEnabled(visible);
        }
    }

    public void set3DBuildingsVisible(boolean visible) {
        if (mMap != null) {
            mMap.setBuildingsEnabled(visible);
        }
    }

    public void onProviderDisabled(@NonNull String provider) {

    }

    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Copies the map's current zoom and tilt into CurrentCameraPosition, so the next
     * animateCameraTo keeps what the user chose.
     */
    public void updateZoomAndTilt() {
        if (mMap != null) {
            CurrentCameraPosition.setZoom(mMap.getCameraPosition().zoom);
            CurrentCameraPosition.setTilt(mMap.getCameraPosition().tilt);
        }
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public int getMapType() {
        return mMap.getMapType();
    }

    /**
     * Built-in types from MAP_TYPE_NORMAL to MAP_TYPE_TERRAIN are applied directly after any tile
     * overlay is dropped. Any other value sets hybrid first; 4 and 5 then switch to an empty base
     * map with a tile overlay from HereMapsTileProvider or CartoDbTileProvider, and other values
     * stay hybrid. Example: 2 gives satellite, 5 gives the CartoDbTileProvider tiles, 9 gives
     * hybrid.
     */
    public void setMapType(int mapType) {
        if (mMap != null) {
            if (mapType >= GoogleMap.MAP_TYPE_NORMAL && mapType <= GoogleMap.MAP_TYPE_TERRAIN) {
                if (selectedTileOverlay != null) {
                    selectedTileOverlay.remove();
                    selectedTileOverlay = null;
                }
                mMap.setMapType(mapType);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                if (selectedTileOverlay != null) {
                    selectedTileOverlay.remove();
                    selectedTileOverlay = null;
                }
                if (mapType == 4) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    HereMapsTileProvider tileProvider = new HereMapsTileProvider();
                    TileOverlayOptions options = new TileOverlayOptions().tileProvider(tileProvider);
                    options.visible(true);
                    options.fadeIn(true);
                    // zIndex 1 puts the tiles above the empty base layer, and fadeIn blends each
                    // tile in as it loads.
                    options.zIndex(1f);
                    selectedTileOverlay = mMap.addTileOverlay(options);
                } else if (mapType == 5) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    CartoDbTileProvider cartoDbTileProvider = new CartoDbTileProvider();
                    TileOverlayOptions options = new TileOverlayOptions().tileProvider(cartoDbTileProvider);
                    options.visible(true);
                    options.fadeIn(true);
                    options.zIndex(1f);
                    selectedTileOverlay = mMap.addTileOverlay(options);

                }
            }
        }
    }

    /**
     * Resolves the zone for one location. doInBackground picks the zone and the label,
     * onProgressUpdate on the main thread stores the current zone and starts or clears parkometer
     * loading, and onPostExecute updates labels, toolbar colour and marker style.
     */
    private class ZoneCalculatorTask extends AsyncTask<Void, ResolvedZone, ResolvedZone> {
        final Map<String, CityParkingZone> _globalCityZones;
        final Location location;
        final boolean showParkometers;
        /**
         * Initialised on the main thread when the task is created; it is the label used when no
         * other is chosen.
         */
        String zoneName = getString(R.string.not_in_zone);
        /**
         * City that becomes currentGlobalZone at the end of onProgressUpdate; it stays empty when
         * the location is outside every city.
         */
        String prepCurentCityZone = "";
        /**
         * True only when the resolver found a city.
         */
        boolean inCityZone = false;

        ZoneCalculatorTask(final Location location,
                           final Map<String, CityParkingZone> globalCityZones,
                           final boolean showParkometers
        ) {
            this.location = location;
            // An unmodifiable view: the task cannot change the cities, but it still sees changes
            // made on the main thread.
            this._globalCityZones = Collections.unmodifiableMap(globalCityZones);
            this.showParkometers = showParkometers;
        }

        @Override
        protected ResolvedZone doInBackground(Void... voids) {
            try {
                ResolvedZone resolvedZone = null;
                // Fixes with an accuracy radius of 200 m or more are treated as unusable. The
                // label shows the rounded radius, for example an accuracy of 312.7 shows "(312)",
                // and no zone resolution is attempted: the answer is "outside every city".
                if (location.getAccuracy() >= 200) {
                    zoneName = getString(R.string.waiting_for_gps_location) + "(" + ((int) location.getAccuracy()) + ")";
                    // When the location turns too coarse while a city was current, that city's
                    // parkometers are cleared and the next city name is emptied.
                    if (!TextUtils.isEmpty(currentGlobalZone)) {
                        if (parkometersLoaded) {
                            parkometersLoaded = false;
                            clearCluster();
                        }
                        prepCurentCityZone = "";
                    }
                    inCityZone = false;
                    // An empty city with no zone, so onPostExecute shows the waiting label, a grey
                    // toolbar and the not-in-zone marker.
                    resolvedZone = new ResolvedZone("", null);
                } else {
                    // The resolver gets the current zone along with the location.
                    resolvedZone = new ZoneResolver(_globalCityZones).resolveParkingZone(location, CurrentPositionInfo.getCurrentZone());
                    if (resolvedZone != null) {
                        if (!TextUtils.isEmpty(resolvedZone.getCityZoneName())) {
                            inCityZone = true;
                            prepCurentCityZone = resolvedZone.getCityZoneName();
                        }
                    }
                    // The zone name is shown only when both a city and a zone were found; a
                    // location inside a city but between its zones reads as outside of zones.
                    if (resolvedZone != null && !TextUtils.isEmpty(resolvedZone.getCityZoneName()) && resolvedZone.getZone() != null) {
                        zoneName = resolvedZone.getZone().getName();
                    } else {
                        zoneName = getString(R.string.outside_of_zones);
                    }
                }
                if (resolvedZone != null) {
                    // Publishing makes onProgressUpdate run on the main thread before
                    // onPostExecute.
                    publishProgress(resolvedZone);
                }
                return resolvedZone;
            } catch (Exception e) {
                // On an error nothing is published and onPostExecute gets null, so the current
                // zone and the labels stay as they were.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(ResolvedZone... resolvedZones) {
            // This runs on the main thread, so the shared current zone and parkometersLoaded are
            // only changed here and never from the background thread.
            if (resolvedZones != null && resolvedZones.length > 0 && resolvedZones[0] != null) {
                ResolvedZone resolvedZone = resolvedZones[0];
                try {
                    CurrentPositionInfo.setCurrentZone(resolvedZone);
                    // Parkometers are considered only inside a city with the setting on; the other
                    // cases clear them.
                    if (inCityZone && showParkometers) {
                        try {
                            String cityName = resolvedZones[0].getCityZoneName();
                            // The city must be held and already have its parking zones loaded.
                            if (!TextUtils.isEmpty(cityName) && _globalCityZones.containsKey(cityName) && !_globalCityZones.get(cityName).getCityZones().isEmpty()) {
                                if (
                                        (TextUtils.isEmpty(currentGlobalZone) && !TextUtils.isEmpty(cityName))
                                                ||
                                                (!TextUtils.isEmpty(currentGlobalZone) && (!TextUtils.isEmpty(currentGlobalZone))
                                                )
                                ) {
                                    // Loading starts only on the second update in a row in the
                                    // same city, because currentGlobalZone is updated at the end
                                    // of this method. Example: the first location in city A finds
                                    // currentGlobalZone empty, loads nothing and stores A; the
                                    // next one in A matches and starts loading once.
                                    if (cityName.equalsIgnoreCase(currentGlobalZone)) {
                                        // still in the same city as before: load its parkometers once
                                        if (!parkometersLoaded) {
                                            parkometersLoaded = true;
                                            Log.d("ParkingZones", "Triggering loading parkometers for ...: " + currentGlobalZone);
                                            new LoadParkometersAsyncTask(currentGlobalZone).execute();
                                        }
                                    } else {
                                        // A different city than before drops the previous city's
                                        // parkometers.
                                        if (parkometersLoaded) {
                                            parkometersLoaded = false;
                                            clearCluster();
                                        }
                                    }
                                } else {
                                    if (parkometersLoaded) {
                                        parkometersLoaded = false;
                                        clearCluster();
                                    }
                                }
                            } else {
                                if (parkometersLoaded) {
                                    parkometersLoaded = false;
                                    clearCluster();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ParkingZones", e.getMessage(), e);
                        }
                    } else {
                        if (parkometersLoaded) {
                            parkometersLoaded = false;
                            clearCluster();
                            prepCurentCityZone = "";
                        }
                    }
                    // Committed after the decisions above, which compare against the previous
                    // city.
                    currentGlobalZone = prepCurentCityZone;
                } catch (Exception e) {
                    Log.e("ParkingZones", "Wystąpił wyjątek w wątku async: " + e.getLocalizedMessage(), e);
                }
            } else {
                CurrentPositionInfo.setCurrentZone(null);
            }

        }

        @Override
        protected void onPostExecute(ResolvedZone resolvedZone) {
            try {
                if (resolvedZone != null) {
                    // Until onViewCreated has found the views there is nothing to update.
                    if (tvinzone == null || myToolbar == null) {
                        return;
                    }
                    if (resolvedZone.getZone() != null) {
                        // While a vehicle is parked the service's update owns these labels, so the
                        // zone text is not written.
                        if ((getMainActivity().getService() == null || !getMainActivity().getService().isVehicleParked())) {
                            setZoneInfoText(getString(R.string.zone), zoneName, Color.BLACK);
                            setDateRangeText(getString(R.string.zone_valid), resolvedZone.getZone().getValidForNow(false), Color.BLACK);
                        }
                        // The toolbar takes the zone's colour, or grey outside zones.
                        getMainActivity().setActionToolbarBackgroundFilterColor(resolvedZone.getZone().getColor());
                        // Marker state 2 means in a zone, 1 outside, 0 unknown. The marker is
                        // restyled only on a switch between in and out, not for a move from one
                        // zone into another.
                        if (CurrentPositionInfo.isMarkerInZone() != 2) {
                            if (positionMarker != null) {
                                positionMarker.setInZone(resolvedZone.getZone());
                            }
                            CurrentPositionInfo.setMarkerInZone(2);
                        }
                    } else {
                        if ((getMainActivity().getService() == null || !getMainActivity().getService().isVehicleParked())) {
                            setZoneInfoText(getString(R.string.zone), zoneName, Color.BLACK);
                            setDateRangeText("", "", Color.BLACK);
                        }
                        getMainActivity().setActionToolbarBackgroundFilterColor(Color.GRAY);
                        if (CurrentPositionInfo.isMarkerInZone() != 1 && positionMarker != null) {
                            positionMarker.setNotInZone();
                            CurrentPositionInfo.setMarkerInZone(1);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ParkingZones", "Wystąpił wyjątek w wątku async: " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Sets the location button's icon: a compass when the map is locked and following the compass,
     * a crosshair otherwise, tinted blue when locked and black when free. Needs the fragment's
     * view.
     */
    public void setMapControlIcon() {
        FloatingActionButton btn = getView().findViewById(R.id.mapLocationControl);
        boolean follow = CurrentCameraPosition.isMapLocked() && CurrentCameraPosition.isFollowCompass();
        btn.setImageDrawable(getColoredmapNavigationIconDrawable(follow ? R.drawable.ic_explore_black_24dp : R.drawable.ic_gps_fixed_black_24dp, CurrentCameraPosition.isMapLocked()));
    }

    /**
     * Caches the context, toolbar and zone labels, finds the child map fragment, wires the three
     * buttons, and finally requests the map, whose onMapReady continues the setup.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (context == null) {
            context = view.getContext();
        }
        // The toolbar belongs to the activity; ZoneCalculatorTask only checks that it was found.
        myToolbar = getActivity().findViewById(R.id.toolbar);
        tvinzone = view.findViewById(R.id.inzone);
        tvinzoneInfo = view.findViewById(R.id.inzoneInfo);
        tvdateRange = view.findViewById(R.id.dateRange);
        tvdateRangeInfo = view.findViewById(R.id.dateRangeInfo);
        if (mapFragment == null) {
            // Looked up once; later view creations reuse the same child fragment reference.
            mapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        FloatingActionButton fab = view.findViewById(R.id.mapLocationControl);
        fab.bringToFront();
        fab.setBackgroundColor(Color.WHITE);
        fab.setRippleColor(Color.GREEN);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMap == null) return;
                // The location button cycles through three states. Locked and following goes to
                // locked north-up via setCameraToDefault; locked without following goes to
                // following and tilted via setIzometricCamera; unlocked goes to locked without
                // following, keeping the current map bearing.
                if (CurrentCameraPosition.isMapLocked()) {
                    if (CurrentCameraPosition.isFollowCompass()) {
                        CurrentCameraPosition.setFollowCompass(false);
                        setCameraToDefault();
                    } else {
                        CurrentCameraPosition.setFollowCompass(true);
                        setIzometricCamera();
                    }
                } else {
                    CurrentCameraPosition.setMapLocked(true);
                    CurrentCameraPosition.setFollowCompass(false);
                    // Stored as the user bearing because animateCameraTo uses it when following is
                    // off, so locking the map again does not rotate it.
                    CurrentCameraPosition.setUserBearing(mMap.getCameraPosition().bearing);
                    animateCameraTo(true, true);
                }
                setMapControlIcon();
            }
        });
        FloatingActionButton zoomIn = (FloatingActionButton) view.findViewById(R.id.mapControlZoomIn);
        zoomIn.bringToFront();
        zoomIn.setBackgroundColor(Color.WHITE);
        zoomIn.setRippleColor(Color.BLUE);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap != null) {
                        // The flag makes onMyLocationChange skip camera moves during the zoom;
                        // both callbacks clear it so following resumes.
                        CurrentCameraPosition.setAnimationOngoing(true);
                        mMap.animateCamera(CameraUpdateFactory.zoomIn(), new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                CurrentCameraPosition.setAnimationOngoing(false);
                            }

                            @Override
                            public void onCancel() {
                                CurrentCameraPosition.setAnimationOngoing(false);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("ParkingZones", e.getMessage(), e);
                }
            }
        });
        FloatingActionButton zoomOut = (FloatingActionButton) view.findViewById(R.id.mapControlZoomOut);
        zoomOut.bringToFront();
        zoomOut.setBackgroundColor(Color.WHITE);
        zoomOut.setRippleColor(Color.RED);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same flag handling as zoom in, so location updates do not fight the zoom-out
                    // animation.
                    CurrentCameraPosition.setAnimationOngoing(true);
                    mMap.animateCamera(CameraUpdateFactory.zoomOut(), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            CurrentCameraPosition.setAnimationOngoing(false);
                        }

                        @Override
                        public void onCancel() {
                            CurrentCameraPosition.setAnimationOngoing(false);
                        }
                    });
                } catch (Exception e) {
                    Log.e("ParkingZones", e.getMessage(), e);
                }
            }
        });
        // Initialises the maps library before the asynchronous map request; onMapReady receives
        // the result.
        MapsInitializer.initialize(getContext());
        mapFragment.getMapAsync(this);
    }

    /**
     * Locked north-up view: both bearings zero, no tilt, zoom 16.
     */
    private void setCameraToDefault() {
        CurrentCameraPosition.setUserBearing(0);
        CurrentCameraPosition.setBearing(0);
        CurrentCameraPosition.setTilt(0);
        CurrentCameraPosition.setZoom(16);
        animateCameraTo(true, true);
    }

    /**
     * Tilted view turned to the position marker's bearing, at zoom 18.
     */
    private void setIzometricCamera() {
        CurrentCameraPosition.setBearing(positionMarker.getBearing());
        CurrentCameraPosition.setTilt(45);
        CurrentCameraPosition.setZoom(18);
        animateCameraTo(true, true);
    }

    /**
     * Moves the camera to the shared position state; with no location it does nothing. animate
     * true clears any running-animation flag first, so the call is not blocked; with false a
     * running animation makes it return. usePosition true applies target, zoom, tilt and bearing,
     * false only the target. The animate-marker setting, not the parameter, chooses a 700 ms
     * animation or an instant move.
     */
    private void animateCameraTo(boolean animate, boolean usePosition) {
        if (animate) {
            CurrentCameraPosition.setAnimationOngoing(false);
        }
        if (CurrentCameraPosition.getLocation() == null) {
            return;
        }
        if (CurrentCameraPosition.isAnimationOngoing()) {
            return;
        }
        CurrentCameraPosition.setAnimationOngoing(true);
        CameraPosition.Builder cpb = CameraPosition.builder();
        // Following the compass uses the device bearing; otherwise the bearing the user left the
        // map at.
        if (CurrentCameraPosition.isFollowCompass()) {
            cpb.bearing(CurrentCameraPosition.getBearing());
        } else {
            cpb.bearing(CurrentCameraPosition.getUserBearing());
        }
        cpb.target(CurrentCameraPosition.getLocation());
        cpb.zoom(CurrentCameraPosition.getZoom());
        cpb.tilt(CurrentCameraPosition.getTilt());
        CameraPosition np = cpb.build();
        CameraUpdate update;
        if (usePosition) {
            update = CameraUpdateFactory.newCameraPosition(np);
        } else {
            update = CameraUpdateFactory.newLatLng(CurrentCameraPosition.getLocation());
        }
        if (SettingsContainer.getInstance().isAnimateMarker()) {
            // Both callbacks clear the flag, so a cancelled animation does not block later camera
            // moves.
            mMap.animateCamera(update, 700, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    try {
                        CurrentCameraPosition.setAnimationOngoing(false);
                    } catch (Exception e) {
                        Log.e("ParkingZones", e.getMessage(), e);
                    }
                }

                @Override
                public void onCancel() {
                    CurrentCameraPosition.setAnimationOngoing(false);
                    Log.d("ParkingZones", "camera-anim-cancel");
                }
            });
        } else {
            try {
                if (mMap != null) {
                    mMap.moveCamera(update);
                    // Scrolling is re-enabled after the instant move.
                    mMap.getUiSettings().setScrollGesturesEnabled(true);
                }
                CurrentCameraPosition.setAnimationOngoing(false);
            } catch (Exception e) {
                Log.e("ParkingZones", e.getMessage(), e);
            }
        }
    }

    /**
     * Tints a drawable for the location button. LightingColorFilter multiplies each colour channel
     * by the first colour and adds the second. With blue for both, every pixel turns pure blue and
     * keeps its alpha; with black for both, every pixel turns black. Returns null without an
     * activity.
     */
    private Drawable getColoredmapNavigationIconDrawable(final int id, boolean active) {
        if (getActivity() != null) {
            int colorFilter = (active ? Color.BLUE : Color.BLACK);
            Drawable drawable = ContextCompat.getDrawable(getActivity().getApplicationContext(), id);
            drawable.setColorFilter(new LightingColorFilter(colorFilter, colorFilter));
            return drawable;
        } else {
            return null;
        }
    }

    /**
     * Registers both receivers on the activity. onStart calls it and onStop removes them, so the
     * two must stay paired.
     */
    private void registerLocationProviderChanges() {
        getMainActivity().registerReceiver(locationProviderChangedReceiver, intentFilter);
        getMainActivity().registerReceiver(zoneVisibilityChangedReceiver, intentVisibilityChangeFilter);
    }

    /**
     * Starts fused updates only when the API client is connected and a location permission is
     * granted. A pending, uncancelled request is not duplicated.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (getMainActivity() != null) {
            if (getMainActivity().getGoogleApiClient() != null && getMainActivity().getGoogleApiClient().isConnected()) {
                if (ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getMainActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    try {
                        if (statusRes != null && !statusRes.isCanceled()) {
                            return;
                        }
                        // The settings check covers the same request as the updates; setAlwaysShow
                        // marks location as required, so the settings dialog is offered without a
                        // "never" choice.
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(getLocationRequest());
                        builder.setAlwaysShow(true);
                        PendingResult<LocationSettingsResult> result =
                                LocationServices.SettingsApi.checkLocationSettings(getMainActivity().getGoogleApiClient(), builder.build());
                        result.setResultCallback(locRes -> {
                            try {
                                final Status status = locRes.getStatus();
                                LocationSettingsStates state = locRes.getLocationSettingsStates();
                                // Branches on whether the device settings already satisfy the
                                // request.
                                switch (status.getStatusCode()) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        locationsEnabled = true;
                                        // This fragment receives the updates through
                                        // onLocationChanged.
                                        statusRes = LocationServices.FusedLocationApi.requestLocationUpdates(getMainActivity().getGoogleApiClient(),
                                                getLocationRequest(),
                                                this);
                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        try {
                                            // If GPS is present and usable, the settings
                                            // resolution is skipped and updates start anyway.
                                            // Otherwise the settings dialog opens with request
                                            // code REQUEST_CHECK_SETTINGS, which onActivityResult
                                            // handles.
                                            if (state.isGpsPresent() && state.isGpsUsable()) {
                                                locationsEnabled = true;
                                                statusRes = LocationServices.FusedLocationApi.requestLocationUpdates(getMainActivity().getGoogleApiClient(),
                                                        getLocationRequest(),
                                                        this);
                                            } else {
                                                locationsEnabled = false;
                                                status.startResolutionForResult(getMainActivity(), Consts.REQUEST_CHECK_SETTINGS);
                                            }
                                        } catch (IntentSender.SendIntentException ignored) {
                                            // Ignore the error.
                                        }
                                        break;
                                    // The settings cannot be changed, so no updates are requested.
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        locationsEnabled = false;
                                        break;
                                }
                            } catch (Exception e) {
                                Log.e("ParkingZones", "Error during initialization!: " + e.getLocalizedMessage(), e);
                            }
                        });
                    } catch (Exception ex) {
                        // Shows the error text in a toast and logs it.
                        Toast.makeText(getMainActivity(), "Err:" + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        Log.e("ParkingZones", ex.getLocalizedMessage(), ex);
                    }
                }
            }
        }
    }

    /**
     * Built once and reused by the settings check and the update request: an update every 1000 ms,
     * no faster, at high accuracy.
     */
    private LocationRequest getLocationRequest() {
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        return mLocationRequest;
    }

    /**
     * Registers the receivers and resets locationsEnabled, so a provider change is ignored until
     * startLocationUpdates succeeds again.
     */
    @Override
    public void onStart() {
        super.onStart();

        registerLocationProviderChanges();
        locationsEnabled = false;
    }

    /**
     * Forwards resume to the child map fragment and reattaches to the service, asking it one
     * second later to refresh the GUI. Once the map exists, it also restarts location updates and
     * re-enables the controls that onPause removed.
     */
    @Override
    public void onResume() {
        try {
            Log.d("ParkingZones", "ParkingZones.onResume");
            super.onResume();
            if (mapFragment != null) {
                mapFragment.onResume();
            }
            if (getMainActivity() != null && getMainActivity().getService() != null && getView() != null) {
                getMainActivity().getService().setUpdateCallback(this);
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getMainActivity() != null && getMainActivity().getService() != null) {
                                getMainActivity().getService().updateGUI();
                            }
                        } catch (Exception e) {
                            Log.e("ParkingZones", e.getMessage(), e);
                        }
                    }
                }, 1000);
            }
            if (mMap != null) {
                startLocationUpdates();
                enableMapControls(true);

            }
        } catch (Exception e) {
            Log.d("ParkingZones", e.getMessage(), e);
        }
    }

    /**
     * Saves the last position, which initLocationUpdates uses for the camera at the next start. It
     * then stops location updates, detaches the map listeners and gestures and stops any camera
     * animation.
     */
    @Override
    public void onPause() {
        try {
            if (mapFragment != null) {
                mapFragment.onPause();
            }
            if (CurrentPositionInfo.getLocation() != null) {
                SettingsContainer.getInstance().setLastKnownPosition(PositionUtil.toLatLng(CurrentPositionInfo.getLocation()));
            }
            stopLocationUpdates();
            try {
                if (mMap != null) {
                    enableMapControls(false);
                    mMap.stopAnimation();
                }
            } catch (Exception e) {
                Log.e("ParkingZones", e.getLocalizedMessage(), e);
            }
        } catch (Exception e) {
            Log.d("ParkingZones", e.getMessage(), e);
        }
        super.onPause();
    }

    /**
     * Removes the receivers registered in onStart and saves the compass-following state.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and the catch logs it.
     */
    @Override
    public void onStop() {
        try {
            if (mapFragment != null) {
                mapFragment.onStop();
            }
            unRegisterLocationProviderChanges();
            SettingsContainer.getInstance().setFollowCompass(CurrentCameraPosition.isFollowCompass());
        } catch (Exception e) {
            Log.d("ParkingZones", e.getMessage(), e);
        }
        super.onStop();
    }

    private void unRegisterLocationProviderChanges() {
        getMainActivity().unregisterReceiver(locationProviderChangedReceiver);
        getMainActivity().unregisterReceiver(zoneVisibilityChangedReceiver);
    }

    private void stopLocationUpdates() {
        if (getMainActivity().getGoogleApiClient() != null && getMainActivity().getGoogleApiClient().isConnected()) {
            // The removal result is kept in statusRes and cancelled, so the next
            // startLocationUpdates, from onResume or onConnected, requests updates again.
            statusRes = LocationServices.FusedLocationApi.removeLocationUpdates(getMainActivity().getGoogleApiClient(), this);
            statusRes.cancel();
        }
    }

    /**
     * Frees what onMapReady and the loaders built, each step in its own try so one failure does
     * not skip the rest. Emptying the cities and identifiers lets a new view load them again
     * through loadGlobalZones.
     */
    @Override
    public void onDestroyView() {
        try {
            if (locationManager != null) {
                locationManager = null;
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
        try {
            if (positionMarker != null) {
                positionMarker.removeFromMap();
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
        try {
            if (parkedVehicleMarker != null) {
                parkedVehicleMarker.removeMarker();
                getMainActivity().keepScreenOn(false);
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
        try {
            if (mClusterManager != null) {
                mClusterManager.clearItems();
                mClusterManager = null;
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }

        try {
            if (mMap != null) {
                mMap.clear();
                mMap = null;
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
        try {
            if (mapFragment != null) {
                mapFragment.onDestroyView();
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
        try {
            globalCityZones.clear();
            enabledZones.clear();
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
        super.onDestroyView();
    }

    /**
     * Forwards destruction to the child map fragment.
     */
    @Override
    public void onDestroy() {
        try {
            if (mapFragment != null) {
                mapFragment.onDestroy();
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Loads parkometers for one city. If the city has none yet, the first raw resource found is
     * parsed, tried in the order "<city>_parkometers" (KML), "_parkometers_xml",
     * "_parkometers_csv" and "_parkometers_json"; the items are added to the city and the city's
     * parkometers returned. A city that already has them returns them directly. Failures and
     * cancellation give an empty array.
     */
    private class LoadParkometersAsyncTask extends AsyncTask<Void, Void, Parkometer[]> {
        final String zoneName;

        LoadParkometersAsyncTask(String cityZoneName) {
            this.zoneName = cityZoneName;
        }

        private int getParkometerKmlResourceIdForCityName(String name) {
            // Example: "Poznan" maps to poznan_parkometers; the other lookups only change the
            // suffix.
            String resourceName = name.toLowerCase(Locale.ROOT) + "_parkometers";
            return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        }

        private int getParkometerXmlResourceIdForCityName(String name) {
            String resourceName = name.toLowerCase(Locale.ROOT) + "_parkometers_xml";
            return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        }

        private int getParkometerCsvResourceIdForCityName(String name) {
            String resourceName = name.toLowerCase(Locale.ROOT) + "_parkometers_csv";
            return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        }

        private int getParkometerJsonResourceIdForCityName(String name) {
            String resourceName = name.toLowerCase(Locale.ROOT) + "_parkometers_json";
            return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        }

        private int getParkometerJsonLResourceIdForCityName(String name) {
            String resourceName = name.toLowerCase(Locale.ROOT) + "_parkometers_jsonl";
            return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        }

        @Override
        protected Parkometer[] doInBackground(Void... params) {
            if (globalCityZones.containsKey(zoneName) && globalCityZones.get(zoneName) != null
                    && !globalCityZones.get(zoneName).hasParkometers()) {
                Log.d("ParkingZones", "Parkometers not yet loaded...");
                try {
                    // Example: for a city with only poznan_parkometers_csv, the KML and XML
                    // lookups return 0 and the CSV file is parsed.
                    int resId = getParkometerKmlResourceIdForCityName(zoneName);
                    if (resId != 0) {
                        Log.d("ParkingZones", "Loading Parkometers KML");
                        if (isCancelled()) return new Parkometer[0];
                        KMLParser loader = new KMLParser(getContext());
                        List<ParkingZone> pks = loader.loadParkometers(resId, zoneName);
                        Log.d("ParkingZones", "....loaded");
                        if (pks != null && !pks.isEmpty()) {
                            if (globalCityZones.get(zoneName) != null) {
                                globalCityZones.get(zoneName).addParkingZones(pks);
                                return globalCityZones.get(zoneName).getParkometers().toArray(new Parkometer[0]);
                            }
                        }
                    } else {
                        resId = getParkometerXmlResourceIdForCityName(zoneName);
                        if (resId != 0) {
                            Log.d("ParkingZones", "Loading Parkometers XML");
                            if (isCancelled()) return new Parkometer[0];
                            KMLParser loader = new KMLParser(getContext());
                            List<ParkingZone> pks = loader.loadParkometersXML(resId, zoneName);
                            Log.d("ParkingZones", "....loaded");
                            if (pks != null && !pks.isEmpty()) {
                                if (globalCityZones.get(zoneName) != null) {
                                    globalCityZones.get(zoneName).addParkingZones(pks);
                                    return globalCityZones.get(zoneName).getParkometers().toArray(new Parkometer[0]);
                                }
                            }
                        } else {
                            resId = getParkometerCsvResourceIdForCityName(zoneName);
                            if (resId != 0) {
                                Log.d("ParkingZones", "Loading Parkometers CSV");
                                if (isCancelled()) return new Parkometer[0];
                                KMLParser loader = new KMLParser(getContext());
                                List<ParkingZone> pks = loader.loadParkometersCSV(resId, zoneName);
                                Log.d("ParkingZones", "....loaded");
                                if (pks != null && !pks.isEmpty()) {
                                    if (globalCityZones.get(zoneName) != null) {
                                        globalCityZones.get(zoneName).addParkingZones(pks);
                                        return globalCityZones.get(zoneName).getParkometers().toArray(new Parkometer[0]);
                                    }
                                }
                            } else {
                                resId = getParkometerJsonResourceIdForCityName(zoneName);
                                if (resId != 0) {
                                    Log.d("ParkingZones", "Loading Parkometers JSON");
                                    if (!isCancelled()) {
                                        KMLParser loader = new KMLParser(getContext());
                                        List<ParkingZone> pks = loader.loadParkometersJson(resId, zoneName);
                                        Log.d("ParkingZones", "....loaded");
                                        if (pks != null && !pks.isEmpty()) {
                                            if (globalCityZones.get(zoneName) != null) {
                                                globalCityZones.get(zoneName).addParkingZones(pks);
                                                return globalCityZones.get(zoneName).getParkometers().toArray(new Parkometer[0]);
                                            }
                                        }
                                    }
                                }
                                // Reached when no JSON resource exists or the JSON parse yields no
                                // items.
                                Log.d("ParkingZones", "Parkometers KML not found");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("ParkingZones", EXCEPTION_DURING_LOADING_CITY_ZONES_MSG + e.getMessage(), e);
                }
                return new Parkometer[0];
            }
            Log.d("ParkingZones", "Got parkometers........ returning");
            // A city removed in the meantime yields an empty array.
            return globalCityZones.get(zoneName) != null ? globalCityZones.get(zoneName).getParkometers().toArray(new Parkometer[0]) : Collections.emptyList().toArray(new Parkometer[0]);
        }

        @Override
        protected void onPostExecute(Parkometer... zones) {
            if (getMainActivity() != null) {
                // An empty result adds nothing to the cluster.
                if (zones != null && zones.length > 0) {
                    try {
                        // Items are added only if the city is still selected. When the user left
                        // the city during loading, parkometersLoaded was cleared and the result is
                        // dropped.
                        if (parkometersLoaded) {
                            Log.d("ParkingZones", "Loaded " + zones.length + " parkometers for ...: " + currentGlobalZone);
                            mClusterManager.addItems(Arrays.asList(zones));
                            mClusterManager.cluster();
                        }
                    } catch (Exception e) {
                        Log.e("ParkingZones", "Exception during removeCityZone: " + e.getMessage(), e);
                    }
                }
            } else {
                cancel(true);
            }
        }
    }

    /**
     * Draws the parked-vehicle marker, lets the screen turn off and refreshes the menu.
     * parkedVehicleMarker must already exist, from parkVehicle or initLocationUpdates.
     */
    @Override
    public void createMarker() {
        getMainActivity().keepScreenOn(false);
        parkedVehicleMarker.createMarker();
        getMainActivity().invalidateOptionsMenu();
    }

    /**
     * Receives the parking timer from the service. percent picks the validity colour: below 75
     * black, 75 to 94 orange, 95 and above red, so 80 shows orange. Each text is "label:value",
     * split at colons with only the first two parts used; fewer than two parts throws and is
     * logged.
     */
    @Override
    public void update(int percent, String dateRangeValidMsg, String zoneText) {
        try {
            String[] dateInfo = dateRangeValidMsg.split(":");
            int color = Color.BLACK;
            if (percent < 75) {
                color = Color.BLACK;
            } else if (percent < 95) {
                color = Color.parseColor("#FFA500");
            } else {
                color = Color.RED;
            }
            setDateRangeText(dateInfo[0], dateInfo[1], color);
            String[] ztext = zoneText.split(":");
            setZoneInfoText(ztext[0], ztext[1], Color.BLACK);
            if (parkedVehicleMarker != null) {
                // The vehicle marker also shows the elapsed percentage.
                parkedVehicleMarker.update(percent);
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
    }

    /**
     * An empty label hides the label view and an empty value hides the value view; the colour
     * applies only to the value.
     */
    private void setDateRangeText(String name, String value, int color) {
        if (!TextUtils.isEmpty(name)) {
            tvdateRangeInfo.setVisibility(View.VISIBLE);
            tvdateRangeInfo.setText(name.trim() + ": ");
        } else {
            tvdateRangeInfo.setVisibility(View.GONE);
            tvdateRangeInfo.setText("");
        }
        if (!TextUtils.isEmpty(value)) {
            tvdateRange.setVisibility(View.VISIBLE);
            tvdateRange.setText(value.trim());
        } else {
            tvdateRange.setVisibility(View.GONE);
            tvdateRange.setText("");
        }
        tvdateRange.setTextColor(color);
    }

    /**
     * Unlike setDateRangeText, an empty name or value keeps the previous text instead of hiding
     * the view.
     */
    private void setZoneInfoText(String name, String value, int color) {
        if (!TextUtils.isEmpty(name)) {
            tvinzoneInfo.setText(name + ": ");
        }
        if (!TextUtils.isEmpty(value)) {
            tvinzone.setText(value);
        }
        tvinzone.setTextColor(color);
    }

    /**
     * Removes the vehicle marker when parking ends, locks the map to the user again and keeps the
     * screen on.
     */
    @Override
    public void removeMarker() {
        if (parkedVehicleMarker != null) {
            parkedVehicleMarker.removeFromMap();
        }
        CurrentCameraPosition.setMapLocked(true);
        setMapControlIcon();
        if (getMainActivity() != null) {
            getMainActivity().keepScreenOn(true);
            getMainActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Moves the camera to the parked vehicle at zoom 17 and unlocks the map so new locations do
     * not pull it back. parkedVehicleMarker must exist.
     */
    @Override
    public void showMyWehicle() {
        ParkedVehicleInfo info = parkedVehicleMarker.getInfo();
        if (info != null) {
            if (info.getParkingPlace() != null) {
                CurrentCameraPosition.setLocation(info.getParkingPlace());
                CurrentCameraPosition.setFollowCompass(false);
                CurrentCameraPosition.setMapLocked(false);
                CurrentCameraPosition.setZoom(17);
                CurrentCameraPosition.setBearing(0);
                animateCameraTo(true, true);
            }
        }
    }

    /**
     * Shows the parked-vehicle dialog with three choices. Leave cancels parking through the
     * activity; edit time opens a picker seeded with the current expiry, or with now when there is
     * none; cancel only closes. Outside zones only the title is set, while inside the message
     * names the zone and its validity.
     */
    @Override
    public void updatExpiryTimer(final ParkedVehicleInfo info) {

        showingExpiryDialog = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        ParkingZone zone;
        if (info.getZone() == null) {
            builder.setTitle(R.string.parking_outside_of_zones);
        } else {
            if (info.getZone() == null) {
                return;
            }
            zone = info.getZone();
            builder.setTitle(R.string.parking_zone_dialog_title);
            String msg = getString(R.string.parked_in_zone) + " " + info.getZone().getName();
            builder.setMessage(msg + "\n" + getString(R.string.zone) + ":\n" + zone.getValidForNow(true));
        }
        builder.setPositiveButton(getString(R.string.odjedz), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    getMainActivity().cancelParking();
                    showingExpiryDialog = false;
            }
        });
        builder.setNeutralButton(R.string.edit_parking_time, new DialogInterface.OnClickListener() {
                    private int hourOfDayloc = 0;
                    private int minuteLoc = 0;
                    private boolean cancelled = false;
                    private Calendar tmpcal = null;

                    public void onClick(DialogInterface dialog, int which) {
                        final Calendar c;
                        Calendar expiryDate = info.getExpiryDate();
                        if (expiryDate != null) {
                            c = expiryDate;
                        } else {
                            c = Calendar.getInstance();
                        }
                        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);

                        final TimePickerDialog tpd =
                                new TimePickerDialog(getMainActivity(), new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        tmpcal = Calendar.getInstance();
                                        tmpcal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        tmpcal.set(Calendar.MINUTE, minute);
                                        tmpcal.set(Calendar.SECOND, 0);
                                        Calendar now = Calendar.getInstance();
                                        // Same rule as when parking: a time already past means
                                        // tomorrow.
                                        if (tmpcal.before(now)) {
                                            tmpcal.set(Calendar.DAY_OF_MONTH, tmpcal.get(Calendar.DAY_OF_MONTH) + 1); // go to tomorrow
                                        }
                                        hourOfDayloc = hourOfDay;
                                        minuteLoc = minute;
                                    }
                                }, hourOfDay, minute, false);
                        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingExpiryDialog = false;
                                cancelled = true;
                                dialog.cancel();
                            }
                        });
                        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            cancelled = true;
                                            showingExpiryDialog = false;
                                        }
                                    }
                                });
                        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Only a completed pick updates the expiry, with seconds and
                                // milliseconds zeroed, and asks the service to refresh the timer.
                                if (!cancelled) {
                                    tmpcal.set(Calendar.HOUR_OF_DAY, hourOfDayloc);
                                    tmpcal.set(Calendar.MINUTE, minuteLoc);
                                    tmpcal.set(Calendar.SECOND, 0);
                                    tmpcal.set(Calendar.MILLISECOND, 0);
                                    info.updateExpiryTime(tmpcal);
                                    getMainActivity().getService().updateGUI();
                                }
                                dialog.dismiss();
                                showingExpiryDialog = false;
                            }
                        });
                        tpd.setCanceledOnTouchOutside(false);
                        tpd.setIcon(R.drawable.ic_info_black_24dp);
                        tpd.show();
                    }
                }

        );
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showingExpiryDialog = false;
                dialog.dismiss();
            }
        });
        // Clears the flag however the dialog closes.
        builder.setOnDismissListener(dialog -> showingExpiryDialog = false);
        builder.setIcon(R.drawable.ic_directions_car_black_24dp);
        builder.show();
    }

    /**
     * Called when the user clicks on a marker.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        // The parked-vehicle marker opens the expiry dialog for the service's current record; any
        // other marker except the user's own is handled as a parkometer or cluster below.
        if (parkedVehicleMarker != null && parkedVehicleMarker.isMarker(marker)) {
            updatExpiryTimer(getMainActivity().getService().getParkedVehicleInfo());
        } else if (mClusterManager != null && !positionMarker.isMarker(marker)) {
            // disable map lock when manually clicking on markers
            CurrentCameraPosition.setMapLocked(false);
            setMapControlIcon();
            // Items carry the title "-" from ParkometerRenderer, so their title is replaced by the
            // distance.
            if (!TextUtils.isEmpty(marker.getTitle())) {
                // Great-circle distance in metres from the user's marker. Example: 123.456 m is
                // shown as "123.46m", or with a comma where the default locale uses one.
                double distance = SphericalUtil.computeDistanceBetween(positionMarker.getLocation(), marker.getPosition());
                marker.setTitle(getString(R.string.distance) + " " + String.format("%.2f", distance) + "m");
                if (getView() != null) {
                    // The info window closes by itself after three seconds.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (marker != null) {
                                    marker.hideInfoWindow();
                                }
                            } catch (Exception e) {
                                Log.e("ParkingZones", e.getMessage(), e);
                            }
                        }
                    }, 3000);
                }
            }
            if (getView() != null) {
                // Posted so the cluster manager handles the click after this method returns; its
                // errors are ignored.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mClusterManager.onMarkerClick(marker);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }
        // Return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    /**
     * Updates the record of an existing vehicle marker; without a marker nothing happens.
     */
    public void setInfo(ParkedVehicleInfo info) {
        if (parkedVehicleMarker != null) {
            parkedVehicleMarker.setInfo(info);
        }
    }
}
