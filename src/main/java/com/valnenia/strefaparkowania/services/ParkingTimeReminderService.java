/*
 * Tracks one parked vehicle as a foreground service, showing an ongoing notification with parking
 * time, expiry and progress, and feeding the same data to an attached MarkerUpdateCallback.
 * parkVehicle stores the info and callback, posts the notification and starts a single-thread
 * scheduler whose task posts updateGUI to the main thread, which rewrites the notification and
 * calls the callback's update. Near expiry the notification is re-posted with vibration, sound or
 * lights, a capped number of times per parking. Notification buttons come back as start commands,
 * and clients bind through LocalBinder; binding clears the callback, so a client gets callbacks
 * only after calling setUpdateCallback.
 */
package com.valnenia.strefaparkowania.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.valnenia.strefaparkowania.MapsActivity;
import com.valnenia.strefaparkowania.R;
import com.valnenia.strefaparkowania.containers.ParkedVehicleInfo;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.utils.Consts;
import com.valnenia.strefaparkowania.utils.Util;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ParkingTimeReminderService extends Service implements ParkVehicle {

    private static final String LOGTAG = "ParkTmReminderService";
    /**
     * One ID serves startForeground, every notify and the cancel in onDestroy, so each update
     * replaces the same ongoing notification.
     */
    private static final int notifyID = 314159;

    final String NOTIFICATION_CHANNEL_ID = "com.valnenia.strefaparkowania";
    final String channelName = "Parking_Service";
    private final IBinder mBinder = new LocalBinder();
    /**
     * Static so callers can check it without binding; set in onCreate and cleared in onDestroy.
     */
    private static boolean isRunning = false;

    /**
     * Builder and style are kept after showNotification so later ticks can change text, progress
     * and alerts and rebuild; they stay null until the first parkVehicle.
     */
    private NotificationCompat.Builder mBuilder = null;
    private NotificationCompat.BigTextStyle mStyle = null;
    private NotificationManager mNotificationManager = null;
    private ScheduledExecutorService mTimer = null;
    private ParkedVehicleInfo parkedVehicleInfo = null;
    /**
     * May be null, since binding and unbinding clear it; every use checks for null first.
     */
    private MarkerUpdateCallback updateCallback = null;
    private DateFormat dateFormat = null;

    /**
     * Counts reminder rounds for the current parking; reset by parkVehicle and cancelParking and
     * compared with the configured reminder count.
     */
    private int reminderCounter = 0;

    public ParkingTimeReminderService() {
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i( LOGTAG, "<><><><><><><><><><><> Service Started <><><><><><><><><><><>" );
        isRunning = true;
        dateFormat = android.text.format.DateFormat.getTimeFormat( getApplicationContext() );
        mNotificationManager = (NotificationManager)this.getSystemService( NOTIFICATION_SERVICE );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        Log.i( LOGTAG, this + " Received start id " + startId + ": " + intent );
        // Without an attached callback no screen is listening, so the app's launch intent is
        // started carrying the action in its ACTION extra; otherwise the callback is called
        // directly.
        if( intent != null && intent.getAction() != null ) {
            if( "ACTION_NOTIF_DISMISS_PARKING_REMINDER".equalsIgnoreCase( intent.getAction() ) )
                cancelParking();
            if( "ACTION_NOTIF_SHOW_MY_VEHICLE".equalsIgnoreCase( intent.getAction() ) ) {
                if( updateCallback == null ) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage( getApplication().getPackageName() );
                    launchIntent.setAction( Intent.ACTION_MAIN );
                    launchIntent.addCategory( Intent.CATEGORY_LAUNCHER );
                    launchIntent.putExtra( "ACTION", "ACTION_NOTIF_SHOW_MY_VEHICLE" );
                    launchIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    launchIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                    this.startActivity( launchIntent );
                } else {
                    updateCallback.showMyWehicle();
                }
            }
            if( "ACTION_NOTIF_UPDATE_EXPIRY_TIMER".equalsIgnoreCase( intent.getAction() ) ) {
                if( updateCallback == null ) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage( getApplication().getPackageName() );
                    launchIntent.setAction( Intent.ACTION_MAIN );
                    launchIntent.addCategory( Intent.CATEGORY_LAUNCHER );
                    launchIntent.putExtra( "ACTION", "ACTION_NOTIF_UPDATE_EXPIRY_TIMER" );
                    launchIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    launchIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                    this.startActivity( launchIntent );
                } else {
                    updateCallback.updatExpiryTimer( parkedVehicleInfo );
                }
            }

        }
        // START_STICKY has the system recreate a killed service with a null intent, which the
        // check above skips.
        return START_STICKY;
    }

    //Returns a little info about what time the car has been parked. Also returns info about parking expiry date if set to the information text from notification.
    private String getContentText() {
        String contentText = getString( R.string.parked_at ) + ": " + dateFormat.format( parkedVehicleInfo.getParkingDate() );
        String timeLeftString = getTimeLeftString();
        // With an expiry the big text becomes the parked-at time, then a line with the park-up-to
        // time, then a line with the time left.
        if( !timeLeftString.isEmpty() ) {
            contentText += "\n";
        }
        contentText += timeLeftString;
        return contentText;
    }

    private String getTimeLeftString() {
        // With no expiry date the first branch adds nothing, because getTimeLeft returns an empty
        // string then, so getContentText shows only the parked-at line.
        String timeleft = "";
        if( parkedVehicleInfo.getExpiryDate() == null ) {
            String tmp = getTimeLeft();
            if( !tmp.isEmpty() ) {
                timeleft += "\n";
            }
            timeleft += tmp;
        }
        if( parkedVehicleInfo.getExpiryDate() != null ) {
            timeleft += getString( R.string.park_up_to ) + ": " + dateFormat.format( parkedVehicleInfo.getExpiryDate().getTime() );
            String tmp = getTimeLeft();
            if( !tmp.isEmpty() ) {
                timeleft += "\n";
            }
            timeleft += tmp;
        }
        return timeleft;
    }

    private String getTimeLeft() { //Returns time left until expiry, empty when no expiry date is set
        String timeLeft = "";
        if( parkedVehicleInfo.getExpiryDate() != null ) {
            // Negative once the expiry has passed, which friendlyTimeDiff turns into the
            // time-is-up text.
            long diff = parkedVehicleInfo.getExpiryDate().getTime().getTime() - new Date().getTime();
            timeLeft = getString( R.string.time_left ) + ": " + friendlyTimeDiff( diff, false );
        }
        return timeLeft;
    }

    private String getTimeLeftForContent() { //Returns time parked and time left for the content text
        // Gives one of the two, not both: elapsed time when there is no expiry, remaining time
        // otherwise.
        String text = "";
        if( parkedVehicleInfo.getExpiryDate() == null ) {
            text += getTimeElapsed();
        }
        if( parkedVehicleInfo.getExpiryDate() != null ) {
            long diff = parkedVehicleInfo.getExpiryDate().getTime().getTime() - new Date().getTime();
            text += getString( R.string.time_left ) + ": " + friendlyTimeDiff( diff, false );
        }
        return text;
    }

    private String getTimeElapsed() {
        long diff = new Date().getTime() - parkedVehicleInfo.getParkingDate().getTime();
        return getString( R.string.already_parked ) + ": " + friendlyTimeDiff( diff, true );
    }

    private void showNotification() {
        Intent dismissActionIntend = new Intent( this, ParkingTimeReminderService.class );
        dismissActionIntend.setAction( "ACTION_NOTIF_DISMISS_PARKING_REMINDER" );
        PendingIntent pendingButtonIntent;
        // From Android S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is passed
        // there; older versions use FLAG_UPDATE_CURRENT.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            pendingButtonIntent = PendingIntent.getService( this, 0, dismissActionIntend, PendingIntent.FLAG_IMMUTABLE );
        } else {
            pendingButtonIntent = PendingIntent.getService( this, 0, dismissActionIntend, PendingIntent.FLAG_UPDATE_CURRENT );
        }

        mBuilder = new NotificationCompat.Builder( this, NOTIFICATION_CHANNEL_ID );
        mBuilder.setSmallIcon( R.drawable.ic_directions_car_white_24dp )
                .setTicker( getText( R.string.vehicle_parked ) );
        mBuilder.setContentTitle( getText( getApplicationInfo().labelRes ) );
        // Starts as the remaining time, empty without an expiry; updateNotification later replaces
        // it with getTimeLeftForContent.
        mBuilder.setContentText( getTimeLeft() );
        mBuilder.setOnlyAlertOnce( true );
        mBuilder.setUsesChronometer( true );
        mBuilder.setAutoCancel( false );
        mBuilder.setCategory( NotificationCompat.CATEGORY_STATUS );
        mBuilder.setPriority( Notification.PRIORITY_MAX );
        mStyle = new NotificationCompat.BigTextStyle();
        mStyle.setBigContentTitle( getText( getApplicationInfo().labelRes ) );
        mStyle.bigText( getContentText() );
        mBuilder.setOngoing( true );

        mBuilder.setStyle( mStyle );
        mBuilder.addAction( R.drawable.ic_delete_white_24dp, getText( R.string.remove_reminder ), pendingButtonIntent );
        // The progress bar appears only with an expiry; its maximum of 100 matches the scale of
        // getPercentage.
        if( parkedVehicleInfo != null && parkedVehicleInfo.getExpiryDate() != null ) {
            mBuilder.setProgress( 100, getPercentage(), false );
        }

        Intent notificationIntent = new Intent( this, MapsActivity.class );
        notificationIntent.setAction( Intent.ACTION_MAIN );
        notificationIntent.addCategory( Intent.CATEGORY_LAUNCHER );
        // Tapping the notification opens MapsActivity, reusing it when it is already on top.
        notificationIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_FROM_BACKGROUND );
        PendingIntent pendingIntentForContent = null;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            pendingIntentForContent = PendingIntent.getActivity( this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE );
        } else {
            pendingIntentForContent = PendingIntent.getActivity( this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE );
        }
        mBuilder.setContentIntent( pendingIntentForContent );

        // notify
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            startMyOwnForeground( notifyID, mBuilder.build() );
        } else {
            startForeground( notifyID, mBuilder.build() );
        }
    }

    @RequiresApi( Build.VERSION_CODES.O )
    private void startMyOwnForeground( int notifyID, Notification notification ) {
        NotificationChannel chan = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_DEFAULT );
        chan.setLightColor( Color.GREEN );
        chan.setLockscreenVisibility( Notification.VISIBILITY_PRIVATE );
        NotificationManager notificationManager = getSystemService( NotificationManager.class );
        notificationManager.createNotificationChannel( chan );
        startForeground( notifyID, notification );
    }

    public Intent getUpdateTimerIntent() {
        Intent launchIntent = new Intent( this, MapsActivity.class );
        launchIntent.setAction( Intent.ACTION_MAIN );
        launchIntent.addCategory( Intent.CATEGORY_LAUNCHER );
        launchIntent.putExtra( "ACTION", "ACTION_NOTIF_UPDATE_EXPIRY_TIMER" );
        return launchIntent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimerTask();
        mNotificationManager.cancel( notifyID );
        Log.i( LOGTAG, "<><><><><><><><><><><> Service Destroyed <><><><><><><><><><><>" );
        isRunning = false;
    }

    @Override
    public IBinder onBind( Intent intent ) {
        Log.i( LOGTAG, "<><><><><><><><><><><> Service Bound to : " + intent + " <><><><><><><><><><><>" );
        this.updateCallback = null;
        return mBinder;
    }

    @Override
    public boolean onUnbind( Intent intent ) {
        Log.i( LOGTAG, "<><><><><><><><><><><> Service UNBound : " + intent + " <><><><><><><><><><><>" );
        this.updateCallback = null;
        return true;
    }

    @Override
    public void onRebind( Intent intent ) {
        Log.i( LOGTAG, "<><><><><><><><><><><> Service REBound to : " + intent + " <><><><><><><><><><><>" );
    }

    private void cancelTimerTask() {
        // Shutdown cancels further periodic runs; a run already started may still post updateGUI,
        // which then finds no parked vehicle.
        if( mTimer != null ) {
            mTimer.shutdown();
        }
    }

    @Override
    public boolean parkVehicle( MarkerUpdateCallback updateCallback, ParkedVehicleInfo info ) {
        Log.d( LOGTAG, "parkVehicle==================================================>" );
        // cancelParking runs first to tear down the previous scheduler, notification and marker,
        // calling removeMarker on the old callback; the info is set before showNotification, whose
        // text reads it.
        cancelParking();
        this.parkedVehicleInfo = info;
        this.updateCallback = updateCallback;
        this.mTimer = Executors.newSingleThreadScheduledExecutor();
        // First run after 2 seconds, then 50 seconds between the end of one run and the start of
        // the next; the same 50 seconds is the margin added in isTimeUp.
        this.mTimer.scheduleWithFixedDelay( new ParkingTimeCounter(), 2, 50, TimeUnit.SECONDS );
        showNotification();
        reminderCounter = 0;
        if( this.updateCallback != null )
            this.updateCallback.createMarker();
        return true;
    }

    @Override
    public boolean isVehicleParked() {
        return parkedVehicleInfo != null;
    }

    @Override
    public boolean cancelParking() {
        // Also reached from the notification's remove button; stopForeground(true) takes the
        // notification down. Always returns true.
        reminderCounter = 0;
        cancelTimerTask();
        if( this.updateCallback != null )
            this.updateCallback.removeMarker();
        stopForeground( true );
        parkedVehicleInfo = null;
        return true;
    }

    @Override
    public ParkedVehicleInfo getParkedVehicleInfo() {
        return parkedVehicleInfo;
    }

    @Override
    public void setUpdateCallback( MarkerUpdateCallback updateCallback ) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void updateGUI() {
        // Runs on the main thread when posted by ParkingTimeCounter; does nothing while no vehicle
        // is parked, which also covers ticks arriving after cancelParking.
        if( parkedVehicleInfo != null ) {
            updateNotification();
            updateActivity();
        }
    }

    private void updateActivity() {
        // Any exception, including one from the callback, is only logged, so the next tick still
        // runs.
        try {
            int percent = getPercentage();
            parkedVehicleInfo.setPercentTimeLeft( percent );
            if( updateCallback != null ) {
                String zonaInfo = getString( R.string.parked ) + ": ";
                if( parkedVehicleInfo.getZone() != null )
                    zonaInfo += getString( R.string.zone ) + " " + parkedVehicleInfo.getZone().getName();
                else
                    zonaInfo += getString( R.string.outside_of_zones );
                updateCallback.update( parkedVehicleInfo.getPercentTimeLeft(), getTimeLeftForContent(), zonaInfo );
            }
        } catch( Exception e ) {
            Log.d( LOGTAG, e.getMessage(), e );
        }
    }

    private void updateNotification() {
        // taken records whether the reminder branch already posted the notification; if not, a
        // plain post at the end refreshes it.
        boolean taken = false;
        try {
            // Refreshes progress and texts on the kept builder; skipped before showNotification
            // has created one.
            if( mBuilder != null ) {
                if( parkedVehicleInfo != null && parkedVehicleInfo.getExpiryDate() != null ) {
                    mBuilder.setProgress( 100, getPercentage(), false );
                }
                mBuilder.setContentText( getTimeLeftForContent() );
                mStyle.bigText( getContentText() );
                mBuilder.setStyle( mStyle );
            }
        } catch( Exception e ) {
            Log.d( LOGTAG, e.getMessage(), e );
        }
        try {
            // A round needs reminders enabled, an expiry set, the reminder window reached and
            // fewer rounds than configured; isReminderSet precedes isTimeUp, which reads the
            // expiry unchecked.
            if( isReminderEnabled() && isReminderSet() && isTimeUp() &&
                    reminderCounter < SettingsContainer.getInstance().getReminderCounter() ) {
                // Starts as whether a sound is configured and is cleared if applying the sound
                // throws, so a bad sound alone does not force an alert post.
                boolean soundPlayed = !TextUtils.isEmpty( SettingsContainer.getInstance().getReminderSound() );
                if( SettingsContainer.getInstance().isReminderVibrateEnabled() ) {
                    mBuilder.setVibrate( Consts.VIBRATE_TEST );
                }
                if( soundPlayed ) {
                    try {
                        mBuilder.setSound( Uri.parse( SettingsContainer.getInstance().getReminderSound() ) );
                    } catch( Exception e ) {
                        Log.d( LOGTAG, e.getMessage() );
                        soundPlayed = false;
                    }
                }
                if( SettingsContainer.getInstance().isReminderLedEnabled() ) {
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                        mBuilder.setDefaults( 0 );
                    }
                    // Lights use the zone's colour passed through Util.stripAlpha, or red outside
                    // any zone, blinking 100 ms on and 100 ms off.
                    if( parkedVehicleInfo.getZone() != null )
                        mBuilder.setLights( Util.stripAlpha( parkedVehicleInfo.getZone().getColor(), -10.0F ), 100, 100 );
                    else
                        mBuilder.setLights( Color.RED, 100, 100 );
                }
                // Posted only if at least one of vibration, lights or sound applies; defaults are
                // zeroed so only the explicit settings alert.
                if( SettingsContainer.getInstance().isReminderVibrateEnabled() ||
                        SettingsContainer.getInstance().isReminderLedEnabled() || soundPlayed ) {
                    Notification notify = mBuilder.build();
                    notify.defaults = 0;
                    if( SettingsContainer.getInstance().isReminderLedEnabled() )
                        notify.flags |= Notification.FLAG_SHOW_LIGHTS;
                    taken = true;
                    mNotificationManager.notify( notifyID, notify );
                }
                // A round counts even when nothing was posted, so with a configured count of 3
                // reminders go out on three consecutive ticks about 50 seconds apart.
                reminderCounter++;
            }
        } catch( Exception e ) {
            Log.d( LOGTAG, e.getMessage(), e );
        }
        if( !taken ) {
            try {
                Notification notify = mBuilder.build();
                mNotificationManager.notify( notifyID, notify );
            } catch( Exception e ) {
                Log.d( LOGTAG, e.getMessage(), e );
            }
        }
    }

    /**
     * Elapsed share of the parking span in whole percent: parked 10:00, expiry 11:00, now 10:15
     * gives 15*100/60 = 25; not clamped, so 11:30 gives 150. A zero span divides by 1, expiry
     * before parking gives 100, no expiry gives 0.
     */
    private int getPercentage() {
        if( parkedVehicleInfo != null && parkedVehicleInfo.getExpiryDate() != null ) {
            long parkingDate = parkedVehicleInfo.getParkingDate().getTime();
            long expiryDate = parkedVehicleInfo.getExpiryDate().getTime().getTime();
            long current = new Date().getTime();
            if( parkingDate <= expiryDate )
                return (int) ((current - parkingDate) * 100 / ((expiryDate - parkingDate) == 0 ? 1 : (expiryDate - parkingDate)));
            else
                return 100;
        } else {
            return 0;
        }
    }

    /**
     * Needs an expiry date. True once the remaining time is at most the reminder lead plus 50
     * seconds, one scheduler gap: a 10-minute lead gives 650,000 ms; stays true past expiry.
     */
    private boolean isTimeUp() {
        long diff = parkedVehicleInfo.getExpiryDate().getTime().getTime() - new Date().getTime();
        return diff <= (SettingsContainer.getInstance().getRemindBeforeMinutes() * 60 * 1000 + 50000);
    }

    private boolean isReminderSet() {
        return parkedVehicleInfo != null && parkedVehicleInfo.getExpiryDate() != null;
    }

    private boolean isReminderEnabled() {
        return SettingsContainer.getInstance().isReminderEnabled();
    }

    /**
     * Shows days, hours and minutes, dropping seconds; zero or negative gives the time-is-up text,
     * under a minute a moment text. Once a larger unit prints, smaller ones follow even at zero: 1
     * day 5 minutes prints the day, ' 0' hours, then ' 5' minutes.
     */
    private String friendlyTimeDiff( long duration, boolean plusTime ) {
        String res = "";

        if( duration <= 0 ) {
            return getString( R.string.time_is_up );
        }

        long days = TimeUnit.MILLISECONDS.toDays( duration );
        // 86,400,000 ms is one day; the remainder leaves the part below a day, split by 3,600,000
        // ms per hour and 60,000 ms per minute.
        duration %= 86400000;
        long hours = duration / 3600000;
        duration = duration % 3600000;

        long minutes = duration / 60000;
        duration = duration % 60000;
        long seconds = duration / 1000;

        if( days + hours + minutes == 0 ) {
            if( seconds >= 0 ) {
                res += getString( plusTime ? R.string.how_much_already_moment : R.string.how_much_moment );
            }
        } else {
            if( days > 0 ) {
                res += "" + days + " " + getString( days == 1 ? R.string.day : R.string.days );
            }

            if( hours > 0 || res.length() > 0 ) {
                res += getHoursString( hours, plusTime );
            }

            if( minutes > 0 || res.length() > 0 ) {
                res += getMinutesString( minutes, plusTime );
            }
        }

        return res;
    }

    /**
     * Word form by count: exactly 1 uses a singular form, with an elapsed-time variant when
     * plusTime is set; 5 and above use one plural form; 0 and 2 to 4 use another. Hours here range
     * from 0 to 23.
     */
    private String getHoursString( long hours, boolean plusTime ) {
        String res = " " + hours + " ";
        if( hours == 1 ) {
            res += getString( plusTime ? R.string.how_much_already_hour : R.string.how_much_hour );
        } else if( hours >= 5 ) {
            res += getString( R.string.hours );
        } else {
            res += getString( R.string.what_hours );
        }
        return res;
    }

    /**
     * Exactly 1 uses a singular form as for hours. Otherwise a last digit of 2 to 4 outside 11 to
     * 19 picks one plural, e.g. 2, 23 or 54; everything else, e.g. 0, 5, 12 or 21, picks the
     * other.
     */
    private String getMinutesString( long minutes, boolean plusTime ) {
        String res = " " + minutes + " ";
        if( minutes == 1 ) {
            res += getString( plusTime ? R.string.how_much_already_minute : R.string.how_much_minute );
        } else {
            long min = minutes % 10;
            if( min > 1 && min <= 4 && (minutes < 11 || minutes > 19) ) {
                res += getString( R.string.what_minutes );
            } else {
                res += getString( R.string.minutes );
            }
        }
        return res;
    }

    public class LocalBinder extends Binder {
        public ParkVehicle getService() {
            return ParkingTimeReminderService.this;
        }
    }

    /**
     * Runs on the scheduler's thread and only posts updateGUI to the main looper, where the
     * notification and callback are touched. The catch matters because an exception escaping a
     * task run with scheduleWithFixedDelay cancels all later runs.
     */
    private class ParkingTimeCounter implements Runnable {
        @Override
        public void run() {
            Log.i( LOGTAG, "Timer doing work: " + new Date() );
            try {
                Handler mainHandler = new Handler( Looper.getMainLooper() );
                mainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        updateGUI();
                    }
                } );

            } catch( Exception | Error e ) {
                Log.i( LOGTAG, "Timer Exception: " + e.getMessage(), e );
            }
        }
    }
}
