/*
 * Runs the app's startup screen: when the base class reports the message service connected, a
 * device that already has a vehicle goes straight to the main menu, and any other device starts a
 * chain of asynchronous steps. Each step starts the next from a callback or a delayed handler:
 * permission checks, app initialisation and service start, installation key entry, reading
 * installation config, opening comms, validation, and a parameters request whose arrival leads to
 * sign-in. Steps report progress and failure through setStatusText, whose error state shows the
 * retry, exit and settings buttons, and retry starts again from the permission checks. Two Timer
 * fields limit how long the validation and parameter requests are waited for, and the matching
 * server callbacks cancel them.
 */
package com.zalrorix.ptransport.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.autoupdater.AutoUpdater;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.config.ReadConfigurationListener;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.dialogs.DisplayMessageDialog;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.PermissionsHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SplashScreenActivity extends BaseActivity {
    public SplashScreenActivity(){
        super(null, false, false, false);
    }
    ImageView ssa_top_logo_img;
    TextView ssa_status_message_txt, ssa_software_version_txt;
    CardView ssa_retry_btn, ssa_soft_update_btn, ssa_exit_btn, ssa_settings_btn;
    LottieAnimationView ssa_loading_img;

    private PermissionsHelper permissionsHelper;

    /**
     * Looks up the views, sets the version label and loads the animations; the startup chain
     * itself does not begin here but waits for onMessageServiceConnected. When the launching
     * intent carries the crash extra as true, a notice that the app restarted after an exception
     * is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper gets both result launchers declared near the end of the class; field
        // initialisers run before onCreate, so both are already registered and non-null at this
        // point.
        permissionsHelper = new PermissionsHelper(getPackageName(), manageExternalStorageResultLaunch, batteryOptimisationResultLaunch);
        setContentView(R.layout.splash_screen_activity);

        ssa_status_message_txt  =  findViewById(R.id.ssa_status_message_txt);
        ssa_software_version_txt = findViewById(R.id.ssa_software_version_txt);
        ssa_retry_btn =  findViewById(R.id.ssa_retry_btn);
        ssa_soft_update_btn = findViewById(R.id.ssa_soft_update_btn);
        ssa_exit_btn = findViewById(R.id.ssa_exit_btn);
        ssa_settings_btn = findViewById(R.id.ssa_settings_btn);
        ssa_loading_img = findViewById(R.id.ssa_loading_img);
        ssa_top_logo_lyt = findViewById(R.id.ssa_top_logo_lyt);
        String versionText = String.format(getString(R.string.splash_software_version), PdaApp.getApplicationVersion());
        ssa_software_version_txt.setText(versionText);

        ssa_top_logo_img = findViewById(R.id.ssa_top_logo_img);
        ssa_bottom_lyt = findViewById(R.id.ssa_bottom_lyt);

        logoAnim = AnimationUtils.loadAnimation(this,
                R.anim.splash_screen_logo_anim);
        bottom_slide_up_anim = AnimationUtils.loadAnimation(this,
                R.anim.splash_screen_slide_up_anim);
        bottom_slide_down_anim = AnimationUtils.loadAnimation(this,
                R.anim.splash_screen_slide_down_anim);
        if(getIntent().getBooleanExtra("com.zalrorix.ptransport.crash", false))
            displayUserMessage("App restarted after an exception has occurred!", true);
    }

    LinearLayout ssa_top_logo_lyt, ssa_bottom_lyt;
    /**
     * Shows the stored server address only when both IP and port are present, then slides the logo
     * up and starts the permission checks.
     */
    private void beginStartupProcess(){
        // extra, get from persistant storage values to display in screen
        String serverIp = ConfigManager.getInstance().getServerIp(PdaApp.context);
        Integer serverPort = ConfigManager.getInstance().getServerPort(PdaApp.context);
        if(serverIp != null && serverPort != null){
            TextView serverInfoTxt = findViewById(R.id.ssa_serverInfoTxt);
            serverInfoTxt.setText("Server: " + serverIp + ":" + serverPort);
            findViewById(R.id.ssa_serverInfoTxt).setVisibility(View.VISIBLE);
        }
        // The logo moves up by half the screen height minus half the logo width minus 50 px; with
        // a 1920 px tall screen and a 200 px wide logo that is -(960 - 100 - 50) = -810 px, and
        // setFillAfter keeps it there once the animation ends.
        float displayCenter = PdaApp.context.getResources().getDisplayMetrics().heightPixels / 2.0f;
        float logoImgCenterY = ssa_top_logo_img.getWidth() / 2.0f;
        TranslateAnimation logoAnim = new TranslateAnimation(0f, 0f, 0f, -(displayCenter - logoImgCenterY - 50));
        logoAnim.setDuration(800);
        logoAnim.setFillAfter(true);
        ssa_top_logo_lyt.startAnimation(logoAnim);
        // The 800 ms delay matches the animation duration, so the permission checks start just as
        // the logo stops moving.
        new Handler().postDelayed(() -> doPermissionChecks(), 800);
    }

    /**
     * Asks for one missing permission at a time and returns; the answer comes back through
     * onRequestPermissionsResult or one of the two result launchers, each of which calls this
     * method again, so the loop repeats until every required permission is granted and
     * startConnection runs.
     */
    private void doPermissionChecks() {
        setStatusText(getString(R.string.splash_status_permission_check), STATUS_PROGRESS);
        if (!permissionsHelper.areAllRequiredPermissionsGranted()){
            permissionsHelper.askNextRequiredPermission(this);
            return;
        }
        startConnection();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] aRequiredPermission, int[] result) {
        super.onRequestPermissionsResult(reqCode, aRequiredPermission, result);
        setStatusText("", STATUS_OK);
        if (permissionsHelper.isPermissionsGranted(aRequiredPermission)) {
            doPermissionChecks();
            return;
        }
        showPermissionDenyError(aRequiredPermission[0]);
    }


    /**
     * Maps a permission or settings action to its explanation; a value with no case here leaves
     * the message empty, so no dialog is shown and the status is not switched to the error state.
     */
    private void showPermissionDenyError(String requiredPermissionString){
        String message = "";
        switch (requiredPermissionString){
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_PHONE_STATE:
                message = getString(R.string.splash_permission_description_CALL_PHONE);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                message = getString(R.string.splash_permission_description_WRITE_EXTERNAL_STORAGE);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                message = getString(R.string.splash_permission_description_ACCESS_FINE_LOCATION);
                break;
            case Manifest.permission.CAMERA:
                message = getString(R.string.splash_permission_description_CAMERA);
                break;
            case Manifest.permission.POST_NOTIFICATIONS:
                message = getString(R.string.splash_permission_description_POST_NOTIFICATOIN);
                break;
            case Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                message = getString(R.string.splash_status_battery_optimisations_set_manually_msg);
                break;
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                message = getString(R.string.splash_permission_description_ACCESS_BACKGROUND_LOCATION);
                break;
        }
        if(!message.isEmpty()) {
            DisplayMessageDialog dialog = new DisplayMessageDialog(this, message);
            dialog.setTitleText("Permission Required");
            // The permission string is passed to the dialog's link, and errorSectionClick later
            // reads the clicked view's content description to choose the help page.
            dialog.showLinkText(requiredPermissionString);
            dialog.setOnLinkClickListener(this::errorSectionClick);
            dialog.show();
            setStatusText(getString(R.string.splash_status_permission_deny), STATUS_ERROR);
        }
    }

    /**
     * Reached only after all permissions are granted; when the device is offline it stops at an
     * error status and the service is never started.
     */
    private void startConnection(){
        PdaApp.initialise(); // load app common objects
        TextView imeiTxt = findViewById(R.id.ssa_imeiTxt);
        imeiTxt.setText("Device ID: " + PdaApp.getDeviceId_2());
        findViewById(R.id.ssa_imeiTxt).setVisibility(View.VISIBLE);
        if(MessageManagerService.isOnline()) {
            startService(new Intent(this, MessageManagerService.class));
            // Continues with the key prompt, or straight to reading server details when a key is
            // already stored.
            promptForKeyIfRequired();
        }
        else
            setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
    }

    // override method from BaseActivity base class to handle when ServerConnected request for service binding
    @Override
    protected void onMessageServiceConnected() {
        // check if setup is already complete
        if (this.messageManagerService.VehicleId != null) {
            // already setup if vehicleId is not null, continue to main menu activity
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
        else{
            // With no vehicle yet, the full startup sequence starts after a 1.5 second pause.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginStartupProcess();
                }
            }, 1500);
        }
    }

    /**
     * Set in sendValidationRequest; each of the three validation callbacks cancels it so the 20
     * second timeout message does not appear after the server has answered.
     */
    Timer validationTimer;
    /**
     * Validation passed: cancels the validation timeout, then requests the server parameters under
     * a separate timeout; onConfigUpdated cancels that timeout once the parameters arrive.
     */
    @Override
    protected void onValidateSuccess() {
        if(validationTimer != null)
            validationTimer.cancel();
        if(!MessageManagerService.isOnline())
        {
            setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
            return;
        }

        setStatusText(getString(R.string.splash_status_getting_server_parameters), STATUS_PROGRESS);
        PdaApp.logToLogFile(getString(R.string.splash_status_getting_server_parameters));
        // start 2 min timer
        try {
            paramRequestTimer = new Timer();
            // timer to wait for Params/RESP
            paramRequestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // timer has elapsed - display message to user
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PdaApp.logToLogFile(getString(R.string.splash_status_getting_server_parameters_timed_out));
                            setStatusText(getString(R.string.splash_status_getting_server_parameters_timed_out), STATUS_ERROR);
                            messageManagerService.stop(false);
                        }
                    });
                }
            }, 121000);

            messageManager.requestParamsData(PdaApp.getDeviceId_2());
        }
        catch(Exception ex){
            PdaApp.logToLogFile(Log.getStackTraceString(ex));
        }
    }

    /**
     * Stops the service and tells the user to activate the device, showing the device ID so it can
     * be registered.
     */
    @Override
    protected void onValidateFail() {

        if(validationTimer != null)
            validationTimer.cancel();
        PdaApp.logToLogFile(getString(R.string.splash_status_validation_request_fail));
        setStatusText(getString(R.string.splash_status_validation_request_fail), STATUS_ERROR);
        messageManagerService.stop(false);
        displayUserMessage(getString(R.string.splash_notify_invalid_pda) + " and activate the device with this Id: " + PdaApp.getDeviceId_2(), false);
    }

    /**
     * Offers to download the update now or later; "not now" leaves the update button visible so
     * the download can still be started from the screen.
     */
    @Override
    protected void onValidateFailSoftUpdateReq() {
        if(validationTimer != null)
            validationTimer.cancel();
        PdaApp.logToLogFile("Validation failed, app update required.");
        setStatusText("App update require...", STATUS_ERROR);
        YesNoPromptDialog dialog = new YesNoPromptDialog(this, "", getString(R.string.splash_software_download_prompt), getString(R.string.general_not_now_button));
        dialog.setOnYesClickListener(view -> {
            downloadSoftUpdate();
            ssa_soft_update_btn.setVisibility(View.GONE);
            ssa_retry_btn.setVisibility(View.GONE);
            dialog.dismissDialog();
        });
        // continue button
        dialog.setOnNoClickListener(view -> {
            softUpdateRequire_showHidBtn();
            dialog.dismissDialog();
        });
        dialog.show();
        // The service stop runs on a single-thread executor and nothing waits for its result here,
        // so the dialog appears at once.
        Executor executor = Executors.newSingleThreadExecutor();
        FutureTask<Boolean> stopServiceFuture = new FutureTask<>(() -> {
            messageManagerService.stop(false);
            return true;
        });
        executor.execute(stopServiceFuture);
    }

    @Override
    protected void onSoftUpdateDownloadSuccess(String oldVersion, String newVersion, String releaseNote) {
        super.onSoftUpdateDownloadSuccess(oldVersion, newVersion, releaseNote);
        Intent MyIntent = new Intent(this, SoftwareUpdatePrompt.class);
        MyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MyIntent.putExtra("com.zalrorix.ptransport.ACTION_CURR_VERSION", oldVersion);
        MyIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION", newVersion);
        MyIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION_NOTES", releaseNote);
        startActivity(MyIntent);
        softUpdateRequire_showHidBtn();
    }

    @Override
    protected void onSoftUpdateDownloadFail() {
        softUpdateRequire_showHidBtn();
    }

    /**
     * Parameters arrived: cancels the parameter timeout, marks initial startup complete, stops the
     * service and then moves on to sign-in.
     */
    @Override
    protected void onConfigUpdated() {
        if(paramRequestTimer != null) {
            paramRequestTimer.cancel();
        }
        PdaApp.logToLogFile(getString(R.string.splash_status_parameters_read));
        setStatusText(getString(R.string.splash_status_parameters_read), STATUS_OK);
        PdaApp.setInitialStartupCompleted();

        Executor executor = Executors.newSingleThreadExecutor();
        FutureTask<Boolean> stopServiceFuture = new FutureTask<>(() -> {
            messageManagerService.stop(false);
            return true;
        });
        executor.execute(stopServiceFuture);
        // get() waits until the background stop has finished, so the loader is hidden and "All
        // Done!" shown only after the service has stopped; any exception skips navigation.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if(stopServiceFuture.get()){
                    ssa_loading_img.cancelAnimation();
                    ssa_loading_img.clearAnimation();
                    ssa_loading_img.setVisibility(View.INVISIBLE);
                    setStatusText("All Done!", STATUS_OK);
                    // The 200 ms delay keeps "All Done!" on screen briefly before sign-in opens.
                    new Handler(Looper.getMainLooper()).postDelayed(this::navigateToSignIn, 200);
                }
            } catch (Exception ignored) { }
        });
    }

    /**
     * Swaps the retry button for the update button, so a device that needs an update is offered
     * the update rather than another attempt.
     */
    private void softUpdateRequire_showHidBtn(){
        ssa_retry_btn.setVisibility(View.GONE);
        ssa_soft_update_btn.setVisibility(View.VISIBLE);
    }

    /**
     * The isFinishing check keeps a late delayed call from opening sign-in a second time after
     * this activity has already closed.
     */
    private void navigateToSignIn(){
        if(!isFinishing()) { // check if activity is still active
            startActivity(new Intent(this, SignInActivity.class));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Hands connection setup to StartCommsTask; on success validation is sent 800 ms later, and on
     * failure an error status with retry is shown.
     */
    private void startConnectToPTSServerTask(){
        if(!MessageManagerService.isOnline()) {
            setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
            return;
        }

        new StartCommsTask(this, messageManagerService, new StartCommsListener() {
            @Override
            public void onCommsStartSuccess() {
                setStatusText(getString(R.string.splash_status_validating), STATUS_PROGRESS);
                PdaApp.logToLogFile(getString(R.string.splash_status_validating));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendValidationRequest();
                    }
                }, 800);
            }

            @Override
            public void onCommsStartFailure() {
                setStatusText(getString(R.string.splash_status_connection_error), STATUS_ERROR);
            }
        }).startComms();
    }

    Timer paramRequestTimer;
    /**
     * Sends the device ID and app version for validation and then starts a 20 second timeout that
     * stops the service unless a validation callback cancels it first.
     */
    private void sendValidationRequest(){
        if(!MessageManagerService.isOnline()) {
            setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
            return;
        }

        try {
            messageManager.requestValidate(PdaApp.getDeviceId_2(),PdaApp.getApplicationVersion());
        }
        catch(Exception ex) {
            // If sending throws, this message is shown but the timeout below is still scheduled.
            displayUserMessage("Exception happened.\nPlease go to device Settings and clear data:\n\nSettings > App Manager or Apps > PTransport > Clear data", false);
            PdaApp.logToLogFile("Exception sending Validation: " + ex.getMessage());
        }
        // wait 20 seconds until response, if no response - just give up
        validationTimer = new Timer();
        validationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // timer has elapsed - give up waiting
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PdaApp.logToLogFile("Failed to validate with server: Timed out.");
                        setStatusText(getString(R.string.splash_status_validation_request_timed_out), STATUS_ERROR);
                        messageManagerService.stop(false);
                    }
                });
            }
        }, 20000); // check after 20 seconds if server hasn't already responded
    }

    /**
     * Reads the installation configuration after a one second pause; on success it moves on to
     * opening comms.
     */
    private void readServerDetails(){
        setStatusText(getString(R.string.splash_status_get_server_details), STATUS_PROGRESS);

        if(!MessageManagerService.isOnline()){
            setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
            return;
        }

        // read server connection details from server
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().readInstallationConfig(SplashScreenActivity.this, new ReadConfigurationListener() {
                    @Override
                    public void onReadConfigurationSuccess() {
                        setStatusText(getString(R.string.splash_status_connecting), STATUS_PROGRESS);
                        startConnectToPTSServerTask();
                    }

                    @Override
                    public void onReadConfigurationFailure() {
                        // A failure is treated as no network first, then as a wrong PIN, and
                        // otherwise as a generic error.
                        if(configManager.networkUnavailable) // no network connection
                            setStatusText(getString(R.string.splash_status_no_network_connection), STATUS_ERROR);
                        else if(configManager.invalidPin){
                            displayUserMessage(R.string.splash_notify_invalid_pin_popup, false);
                            setStatusText(getString(R.string.splash_status_parameters_invalid_pin), STATUS_ERROR);
                            // Clearing the stored key means the next retry, through
                            // doPermissionChecks and startConnection, finds no key and shows the
                            // key prompt again.
                            ConfigManager.getInstance().setInstallationKey(SplashScreenActivity.this, null);
                        }
                        else
                            setStatusText(getString(R.string.splash_status_retrieve_server_details_error), STATUS_ERROR);
                    }
                });
            }
        }, 1000); // wait for a bit
    }

    /**
     * Passed as the job argument of setStatusText; any other value matches no case and changes
     * nothing on screen.
     */
    public static final int STATUS_PROGRESS = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_OK = 2;

    /**
     * Posts to the UI thread, so Timer threads and callbacks can call it safely. Progress shows
     * the loader and hides the action buttons; error shows retry, exit and settings and removes
     * the loader; OK hides both, with the loader INVISIBLE so its space in the layout is kept.
     */
    private void setStatusText(String text, int  job){
        runOnUiThread(() -> {
            switch (job){
                case STATUS_PROGRESS:
                    ssa_status_message_txt.setVisibility(View.VISIBLE);
                    ssa_status_message_txt.setText(text);
                    ssa_retry_btn.setVisibility(View.GONE);
                    ssa_exit_btn.setVisibility(View.GONE);
                    ssa_settings_btn.setVisibility(View.GONE);
                    ssa_loading_img.setVisibility(View.VISIBLE);
                    break;
                case STATUS_ERROR:
                    ssa_status_message_txt.setVisibility(View.VISIBLE);
                    ssa_status_message_txt.setText(text);
                    ssa_retry_btn.setVisibility(View.VISIBLE);
                    ssa_exit_btn.setVisibility(View.VISIBLE);
                    ssa_settings_btn.setVisibility(View.VISIBLE);
                    ssa_loading_img.setVisibility(View.GONE);
                    break;
                case STATUS_OK:
                    ssa_status_message_txt.setVisibility(View.VISIBLE);
                    ssa_status_message_txt.setText(text);
                    ssa_retry_btn.setVisibility(View.GONE);
                    ssa_exit_btn.setVisibility(View.GONE);
                    ssa_settings_btn.setVisibility(View.GONE);
                    ssa_loading_img.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    /**
     * Shows a numeric entry dialog that cannot be cancelled when no installation key is stored, so
     * startup can only continue once a key is saved.
     */
    private void promptForKeyIfRequired(){
        if(ConfigManager.getInstance().getInstallationKey(this) == null) { // check to see if the installation key is present
            PdaApp.logToLogFile("Enter installation key prompt");
            setStatusText("Installation Key...", STATUS_PROGRESS);

            Dialog dialog = new Dialog(this);
            RelativeLayout dlgView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_installation_key, null);
            TextView txtTitle = dlgView.findViewById(R.id.sipd_titleTxt);
            txtTitle.setText(R.string.splash_ins_key_title);
            TextView txtSubTitle = dlgView.findViewById(R.id.sipd_sub_titleTxt);
            txtSubTitle.setText(R.string.splash_ins_key_title_desc);
            EditText txtPin = dlgView.findViewById(R.id.sipd_desc);
            txtPin.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            txtPin.setSingleLine();
            InputFilter[] FilterArray = new InputFilter[1];
            // The length filter stops input past 6 characters, and the check in the OK handler
            // rejects anything shorter, so only exactly 6 characters are accepted.
            FilterArray[0] = new InputFilter.LengthFilter(6);
            txtPin.setFilters(FilterArray);

            Button btnOkay = dlgView.findViewById(R.id.sipd_ok);
            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtPin.getText().toString().equals("") || txtPin.getText().toString().length() != 6)
                        displayUserMessage("Please enter 6 digit installation key", true);
                    else {
                        hideSoftKeyboard(txtPin);
                        // The key is saved and server details are read 150 ms after the keyboard
                        // is hidden, and the dialog is dismissed only then.
                        txtPin.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConfigManager.getInstance().setInstallationKey(SplashScreenActivity.this, txtPin.getText().toString());
                                readServerDetails();
                                dialog.dismiss();
                            }
                        }, 150);
                    }
                }
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dlgView);
            dialog.setCancelable(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Focus and the keyboard are requested 800 ms after the dialog is shown, giving its
            // window time to appear.
            txtPin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtPin.requestFocus();
                    showSoftKeyboard(txtPin);
                }
            }, 800);
            dialog.show();
        }
        else
            readServerDetails();
    }

    Animation logoAnim, bottom_slide_up_anim, bottom_slide_down_anim;
    /**
     * After confirmation, stops the message service and its service on a background executor,
     * waits for that on the main thread, clears all notifications and ends the process with exit
     * code 2.
     */
    public void ssa_exit_btn_click(View v){
        YesNoPromptDialog dialog = new YesNoPromptDialog(this, "", getString(R.string.exit_app_msg), null);
        dialog.setOnYesClickListener(view -> {
            PdaApp.logToLogFile("Exit app by user - splashScreen");
            AlertDialog progressDialog = showProgressDialog(this); // show progressing bar

            Executor executor = Executors.newSingleThreadExecutor();
            FutureTask<Boolean> stopServiceFuture = new FutureTask<>(() -> {
                messageManagerService.stop(false);
                messageManagerService.stopService();
                return true;
            });
            executor.execute(stopServiceFuture);

            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (stopServiceFuture.get()) {
                        NotificationUtils.GetInstance().cancelAll();
                        progressDialog.dismiss();
                        System.exit(2);
                    }
                } catch (Exception ignored) {
                }
            });
            dialog.dismissDialog();
        });
        dialog.show();
    }

    /**
     * The clicked view's content description chooses the help page; READ_PHONE_STATE,
     * MANAGE_EXTERNAL_STORAGE, POST_NOTIFICATIONS and any other value fall through to the general
     * instructions page.
     */
    public void errorSectionClick(View v){
        String url;
        switch (v.getContentDescription().toString())
        {
            case Manifest.permission.CALL_PHONE:
                url = "https://download.vendor.example/androidpermissioninstructions/pts/page4.html";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                url = "https://download.vendor.example/androidpermissioninstructions/pts/page1.html";
                break;
            case Manifest.permission.CAMERA:
                url = "https://download.vendor.example/androidpermissioninstructions/pts/page2.html";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                url = "https://download.vendor.example/androidpermissioninstructions/pts/page3.html";
                break;
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                url = "https://download.vendor.example/androidpermissioninstructions/pts/page1.html";
                break;
            case Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                url = "https://dontkillmyapp.com";
                break;
            default:
                url = "https://download.vendor.example/androidpermissioninstructions/pts.html";
                break;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Opens the system app details screen for this package so the user can grant permissions by
     * hand.
     */
    public void ssa_settings_btn_click(View v){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + PdaApp.context.getPackageName()));
        startActivity(intent);
    }

    public void ssa_soft_update_btn_click(View v){
        downloadSoftUpdate();
    }

    /**
     * The update check runs on a new thread so it does not block the UI thread; offline, only a
     * message is shown.
     */
    private void downloadSoftUpdate(){
        if(MessageManagerService.isOnline()) {
            PdaApp.logToLogFile("Splash screen soft update btn clicked, checking for soft update.");
            // check the server for a new version
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AutoUpdater.getInstance().CheckForSoftwareUpdate(SplashScreenActivity.this);
                }
            }).start();
        }
        else{
            // no network connection on app load up screen
            displayUserMessage(getString(R.string.general_cannot_download_update), true);
        }

    }

    /**
     * Retry always restarts from the permission checks, so every step after them runs again.
     */
    public void ssa_retry_btn_click(View v){
        PdaApp.logToLogFile("Splash screen retry button click");
        doPermissionChecks();
    }

    /**
     * Registered as a field initialiser so it exists before the activity starts; when the settings
     * screen returns, the battery optimisation state is checked again rather than relying on the
     * result code.
     */
    ActivityResultLauncher<Intent> batteryOptimisationResultLaunch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(PdaApp.isIgnoringBatteryOptimizations())
                    doPermissionChecks();
                else
                    showPermissionDenyError(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            });

    /**
     * Like the battery launcher, this ignores the returned result and re-checks whether the
     * storage permission is now granted.
     */
    ActivityResultLauncher<Intent> manageExternalStorageResultLaunch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(permissionsHelper.isManageExternalStoragePermissionGranted())
                    doPermissionChecks();
                else
                    showPermissionDenyError(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            });

    @Override
    public void onBackPressed() {
        // disable back press
    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {

    }
}
