/*
 * Walks an Android activity through a fixed chain of permission and settings prompts and reports
 * whether the permissions needed on the running SDK level are held. askNextRequiredPermission
 * issues at most one prompt per call. It picks the first missing item in a fixed order, so it must
 * be called again after each answer to move on. Runtime permissions go through
 * ActivityCompat.requestPermissions with a request code per kind. Battery optimisation and
 * all-files access instead open system settings screens through the two launchers given to the
 * constructor. Grant checks treat any permission the running SDK level does not use as already
 * granted.
 */
package com.zalrorix.ptransport.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;

import java.util.ArrayList;

public final class PermissionsHelper {
    /**
     * Each prompt passes its own code so that its result can be told apart from the others in the
     * activity's permission result callback.
     */
    private final int PERMISSION_LOCATION_REQUEST_CODE = 13;
    private final int PERMISSION_BACKGROUND_LOCATION_REQUEST_CODE = 14;
    private final int PERMISSION_CAMERA_REQUEST_CODE = 16;
    private final int PERMISSION_CALL_PHONE_REQUEST_CODE = 17;
    private final int PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 18;
    private final int PERMISSION_POST_NOTIFICATION_REQUEST_CODE = 19;
    /**
     * Used only to build the package URI for the all-files access screen; the battery screen takes
     * the package name from PdaApp.context instead.
     */
    private String packageName;
    /**
     * Both launchers are created by the caller, so results from the two settings screens return to
     * the caller's callbacks, not to this class.
     */
    private ActivityResultLauncher<Intent> manageExternalStorageResultLaunch;
    private ActivityResultLauncher<Intent> batteryOptimisationResultLaunch;

    public PermissionsHelper(
            String packageName,
            ActivityResultLauncher<Intent> manageExternalStorageResultLaunch,
            ActivityResultLauncher<Intent> batteryOptimisationResultLaunch
    ){
        this.packageName = packageName;
        this.manageExternalStorageResultLaunch = manageExternalStorageResultLaunch;
        this.batteryOptimisationResultLaunch = batteryOptimisationResultLaunch;
    }

    /**
     * ACCESS_BACKGROUND_LOCATION exists from API 29 (Q); below that, foreground location covers
     * background use and this step is skipped.
     */
    private boolean isBackgroundLocationPermissionRequired(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Below API 33 write access is a runtime permission; from API 30 all-files access is also
     * checked, so on API 30 to 32 both steps apply.
     */
    private boolean isWriteExternalStoragePermissionRequired(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    public boolean isManageExternalStoragePermissionRequired(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33.
     */
    private boolean isPostNotificationPermissionRequired(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Asks for fine and coarse location together, but isLocationPermissionGranted checks only
     * fine, so a coarse-only grant brings this prompt back on the next call.
     */
    private void askLocationPermission(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_LOCATION_REQUEST_CODE
        );

        PdaApp.logToLogFile("Permission prompt: Access location");
    }

    /**
     * The system request fires only from the OK button of an explanation dialog;
     * setCancelable(false) stops back or outside taps from closing it, so OK is the only way out.
     */
    private void askBackgroundLocationPermission(Activity activity){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getResources().getString(R.string.splash_notify_background_permission));
        alertDialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    PERMISSION_BACKGROUND_LOCATION_REQUEST_CODE
            );
            PdaApp.logToLogFile("Permission prompt: Access background location");
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();

    }
    private void askWriteExternalStoragePermission(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_WRITE_EXTERNAL_STORAGE_REQUEST_CODE
        );
        PdaApp.logToLogFile("Permission prompt: Access photos and media");
    }

