/*
 * Works out which runtime permissions the app needs and requests them from an Activity in stages.
 * Fine location comes first, then background location on Android 10 (API 29, Q) and later, then a
 * fixed set of phone-state, storage, camera and call permissions. askPermissions makes one request
 * per call based on what is already granted, so the caller has to call it again to advance a
 * stage. Checks use the application context held by PdaApp, so they need no Activity. Request
 * codes 13, 14 and 12 tell the stages apart in the permission result.
 */
package com.zalrorix.ptransport.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.zalrorix.ptransport.PdaApp;

import java.util.ArrayList;

public final class RuntimePermissionHelper {

    /**
     * Filled once in the constructor and never changed afterwards.
     */
    private ArrayList<String> requiredOtherPermissions;

    public RuntimePermissionHelper() {

        requiredOtherPermissions = new ArrayList<>();

        requiredOtherPermissions.add(Manifest.permission.READ_PHONE_STATE);
        requiredOtherPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requiredOtherPermissions.add(Manifest.permission.CAMERA);
        requiredOtherPermissions.add(Manifest.permission.CALL_PHONE);
    }

    public boolean isBackgroundLocationPermissionRequired() {
        // From Q on, background location is a separate permission that must be granted on its own.
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    public void askLocationPermission(Activity target) {

        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Code 13 marks the fine-location request in the result callback.
        final int REQUEST_CODE = 13;

        ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE);
    }

    public void askBackgroundLocationPermission(Activity target) {

        // Below Q this does nothing, since no separate permission exists there.
        if (isBackgroundLocationPermissionRequired()) {

            String[] PERMISSIONS = {
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };

            final int REQUEST_CODE = 14;

            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE);
        }
    }

    public void askOtherPermissions(Activity target) {

        String[] PERMISSIONS = requiredOtherPermissions.toArray(new String[requiredOtherPermissions.size()]);
        final int REQUEST_CODE = 12;

        ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE);
    }

    //  ask for all permission one by one
    public void askPermissions(Activity target) {

        // Example: fine location is granted and API 30 has background location denied, so only the
        // background request is made. On API 28 the same state goes straight to the other
        // permissions.
        if (!isLocationPermissionGranted()) {
            askLocationPermission(target);

        } else if (isBackgroundLocationPermissionRequired() && !isBackgroundLocationPermissionGranted()) {
            askBackgroundLocationPermission(target);

        } else {
            askOtherPermissions(target);
        }
    }

    //  check all permission are granted
    public boolean areAllRequiredPermissionsGranted() {

        // Returns false at the first permission not granted. The list always holds at least fine
        // location, so it is never empty.
        ArrayList<String> perms = getRequiredAllPermissions();

        for (String p : perms) {
            if (!isPermissionGranted(p)) return false;
        }

        return true;
    }

    public ArrayList<String> getRequiredAllPermissions() {

        // Copies the field so that adding the location permissions leaves the stored list
        // unchanged.
        ArrayList<String> allPermissions = new ArrayList<>(requiredOtherPermissions);
        allPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (isBackgroundLocationPermissionRequired()) {
            allPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return allPermissions;
    }

    public  boolean isLocationPermissionGranted() {

        // Same check as isPermissionGranted, for fine location only.
        return ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private  boolean isBackgroundLocationPermissionGranted() {

        return isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public  boolean isPermissionGranted(String permission) {

        return ActivityCompat.checkSelfPermission(PdaApp.context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
