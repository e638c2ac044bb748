/*
 * Collects device locations and forwards them in batches. The single instance from GetInstance
 * registers for fused-provider updates when Google Play services report success, or for plain
 * GPS-provider updates otherwise or when the fused path fails. Every update passes through
 * processLocation, which stores accurate fixes through GpsLocationEntityManager and remembers the
 * latest one. Separately, a Timer calls sendLocations once a minute to hand stored fixes to
 * MessageManager and delete them. Callers drive it with start and stop, whose flag decides whether
 * location registration is touched or only the send timer; restartLocationUpdateService
 * re-registers without touching the timer.
 */
package com.zalrorix.ptransport.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.dbentities.GpsLocationEntity;
import com.zalrorix.ptransport.entityManagers.GpsLocationEntityManager;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.SoundUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationUpdateReceiver {

    /**
     * Prefix that logToLogFileWithTag adds to every message, so this class's lines can be picked
     * out of the shared log.
     */
    private final String LOCATION_UPDATE_RECEIVER_TAG = "Location Service: ";

   /**
    * In milliseconds, used as both the desired and the minimum interval for fused requests and as
    * the minimum time for GPS requests, so updates arrive no more often than every 5 seconds.
    */
   private static long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
   /**
    * Minimum movement in meters before another update is delivered, on both the fused and GPS
    * paths.
    */
   private static float MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES = 20;
   private Context context;
   private GpsLocationEntityManager gpsLocEntityMgr = null;
   private Timer sendLocationTimer = null;
   /**
    * Guards sendLocations against overlapping runs: set before stored fixes are read and cleared
    * once the batch is done.
    */
   private boolean working = false;

   /**
    * Static so GetLastKnownLocation works without an instance; only fixes that pass the accuracy
    * check in processLocation land here, and start(true) and stop(true) reset it to null.
    */
   private static Location lastKnownLocation = null;

    private static LocationUpdateReceiver instance = null;
    /**
     * Set by registerToReceiveGpsLocationUpdates; unRegisterToReceiveLocationUpdates needs both to
     * be non-null before it removes GPS updates.
     */
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    /**
     * Created anew on each fused registration; mLocationCallback is the handle
     * removeLocationUpdates needs in order to stop delivery.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;


    private LocationUpdateReceiver(Context context) {
        this.context = context;
        gpsLocEntityMgr = GpsLocationEntityManager.getInstance();
    }

    /**
     * Synchronized so two threads cannot both create an instance; the context from the first call
     * is kept for the life of the instance and later arguments are ignored.
     */
    public static synchronized LocationUpdateReceiver GetInstance(Context context) {
        if (instance == null) {
            instance = new LocationUpdateReceiver(context);
        }

        return instance;
    }

    /**
     * Accuracy is the estimated error radius in meters, so a fix at 35 is stored and becomes
     * lastKnownLocation, while one at 80 is only logged as ignored and leaves lastKnownLocation
     * unchanged.
     */
    private void processLocation(Location location) {
        //Just checking accuracy
        if (location.getAccuracy() <= 50) {
            logLocationDetails(location, "");
            GpsLocationEntity gpsObj = GpsLocationEntity.FromLocation(location);
            gpsLocEntityMgr.createGpsLocation(gpsObj);

            lastKnownLocation = location;
        }else{
            logLocationDetails(location, "IGNORED(Low Accuracy)");
        }
    }

    private void logLocationDetails(Location location, String locStatus) {
        if (location != null) {
            // Builds a pipe-separated line such as "IGNORED(Low Accuracy) - gps | time | lat | lon
            // | A:80.0"; an empty status drops the prefix and its dash.
            String locDetails = (TextUtils.isEmpty(locStatus) ? "" : locStatus + " - ") +
                    location.getProvider() + " | " +
                    DisplayUtils.formatDateAsDDMMYYHHMMss(new Date(location.getTime())) + " | " +
                    location.getLatitude() + " | " + location.getLongitude() + " | A:" + location.getAccuracy();
            logToLogFileWithTag(locDetails);
        }
    }


    /**
     * If location services are off, nothing is registered and a warning notification is shown
     * instead; otherwise a notification is cancelled and the GPS warning sound stopped before
     * registering.
     */
    private void startReceiveLocationUpdate() {
        if(isDeviceLocationServiceEnabled()) {
            NotificationUtils.GetInstance().cancel(-6);
            SoundUtils.stopSound(SoundUtils.SOUND_GPS_WARNING);

            // Dropping any earlier registration first means a restart does not leave two listeners
            // feeding processLocation.
            unRegisterToReceiveLocationUpdates();
            PdaApp.logToLogFile("Register to receive location update [Update Interval: 8s | Min Distance: 15m]");

            // The fused path is tried only when Play services report success; any other status, or
            // an exception during the check, sends registration straight to the GPS provider.
            if(checkGooglePlayServicesAvailable()){
                registerToReceiveFusedLocationUpdates();
            }else {
                registerToReceiveGpsLocationUpdates();
            }
        }else{
            logToLogFileWithTag("isDeviceLocationServiceEnabled returned false");

            NotificationUtils.GetInstance().ShowGPSWarningNotification();
        }
    }

    /**
     * Registration is asynchronous: the settings check must succeed before updates are requested,
     * and a failed check or an exception while setting up falls back to GPS registration.
     */
    @SuppressLint("MissingPermission")
    private void registerToReceiveFusedLocationUpdates() {
        try {
            logToLogFileWithTag("Registering Fused location updates...");

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(PdaApp.context);
            mSettingsClient = LocationServices.getSettingsClient(PdaApp.context);

            // Only the most recent location in each batch result is processed; a null last
            // location is skipped.
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    if (locationResult.getLastLocation() != null) {
                        processLocation(locationResult.getLastLocation());
                    }
                }
            };

            // High-accuracy priority without waiting for an accurate first fix; poor fixes are
            // filtered later by processLocation rather than by the request.
            mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_IN_MILLISECONDS)
                    .setWaitForAccurateLocation(false)
                    .setMinUpdateIntervalMillis(UPDATE_INTERVAL_IN_MILLISECONDS)
                    .setMinUpdateDistanceMeters(MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES)
                    .build();

            // Use builder to construct the request:
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            // The settings request wraps the same LocationRequest, so the device is checked
            // against exactly the parameters that will be requested.
            mLocationSettingsRequest = builder.build();

            // Begin by checking if the device has the necessary location settings.
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            //noinspection MissingPermission
                            if ((ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                // Runs inside a Task success listener, which Play services
                                // delivers on the main thread when no executor is given, so
                                // Looper.myLooper() here is the main looper. Both fine and coarse
                                // permission must be granted, otherwise only a log line is
                                // written.
                                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                        mLocationCallback, Looper.myLooper());

                                logToLogFileWithTag("Started location update receiver - Fused");
                            } else {
                                logToLogFileWithTag("Permission for Fine or Coarse location is not granted, cannot start location updates");
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The two statuses only change the log message; every failure,
                            // whatever its status, ends in GPS registration.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    logToLogFileWithTag("Failed to start Fused Location updates - RESOLUTION_REQUIRED");
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate to start Fused Location updates. Fix in Settings";
                                    logToLogFileWithTag(errorMessage);
                            }

                            //Lets try to use old method
                            registerToReceiveGpsLocationUpdates();
                        }
                    });
        }catch (Exception e) {
            logToLogFileWithTag("Exception in registerToReceiveFusedLocationUpdates()- " + Log.getStackTraceString(e) );
            //Lets try to use old method
            registerToReceiveGpsLocationUpdates();
        }

    }

    //Register for GPS location update
    @SuppressLint("MissingPermission")
    private void registerToReceiveGpsLocationUpdates(){

        try {
            logToLogFileWithTag("Registering GPS location updates...");
            // Uses the stored context rather than PdaApp.context, unlike the permission checks
            // below.
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Define a listener that responds to location updates
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Called when a new location is found.
                    processLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            // Both fine and coarse permission are required; if either is missing, nothing is
            // registered and only a log line records it.
            if ((ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                //noinspection MissingPermission
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_IN_MILLISECONDS, MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES, locationListener, Looper.getMainLooper());

                logToLogFileWithTag("Started location update receiver - GPS");
            } else {
                logToLogFileWithTag("Permission for Fine or Coarse location is not granted, cannot start location updates");
            }
        } catch (Exception e) {
            logToLogFileWithTag("Exception in registerToReceiveGpsLocationUpdates: " + Log.getStackTraceString(e));
        }
    }

    private void logToLogFileWithTag(String msg){
        PdaApp.logToLogFile(LOCATION_UPDATE_RECEIVER_TAG + msg);
    }

    private void unRegisterToReceiveLocationUpdates() {
        // The GPS path is removed only when both the manager and the listener are set; a
        // SecurityException from removal is swallowed so the fused removal below still runs.
        if (locationManager != null && locationListener != null) {
            try {
                //noinspection MissingPermission
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                //Supress this message
            }
            logToLogFileWithTag("GPS Location updates stopped!");
            // Clearing the manager makes a second call skip GPS removal; the listener reference
            // stays set.
            locationManager = null;
        }

        // Fused removal is asynchronous, so the "stopped" log appears only when the returned task
        // completes.
        if(mFusedLocationClient != null){
            //noinspection MissingPermission
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            logToLogFileWithTag("Fused Location updates stopped!");
                        }
                    });
        }
    }

    /**
     * Returns null before the first accurate fix and after start(true) or stop(true) reset it.
     */
    public static Location GetLastKnownLocation() {
        return lastKnownLocation;
    }

    private void sendLocations(){

        // Skips the run while the message service is stopping or a previous run is still in
        // progress.
        if(!MessageManagerService.isStopping && !working){
            working = true;
            List<GpsLocationEntity> listGpsLocEntities = gpsLocEntityMgr.getLocationsToSend();
            // A null or empty list means nothing to send, and the method just clears the working
            // flag.
            if (listGpsLocEntities != null && listGpsLocEntities.size() > 0) {
                try {
                    logToLogFileWithTag("Adding tracking data in queue...");
                    MessageManager.getInstance()
                            .sendTrackingData(listGpsLocEntities.toArray(
                                    new GpsLocationEntity[listGpsLocEntities.size()]
                                    )
                            );

                    // Rows are deleted only after sendTrackingData returns; if an SQLException is
                    // thrown partway, the rows not yet deleted stay in the database and are read
                    // again on a later run.
                    for (GpsLocationEntity gpsEntity : listGpsLocEntities) {
                        // Delete from DB
                        gpsLocEntityMgr.deleteGpsLocation(gpsEntity);
                    }
                } catch (SQLException e) {
                    logToLogFileWithTag("sendLocations(): " + Log.getStackTraceString(e));
                }
            }

            // Cleared after the try block, so a caught SQLException does not leave later runs
            // blocked.
            working = false;
        }
    }

    public void restartLocationUpdateService(){
        logToLogFileWithTag("Restarting...");
        startReceiveLocationUpdate();
    }

    /**
     * With true, the last location is cleared and both the timer and location registration start;
     * with false, only the send timer starts.
     */
    public void start(boolean enableLocationUpdatesAlso){
        if(enableLocationUpdatesAlso) {
            lastKnownLocation = null;
            startTimer();

            try {
                startReceiveLocationUpdate();
            } catch (SecurityException e) {
                logToLogFileWithTag("start(): " + Log.getStackTraceString(e));
            }
        }else{
            startTimer();
        }
    }

    /**
     * With true, the last location is cleared, the timer stopped and updates unregistered; with
     * false, only the send timer stops and location updates keep arriving and being stored.
     */
    public void stop(boolean enableLocationUpdatesAlso){
        if(enableLocationUpdatesAlso) {
            lastKnownLocation = null;
            stopTimer();
            unRegisterToReceiveLocationUpdates();

            logToLogFileWithTag("Stopped");
        }else {
            stopTimer();
        }
    }

    private void startTimer(){
        // Cancelling any existing timer first means repeated start calls never leave two timers
        // sending the same rows.
        stopTimer();

        sendLocationTimer = new Timer();

        // The first run comes 60 seconds after scheduling and then repeats every 60 seconds, on
        // the Timer's own background thread rather than the main thread.
        sendLocationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendLocations();
            }
        }, 60000, 60000);  // runs every minute

        logToLogFileWithTag("Started send location timer");
    }

    private void stopTimer(){
        if(sendLocationTimer!=null){
            sendLocationTimer.cancel();
            sendLocationTimer = null;

            logToLogFileWithTag("Stopped send location timer");
        }
    }

    public boolean isDeviceLocationServiceEnabled() {
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Reports whether location is turned on for the device as a whole, not whether this app
        // holds location permission.
        return locManager.isLocationEnabled();
    }


    private boolean checkGooglePlayServicesAvailable(){
        // Starts false, so any exception thrown during the check leaves the result false and
        // registration falls back to GPS.
        boolean result = false;


        try{
            GoogleApiAvailability gApiAvailabilityInstance = GoogleApiAvailability.getInstance();
            int status = gApiAvailabilityInstance.isGooglePlayServicesAvailable(context);

            if(status == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                result = true;
            }else{
                if (status == com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    logToLogFileWithTag("Google play service require update, unable to use high accuracy for app location service");
                }else{
                    String errorString = gApiAvailabilityInstance.getErrorString(status);

                    logToLogFileWithTag("Google play service issue[Status: " + errorString + "], unable to use high accuracy for app location service");
                }

                result = false;
            }
        }
        catch (Exception e){
            logToLogFileWithTag("checkGooglePlayServicesAvailable() - Failed to get GoogleApiAvailability result: " + e.getMessage());
        }

        return result;
    }

}
