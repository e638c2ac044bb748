/*
 * Supplies the shared base that the app's screens extend: in onCreate it takes a wake lock and
 * registers broadcast receivers for runs, responder jobs, config, login, validation,
 * software-update, clock and location-provider events, and in onDestroy it releases them. Most
 * receivers only forward to an overridable hook such as onNewRunReceived or onLoginSuccess, which
 * subclasses replace to react; a few abort the ordered broadcast first so only one screen handles
 * it. onStart binds to MessageManagerService, and the connection callback stores the service in
 * messageManagerService and then calls onMessageServiceConnected. onResume rebuilds the header
 * title and the footer from the flags given to the constructor. Driver and vehicle ids live in
 * static fields shared by all instances in the process, falling back to the values ConfigManager
 * persisted.
 */
package com.zalrorix.ptransport.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.PtsUncaughtExceptionHandler;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.entityManagers.TextMessagesManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.location.LocationUpdateReceiver;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.dialogs.DisplayMessageDialog;
import com.zalrorix.ptransport.ui.dialogs.NotificationSettingsDialog;
import com.zalrorix.ptransport.ui.dialogs.VolumeChangeDialog;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

// This is the base class from which all Activities should be derived
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set through SetHeaderTitle; when non-empty, onResume uses it in preference to the string
     * resource id held in title.
     */
    private String titleStr;
    private Integer title;
    /**
     * Initial values come from the constructor and can change through the Show*Button methods;
     * onResume reapplies them each time the screen returns.
     */
    private boolean showPreviousButton, showNextButton, showMenuOptionButton;
    private FloatingActionButton menuOption;
    /**
     * Created on the thread that constructs the activity, so the delayed restart posted by
     * ProviderChangeReceiver runs on that same thread.
     */
    private final Handler mProviderChangeHandler = new Handler();
    /**
     * Posted with a 3000 ms delay by ProviderChangeReceiver; because that receiver removes any
     * pending copy before posting, a burst of provider changes leads to one restart 3 s after the
     * last change.
     */
    private final Runnable mProviderChangeRunnable = new Runnable() {
        public void run() {
            ConfigManager configManager = ConfigManager.getInstance();
            // start only if enabled since we may have got disabled just before this handler was posted
            if (configManager.isGpsEnabled(PdaApp.context)) {
                LocationUpdateReceiver locationUpdateReceiver = LocationUpdateReceiver.GetInstance(PdaApp.context);
                locationUpdateReceiver.restartLocationUpdateService();
            }
        }
    };

    // No broadcast needs to handled on these classes
    private final String[] ignoreBroadcastOnClasses = {"SignInActivity", "SplashScreenActivity"};

    // state variables
    public static Short DriverId;
    /**
     * Static, so a value set by one activity is seen by all others in the process; while null,
     * getVehicleId reads the id ConfigManager stored instead.
     */
    private static Integer VehicleId;

    protected VehicleRunManager runManager;
    protected ConfigManager configManager;
    protected MessageManager messageManager;
    protected TextMessagesManager textMessagesManager;
    protected BroadcastReceiver requestRunReceiver, newRunReceiver, newResponderJobReceiver, cancelJobReceiver, configReceiver,
            validateSuccessReceiver, validateFailReceiver, validateFailSoftUpdateReqReceiver,
            softUpdateDownloadSuccessReceiver, softUpdateDownloadFailReceiver,
            loginSuccessReceiver, loginFailReceiver, loginFailSoftUpdateReqReceiver, timeChangedReceiver,
            locationProviderChangedReceiver;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so any use must
     * check for null as onSystemClockChanged does.
     */
    protected MessageManagerService messageManagerService;
    private PowerManager.WakeLock wakeLock;
    /**
     * Receives the result of the bindService call in onStart; the binder is cast to
     * MessageManagerService's own binder type, which only works because the service runs in this
     * process.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MessageManagerService.MessageManagerBinder thisBinder = (MessageManagerService.MessageManagerBinder) binder;
            messageManagerService = thisBinder.getService();

            // Called after messageManagerService is set, so an override can use the service
            // straight away.
            onMessageServiceConnected();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            messageManagerService = null;
        }
    };

    private ImageView previous;
    private ImageView next;

    /**
     * Static lists are shared across every activity instance; CrewMemberIds is what the panic
     * alert sends along with the vehicle id.
     */
    protected static final Integer MaxCrewMembers = 10;
    public static List<Integer> CrewMemberIds = new ArrayList<>();
    public static List<Integer> DrugBoxIds = new ArrayList<>();

    //API Expiry variables
    public static Date ApilevelExpiryDate;
    public static boolean ApilevelExpiresIn2Months;
    public static boolean ApilevelExpired;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default uncaught-exception handler is process-wide, so installing it once when the
        // splash screen is created covers all later screens.
        if(this.getClass().getSimpleName() != null && this.getClass().getSimpleName().equals("SplashScreenActivity")){
            Thread.setDefaultUncaughtExceptionHandler(new PtsUncaughtExceptionHandler(this));
        }

        runManager = VehicleRunManager.getInstance();
        configManager = ConfigManager.getInstance();
        messageManager = MessageManager.getInstance();
        textMessagesManager = TextMessagesManager.getInstance();

        // ensure device does not go to sleep
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running even when the screen turns off; each activity
        // instance holds its own lock, acquired here without a timeout and released only in
        // onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "Apex:PTransportWakeLock");
        wakeLock.acquire();

        IntentFilter filter;
        // register to receive centre request for run broadcast
        filter = new IntentFilter("com.zalrorix.ptransport.ACTION_REQUEST_RUN");
        // set high priority so that this receiver gets the ordered broadcast first
        filter.setPriority(500);
        requestRunReceiver = new RequestRunReceiver();
        // An ordered broadcast reaches higher-priority receivers first; each live BaseActivity
        // registers one of these at the same priority, and the first to receive it aborts the
        // broadcast so only one screen shows the request.
        ContextCompat.registerReceiver(this, requestRunReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // register to receive run
        newRunReceiver = new NewRunReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app, which is
        // where these custom actions come from.
        ContextCompat.registerReceiver(this, newRunReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_NEW_RUN"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register to receive new responder job requests
        newResponderJobReceiver = new NewResponderJobReceiver();
        ContextCompat.registerReceiver(this, newResponderJobReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB"), ContextCompat.RECEIVER_NOT_EXPORTED);

        configReceiver = new ConfigUpdateReceiver();
        ContextCompat.registerReceiver(this, configReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_PARAMS_UPDATE"), ContextCompat.RECEIVER_NOT_EXPORTED);

        timeChangedReceiver = new TimeChangedReceiver();
        // ACTION_TIME_CHANGED is sent by the platform when the user or network changes the clock,
        // so it uses plain registration rather than the not-exported flag.
        registerReceiver(timeChangedReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));

        locationProviderChangedReceiver = new ProviderChangeReceiver();
        // Fires when location providers are switched on or off; handled by ProviderChangeReceiver,
        // which restarts location updates after a delay.
        registerReceiver(locationProviderChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // register for validate success
        validateSuccessReceiver = new ValidateSuccessReceiver();
        ContextCompat.registerReceiver(this, validateSuccessReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_VALIDATE_SUCCESS"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for validate fail
        validateFailReceiver = new ValidateFailReceiver();
        ContextCompat.registerReceiver(this, validateFailReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_VALIDATE_FAIL"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for validate fail because update required
        validateFailSoftUpdateReqReceiver = new ValidateFailSoftUpdateReqReceiver();
        ContextCompat.registerReceiver(this, validateFailSoftUpdateReqReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_VALIDATE_FAIL_UPD_REQUIRE"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for login success
        loginSuccessReceiver = new LoginSuccessReceiver();
        ContextCompat.registerReceiver(this, loginSuccessReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_LOGIN_SUCCESS"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for login fail
        loginFailReceiver = new LoginFailReceiver();
        ContextCompat.registerReceiver(this, loginFailReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_LOGIN_FAIL"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for login fail because update required
        loginFailSoftUpdateReqReceiver = new LoginFailSoftUpdateReqReceiver();
        ContextCompat.registerReceiver(this, loginFailSoftUpdateReqReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_LOGIN_FAIL_UPD_REQUIRE"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for soft download success
        softUpdateDownloadSuccessReceiver = new SoftUpdateDownloadSuccessReceiver();
        ContextCompat.registerReceiver(this, softUpdateDownloadSuccessReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_SOFT_DOWNLOAD_SUCCESS"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // register for soft download fail
        softUpdateDownloadFailReceiver = new SoftUpdateDownloadFailReceiver();
        ContextCompat.registerReceiver(this, softUpdateDownloadFailReceiver, new IntentFilter("com.zalrorix.ptransport.ACTION_SOFT_DOWNLOAD_FAIL"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Runs last, after the receivers are in place, and only changes orientation for the splash
        // screen or when the setting is 5003.
        setScreenOrientation();
    }
    public void sendPanicAlert_click(View view) {
        displayUserMessage("Press and Hold to send Panic Alert", true);
    }

    private void setScreenOrientation() {
        String className = this.getClass().getSimpleName();
        // Gate example: with the setting 5002 a non-splash activity returns here and keeps its
        // current orientation, while with 5003 every activity goes on to the switch and requests
        // an unspecified orientation.
        if((className == null || !className.equals("SplashScreenActivity")) && PdaApp.SUPPORTED_SCREEN_ORIENTATION != 5003) {
            // only the splash screen applies the setting, unless any orientation is supported
            return;
        }
        switch (PdaApp.SUPPORTED_SCREEN_ORIENTATION) {
            case 5001:
                // For 5001, portrait is forced only when PdaApp reports that the device does not
                // support any orientation; otherwise the request is left unchanged.
                if(!PdaApp.doesSupportsAnyScreenOrientation()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case 5002:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 5003:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // sets the title in the header
    protected void SetHeaderTitle(String titleStr) {
        // The text is stored even when the header view is absent, so onResume can apply it once a
        // layout with header_title is present.
        this.titleStr = titleStr;

        TextView textView = findViewById(R.id.header_title);
        if (textView == null) {
            return;
        }
        // A null title leaves the existing header text untouched while still clearing the stored
        // value to null.
        if (titleStr != null)
            textView.setText(this.titleStr);
    }


    protected void enablePreviousButton(boolean enabled) {

        if (previous != null) {
            previous.setEnabled(enabled);
        }
    }

    protected void enableNextButton(boolean enabled) {
        if (next != null) {
            next.setEnabled(enabled);
        }
    }

    /**
     * Any exception from the version lookup yields an empty string, which onResume treats as no
     * version and shows no brackets.
     */
    protected String getVersionName() {
        try {
            return "v" + PdaApp.getApplicationVersion();
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Prefers the static field; for a new process where it was never set, the id stored by
     * ConfigManager is used, and that may also be null, which the footer code checks.
     */
    public Integer getVehicleId() {
        if (VehicleId != null)
            return VehicleId;
        else
            return configManager.getLoggedInVehicleId(PdaApp.context);
    }
    /**
     * Updates both the static cache and the persisted value so the id survives the process being
     * restarted.
     */
    protected void setDriverId(Short driverId) {
        BaseActivity.DriverId = driverId;

        configManager.setLoggedInDriverId(PdaApp.context, driverId);
    }

    protected Short getDriverId() {
        if (DriverId != null){
            return DriverId;
        }else{
            return configManager.getLoggedInDriverId(PdaApp.context);
        }
    }

    protected void OpenDialogForNotificationSettings() {
        PdaApp.logToLogFile("Notification is disabled, user alert shown");
        NotificationSettingsDialog notification = new NotificationSettingsDialog(this);
        notification.show();
    }

    protected void OpenDialogForNotificationVolume() {
        VolumeChangeDialog volume = new VolumeChangeDialog(this);
        volume.show();
    }


    protected void setVehicleId(Integer id) {
        BaseActivity.VehicleId = id;

        configManager.setLoggedInVehicleId(PdaApp.context, id);
    }

    /**
     * Called from the footer next/previous click listeners that onResume attaches, so every
     * subclass must provide both even if the button stays hidden.
     */
    protected abstract void onNextButtonClicked();

    protected abstract void onPreviousButtonClicked();



    @Override
    protected void onStart() {
        super.onStart();

        // bind to the messaging service
        Intent mServiceIntent = new Intent(this, MessageManagerService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously
        // through mConnection, so messageManagerService is still null right after this call.
        bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Subclasses pass a string resource id for the header and the initial visibility of the
     * previous, next and menu buttons; titleStr starts empty so onResume falls back to the
     * resource id.
     */
    public BaseActivity(Integer title, boolean showPreviousBtn, boolean showNextBtn, boolean showMenuOption) {
        this.title = title;
        this.titleStr = "";
        showPreviousButton = showPreviousBtn;
        showNextButton = showNextBtn;
        showMenuOptionButton = showMenuOption;
    }

    // refreshes the header and footer each time the activity is resumed
    @Override
    protected void onResume() {
        super.onResume();

        // A title set at runtime through SetHeaderTitle wins over the constructor's resource id on
        // every later resume.
        if (titleStr.length() > 0) {
            SetHeaderTitle(titleStr);
        } else {
            if (title != null){
                // For the main-menu and sign-in titles the app version is appended: a lookup
                // giving version V produces "<title> [vV]", and a failed lookup gives just the
                // title.
                if(title == R.string.main_menu_title || title == R.string.sign_in_title){
                    String titleWithApiVersion = getString(title) + (getVersionName().length() > 0 ? " [" + getVersionName() + "]" : "");
                    SetHeaderTitle(titleWithApiVersion);
                }else {
                    SetHeaderTitle(getString(title));
                }
            }
        }

        // Views are looked up again on each resume because the subclass sets its layout after this
        // base onCreate; listeners are replaced each time rather than added.
        previous = findViewById(R.id.footer_previous);
        if (previous != null) {
            previous.setVisibility(showPreviousButton ? View.VISIBLE : View.GONE);

            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPreviousButtonClicked();
                }
            });

            // The vehicle-info area and the previous button share footer space, so the vehicle
            // info is hidden whenever previous is shown.
            if(showPreviousButton){
                LinearLayout vehicleInfo = findViewById(R.id.footer_vehicle_info_lyt);
                if(vehicleInfo != null) {
                    vehicleInfo.setVisibility(View.GONE);
                }
            }
        }

        next = findViewById(R.id.footer_next);
        if (next != null) {
            next.setVisibility(showNextButton ? View.VISIBLE : View.GONE);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextButtonClicked();
                }
            });
        }

        ImageView panicBtn = findViewById(R.id.panicBtn);
        if(panicBtn != null){
            // A short tap on this button only reaches sendPanicAlert_click, which shows the
            // press-and-hold hint; the alert itself is sent only from this long-press handler.
            panicBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // This uses getVehicleId(), so the stored value is applied when the
                        // static field has not been set in this process.
                        MessageManager.getInstance().SendPanicAlert(getVehicleId(), CrewMemberIds);
                        displayUserMessage("Panic Alert Sent", true);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        displayUserMessage("Panic Alert could not be sent", false);
                    }
                    // Returning true consumes the long press so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }

        menuOption = findViewById(R.id.bottom_bar_fb_menu_button);
        if (menuOption != null) {
            menuOption.setVisibility(showMenuOptionButton ? View.VISIBLE : View.GONE);
        }

        ImageView vehicleImage = findViewById(R.id.footer_vehicle_img);

        TextView vehicle = findViewById(R.id.footer_logged_on_user);

        if(vehicle != null) {
            vehicle.setText("");

            // The text stays empty and the vehicle image keeps its layout state when no vehicle id
            // is known from either the static field or ConfigManager.
            if(getVehicleId() != null){
                if(vehicleImage != null)
                    vehicleImage.setVisibility(View.VISIBLE);
                StringBuilder vehicleInfo = new StringBuilder();

                VehicleManager vehicleManager = VehicleManager.getInstance();

                VehicleEntity entity = vehicleManager.getVehicleById(getVehicleId());

                // Shows the vehicle's registration, or "N/A" when the id has no matching vehicle
                // record.
                vehicleInfo.append(entity != null ? entity.getReg() : "N/A");

                vehicle.setText(vehicleInfo.toString());
            }
        }

        //Left bottom corner text
        TextView developer = findViewById(R.id.footer_developer_txt);
        if(developer != null) {
            // The left-corner developer text is always hidden by the base class; a subclass must
            // show it again after super.onResume if needed.
            developer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; the null checks skip any
        // receiver field that was never assigned.
        super.onDestroy();

        // unregister all the registered receivers
        if (requestRunReceiver != null)
            unregisterReceiver(requestRunReceiver);
        if (newRunReceiver != null)
            unregisterReceiver(newRunReceiver);
        if (newResponderJobReceiver != null)
            unregisterReceiver(newResponderJobReceiver);
        if (timeChangedReceiver != null)
            unregisterReceiver(timeChangedReceiver);
        if (cancelJobReceiver != null)
            unregisterReceiver(cancelJobReceiver);
        if (configReceiver != null)
            unregisterReceiver(configReceiver);
        if (validateSuccessReceiver != null)
            unregisterReceiver(validateSuccessReceiver);
        if (validateFailReceiver != null)
            unregisterReceiver(validateFailReceiver);
        if (validateFailSoftUpdateReqReceiver != null)
            unregisterReceiver(validateFailSoftUpdateReqReceiver);
        if (softUpdateDownloadSuccessReceiver != null)
            unregisterReceiver(softUpdateDownloadSuccessReceiver);
        if (softUpdateDownloadFailReceiver != null)
            unregisterReceiver(softUpdateDownloadFailReceiver);
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
        if (loginFailReceiver != null)
            unregisterReceiver(loginFailReceiver);
        if (loginFailSoftUpdateReqReceiver != null)
            unregisterReceiver(loginFailSoftUpdateReqReceiver);
        if(locationProviderChangedReceiver != null)
            unregisterReceiver(locationProviderChangedReceiver);

        // Checking isHeld first avoids the runtime exception the platform throws when releasing a
        // wake lock that is no longer held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // unbindService throws when this connection is not bound, for example if binding never
        // completed, so the exception is swallowed to let destruction finish.
        try {
            if (mConnection != null)
                unbindService(mConnection);
        } catch (Exception ex) {
        }
    }

    // overrideable events
    protected void onMessageServiceConnected() {
    }

    /**
     * Default reaction to a finished update download: opens the update prompt with the current
     * version, new version and release notes from the broadcast.
     */
    protected void onSoftUpdateDownloadSuccess(String currVersion, String newVersion, String versionNotes) {
        // show the new version dialog
        Intent newIntent = new Intent(this, SoftwareUpdatePrompt.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing prompt in the back stack, closing the
        // screens above it and delivering the intent to it, instead of stacking a second prompt.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_CURR_VERSION", currVersion);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION", newVersion);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION_NOTES", versionNotes);
        startActivity(newIntent);
    }

    protected void onSoftUpdateDownloadFail() {
    }

    protected void onValidateSuccess() {
    }

    protected void onValidateFail() {
    }

    protected void onValidateFailSoftUpdateReq() {
    }

    protected void onLoginSuccess() {
    }

    protected void onLoginFail() {
    }

    protected void onLoginFailSoftUpdateReq() {
    }

    /**
     * Reached only after NewRunReceiver has checked that the run id is non-negative and the run
     * exists; the message queue id is passed through unchanged.
     */
    protected void onNewRunReceived(int runId, String msgQueueId) {
        // open the new run screen; derived classes may override this
        Intent newIntent = new Intent(this, NewRunActivity.class);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RUN_ID", runId);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", msgQueueId);
        startActivity(newIntent);
    }

    /**
     * Reached only for an existing, non-negative job id; cancelledJobId is -1 when the broadcast
     * did not include one.
     */
    protected void onNewResponderJobReceived(int jobId, int cancelledJobId, String msgQueueId) {
        // open the responder job alert; derived classes may override this
        Intent newIntent = new Intent(this, ResponderJobAlertActivity.class);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID", jobId);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_RESPONDER_JOB_CANCEL_ID", cancelledJobId);
        newIntent.putExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID", msgQueueId);
        startActivity(newIntent);
    }

    protected void onConfigUpdated() {
        // derived activities should override this
    }

    /**
     * Resets the message service timers after a clock change; if the service is not bound yet, the
     * change is ignored.
     */
    protected void onSystemClockChanged() {
        if (messageManagerService != null)
            messageManagerService.resetTimers();
    }

    // Categories error messages into those which are informational (toast) and the ones for which the user needs to ack
    // (dialog)
    public void displayUserMessage(int errorMsgId, boolean isInfo) {
        displayUserMessage(getString(errorMsgId), isInfo);
    }

    /**
     * A finishing activity can no longer host a dialog or should not show a toast, so the message
     * is dropped.
     */
    public void displayUserMessage(String errorMsg, boolean isInfo) {
        if(isFinishing()){
            return;
        }

        // Informational messages go to a long toast that disappears on its own; anything else
        // opens a DisplayMessageDialog that the user has to dismiss.
        if (isInfo) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        } else {
            DisplayMessageDialog messageDialog = new DisplayMessageDialog(this, errorMsg);
            messageDialog.show();
        }
    }

    // Common utility functions

    public void ShowPreviousButton(boolean show) {
        // The flag is stored so the next onResume keeps this choice; the view is looked up here
        // when called before onResume has cached it.
        showPreviousButton = show;
        if (previous == null)
            previous = findViewById(R.id.footer_previous);
        previous.setVisibility(showPreviousButton ? View.VISIBLE : View.GONE);
    }

    public void ShowNextButton(boolean show) {
        showNextButton = show;

        if (next == null)
            next = findViewById(R.id.footer_next);
        next.setVisibility(showNextButton ? View.VISIBLE : View.GONE);
    }

    public void ShowMenuButton(boolean show) {
        showMenuOptionButton = show;
        // Unlike the previous and next buttons, the menu button is looked up again on every call
        // and silently skipped when the layout has none.
        menuOption = findViewById(R.id.bottom_bar_fb_menu_button);
        if (menuOption != null)
            menuOption.setVisibility(showMenuOptionButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Scroll flags of 0 keep the top app bar fixed instead of scrolling away with the content; the
     * cast only succeeds when the toolbar sits in an AppBarLayout, and any exception leaves the
     * flags unchanged.
     */
    public void ClearTopAppBarScrollFlags(){
        try {
            MaterialToolbar topAppBar = findViewById(R.id.topAppBar);
            if (topAppBar != null) {
                ((AppBarLayout.LayoutParams) topAppBar.getLayoutParams()).setScrollFlags(0);
            }
        }catch (Exception ex){
        }
    }

    /**
     * Sets the same visibility on both return buttons, the footer image and the bottom-bar
     * floating button, skipping whichever the current layout lacks.
     */
    public void ShowFooterReturnButton(boolean show){
        ImageView imageView = findViewById(R.id.footer_return);
        if(imageView != null){
            imageView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        FloatingActionButton bottomReturnBtn = findViewById(R.id.bottom_bar_fb_return_button);
        if(bottomReturnBtn != null){
            bottomReturnBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // listeners //

    public class TimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty or listed simple class name means the clock change is ignored on this
            // activity, so the message service timers are not reset from it.
            if (BasicUtils.isNullOrEmpty(BaseActivity.this.getClass().getSimpleName()) ||
                    Arrays.asList(ignoreBroadcastOnClasses).contains(BaseActivity.this.getClass().getSimpleName())) {
                // ignored on these activities
                return;
            }

            onSystemClockChanged();
        }
    }

    /**
     * Registered with priority 500 so it can stop the ordered request-run broadcast after the
     * first activity handles it.
     */
    class RequestRunReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // abort the broadcast so that all other activities ignore this
            abortBroadcast();

            // The request text comes from the broadcast extra and is shown as a toast; a missing
            // extra gives a null message.
            String reqRunAlertMsg = intent.getStringExtra("com.zalrorix.ptransport.ACTION_REQUEST_RUN_MSG");
            displayUserMessage(reqRunAlertMsg, true);

            // Stops the repeating request timer kept by MainMenuActivity now that a request has
            // arrived.
            MainMenuActivity.stopRequestRunTimer();

        }
    }

    private class NewRunReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // abort the broadcast so that all other activities ignore this
            abortBroadcast();

            // Defaults to -1 when the extra is missing, which fails the check below, so nothing
            // opens.
            int runId = intent.getIntExtra("com.zalrorix.ptransport.ACTION_NEW_RUN_ID", -1);
            String msgQueueId = intent.getStringExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID");
            // The broadcast is aborted even when the run is unknown, so an invalid run id is
            // dropped rather than passed on to another activity.
            if (runId > -1 && runManager.getVehicleRunById(runId) != null) {
                onNewRunReceived(runId, msgQueueId);
            }
        }
    }

    private class NewResponderJobReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // abort the broadcast so that all other activities ignore this
            abortBroadcast();

            // Both ids default to -1 when absent; only the new job id is validated, by looking it
            // up in ResponderJobsManager.
            int cancelledJobId = intent.getIntExtra("com.zalrorix.ptransport.ACTION_RESPONDER_JOB_CANCEL_ID", -1);
            int jobId = intent.getIntExtra("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID", -1);
            String msgQueueId = intent.getStringExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID");
            if (jobId > -1 && ResponderJobsManager.getInstance().getJobById(jobId) != null) {
                onNewResponderJobReceived(jobId, cancelledJobId, msgQueueId);
            }
        }
    }

    private class ProviderChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // abort broadcast as no need for anyone other than the receiver to know this
            abortBroadcast();

            // The splash and sign-in screens ignore provider changes, so no location restart is
            // scheduled while they receive the broadcast.
            if (BasicUtils.isNullOrEmpty(BaseActivity.this.getClass().getSimpleName()) ||
                    Arrays.asList(ignoreBroadcastOnClasses).contains(BaseActivity.this.getClass().getSimpleName())) {
                // ignored on these activities
                return;
            }

            PdaApp.logToLogFile("Location service provider changed");
            // restart the location update receiver after a short delay if it is enabled
            ConfigManager configManager = ConfigManager.getInstance();
            // GPS is checked both here and again when the runnable runs, because the setting can
            // be switched off during the 3 s delay.
            if (configManager.isGpsEnabled(PdaApp.context)) {
                mProviderChangeHandler.removeCallbacks(mProviderChangeRunnable);
                mProviderChangeHandler.postDelayed(mProviderChangeRunnable, 3000);
            }
        }
    }

    private class ConfigUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the parameter update to onConfigUpdated, which does nothing unless a
            // subclass overrides it.
            onConfigUpdated();
        }
    }

    private class ValidateSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onValidateSuccess();
        }
    }

    private class ValidateFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onValidateFail();
        }
    }

    private class ValidateFailSoftUpdateReqReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onValidateFailSoftUpdateReq();
        }
    }

    private class SoftUpdateDownloadSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // abort broadcast as no need for anyone other than the receiver to know this
            abortBroadcast();

            String currVersion = intent.getStringExtra("com.zalrorix.ptransport.ACTION_CURR_VERSION");
            String newVersion = intent.getStringExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION");
            String versionNotes = intent.getStringExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION_NOTES");
            // Missing extras arrive as null strings and are passed on as-is to the prompt.
            onSoftUpdateDownloadSuccess(currVersion, newVersion, versionNotes);
        }
    }

    private class SoftUpdateDownloadFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSoftUpdateDownloadFail();
        }
    }

    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginSuccess();
        }
    }

    private class LoginFailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginFail();
        }
    }

    private class LoginFailSoftUpdateReqReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginFailSoftUpdateReq();
        }
    }
    /**
     * Closes the keyboard using the given view's window token; with a null view it falls back to
     * the token of a newly created view.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(view != null) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        } else {
            // A newly created view is not attached to any window, so its token comes from the view
            // itself rather than from this screen's layout.
            imm.hideSoftInputFromWindow(new View(BaseActivity.this).getApplicationWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(final EditText txt) {
        if(txt != null) {
            // Focus is requested first and the keyboard after 200 ms, giving the field time to
            // gain focus before showSoftInput is called.
            txt.requestFocus();
            txt.postDelayed(() -> {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(txt, 0);
            }, 200);
        }
    }

    /**
     * Shows a non-cancelable spinner dialog and returns it; the caller must dismiss the returned
     * dialog, since back presses and outside taps will not close it.
     */
    public AlertDialog showProgressDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.progress_dialog);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // set transparent background
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        return alertDialog;
    }

    public void openCameraPreview(Context context, File outputDirectory, String outputFileName, Uri photoUri) {
        try {
            // Returns without opening the camera when the file name is null or empty or there is
            // no directory.
            if(BasicUtils.isNullOrEmpty(outputFileName) || outputDirectory == null){
                return;
            }

            // A new directory also gets an empty .nomedia file, the Android marker that tells
            // media scanners not to index the photos; failure to create it is ignored.
            if(!outputDirectory.exists()){
                outputDirectory.mkdirs();
                String fileName = ".nomedia";
                File nomediaFile = new File(outputDirectory, fileName);
                try {
                    nomediaFile.createNewFile();
                } catch (IOException ioException) {

                }
            }

            // The authority string must match the FileProvider declared for the app, and the file
            // must lie in a path that provider shares, or getUriForFile throws and the exception
            // is logged below.
            photoUri = FileProvider.getUriForFile(context, "com.zalrorix.ptransport.fileProvider", new File(outputDirectory, outputFileName));

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // Connect the photo uri with intent. So that use can store the pic in the given uri
            startActivityForResult(cameraIntent, PdaApp.REQUEST_IMAGE_CAPTURE);

        } catch (Exception ex) {
            // Every failure, including a missing camera app or a provider error, is logged with
            // its stack trace instead of crashing the screen.
            PdaApp.logToLogFile("Exception openCameraPreview() - " + Log.getStackTraceString(ex));
        }
    }

}