    /**
     * Opens the system screen that asks to exempt this package from battery optimisation; its
     * result returns through batteryOptimisationResultLaunch.
     */
    private void askIgnoreBatteryOptimization() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + PdaApp.context.getPackageName()));

        batteryOptimisationResultLaunch.launch(intent);
        PdaApp.logToLogFile("Permission prompt: Ignore battery optimisation");
    }

    /**
     * All-files access cannot be asked through requestPermissions, so this opens the settings page
     * for this package and the user toggles it there.
     */
    private void askManageExternalStoragePermission(){
        Intent intentManageExternalStoragePermission = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        Uri uri = Uri.fromParts("package", this.packageName, null);
        intentManageExternalStoragePermission.setData(uri);
        manageExternalStorageResultLaunch.launch(intentManageExternalStoragePermission);
        PdaApp.logToLogFile("Permission prompt: Access to manage all files");
    }

    private void askCameraPermissions(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_CAMERA_REQUEST_CODE
        );
        PdaApp.logToLogFile("Permission prompt: Access camera");
    }

    private void askPostNotificationPermissions(Activity activity){
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                PERMISSION_POST_NOTIFICATION_REQUEST_CODE
        );

        PdaApp.logToLogFile("Permission prompt: Post Notification");
    }

    /**
     * Both phone permissions go in one prompt because isCallPhonePermissionGranted needs both
     * before the chain moves on.
     */
    private void askCallPhonePermissions(Activity activity){
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.CALL_PHONE);

        ActivityCompat.requestPermissions(activity,
                permissions.toArray(new String[permissions.size()]),
                PERMISSION_CALL_PHONE_REQUEST_CODE
        );

        PdaApp.logToLogFile("Permission prompt: Make and manage phone calls");
    }

    /**
     * The order sets what the user sees first. Background location comes only after foreground
     * location is held, which Android requires before it will grant background access. Example:
     * battery exempt and fine location granted on API 29+, but no background grant, gives the
     * explanation dialog. When everything is held, the call does nothing.
     */
    public void askNextRequiredPermission(Activity activity){
        // First ask to ignore battery optimisation
        if (!PdaApp.isIgnoringBatteryOptimizations()){
            askIgnoreBatteryOptimization();
        } else if (!isLocationPermissionGranted()){ //then ask locations permissions
            askLocationPermission(activity);
        } else if (!isBackgroundLocationPermissionGranted()){
            askBackgroundLocationPermission(activity);
        } else if (!isWriteExternalStoragePermissionGranted()){
            askWriteExternalStoragePermission(activity);
        } else if (!isManageExternalStoragePermissionGranted()){
            askManageExternalStoragePermission();
        } else if (!isCameraPermissionGranted()){
            askCameraPermissions(activity);
        } else if (!isCallPhonePermissionGranted()){
            askCallPhonePermissions(activity);
        } else if (!isPostNotificationPermissionGranted()){
            askPostNotificationPermissions(activity);
        }
    }

    /**
     * Mirrors the per-step checks of askNextRequiredPermission, but the battery optimisation
     * exemption and coarse location are not in this list.
     */
    private ArrayList<String> getRequiredAllPermissions(){
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (isBackgroundLocationPermissionRequired()){
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        if (isWriteExternalStoragePermissionRequired()){
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (isManageExternalStoragePermissionRequired()){
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.CALL_PHONE);
        if (isPostNotificationPermissionRequired()) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        return permissions;
    }

    /**
     * Stops at the first denied entry. All-files access and notifications use their dedicated
     * checks instead of checkSelfPermission. Example: on API 33 with the camera denied, the loop
     * ends at CAMERA and returns false without checking the phone or notification entries.
     */
    public boolean areAllRequiredPermissionsGranted(){
        ArrayList<String> permissions = getRequiredAllPermissions();
        boolean isGranted = true;

        for(String permission : permissions) {
            switch (permission) {
                case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                    isGranted = isManageExternalStoragePermissionGranted();
                    break;
                case Manifest.permission.POST_NOTIFICATIONS:
                    isGranted = isPostNotificationPermissionGranted();
                    break;
                default:
                    isGranted = isPermissionGranted(permission);
                    break;
            }

            if (!isGranted){
                break;
            }
        }

        return isGranted;
    }

    /**
     * Only fine location counts as granted here, regardless of the coarse result.
     */
    private boolean isLocationPermissionGranted(){
        return ActivityCompat.checkSelfPermission(PdaApp.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true below API 29, so the chain passes over the background step there.
     */
    private boolean isBackgroundLocationPermissionGranted(){
        boolean isGranted = true;
        if (isBackgroundLocationPermissionRequired()){
            isGranted = isPermissionGranted(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return isGranted;
    }

    private boolean isWriteExternalStoragePermissionGranted(){
        boolean isGranted = true;
        if (isWriteExternalStoragePermissionRequired()){
            isGranted = isPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return isGranted;
    }

    /**
     * Returns true below API 30; from there it asks Environment whether this app manages external
     * storage.
     */
    public boolean isManageExternalStoragePermissionGranted(){
        boolean isGranted = true;
        if (isManageExternalStoragePermissionRequired()){
            isGranted = Environment.isExternalStorageManager();
        }

        return isGranted;
    }

    private boolean isCameraPermissionGranted(){
        return isPermissionGranted(android.Manifest.permission.CAMERA);
    }

    private boolean isCallPhonePermissionGranted(){
        return isPermissionGranted(android.Manifest.permission.CALL_PHONE) &&
                isPermissionGranted(android.Manifest.permission.READ_PHONE_STATE);
    }

    private boolean isPostNotificationPermissionGranted(){
        boolean isGranted = true;
        if (isPostNotificationPermissionRequired()){
            // Notification permission goes through NotificationUtils rather than
            // checkSelfPermission.
            isGranted = NotificationUtils.GetInstance().isPostNotificationAllowed();
        }

        return isGranted;
    }

    // ------------------------------------------------------
    // Utils
    // ------------------------------------------------------

    private boolean isPermissionGranted(String permission){
        return ActivityCompat.checkSelfPermission(PdaApp.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // If a set of permissions is passed, all has to be granted to return true
    public boolean isPermissionsGranted(String[] permissions){
        for(String permission : permissions){
            if (ActivityCompat.checkSelfPermission(PdaApp.context, permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }

        return true;
    }
}
