/*
 * Runs the main menu for a vehicle's logged-in crew: it sends button taps to the job, message,
 * form, inspection, fuel and shift screens, keeps count badges current, and drives log-off. Two
 * broadcast receivers are registered in onCreate and unregistered in onDestroy. Both refresh the
 * badges; the request-run one also cancels the static timeout timer armed by the receive-all-runs
 * prompt. Log-off runs onBackPressed, then an optional pre-logoff inspection that returns through
 * onActivityResult, then logOffPrompt, then doLogOff, which stops the message service on a
 * background task and reopens sign-in. Login rejections reported by the base class take a similar
 * path through CloseAndGoBackToSingIn, optionally asking sign-in to start a soft update.
 */
package com.zalrorix.ptransport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.SalesAccountEntity;
import com.zalrorix.ptransport.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.entityManagers.SalesAccountManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.bottomSheet.MainMenuBottomSheet;
import com.zalrorix.ptransport.ui.controls.CrewMemberItem;
import com.zalrorix.ptransport.ui.dialogs.SelectJobEntryTypeDialog;
import com.zalrorix.ptransport.ui.dialogs.SelectVehicleCheckDialog;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.SoundUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses messageManagerService, configManager, textMessagesManager, CrewMemberIds and the vehicle
 * and driver id accessors from the base activity; most buttons here only start another screen or
 * open a dialog.
 */
public class MainMenuActivity extends BaseActivity {

    /**
     * Kept as fields so onDestroy can unregister the same instances that onCreate registered; the
     * null checks there cover a create that ended before registration.
     */
    protected BroadcastReceiver newTextMessageReceiver;
    protected BroadcastReceiver requestRunReceiver;

    /**
     * Request code for the pre-logoff inspection started from onBackPressed; onActivityResult goes
     * on to the log-off prompt only when that screen returns RESULT_OK.
     */
    public static final int REQUEST_CODE_VEHICLEINSPECTION = 0;

    TextView messagesText;
    TextView recoveryCountText;
    TextView responderJobCountText;
    /**
     * Set to the inspection images folder just before the pre-logoff inspection screen is started.
     */
    File currentImageFile;
    /**
     * Static and shared, so the receiver and other classes can cancel it; a new receive-all-runs
     * request cancels the previous timer before scheduling, so at most one timeout is pending at a
     * time.
     */
    public static Timer requestRunTimer;

    /**
     * Driver picked in the change-driver dialog; OK compares it with getDriverId() through
     * Objects.equals because both are boxed Shorts, and sends nothing when they match.
     */
    Short newSelectedDriver = null;

    /**
     * Progress dialog shared by both shutdown paths; each reassigns it before starting its
     * background task and dismisses it in onPostExecute.
     */
    private AlertDialog dialog;

    public MainMenuActivity() {
        super(R.string.main_menu_title, false, false, true);
    }

    /**
     * Cancelling a Timer drops its scheduled task, so the timeout message never shows once a reply
     * has arrived; the field is not cleared, and cancelling the same Timer again has no effect.
     */
    public static void stopRequestRunTimer() {
        if(requestRunTimer != null) {
            requestRunTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_activity);

        messagesText = (TextView) this.findViewById(R.id.mailCountText);
        recoveryCountText = (TextView) this.findViewById(R.id.recoveryCountText);
        responderJobCountText = (TextView) this.findViewById(R.id.responderJobCountText);
        // Hidden until updateButtonCounters finds unread messages; onResume runs that refresh
        // right after creation.
        messagesText.setVisibility(View.GONE);

        newTextMessageReceiver = new MainMenuActivity.NewTextMessageReceiver();
        IntentFilter iFilter = new IntentFilter("com.zalrorix.ptransport.ACTION_NEW_MESSAGE");
        // Priority only counts for ordered broadcasts. This receiver sits above
        // SYSTEM_HIGH_PRIORITY, so it gets such broadcasts ahead of lower-priority receivers, and
        // its abortBroadcast stops them going further.
        iFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY + 100);
        registerReceiver(newTextMessageReceiver, iFilter);


