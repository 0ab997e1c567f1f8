/*
 * Hosts the parking map screen and ties it to a parking reminder service and a location API
 * client. onCreate initialises shared singletons, builds a toolbar with a navigation drawer,
 * restores map-type and layer choices from SettingsContainer, and checks Play services. onStart
 * binds to the service, starting it first if it is not running, and connects the API client behind
 * a progress dialog. When the client connects and location permission is held, the map fragment is
 * added. Options-menu items park, leave or edit the timer, and are enabled from the bound
 * service's state. onStop undoes the binding and the connection.
 */
package com.valnenia.strefaparkowania;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.valnenia.strefaparkowania.containers.CurrentCameraPosition;
import com.valnenia.strefaparkowania.containers.ParkedVehicleInfo;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.services.MarkerUpdateCallback;
import com.valnenia.strefaparkowania.services.ParkVehicle;
import com.valnenia.strefaparkowania.services.ParkingTimeReminderService;
import com.valnenia.strefaparkowania.utils.Consts;
import com.valnenia.strefaparkowania.utils.Messages;
import com.valnenia.strefaparkowania.utils.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.navigation.NavigationView;

/**
 * Each of the interfaces routes one kind of event here: drawer item choices, map touch and hold
 * events, permission results, and API client connection callbacks.
 */
public class MapsActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        TouchableMapWrapper.UpdateMapAfterUserInterection,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used for the notification permission request. onRequestPermissionsResult acts only on
     * REQUEST_PERMISSIONS_REQUEST_CODE, so results that come back under this code get no handling.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. parkVehicle,
     * setUpdateCallback and cancelParking check mBound before using it, while onPrepareOptionsMenu
     * and getService rely on this field being null or not.
     */
    private ParkVehicle mService;

    private NavigationView mNavigationView = null;
    /**
     * The map fragment. After a recreate it is found again by its tag, and otherwise initViews
     * creates it, so it stays null until the API client connects. Every use checks for null,
     * except onUpdateMapAfterUserInterection, where a null value ends in the catch.
     */
    private ParkingZonesFragment fragment = null;
    private ActionBarDrawerToggle toggle = null;
    /**
     * Colour for the title, the navigation icon and the first menu icon.
     * setActionToolbarBackgroundFilterColor replaces it with the contrast colour of the
     * background.
     */
    private int actionToolbarTextFilterColor = Color.BLACK;
    private int actionToolbarBackgroundFilterColor = Color.GRAY;

    private Toolbar toolbar = null;

    /** Flag indicating whether we have called bind on the service. */
    private boolean mBound = false;
    /**
     * Non-null while the settings overlay is in use. onBackPressed removes it and sets it back to
     * null, and onPrepareOptionsMenu reads a non-null value as the sign to put the toolbar in
     * back-arrow mode.
     */
    private SettingsFragment settingsFragment = null;
    /**
     * Follows the same lifecycle as settingsFragment, but for the info overlay.
     */
    private InfoFragment infoFragment = null;
    /**
     * Assigned only inside initMainView. onBackPressed finishes the activity straight away while
     * it is null.
     */
    private DrawerLayout mDrawerLayout = null;

    //region fields for GoogleApi
    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 125;

    //endregion

    //region fields for ProgressDialog
    private ProgressDialog progressDialog = null;
    //endregion

    //region fields for GooglePlay Services
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Built lazily in onStart or after a Play services resolution. disconnectFromGoogleAPIClient
     * sets it to null, so the next onStart builds a fresh client.
     */
    private GoogleApiClient mGoogleApiClient;

    //endregion

    private String actionFromService = null;
    /**
     * Created once and reused for both startService and bindService.
     */
    private Intent serviceIntent = null;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is cast to the service's LocalBinder, so this works only for a binder of
            // that type.
            Log.d("ParkingZones", "[SERVICE] onServiceConnected =>>");
            ParkingTimeReminderService.LocalBinder binder = (ParkingTimeReminderService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // Keeps the screen awake while no vehicle is parked and lets it sleep once the service
            // reports a parked vehicle. An exception from the service is only logged.
            try {
                if(mService.getParkedVehicleInfo() != null)
                    keepScreenOn(false);
                else
                    keepScreenOn(true);
            } catch (Exception e) {
                Log.e("ParkingZones", e.getMessage(), e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d("ParkingZones", "[SERVICE] onServiceDisconnected <<=");
            mService = null;
            mBound = false;
        }
    };

    boolean created = false;

    private void updateParkingTimeReminderServiceIntent() {
        if(serviceIntent == null)
            serviceIntent = new Intent(this, ParkingTimeReminderService.class);
    }

    /**
     * Flags 0 on bindService leave out BIND_AUTO_CREATE, so the binding attaches only to a service
     * that already exists. The startService call is what creates the service, and it also lets the
     * service outlive this binding.
     */
    private void bindToService() {
        boolean mMyServiceRunning = Util.getInstance().isMyServiceRunning(ParkingTimeReminderService.class);
        Log.d("ParkingZones", "Service is running: " + mMyServiceRunning);

        updateParkingTimeReminderServiceIntent();
        if(mMyServiceRunning == false) {
            Log.d("ParkingZones", "Starting service");
            startService(serviceIntent);
        }
        Log.d("ParkingZones", "Binding service");
        bindService(serviceIntent, mConnection, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The singletons are set up before anything reads them. initMainView, further down, reads
        // SettingsContainer and Util.
        Messages.getInstance().init(this);
        new Consts().init();
        Util.getInstance().init(this);
        SettingsContainer.getInstance().init(this);

        Log.d("ParkingZones", "MapsActivity.onCreate");
        // The screen stays on from creation until onPause, or until the service connection finds a
        // parked vehicle.
        keepScreenOn(true);

        // After a recreate the fragment manager has already restored the map fragment. Taking it
        // here by its tag stops initViews from adding a second one, because initViews creates a
        // fragment only while this field is null.
        if(savedInstanceState != null) {
            fragment = (ParkingZonesFragment) getSupportFragmentManager().findFragmentByTag("ParkingZonesFragment");
        }

        // The layout has to be set before initMainView, which looks up the toolbar, the drawer and
        // the navigation view in it.
        setContentView(R.layout.activity_maps);
        checkActionsFromNotifier();
        initMainView();
        checkGooglePlayServices();
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 on, registering a receiver needs the overload that takes explicit export
            // flags. Every registerReceiver call made through this activity goes through this
            // branch, so its receivers take only this app's and the system's broadcasts.
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    /**
     * Reads the launching intent once, in onCreate. The "ACTION" string extra is kept for
     * getActionFromService, and the field stays null when the extra is absent.
     */
    private void checkActionsFromNotifier() {
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("ACTION")) {
            actionFromService = intent.getExtras().getString("ACTION");
        }
    }

    /**
     * The setup runs only while no support action bar is set. setSupportActionBar inside it makes
     * any later call do nothing.
     */
    private void initMainView() {
        //region drawer and navigation menu
        toolbar = findViewById(R.id.toolbar);
        if(getSupportActionBar() == null) {
            toolbar.setTitle(getApplicationName());
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(actionToolbarBackgroundFilterColor);

            mDrawerLayout = findViewById(R.id.drawerLayout);
            mDrawerLayout.setScrimColor(Util.getColorWithAlpha(Color.BLACK, 0.6f));
            toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                // Both drawer callbacks clear the hold state in CurrentCameraPosition, the same
                // way the map's own hold-end event does.
                public void onDrawerOpened(View drawerView) {
                    onHoldMapEnd();
                    super.onDrawerOpened(drawerView);
                }
                public void onDrawerClosed(View view) {
                    onHoldMapEnd();
                    super.onDrawerClosed(view);
                }
            };
            // The toggle acts as the drawer listener, so its overridden open and close callbacks
            // run and the hamburger icon follows the drawer's slide.
            mDrawerLayout.setDrawerListener(toggle);
            toggle.setDrawerIndicatorEnabled(true);
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            toggle.syncState();

            mNavigationView = findViewById(R.id.nav_view);
            mNavigationView.setNavigationItemSelectedListener(this);

            // A LightingColorFilter with the same colour as multiplier and addend paints each
            // channel as src*c/255 + c, capped at 255. For black (0) every pixel becomes 0; for
            // white (255) every pixel becomes 255. So the icon takes that exact colour in both
            // cases.
            toolbar.getNavigationIcon().setColorFilter(new LightingColorFilter(actionToolbarTextFilterColor, actionToolbarTextFilterColor));

            // Repaints the toolbar and the status bar in grey and sets the title and icon colours
            // to the contrast colour of grey.
            setActionToolbarBackgroundFilterColor(Color.GRAY);

            // Restores the drawer checks and the map layers from the saved settings. On a first
            // launch the fragment is still null, so only the checks change. After a recreate the
            // restored fragment gets the values as well.
            mNavigationView.getMenu().findItem(R.id.nav_maplayer_parkometers).setChecked(SettingsContainer.getInstance().isShowParkometers());
            set3DBuildingsVisible(SettingsContainer.getInstance().is3DBuildingsVisible());
            setTrafficVisible(SettingsContainer.getInstance().isTrafficEnabled());
            setVisibleMapType(SettingsContainer.getInstance().getMapType());

       }

        //endregion drawer and navigation menu
    }

    /**
     * When Play services are missing or unusable, shows the library's error dialog, which cannot
     * be cancelled. Its outcome comes back to onActivityResult under
     * CONNECTION_FAILURE_RESOLUTION_REQUEST. Returns whether the services are available.
     */
    private boolean checkGooglePlayServices() {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if(errorCode != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
            return false;
        } else {
            Log.d("Location Updates", "Google Play services is available.");
            return true;
        }
    }

    /**
     * Fine or coarse location alone is enough. Only when neither is granted does it request both
     * and return false, and the answer then arrives in onRequestPermissionsResult under code 125.
     */
    private boolean checkPermissions() {
        if((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
            return false;
        }

        return true;
    }

    /**
     * Before API 33 there is no runtime notification permission, so it returns true. From API 33
     * on it requests POST_NOTIFICATIONS when it is missing and returns false. onConnected does not
     * wait for the answer, and an exception is logged with true returned.
     */
    public boolean checkNotificationPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("ParkingZones", e.getLocalizedMessage(), e);
        }

        return true;
    }

    /**
     * Resolves the application label from its string resource id.
     */
    public String getApplicationName() {
        int stringId = getApplicationInfo().labelRes;
        return getString(stringId);
    }

    /**
     * Syncs the drawer indicator once the activity's state is restored, so the icon matches
     * whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toggle != null)
            toggle.syncState();
    }

    /**
     * Sets the toolbar height to 34dp in landscape and 56dp in portrait. applyDimension turns dp
     * into pixels: at density 2.0 that is 68px and 112px. When the orientation is undefined the
     * height is 0, and the current height is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toggle != null)
            toggle.onConfigurationChanged(newConfig);

        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                toolbar.setPaddingRelative(0, 0, 0, 0);
            } catch (final Exception e) {
                Log.e("ParkingZones", e.getMessage(), e);
            }

            float toolbarHeight = 0;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                toolbarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                toolbarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
            }
            if (toolbarHeight > 0) {
                toolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) toolbarHeight));
                toolbar.setMinimumHeight((int) toolbarHeight);
            }
        }

        // Rebuilds the options menu so onPrepareOptionsMenu sets the item states again.
        invalidateOptionsMenu();
    }

    /**
     * Undoes what onStart set up: the service binding and the API client connection. Both are done
     * before super.onStop.
     */
    @Override
    protected void onStop() {
        unbindFromService();
        disconnectFromGoogleAPIClient();

        super.onStop();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException, so it unbinds only
     * while mBound is true.
     */
    private void unbindFromService(){
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Disconnects and drops the client only while it is connected. A client that is still
     * connecting stays in the field, and onStart reuses it.
     */
    private void disconnectFromGoogleAPIClient(){
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    public String getActionFromService() {
        return actionFromService;
    }

    /**
     * Hands the request and the marker callback to the service while it is bound. Otherwise it
     * does nothing.
     */
    public void parkVehicle(MarkerUpdateCallback callback, ParkedVehicleInfo vehicleInfo) {
        if (mBound) {
            mService.parkVehicle(callback, vehicleInfo);
        }
    }
    /**
     * Afterwards the menu is invalidated, so the park, leave and edit items are enabled again from
     * the service's current state.
     */
    public void setUpdateCallback(MarkerUpdateCallback callback) {
        if (mBound) {
            mService.setUpdateCallback(callback);
            invalidateOptionsMenu();
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Each of the layer and map-type setters updates the drawer check and passes the value to the
     * map fragment when one exists. Persisting the value is left to the caller.
     */
    private void setParkometers(boolean setVisible) {
        mNavigationView.getMenu().findItem(R.id.nav_maplayer_parkometers).setChecked(setVisible);
        if(fragment != null)
            fragment.showParkometers(setVisible);
    }

    private void set3DBuildingsVisible(boolean visible) {
        mNavigationView.getMenu().findItem(R.id.nav_maplayer_3dbuildings).setChecked(visible);
        if(fragment != null)
            fragment.set3DBuildingsVisible(visible);
    }

    private void setTrafficVisible(boolean visible) {
        mNavigationView.getMenu().findItem(R.id.nav_maplayer_traffic).setChecked(visible);
        if(fragment != null)
            fragment.setTrafficVisible(visible);
    }

    private void setVisibleMapType(int mapType) {
        // Only checks the chosen item. onNavigationItemSelected is what unchecks the other
        // map-type items.
        mNavigationView.getMenu().findItem(mapTypeToResId(mapType)).setChecked(true);
        if(fragment != null)
            fragment.setMapType(mapType);
    }

    /**
     * Turns a stored map type into its drawer item. The three GoogleMap constants go to their own
     * items, 4 and 5 go to the openstreetmap and cartodb items, and any other value, such as 0,
     * goes to the normal item.
     */
    private int mapTypeToResId(int mapType) {
        if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
            return R.id.nav_maptype_normalna;
        } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            return R.id.nav_maptype_satelita;
        } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
            return R.id.nav_maptype_teren;
        } else if (mapType == 4) {
            return R.id.nav_maptype_openstreetmap;
        } else if (mapType == 5) {
            return R.id.nav_maptype_cartodb;
        } else {
            return R.id.nav_maptype_normalna;
        }

    }

    private int getActionToolbarBackgroundFilterColor() {
        return actionToolbarBackgroundFilterColor;
    }

    /**
     * Derives the text colour as the contrast colour of the new background, and sets the status
     * bar to the same colour at 0.6 alpha. Both Error and Exception from the window call are
     * caught and only logged.
     */
    public void setActionToolbarBackgroundFilterColor(int iColor) {
        actionToolbarBackgroundFilterColor = iColor;

        setActionToolbarTextFilterColor(Util.getContrastColor(iColor));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Util.getColorWithAlpha(iColor, 0.6f));
            }
        } catch (Error | Exception e) {
            Log.d("ParkingZones", e.getLocalizedMessage(), e);
        }

    }

    /**
     * On a failed connection it only dismisses the progress dialog. No retry or resolution is
     * started from here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void exitApp() {
        finish();
    }

    /**
     * Updates the map during user interection
     */
    @Override
    public void onUpdateMapAfterUserInterection() {
        // Measures the on-screen pixel distance between the current camera location and the centre
        // of the visible region. For example, points (540,960) and (540,1160) are 200px apart,
        // which is over 150, so compass following and map lock turn off. A distance of 100 keeps
        // both. Zoom, tilt and the control icon are refreshed in either case.
        try {
            LatLngBounds llb = fragment.getMap().getProjection().getVisibleRegion().latLngBounds;
            Point r = fragment.getMap().getProjection().toScreenLocation(CurrentCameraPosition.getLocation());
            Point b = fragment.getMap().getProjection().toScreenLocation(llb.getCenter());
            int distance = (int) Math.sqrt(Math.pow(r.x - b.x, 2) + Math.pow(r.y - b.y, 2));
            if (distance > 150) {
                CurrentCameraPosition.setFollowCompass(false);
                CurrentCameraPosition.setMapLocked(false);
            }

            fragment.updateZoomAndTilt();
            fragment.setMapControlIcon();
        } catch (Exception e) {
            Log.e("ParkingZones", e.getMessage(), e);
        }
    }

    @Override
    public void onHoldMapStarted() {
        CurrentCameraPosition.onHold(true);
    }

    @Override
    public void onHoldMapEnd() {
        CurrentCameraPosition.onHold(false);
    }

    /**
     * true unlocks the drawer, brings back the hamburger icon and shows the first toolbar menu
     * item. false locks the drawer closed, hides that item and shows a back arrow in the text
     * colour, whose click runs onBackPressed.
     */
    void setToolbarState(boolean _state) {
        if(_state) {
            //get back menu
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            toggle.setDrawerIndicatorEnabled(true);
            toolbar.getMenu().getItem(0).setVisible(true);
            toggle.syncState();
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            if (toolbar != null) {
                toggle.setDrawerIndicatorEnabled(false);
                toolbar.getMenu().getItem(0).setVisible(false);
                toggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
                if (toolbar.getNavigationIcon() != null)
                    toolbar.getNavigationIcon().setColorFilter(new LightingColorFilter(getActionToolbarTextFilterColor(), getActionToolbarTextFilterColor()));
                toggle.setToolbarNavigationClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MapsActivity.this.onBackPressed();
                            }
                        });
            }
        }
    }

    /**
     * Map-type items check themselves, uncheck the other four types, apply the type and persist
     * it. Layer items flip the stored setting. Settings and info open as overlays on the back
     * stack. The drawer closes after any item, and returning false keeps NavigationView from
     * marking the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_find_my_car) {
            if (fragment != null) {
                fragment.centerOnParkedVehicle();
            }
        }else if (id == R.id.nav_maptype_normalna) {
            item.setChecked(true);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_teren).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_satelita).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_openstreetmap).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_cartodb).setChecked(false);
            setVisibleMapType(GoogleMap.MAP_TYPE_NORMAL);
            SettingsContainer.getInstance().setMapType(GoogleMap.MAP_TYPE_NORMAL);

        } else if (id == R.id.nav_maptype_satelita) {
            item.setChecked(true);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_normalna).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_teren).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_openstreetmap).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_cartodb).setChecked(false);
            setVisibleMapType(GoogleMap.MAP_TYPE_SATELLITE);
            SettingsContainer.getInstance().setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        } else if (id == R.id.nav_maptype_teren) {
            item.setChecked(true);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_normalna).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_satelita).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_openstreetmap).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_cartodb).setChecked(false);
            setVisibleMapType(GoogleMap.MAP_TYPE_TERRAIN);
            SettingsContainer.getInstance().setMapType(GoogleMap.MAP_TYPE_TERRAIN);

        } else if (id == R.id.nav_maptype_openstreetmap) {
            item.setChecked(true);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_normalna).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_satelita).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_teren).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_cartodb).setChecked(false);
            setVisibleMapType(4);
            SettingsContainer.getInstance().setMapType(4);

        } else if (id == R.id.nav_maptype_cartodb) {
            item.setChecked(true);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_normalna).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_satelita).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_teren).setChecked(false);
            mNavigationView.getMenu().findItem(R.id.nav_maptype_openstreetmap).setChecked(false);
            setVisibleMapType(5);
            SettingsContainer.getInstance().setMapType(5);

        } else if (id == R.id.nav_maplayer_traffic) {
            // The new value is the inverse of the stored setting: the drawer keeps only one item
            // checked, so the check is no record of the layer. It is persisted before it is applied.
            boolean currentTrafficValue = !SettingsContainer.getInstance().isTrafficEnabled();
            SettingsContainer.getInstance().setTrafficEnabled(currentTrafficValue);
            setTrafficVisible(currentTrafficValue);
        } else if (id == R.id.nav_maplayer_3dbuildings) {
            boolean enabled = !SettingsContainer.getInstance().is3DBuildingsVisible();
            SettingsContainer.getInstance().set3DBuildingsVisible(enabled);
            set3DBuildingsVisible(enabled);
        } else if (id == R.id.nav_maplayer_parkometers) {
            boolean enabled = !SettingsContainer.getInstance().isShowParkometers();
            SettingsContainer.getInstance().setShowParkometers(enabled);
            setParkometers(enabled);

        } else if (id == R.id.nav_settings) {
            // The instance is reused across selections until onBackPressed sets the field back to
            // null.
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_left, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.add(R.id.item_detail_container, settingsFragment);
            // With the back stack entry in place, super.onBackPressed in onBackPressed pops this
            // transaction.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } else if (id == R.id.nav_info) {
            if(infoFragment == null) {
                infoFragment = InfoFragment.newInstance();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_left, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.add(R.id.item_detail_container, infoFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        // Runs after every branch, including item ids not listed above.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.parkowanie_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no service connected, park is enabled and leave and edit are disabled. With a
        // connected service, park is enabled only when no vehicle is parked, and the other two
        // only when one is.
        menu.findItem(R.id.zaparkuj_auto).setEnabled(mService == null || (mService != null && !mService.isVehicleParked()));

        menu.findItem(R.id.odjedz_autem).setEnabled(mService != null && mService.isVehicleParked());

        menu.findItem(R.id.edit_expiry_timer).setEnabled(mService != null && mService.isVehicleParked());

        // While an overlay fragment is held, every menu rebuild, such as one from
        // invalidateOptionsMenu, puts the toolbar back in back-arrow mode.
        if(infoFragment != null || settingsFragment != null) {
            setToolbarState(false);
        }

        return true;
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window. An exception is only logged.
     */
    public void keepScreenOn(boolean keepOn) {
        try {
            if(keepOn == true) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch(Exception e) {
            Log.d("ParkingZones", e.getMessage(), e);
        }
    }

    /**
     * Park goes to the fragment's flow, leave goes to the service, and edit timer passes the
     * service's current parked-vehicle info to the fragment. Each case then falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.zaparkuj_auto) {
            if(fragment != null) {
                fragment.parkYourCar();
            }
        } else if (id == R.id.odjedz_autem) {
            cancelParking();
        } else if (id == R.id.edit_expiry_timer){
            if(fragment != null) {
                fragment.updatExpiryTimer(getService().getParkedVehicleInfo());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards to the service only while it is bound.
     */
    public void cancelParking() {
        if (mBound) {
            mService.cancelParking();
        }
    }

    public ParkVehicle getService() {
        return mService;
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent iIntent) {
        switch (iRequestCode) {
            // Results of the location-settings and ringtone requests are forwarded to the fragments
            // that started them.
            case Consts.REQUEST_CHECK_SETTINGS:
                if(fragment != null) {
                    fragment.onActivityResult(iRequestCode, iResultCode, iIntent);
                }
                break;
            case Consts.REQUEST_CODE_ALERT_RINGTONE:
                if(settingsFragment != null) {
                    settingsFragment.onActivityResult(iRequestCode, iResultCode, iIntent);
                }
                break;
            // The result of the Play services error dialog: OK builds the client if needed and
            // connects, Cancel shows a toast and finishes, and other result codes are ignored.
            case CONNECTION_FAILURE_RESOLUTION_REQUEST :
                /*
                 * If the result code is Activity.RESULT_OK, try
                 * to connect again
                 */
                switch (iResultCode) {
                    case Activity.RESULT_OK :
                        if(mGoogleApiClient == null)
                            buildGoogleApiClient();
                        connectToGoogleAPIClient();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                }
                break;

        }
    }

    /**
     * An open drawer is closed first. Otherwise any overlay fragments are removed, the toolbar and
     * title are restored, and super.onBackPressed pops the back stack or finishes the activity
     * once the stack is empty. With no drawer layout, the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        if(mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (settingsFragment != null) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_left, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).remove(settingsFragment).commit();
                    settingsFragment = null;
                }
                if (infoFragment != null) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_left, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).remove(infoFragment).commit();
                    infoFragment = null;
                }
                setToolbarState(true);
                setToolbarTextWithLock(getApplicationName());
                super.onBackPressed();

            }
        } else
            exitApp();
    }

    /**
     * The flag is cleared when the activity pauses. onResume does not set it again; the next
     * service connection in onStart does.
     */
    @Override
    public void onPause() {
        keepScreenOn(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds to the service and connects the client before super.onStart. The client is built here
     * on first use and again after onStop has dropped it.
     */
    @Override
    protected void onStart() {
        bindToService();

        // Connect to the Google Api service in preparation for requesting user permissions.
        if(mGoogleApiClient == null)
            buildGoogleApiClient();
        connectToGoogleAPIClient();
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Empty result arrays, which come back from an interrupted request, skip the loop and go
        // straight to initViews.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // A denial other than fine location's shows the dialog and returns, so initViews runs
            // once coarse location is granted. OK asks again and Cancel finishes the activity.
            for (int index = 0; index < permissions.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_DENIED
                        && !Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[index])) {

                    AlertDialog.Builder m = new AlertDialog.Builder(this);
                    m.setMessage(getString(R.string.location_must_binstalled) + "\n" + getString(R.string.locationservices_not_enabled_message));
                    m.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            checkPermissions();
                        }
                    });
                    m.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    exitApp();
                                    }});
                    m.show();

                    return;
                }
            }

            initViews();

        }
    }
    /**
     * The client's callbacks and failure listener are this activity, and LocationServices.API is
     * its only API.
     */
    synchronized private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Expects mGoogleApiClient to be non-null, which every caller ensures first. The blocking
     * progress dialog is shown only when a new connect starts, and onConnected or
     * onConnectionFailed dismisses it.
     */
    private void connectToGoogleAPIClient(){
        if(!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getText(R.string.initialization));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            mGoogleApiClient.connect();
        }
    }

    /**
     * The steps run in order: dismiss the dialog, then check location permission. When permission
     * is missing, the request is made and the method returns, and onRequestPermissionsResult calls
     * initViews later. When it is present, notifications are requested without waiting, the map
     * fragment is added if needed, and the connection hint is passed on to it.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        if(!checkPermissions()) {
            return;
        }

        checkNotificationPermissions();

        initViews();

        if(fragment != null) {
            fragment.onConnected(connectionHint);
        }
    }

    /**
     * Adds the map fragment at most once, and only while the client is connecting or connected and
     * the action bar exists. setRetainInstance keeps it across configuration changes.
     * commitAllowingStateLoss lets the commit run from a callback after onSaveInstanceState
     * without throwing; the trade-off is that the transaction can be lost.
     */
    private void initViews() {
        if(mGoogleApiClient.isConnecting() || mGoogleApiClient.isConnected()) {
            try {
                // Creating the mapfragment
                if (getSupportActionBar() != null) {
                    if (fragment == null) {
                        Bundle data = new Bundle();

                        fragment = new ParkingZonesFragment();
                        fragment.setArguments(data);
                        fragment.setRetainInstance(true);
                        FragmentTransaction fragmentTransactionp = getSupportFragmentManager().beginTransaction();
                        fragmentTransactionp.setCustomAnimations(R.anim.enter_top_to_down, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                        fragmentTransactionp.replace(R.id.item_detail_container, fragment, "ParkingZonesFragment").commitAllowingStateLoss();
                    }
                }
            } catch (Exception e) {
                Log.d("ParkingZones", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Loads the drawable and tints it with the same multiply-and-add LightingColorFilter as the
     * toolbar icons.
     */
    private Drawable getColoredDrawable(int resId, int color) {
        Drawable mDrawable = ContextCompat.getDrawable(getApplicationContext(), resId);
        mDrawable.setColorFilter(new LightingColorFilter(color, color));
        return mDrawable;
    }

    private int getActionToolbarTextFilterColor() {
        return actionToolbarTextFilterColor;
    }

    /**
     * Applies the colour to the title, the navigation icon and the first menu item's icon, then
     * repaints the toolbar background. The menu icon is tinted only once the menu has items.
     */
    private void setActionToolbarTextFilterColor(int actionToolbarTextFilterColor) {
        this.actionToolbarTextFilterColor = actionToolbarTextFilterColor;
        toolbar.setTitleTextColor(actionToolbarTextFilterColor);
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setColorFilter(new LightingColorFilter(actionToolbarTextFilterColor, actionToolbarTextFilterColor));
        if (toolbar.getMenu() != null && toolbar.getMenu().size() > 0)
            toolbar.getMenu().getItem(0).getIcon().setColorFilter(new LightingColorFilter(actionToolbarTextFilterColor, actionToolbarTextFilterColor));
        toolbar.setBackgroundColor(getActionToolbarBackgroundFilterColor());
    }

    /**
     * Only sets the toolbar title.
     */
    public void setToolbarTextWithLock(String text) {
        toolbar.setTitle(text);
    }

    /**
     * Returns the view with id content_for_center, or null when the current layout has no such
     * view.
     */
    public View getView() {
        return findViewById(R.id.content_for_center);
    }

    /**
     * Masking first and then shifting gives, for 0x00030002, the value 0x00030000, then 3. The
     * shift is arithmetic, so a value with the top bit set, such as 0x80000000, gives -32768.
     */
    private static int getMajorVersion(int iVersion) {
        // upper 16 bits of the packed version value
        return (iVersion & 0xFFFF0000) >> 16;
    }


}