        requestRunReceiver = new MainMenuActivity.RequestRunReceiver();
        IntentFilter iFilter2 = new IntentFilter("com.zalrorix.ptransport.ACTION_REQUEST_RUN");
        iFilter2.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(requestRunReceiver, iFilter2);

        setMenuOptionBtn();

        // Opens the volume dialog on each creation of the menu while the reported volume level is
        // zero.
        if (SoundUtils.getRMSVolume() == 0) {
            OpenDialogForNotificationVolume();
        }

        // Asks the user to enable notifications when posting them is not allowed; this check runs
        // independently of the volume check above, so both dialogs can open.
        if (!NotificationUtils.GetInstance().isPostNotificationAllowed()) {
            OpenDialogForNotificationSettings();
        }

        // Seeds the change-driver choice with the current driver so an untouched dialog counts as
        // "same driver".
        newSelectedDriver = getDriverId();
        // doLogOff clears this flag after its attempt finishes, whether or not the logoff
        // succeeded; no other method in this class clears it.
        configManager.setAppExitAbnormally(true);
    }

    private FloatingActionButton menu_option;
    /**
     * The null check lets the menu run on a layout that has no floating menu button.
     */
    private void setMenuOptionBtn() {
        menu_option = (FloatingActionButton) findViewById(R.id.bottom_bar_fb_menu_button);
        if (menu_option != null) {
            menu_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuOptionBtnClicked();
                }
            });
        }
    }

    /**
     * Shuts the session down after the server rejects the login. It removes the queued LOGIN
     * message and raises the service's stopping flag, then stops the service on a background
     * thread. On the UI thread it clears the vehicle, stops the service, cancels notifications,
     * finishes and opens sign-in, adding the soft-update extra when doSoftUpdate is true. With no
     * bound service it only logs.
     */
    private void CloseAndGoBackToSingIn(String msg, final boolean doSoftUpdate) {
        PdaApp.logToLogFile(msg);
        if (messageManagerService != null) {
            DeleteLoginFromIncomingMsgQueue();

            // Static flag on the service class; it is raised before the stop starts and is not
            // lowered on this path.
            MessageManagerService.isStopping = true;
            dialog = this.showProgressDialog(this);

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // completed is never set false, so once stop returns, onPostExecute always
                    // takes the sign-in branch.
                    boolean completed = true;
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    messageManagerService.stop(true);
                    return completed;
                }

                @Override
                protected void onPostExecute(Boolean complete) {
                    if (complete) {
                        setVehicleId(null);
                        messageManagerService.UpdateConnectionNotification(1, "");

                        stopService(new Intent(MainMenuActivity.this, MessageManagerService.class));
                        NotificationUtils.GetInstance().cancelAll();
                        // finish() only schedules teardown, so the sign-in intent below is still
                        // started from this instance.
                        finish();

                        try
                        {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Intent myIntent = new Intent(MainMenuActivity.this, SignInActivity.class);

                        // The extra tells SignInActivity to begin a soft update; it is added only
                        // for the update-required rejection.
                        if(doSoftUpdate) {
                            myIntent.putExtra("com.zalrorix.ptransport.ACTION_START_SOFT_UPDATE", true);
                        }
                        MainMenuActivity.this.startActivity(myIntent);
                    }
                    // Dismissed whether or not the branch above ran.
                    dialog.dismiss();
                }
            }.execute();
        }
        else {
            PdaApp.logToLogFile("Failed processing LOGIN message, messageManagerService is null - MainMenuActivity.java - CloseAndGoBackToSingIn()");
        }
    }

    /**
     * The base class requires these callbacks; the menu has nothing to do on service connection or
     * on next and previous buttons.
     */
    @Override
    protected void onMessageServiceConnected() {

    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {

    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the base teardown so neither can fire into a destroyed
        // activity.
        if (newTextMessageReceiver != null) {
            unregisterReceiver(newTextMessageReceiver);
        }

        if (requestRunReceiver != null) {
            unregisterReceiver(requestRunReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up counts changed while another screen, such as the
        // message or run list, was in front.
        updateButtonCounters();
    }

    /**
     * Marks the login response as received on the service, only if it was not already marked, then
     * drops the LOGIN message from the incoming queue. Any exception is logged and swallowed, so
     * the menu stays open.
     */
    @Override
    protected void onLoginSuccess() {
        try {
            if (messageManagerService != null && !messageManagerService.getLoginResponseReceived()) {
                messageManagerService.setLoginResponseReceived(true);
            }
            DeleteLoginFromIncomingMsgQueue();
        }
        catch(Exception e) {
            PdaApp.logToLogFile("Exception - onLoginSuccess() - MainMenuActivity.java");
        }
    }

    @Override
    protected void onLoginFail() {
        // Ends the session without a soft update, for a PDA the server reports inactive.
        CloseAndGoBackToSingIn("Login failed, Pda inactive.", false);
    }

    @Override
    protected void onLoginFailSoftUpdateReq() {
        // Same shutdown as onLoginFail, but sign-in is told to start the soft update.
        CloseAndGoBackToSingIn("Login failed, app update required.", true);
        PdaApp.logToLogFile("Login failed, app update required.");
    }

    /**
     * Removes every queued incoming message of type LOGIN; failures are logged rather than thrown,
     * so both callers carry on regardless.
     */
    private void DeleteLoginFromIncomingMsgQueue() {
        try {
            PdaApp.logToLogFile("Deleting login msg from incoming msg queue.");
            IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueueByType(MessageType.LOGIN);
        }
        catch(Exception e) {
            PdaApp.logToLogFile("Exception in ClearLoginMessage() from MainMenuActivity.java");
            e.printStackTrace();
        }
    }

    /**
     * Disables the button for 800 ms after opening the sheet, so a quick double tap cannot open a
     * second sheet.
     */
    private void menuOptionBtnClicked() {
        showBottomSheet();
        menu_option.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                menu_option.setClickable(true);
            }
        }, 800);
    }

    public void onJobsClicked(View view) {
        // While the new-job sound is playing and a run notification intent is stored, Runs opens
        // that notification's target instead of the run list.
        if(SoundUtils.isPlayingSound(SoundUtils.SOUND_NEW_JOB) && NotificationUtils.currentRunNotificationIntent != null) {
            PdaApp.logToLogFile("Main menu runs clicked, new run notification running...");
            startActivity(NotificationUtils.currentRunNotificationIntent);
            return;
        }

        startActivity(new Intent(this, RunListActivity.class));
    }

    public void onEmpPortalClicked(View view) {
        // With exactly one crew member the portal opens straight away; a null list or several
        // members go to the selection dialog, which itself reports an empty list.
        if(CrewMemberIds != null && CrewMemberIds.size() == 1) {
            openEmployeePortal(CrewMemberIds.get(0));
            return;
        }

        ShowCrewSelectionDialog();
    }

    public void onDrugBoxClicked(View view){
        startActivity(new Intent(this, DrugBoxListActivity.class));
    }

    public void onResponderJobsClicked(View view) {
        // Same shortcut as onJobsClicked, but for the responder notification and the responder job
        // list.
        if(SoundUtils.isPlayingSound(SoundUtils.SOUND_NEW_JOB) && NotificationUtils.currentResponderNotificationIntent != null) {
            PdaApp.logToLogFile("Main menu runs clicked, new run notification running...");
            startActivity(NotificationUtils.currentResponderNotificationIntent);
            return;
        }

        startActivity(new Intent(this, ResponderJobListActivity.class));
    }

    public void onMailClicked(View view) {
        startActivity(new Intent(this, TextMessageListActivity.class));
    }

    /**
     * Returns false and tells the user when the account list is null or empty, so the job-type
     * dialog is never opened without an account to book against.
     */
    private boolean canCreateNewJob() {
        // If there are no accounts setup we cannot create a job
        List<SalesAccountEntity> accountEntities = SalesAccountManager.getInstance().getAllSalesAccounts();
        if (accountEntities == null || accountEntities.size() <= 0) {
            displayUserMessage("No accounts are set up for PDA job entry, to change this edit the account in PTS", false);
            return false;
        }
        return true;
    }

    public void onNewJobEntryClicked(View view) {
        if (canCreateNewJob())
            new SelectJobEntryTypeDialog(this).show();
    }

    public void onFormClicked(View view) {
        startActivity(new Intent(this, FormSummaryActivity.class));
    }

    public void onVehicleCheckClicked(View view) {
        new SelectVehicleCheckDialog(this).show();
    }

    public void onReceiveAllVehicleRunClicked(View view) {
        // The prompt resource holds a $RunDateTime$ placeholder that is replaced with today's date
        // from formatDateAsDDMMYY.
        String promptMessage = getString(R.string.main_menu_receive_runs_prompt);
        promptMessage = promptMessage.replace("$RunDateTime$", DisplayUtils.formatDateAsDDMMYY(new Date()));
        final YesNoPromptDialog promptDialog = new YesNoPromptDialog(this, "", promptMessage, null);

        promptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Sends the receive-all-runs request for this vehicle; an SQLException here
                    // skips the timer and is only logged.
                    MessageManager.getInstance().SendReceiveAllRunRequest(getVehicleId());

                    // cancel a scheduled timer
                    stopRequestRunTimer();
                    // A fresh Timer is created each time because a cancelled Timer rejects new
                    // tasks.
                    requestRunTimer = new Timer();
                    requestRunTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the clear-up and the
                            // user message are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopRequestRunTimer();
                                    try {
                                        // Removes the unanswered REQUEST_RECEIVE_ALL_CURRENT_RUNS
                                        // message so it does not stay queued after the timeout.
                                        MessageManager.getInstance().clearMessageByType(MessageType.REQUEST_RECEIVE_ALL_CURRENT_RUNS);
                                    } catch (SQLException e) {
                                        PdaApp.logToLogFile(getString(R.string.main_menu_receive_run_exception) + e.getMessage());
                                    }
                                    PdaApp.logToLogFile(getString(R.string.main_menu_receive_runs_time_out));
                                    displayUserMessage(R.string.main_menu_receive_runs_time_out, true);
                                }
                            });
                        }
                    }, 120000L);
                } catch (SQLException e) {
                    PdaApp.logToLogFile(getString(R.string.main_menu_sending_receive_run_exception) + e.getMessage());
                }

                displayUserMessage(R.string.main_menu_receive_runs_msg_sent, true);
                promptDialog.dismissDialog();
            }
        });

        promptDialog.show();
    }

    public void onVehShiftClicked(View view){
        startActivity(new Intent(this, VehicleShiftsActivity.class));
    }

    public void onFuelEntryClicked(View view){
        // Fuel entry is a config switch; when off, the user gets a message instead of the screen.
        if(configManager.isFuelEntryEnabled(this)) {
            startActivity(new Intent(this, FuelEntryActivity.class));
        }
        else {
            displayUserMessage(R.string.main_menu_fuel_entry_disabled, true);
        }
    }

    private void OpenErrorLogList() {
        startActivity(new Intent(this, ErrorLogListActivity.class));
    }

    /**
     * Builds the change-driver dialog with one CrewMemberItem per crew member. Tapping an item
     * stores its id in newSelectedDriver, resets every other item and records the tapped name. OK
     * sends a driver change only when the choice differs from the current driver.
     */
    private void OpenChangeDriverDialog() {
        try {
            final String curr_driver = DriverManager.getInstance().getDriverNameById((short) getDriverId());
            // Single-element array so the anonymous listener can write the chosen name; captured
            // locals must be effectively final.
            final String[] newDrvName = {""};
            // Reset on every opening so a choice left behind by Cancel does not carry into the
            // next dialog.
            newSelectedDriver = getDriverId();
            final Dialog driverDialog = new Dialog(this);
            RelativeLayout crewMemberRelativeLayout = (RelativeLayout) this.getLayoutInflater()
                    .inflate(R.layout.change_driver_dialog, null);

            final TextView cdd_sub_title = (TextView) crewMemberRelativeLayout.findViewById(R.id.cdd_sub_titleTxt);
            cdd_sub_title.setText(getString(R.string.cdd_sub_title) + DisplayUtils.newLine() + "Current vehicle driver["  + curr_driver + "]");
            final LinearLayout cdd_mainLayout = (LinearLayout) crewMemberRelativeLayout.findViewById(R.id.cdd_mainLayout);

            for(int crewMemberId : CrewMemberIds) {
                DriverEntity driverEntity = DriverManager.getInstance().getDriverById(crewMemberId);
                CrewMemberItem item = new CrewMemberItem(this, driverEntity.getId(), driverEntity.getName(), false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag is the driver id as text, set below; a tag of "12"
                                // becomes Short 12.
                                newSelectedDriver = Short.valueOf(view.getTag().toString());
                                final int count = cdd_mainLayout.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    final CrewMemberItem crewItem = (CrewMemberItem) cdd_mainLayout.getChildAt(i);
                                    if (crewItem != null) {
                                        // Every item except the tapped one is reset with
                                        // setAsCrewMember; the tapped one supplies the name used
                                        // in the confirmation.
                                        if (!crewItem.getTag().toString().equals(view.getTag().toString()))
                                            crewItem.setAsCrewMember();
                                        else
                                            newDrvName[0] = crewItem.getCrewMemberName();
                                    }
                                }
                            }
                        }, null);
                item.setTag(String.valueOf(driverEntity.getId()));
                cdd_mainLayout.addView(item);
            }

            Button cdd_ok_btn = (Button) crewMemberRelativeLayout.findViewById(R.id.cdd_ok_btn);
            cdd_ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pressing OK without tapping any item leaves newSelectedDriver at the current
                    // driver and lands in the same-driver branch.
                    if(!Objects.equals(newSelectedDriver, getDriverId())) {
                        setDriverId(newSelectedDriver);
                        try {
                            // getDriverId() now returns the new driver, because setDriverId ran
                            // just above.
                            MessageManager.getInstance().sendChangeVehicleDriver(getVehicleId(), getDriverId());
                            // Reset Inventory check due since we are changing driver
                            ConfigManager.getInstance().setVehInventoryCheckDueDt(PdaApp.context, "", false);
                            // Any pending vehicle-check notification is cancelled along with the
                            // inventory-check reset.
                            NotificationUtils.GetInstance().cancelAnyVehicleCheckNotification();
                        } catch (Exception e) {
                            PdaApp.logToLogFile("sendChangeVehicleDriver: " + e.getMessage());
                        }

                        // $DRIVER$ is filled with the name captured when the item was tapped.
                        String msg = MainMenuActivity.this.getString(R.string.cdd_send_confirm)
                                .replace("$DRIVER$", newDrvName[0]);

                        MainMenuActivity.this.displayUserMessage(msg, true);
                        driverDialog.dismiss();
                    }
                    else {
                        // The dialog stays open here, so the user can pick someone else or cancel.
                        MainMenuActivity.this.displayUserMessage(
                                MainMenuActivity.this.getString(R.string.cdd_send_same_driver)
                                        .replace("$DRIVER$", curr_driver), false);
                    }
                }
            });

            // Cancel button
            Button cdd_cancel_btn = (Button) crewMemberRelativeLayout.findViewById(R.id.cdd_cancel_btn);
            cdd_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            driverDialog.dismiss();
                        }
                    }, 150 /*delay*/);
                }
            });

            driverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            driverDialog.setContentView(crewMemberRelativeLayout);
            // Back and outside taps do not close it; only a successful OK or Cancel does.
            driverDialog.setCancelable(false);
            driverDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            driverDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            driverDialog.show();
        }
        catch (Exception ex){
            PdaApp.logToLogFile("Error in ShowJobNotesDialog()");
        }
    }

    private void showBottomSheet() {
        MainMenuBottomSheet menuSheet = new MainMenuBottomSheet(this);
        menuSheet.setOnLogOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Log out goes through onBackPressed so it gets the same connectivity,
                // pending-message and inspection checks as the back button.
                onBackPressed();
            }
        });
        menuSheet.setOnVolumeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenDialogForNotificationVolume();
            }
        });
        menuSheet.setOnSendLogClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenErrorLogList();
            }
        });
        // change Driver
        if (CrewMemberIds.size() == 1)
            menuSheet.hideChangeDriver();
        else
            menuSheet.setOnChangeDriverClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenChangeDriverDialog();
                }
            });
        menuSheet.ShowBottomSheet();
    }

    @Override
    protected void onSoftUpdateDownloadSuccess(String currentVersion, String newVerion, String newVersionNotes) {
        super.onSoftUpdateDownloadSuccess(currentVersion, newVerion, newVersionNotes);
        Intent intent = new Intent(this, SoftwareUpdatePrompt.class);
        // The two flags are separate bits, so adding them gives the same value as OR-ing them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.zalrorix.ptransport.ACTION_CURR_VERSION", currentVersion);
        intent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION", newVerion);
        intent.putExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION_NOTES", newVersionNotes);
        startActivity(intent);
    }

    /**
     * Fills the spinner with the crew's driver records, skipping ids with no record; ArrayAdapter
     * shows each entry through its toString.
     */
    private void LoadCrewSpinner(Spinner crewSpinner) {
        ArrayList<DriverEntity> members = new ArrayList<>();
        for(int crewMemberId : CrewMemberIds) {
            DriverEntity driver = DriverManager.getInstance().getDriverById(crewMemberId);
            if(driver != null) {
                members.add(driver);
            }
        }

        ArrayAdapter<DriverEntity> dataAdapter = new ArrayAdapter<DriverEntity>(PdaApp.context,
                R.layout.spinner_layout, members);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        crewSpinner.setAdapter(dataAdapter);
    }

    /**
     * Opens the employee portal in a browser through ACTION_VIEW, using https, the configured
     * server address and the employee's GUID as the query value. With no GUID stored the user is
     * asked to set up a PIN instead.
     */
    private void openEmployeePortal(int empId) {
        String empGUID = ConfigManager.getInstance().getEmpGUID(empId);

        if(!BasicUtils.isNullOrEmpty(empGUID)) {
            String empPortalUrl = "https://" + ConfigManager.getInstance().getServerIp(PdaApp.context) + "/Employee/EmployeePortalLogin.aspx?empGUID=" + empGUID;
            // the employee GUID acts as a login credential, so it is kept out of the log
            PdaApp.logToLogFile("Employee Portal url: " + empPortalUrl.substring(0, empPortalUrl.indexOf('?')));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(empPortalUrl));
            startActivity(intent);
        }
        else {
            displayUserMessage("You have no PIN set up in your employee record in Patient Transport, please set one up and login again", false);
        }
    }

    private void ShowCrewSelectionDialog() {
        try {
            // The dialog is built only when there is at least one crew id; otherwise the user is
            // told none were found.
            if(CrewMemberIds != null && CrewMemberIds.size() > 0) {
                final Dialog crewDialog = new Dialog(this);
                RelativeLayout crewMemberRelativeLayout = (RelativeLayout) this.getLayoutInflater()
                        .inflate(R.layout.crew_member_select_dialog, null);

                Spinner crew_spinner = (Spinner) crewMemberRelativeLayout.findViewById(R.id.cms_crew_spinner);
                LoadCrewSpinner(crew_spinner);

                Button ok_btn = (Button) crewMemberRelativeLayout.findViewById(R.id.cms_ok_btn);
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selected DriverEntity comes from the list built in LoadCrewSpinner,
                        // so its id is a crew member's id.
                        DriverEntity selectedDriver = (DriverEntity) crew_spinner.getSelectedItem();
                        final int empId = selectedDriver.getId();
                        openEmployeePortal(empId);
                        crewDialog.dismiss();
                    }
                });

                Button cancel_btn = (Button) crewMemberRelativeLayout.findViewById(R.id.cms_cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        crewDialog.dismiss();
                    }
                });

                crewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                crewDialog.setContentView(crewMemberRelativeLayout);
                crewDialog.setCancelable(false);
                crewDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                crewDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                crewDialog.show();
            }
            else {
                displayUserMessage("Cannot find any crew member!", true);
            }
        }
        catch (Exception ex){
            PdaApp.logToLogFile("Error in ShowCrewSelectionDialog()");
        }
    }

    /**
     * Logs out through the service on a background thread, then stops it. completed is true only
     * when Logout returns true and stop raises nothing. On success the UI thread clears the
     * vehicle, stops the service, cancels notifications and reopens sign-in. On failure it tells
     * the user and lowers the stopping flag.
     */
    private void doLogOff(){
        MessageManagerService.isStopping = true;
        dialog = this.showProgressDialog(this);

        AsyncTask<Void, Void, Boolean> asyncStop = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean completed = false;
                try
                {
                    if(messageManagerService.Logout()) {
                        messageManagerService.stop(true);
                        completed = true;
                    }
                } catch (InterruptedException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return completed;
            }

            @Override
            protected void onPostExecute(Boolean complete) {
                if (complete) {
                    setVehicleId(null);
                    messageManagerService.UpdateConnectionNotification(1, "");

                    stopService(new Intent(MainMenuActivity.this, MessageManagerService.class));
                    NotificationUtils.GetInstance().cancelAll();
                    finish();

                    try
                    {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Intent myIntent = new Intent(MainMenuActivity.this, SignInActivity.class);
                    MainMenuActivity.this.startActivity(myIntent);
                    finish();
                }
                else{
                    displayUserMessage("Failed to logoff. Please try again.", false);
                    // Lowering the flag here lets the service carry on after a failed logoff.
                    MessageManagerService.isStopping = false;
                }
                // Cleared on both outcomes, before the progress dialog is dismissed.
                configManager.setAppExitAbnormally(false);
                dialog.dismiss();
            }
        };

        PdaApp.logToLogFile("MainMenuActivity.onBackPressed() - Executing AsyncTask");
        asyncStop.execute();
    }

    /**
     * Refreshes the unread-message, vehicle-run and responder-job badges for the current vehicle,
     * showing each only when its count is above zero: 3 unread shows "3", 0 hides the badge.
     * Without a vehicle id the badges are left as they are.
     */
    private void updateButtonCounters() {
        if (getVehicleId() == null) {
            return;
        }

        int unreadMessagesCount = textMessagesManager.getUnreadMessagesCountForVehicleId(getVehicleId());
        if (unreadMessagesCount > 0) {
            messagesText.setVisibility(View.VISIBLE);
            messagesText.setText(String.valueOf(unreadMessagesCount));
        } else {
            messagesText.setVisibility(View.GONE);
        }

        int recoveryRunCount = VehicleRunManager.getInstance().getVehicleRunCountForVehicle(getVehicleId());
        if (recoveryRunCount > 0) {
            recoveryCountText.setVisibility(View.VISIBLE);
            recoveryCountText.setText(String.valueOf(recoveryRunCount));
        } else {
            recoveryCountText.setVisibility(View.GONE);
        }

        int responderJobsCount = ResponderJobsManager.getInstance().getResponderJobsCountForVehicle(getVehicleId());
        if (responderJobsCount > 0) {
            responderJobCountText.setVisibility(View.VISIBLE);
            responderJobCountText.setText(String.valueOf(responderJobsCount));
        } else {
            responderJobCountText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the inspection request code is handled; if the inspection returns anything but
        // RESULT_OK the user stays on the menu with no prompt.
        switch (requestCode) {
            case REQUEST_CODE_VEHICLEINSPECTION:
                if (resultCode == RESULT_OK) {
                    logOffPrompt();
                }
        }
    }

    @Override
    public void onBackPressed() {
        //Make sure the user is connected before attempting to log off
        if (!MessageManagerService.isOnline() || !MessageManagerService.connectionSuccess) {
            displayUserMessage("Can't Logoff, no network connection available. Please wait...", false);
            return;
        }

        // Any connection status other than 4 blocks log-off with a wait message.
        if (MessageManagerService.currConnectionStatus != 4) {
            displayUserMessage("Please wait...", false);
            return;
        }

        //There must be nothing to send to perform a log off
        int outgoingMessages = MessageManager.getInstance().getAllOutgoingMessagesCount();
        Short templateId = VehicleManager.getInstance().getPreLogoffTemplateIdByVehicleId(getVehicleId());
        if (outgoingMessages > 0) {
            // With 2 queued messages the user sees "Can't logoff. There are [2] pending messages
            // waiting to be sent."
            String logOffMessage = "Can't logoff. There are [" + outgoingMessages + "] pending messages waiting to be sent.";
            displayUserMessage(logOffMessage, false);
            return;
        }

        // The inspection screen opens only when the vehicle has a pre-logoff template, the
        // template record exists, the inspection is due for SignInActivity's crew and the template
        // has items. A template with no items is logged and goes straight to the prompt, as do all
        // other cases.
        if (templateId != null) {
            VehicleInspectionTemplateEntity entity = VehicleInspectionTemplateManager.getInstance().getTemplateById(templateId);

            boolean isPreLogoffInspectionDue = VehicleInspectionManager.getInstance().isPreLogoffInspectionDue(getVehicleId(), SignInActivity.CrewMemberIds);
            if (isPreLogoffInspectionDue && entity != null) {
                if (VehicleInspectionTemplateManager.getInstance().hasVehicleTemplateGotAnyItems(templateId)) {
                    currentImageFile = PdaApp.STORAGE_INSPECTIONIMAGES_FOLDER;
                    displayUserMessage(R.string.vehicle_inspection_required, true);

                    //show vehicle inspection activity
                    Intent intent = new Intent(this, VehicleInspectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("VehicleInspectionActivity.FROM_LOGOFF_SCREEN", true);
                    intent.putExtra("VehicleInspectionActivity.TEMPLATE_ID", templateId);
                    intent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
                    intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", 0);
                    // Started for a result so onActivityResult can continue to the log-off prompt
                    // once the inspection is completed.
                    startActivityForResult(intent, REQUEST_CODE_VEHICLEINSPECTION);
                } else {
                    PdaApp.logToLogFile(getString(R.string.vehicle_inspection_failed_to_start_no_item));
                    displayUserMessage(R.string.vehicle_inspection_failed_to_start_no_item, true);
                    logOffPrompt();
                }
            } else {
                logOffPrompt();
            }
        } else {
            logOffPrompt();
        }
    }

    /**
     * Asks the user to confirm log-off. When a shift is in progress, a shift warning and two blank
     * lines go before the prompt, and the No button shows the shifts label instead of "not now".
     * Yes runs doLogOff; No lowers the stopping flag and, with a shift in progress, opens the
     * shift list after 200 ms.
     */
    private void logOffPrompt() {
        boolean hasCurrentShift = VehicleShiftManager.getInstance().isThereAShiftInProgress(getVehicleId());
        StringBuilder logOffPrompt = new StringBuilder();
        if (hasCurrentShift){
            logOffPrompt.append(getResources().getString(R.string.vs_log_off_msg));
            logOffPrompt.append(DisplayUtils.newLine(2));
        }
        logOffPrompt.append(getResources().getString(R.string.log_off_prompt));


        String noBtnText = getString(hasCurrentShift ? R.string.vs_show_shifts_btn_label : R.string.general_not_now_button);
        final YesNoPromptDialog promptDialog = new YesNoPromptDialog(MainMenuActivity.this, "", logOffPrompt.toString(), noBtnText);
        promptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogOff();
                promptDialog.dismissDialog();
            }
        });
        promptDialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageManagerService.isStopping = false;
                promptDialog.dismissDialog();
                // hasCurrentShift is effectively final, so the listener can read the value taken
                // when the prompt was built.
                if (hasCurrentShift){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainMenuActivity.this, VehicleShiftsActivity.class);
                            startActivity(intent);
                        }
                    }, 200);
                }
            }
        });

        promptDialog.show();
    }

    /**
     * Consumes the ordered new-message broadcast so lower-priority receivers do not get it, then
     * refreshes the badges.
     */
    private class NewTextMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            updateButtonCounters();
        }
    }

    /**
     * Shows the status text from the reply, refreshes the badges and cancels the pending timeout
     * so the timeout message does not follow the reply.
     */
    private class RequestRunReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            String msgStatus = intent.getStringExtra("com.zalrorix.ptransport.ACTION_REQUEST_RUN_MSG");
            displayUserMessage(msgStatus, true);
            updateButtonCounters();
            stopRequestRunTimer();
        }
    }
}
