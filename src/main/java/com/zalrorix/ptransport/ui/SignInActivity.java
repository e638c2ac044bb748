/*
 * Runs the sign-in flow on one screen with three stacked panels: a PIN pad for a chosen vehicle, a
 * crew-member picker and an optional drug-box picker, with only one panel visible at a time. A
 * valid PIN calls doSignIn, which shows the crew panel. The crew continue button either opens the
 * drug-box panel or calls completeSignIn, which either forces a vehicle inspection or starts the
 * messaging service and logs in before opening the main menu. Choices are kept in the shared
 * CrewMemberIds and DrugBoxIds lists and in the driver and vehicle ids set through inherited
 * setters. Back navigation unwinds the panels in reverse, clearing choices, and on the PIN panel
 * asks whether to quit.
 */
package com.zalrorix.ptransport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.autoupdater.AutoUpdater;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.bottomSheet.SignInBottomSheet;
import com.zalrorix.ptransport.ui.controls.CrewMemberItem;
import com.zalrorix.ptransport.ui.controls.DrugBoxListItem;
import com.zalrorix.ptransport.ui.dialogs.DisplayMessageDialog;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also hosts a bottom-sheet menu with quit, update check, configuration reload and a PIN-protected
 * settings entry.
 */
public class SignInActivity extends BaseActivity {
    /**
     * Used as the key of a boolean intent extra, not as an intent action; when the extra is true,
     * onCreate starts a soft-update check.
     */
    public static final String ACTION_START_SOFT_UPDATE = "com.zalrorix.ptransport.ACTION_START_SOFT_UPDATE";
    /**
     * Milliseconds (25 s) that reloadConfiguration waits for new configuration before showing the
     * failure message; onConfigUpdated cancels that wait.
     */
    private static final int REFRESH_TIMEOUT = 25000;
    /**
     * Digits typed on the PIN pad, appended one button at a time; reset to empty after a wrong PIN
     * or when backing out of the crew panel.
     */
    private String enteredPin = "";
    /**
     * Its progress is the number of digits entered, from 0 to 4.
     */
    private RatingBar pinIndicator;
    private NestedScrollView sign_in_pin_scrollview;
    private NestedScrollView sign_in_drug_box_scrollview;
    private NestedScrollView sign_in_crew_scrollview;
    private LinearLayout sign_in_crew_members_items_lyt;
    private LinearLayout sign_in_drug_boxes_items_lyt;
    private Spinner vehicleSpinner;
    private Spinner sign_in_drug_boxes_spinner;
    private Spinner sign_in_crew_members_spinner;
    private List<VehicleEntity> vehicles;
    private Button sign_in_crew_members_continue_btn;
    private Button sign_in_drug_boxes_continue_btn;
    /**
     * Armed in reloadConfiguration and cancelled in onConfigUpdated; null until the first reload.
     */
    private Timer refreshParamsTimer;
    /**
     * One progress dialog reference shared by reload, quit and sign-in; each of them overwrites it
     * with a new dialog.
     */
    private AlertDialog dialog;
    private FloatingActionButton menu_option;
    /**
     * Reassigned each time the settings PIN dialog opens; the dialog's listeners read it.
     */
    private TextInputEditText txtPin;

    public SignInActivity() {
        // Passes the sign-in title and three flags to the base constructor.
        super(R.string.sign_in_title, false, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_in);

        sign_in_pin_scrollview = findViewById(R.id.sign_in_pin_scrollview);
        sign_in_crew_scrollview = findViewById(R.id.sign_in_crew_scrollview);
        sign_in_drug_box_scrollview = findViewById(R.id.sign_in_drug_box_scrollview);
        vehicleSpinner = findViewById(R.id.sign_in_vehicles_spinner);
        sign_in_drug_boxes_spinner = findViewById(R.id.sign_in_drug_boxes_spinner);
        sign_in_drug_boxes_items_lyt = findViewById(R.id.sign_in_drug_boxes_items_lyt);
        sign_in_drug_boxes_continue_btn = findViewById(R.id.sign_in_drug_boxes_continue_btn);
        pinIndicator = findViewById(R.id.sign_in_pin_indicator);
        sign_in_crew_members_spinner = findViewById(R.id.sign_in_crew_members_spinner);
        sign_in_crew_members_items_lyt = findViewById(R.id.sign_in_crew_members_items_lyt);
        sign_in_crew_members_continue_btn = findViewById(R.id.sign_in_crew_members_continue_btn);

        // Every launch starts on the PIN panel, with the crew and drug-box panels hidden.
        sign_in_crew_scrollview.setVisibility(View.GONE);
        sign_in_drug_box_scrollview.setVisibility(View.GONE);
        sign_in_pin_scrollview.setVisibility(View.VISIBLE);

        // Drops any driver, crew and drug boxes left from an earlier session, so the pickers start
        // empty.
        setDriverId(null);
        CrewMemberIds.clear();
        DrugBoxIds.clear();

        initialiseVehicleSpinner();
        // The crew list is empty at this point, so no crew member is excluded from the spinner.
        initializeCrewMembersSpinner(CrewMemberIds.toArray());
        // Must follow spinner setup, because it searches the spinner's items for the last crew id.
        setLastSelectedCrew();

        pinIndicator.setProgress(0);

        setMenuOptionBtn();


        // Defaults to false, so a normal launch skips the update check.
        boolean openFromNotification = getIntent().getBooleanExtra(ACTION_START_SOFT_UPDATE, false);
        if (openFromNotification) {
            checkForSoftUpdate();
        }
        ImageView imgPanic = findViewById(R.id.panicBtn);
        // The panic button is hidden on the sign-in screen.
        imgPanic.setVisibility(View.GONE);

        // check if the app is allowed to post notifications.
        if (!NotificationUtils.GetInstance().isPostNotificationAllowed()) {
            // display a dialog to open the Android Settings.
            OpenDialogForNotificationSettings();
        }

        // Runs last in onCreate, after the notification-settings dialog may already have opened.
        showAppExitAbnormallyAlert();
    }

    /**
     * Shows the abnormal-exit alert when the stored flag is set, then clears the flag so the alert
     * appears only once per abnormal exit.
     */
    private void showAppExitAbnormallyAlert() {
        if (configManager.hasAppExitAbnormally()) {
            // if app was closed abnormally then let the user know.
            PdaApp.logToLogFile("App exit abnormally - alert shown");
            YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "Error",
                    "RMS App was not properly closed.\n\n" +
                            "If you see this error often, it may be due to the phone trying to conserve battery. " +
                            "The website DontKillMyApp.com explains this and how to work around it, " +
                            "or alternatively, contact Northwind Support.\n\nWould you like to open DontKillMyApp.com?",
                    this.getString(R.string.general_not_now_button));
            yesNoPromptDialog.setOnYesClickListener(view -> {
                try {
                    // ACTION_VIEW hands the web address to whatever app handles it; any failure,
                    // such as no such app, is only logged, and the dialog closes either way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com")));
                    PdaApp.logToLogFile("opening dontkillmyapp site...");
                } catch (Exception e) {
                    PdaApp.logToLogFile("error opening dontkillmyapp site: " + Log.getStackTraceString(e));
                }
                yesNoPromptDialog.dismissDialog();
            });
            yesNoPromptDialog.show();
            // reset the flag
            configManager.setAppExitAbnormally(false);
        }
    }

    private void setMenuOptionBtn() {
        menu_option = findViewById(R.id.bottom_bar_fb_menu_button);
        // The menu button may be missing from the layout, so a click listener is attached only
        // when it is found.
        if (menu_option != null) {
            menu_option.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    menuOptionBtnClicked();
                }
            });
        }
    }

    private void menuOptionBtnClicked() {
        SignInBottomSheet signInBottomSheet = new SignInBottomSheet(this);
        // Quit goes through onBackPressed, so it prompts to quit only on the PIN panel; on the
        // crew or drug-box panel it steps back one panel instead.
        signInBottomSheet.setOnQuitClickListener(view -> {
            // close app
            onBackPressed();
        });
        signInBottomSheet.setOnCheckUpdateClickListener(view -> {
            // check for update
            doSoftUpdateCheck();
        });
        signInBottomSheet.setOnReloadClickListener(view -> {
            reloadConfiguration();
        });
        signInBottomSheet.setOnSettingsClickListener(view -> {
            openDialogForPin();
        });
        signInBottomSheet.ShowBottomSheet();
        // The button is disabled for 800 ms after the sheet opens, so a quick double tap cannot
        // open a second sheet.
        menu_option.setClickable(false);
        new Handler().postDelayed(() -> menu_option.setClickable(true), 800);
    }

    /**
     * Opens a modal dialog that asks for the settings PIN before opening Settings. Each action
     * waits for the dialog_high_actionDelay resource value.
     */
    private void openDialogForPin() {
        int delay = getResources().getInteger(R.integer.dialog_high_actionDelay);
        final Dialog d = new Dialog(this);
        RelativeLayout dialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_sign_in_pin, null);
        txtPin = dialogLayout.findViewById(R.id.sipd_desc);

        dialogLayout.findViewById(R.id.sipd_ok).setOnClickListener(
                v -> txtPin.postDelayed(() -> {
                    // Compares the typed text with the stored settings PIN. On a match it hides
                    // the keyboard, closes the dialog and opens Settings; otherwise a toast
                    // appears and the dialog stays open for another try.
                    String sPin = txtPin.getText().toString();
                    String confirmPin = configManager.getPdaSettingPin(PdaApp.context);

                    if (sPin.equals(confirmPin)) {
                        hideSoftKeyboard(txtPin);
                        d.dismiss();
                        Intent intent = new Intent(this, Settings.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Incorrect pin", Toast.LENGTH_SHORT).show();
                    }
                }, delay));

        dialogLayout.findViewById(R.id.sipd_close).setOnClickListener(
                v -> {
                    hideSoftKeyboard(txtPin);
                    txtPin.postDelayed(d::dismiss, delay);
                });

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(dialogLayout);

        // Not cancelable, so only the OK and close buttons can close the dialog.
        d.setCancelable(false);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.show();

        // Focus and the soft keyboard are requested after the same delay, once the dialog has been
        // shown.
        txtPin.postDelayed(() -> {
            txtPin.requestFocus();
            showSoftKeyboard(txtPin);
        }, delay);
    }

    /**
     * Reloads configuration from the server. It shows a progress dialog, starts comms, then starts
     * the message service and requests parameter data. A success is finished in onConfigUpdated;
     * each failure path closes the dialog and shows the refresh-failed message.
     */
    private void reloadConfiguration() {
        dialog = showProgressDialog(SignInActivity.this);

        StartCommsTask startCommsTask = new StartCommsTask(this, messageManagerService,
                new StartCommsListener() {
                    @Override
                    public void onCommsStartSuccess() {
                        // Armed before the request is sent, so if no configuration arrives within
                        // REFRESH_TIMEOUT the user still sees the failure and the dialog closes.
                        refreshParamsTimer = new Timer();
                        refreshParamsTimer.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            // TimerTask runs on the timer's own thread, so
                                                            // dialog and message work is posted to the UI
                                                            // thread.
                                                            runOnUiThread(() -> {
                                                                displayUserMessage(R.string.sign_in_refresh_failed, true);
                                                                dialog.dismiss();
                                                            });
                                                        }
                                                    },
                                REFRESH_TIMEOUT);
                        try {
                            // A false result means the service did not start, so no request is
                            // sent and the dialog closes at once.
                            boolean success = messageManagerService.start(false);
                            if (success) {
                                messageManager.requestParamsData(PdaApp.getDeviceId_2());
                            } else {
                                dialog.dismiss();
                                displayUserMessage(R.string.sign_in_refresh_failed, false);
                            }
                        } catch (Exception ex) {
                            dialog.dismiss();
                            displayUserMessage(R.string.sign_in_refresh_failed, true);
                        }
                    }

                    @Override
                    public void onCommsStartFailure() {
                        // The service is stopped when comms fail to start.
                        messageManagerService.stop(false);
                        dialog.dismiss();
                        displayUserMessage(R.string.sign_in_refresh_failed, true);
                    }
                });

        startCommsTask.startComms();
    }

    /**
     * Menu version of the update check: it logs the click and runs AutoUpdater on a new thread so
     * the check stays off the UI thread. It does nothing but show a message when offline.
     */
    private void doSoftUpdateCheck() {
        if (MessageManagerService.isOnline()) {
            PdaApp.logToLogFile("sign in menu soft update btn clicked, checking for soft update.");
            Thread browserThread = new Thread(new Runnable() {
                public void run() {
                    AutoUpdater.getInstance().CheckForSoftwareUpdate(SignInActivity.this);
                }
            });
            browserThread.start();
        } else {
            displayUserMessage("No internet connection, cannot check for update.", true);
        }
    }

    /**
     * Used when launched from the update notification. It does the same check as doSoftUpdateCheck
     * without logging and shows the offline message from a string resource.
     */
    private void checkForSoftUpdate() {
        if (MessageManagerService.isOnline()) {
            Thread thread = new Thread(() -> AutoUpdater.getInstance().CheckForSoftwareUpdate(SignInActivity.this));
            thread.start();
        } else {
            displayUserMessage(getString(R.string.general_cannot_download_update), true);
        }
    }

    /**
     * Handles each PIN-pad digit. The button's text is appended and the indicator follows the
     * length while it is at most 4. From the fourth digit on, the PIN is checked against the
     * selected vehicle: typing 1, 2, 3 gives progress 3, and typing 7 then gives progress 4 and
     * checks "1237".
     */
    public void onNumberBtnClick(View view) {
        Button btnDig = (Button) view;
        this.enteredPin += btnDig.getText();
        if (this.enteredPin.length() <= 4) {
            this.pinIndicator.setProgress(enteredPin.length());
        }
        if (enteredPin.length() >= 4) {
            // PIN complete: validate it for the selected vehicle
            int vehicleSpinnerIndex = this.vehicleSpinner.getSelectedItemPosition();
            // AdapterView returns null for a negative position or a missing adapter, so with no
            // vehicles loaded nothing below runs.
            final VehicleEntity selectedVehicle = (VehicleEntity) this.vehicleSpinner.getItemAtPosition(vehicleSpinnerIndex);
            if (selectedVehicle != null) {
                final Integer vehicleId = selectedVehicle.getId();

                // store to settings for next time
                configManager.StoreLogonDetailsForNextTime(PdaApp.context, vehicleId);

                if (configManager.validateLogin(vehicleId, enteredPin)) {
                    PdaApp.logToLogFile("Valid PIN entered...");
                    // When the API level has expired or expires soon, sign-in waits for the user
                    // to acknowledge a warning dialog.
                    if (ApilevelExpiresIn2Months || ApilevelExpired) {
                        DisplayMessageDialog displayMessageDialog = new DisplayMessageDialog(SignInActivity.this, "");
                        if (ApilevelExpired) {
                            displayMessageDialog.setTitleText(getString(R.string.sign_in_API_level_expired));
                            displayMessageDialog.setBodyText(getString(R.string.splash_status_validation_request_API_level_expired));
                        } else if (ApilevelExpiresIn2Months) {

                            displayMessageDialog.setTitleText(getString(R.string.sign_in_API_level_espires_in_2months));
                            // The "xxxx" placeholder in the message is replaced with the formatted
                            // expiry date.
                            displayMessageDialog.setBodyText(getString(R.string.splash_status_validation_request_API_level_expires_in_2months).replace("xxxx", DisplayUtils.formatDateAsDDMMYY(ApilevelExpiryDate)));
                        }
                        displayMessageDialog.setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In both warning cases, pressing OK still signs in.
                                doSignIn(vehicleId);
                            }
                        });
                        displayMessageDialog.show();
                    } else {
                        // Without a warning, sign-in runs 500 ms later on the main thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doSignIn(vehicleId);
                            }
                        }, 500);
                    }

                } else {
                    // After 250 ms the wrong-PIN message is shown and the digits and indicator are
                    // reset, so the next press starts a new PIN.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            displayUserMessage(R.string.sign_in_incorrect_pin, false);
                            enteredPin = "";
                            pinIndicator.setProgress(0);
                        }
                    }, 250);
                }
            }
        }
    }

    public void sign_in_pinpad_delete_btn_click(View view) {
        // On an empty PIN the press is ignored; otherwise the last digit is removed and the
        // indicator follows the new length.
        if (this.enteredPin.length() > 0) {
            this.enteredPin = this.enteredPin.substring(0, this.enteredPin.length() - 1);
            this.pinIndicator.setProgress(enteredPin.length());
        }
    }

    /**
     * Rebuilds the vehicle spinner from all stored vehicles and selects the last vehicle used. The
     * adapter is cleared first, so if loading throws, the exception is swallowed and the spinner
     * stays empty.
     */
    private void initialiseVehicleSpinner() {
        try {
            vehicleSpinner.setAdapter(null);
            vehicles = VehicleManager.getInstance().getAllVehicles();
            ArrayAdapter<VehicleEntity> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, vehicles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vehicleSpinner.setAdapter(adapter);
            setSelectedVehicle(configManager.getLastLoggedOnVehicleId(this));
        } catch (Exception ignored) {
            // do nothing
        }
    }

    private void setSelectedVehicle(int vehicleId) {
        // -1 means no vehicle is stored, so the selection is left alone; the same happens when no
        // item matches the id.
        if (vehicleId == -1)
            return;

        for (int i = 0; i < vehicleSpinner.getCount(); i++) {
            if (((VehicleEntity) vehicleSpinner.getItemAtPosition(i)).getId() == vehicleId) {
                vehicleSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Starts the crew step for a validated vehicle. It sets the vehicle id, clears crew and
     * employee GUIDs, clears the inventory-check due date, shows the crew panel and creates the
     * device id file when none exists.
     */
    public void doSignIn(Integer vehicleId) {
        setVehicleId(vehicleId);
        CrewMemberIds.clear();
        ConfigManager.getInstance().setEmpGUIDs(null);
        ConfigManager.getInstance().setVehInventoryCheckDueDt(PdaApp.context, "", false);
        this.sign_in_pin_scrollview.setVisibility(View.GONE);
        this.sign_in_drug_box_scrollview.setVisibility(View.GONE);
        this.sign_in_crew_scrollview.setVisibility(View.VISIBLE);
        this.SetHeaderTitle(this.getString(R.string.sign_in_crew_members_title));
        // With the crew list just cleared, this disables the crew continue button.
        enableDisableCrewMemberContinueBtn();
        String deviceIdFromFile = PdaApp.getDeviceIdFromFile();
        if (deviceIdFromFile == null)
            PdaApp.createDeviceIdFile();
    }

    public void sign_in_drug_boxes_add_btn_click(View view) {
        // A box linked to no vehicle, or to the signed-in vehicle, is added at once; one linked to
        // another vehicle needs confirmation first, and the prompt shows that vehicle's
        // registration or "N/A" when that vehicle is not found.
        if (this.sign_in_drug_boxes_spinner.getSelectedItem() != null) {
            final DrugBoxEntity dbEntity = (DrugBoxEntity) this.sign_in_drug_boxes_spinner.getSelectedItem();
            if (dbEntity.getAssignedVehicleId() != null && !dbEntity.getAssignedVehicleId().equals(getVehicleId())) {
                VehicleEntity vehicle = VehicleManager.getInstance().getVehicleById(dbEntity.getAssignedVehicleId());
                String vehicleReg = (vehicle != null) ? vehicle.getReg() : "N/A";

                final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",
                        String.format(getString(R.string.sign_in_drug_box_already_assigned), vehicleReg), null);

                yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        yesNoPromptDialog.dismissDialog();
                        addDrugBoxToList(dbEntity);
                    }
                });
                yesNoPromptDialog.show();
            } else {
                addDrugBoxToList(dbEntity);
            }
        }
    }

    /**
     * Adds a row for the box, records its id and rebuilds the spinner so the box is no longer
     * offered.
     */
    private void addDrugBoxToList(DrugBoxEntity dbEntity) {
        DrugBoxListItem drugBoxListItem = new DrugBoxListItem(this, dbEntity);
        drugBoxListItem.setOnDeleteListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeDrugBoxFromList(view);
            }
        });
        sign_in_drug_boxes_items_lyt.addView(drugBoxListItem);
        DrugBoxIds.add(dbEntity.getId());
        initialiseDrugBoxesSpinner();
    }

    private void removeDrugBoxFromList(View view) {
        // The cast requires the view passed to the delete listener to be the list row itself.
        DrugBoxListItem selectedDrugBox = (DrugBoxListItem) view;
        this.sign_in_drug_boxes_items_lyt.removeView(view);
        DrugBoxIds.remove(selectedDrugBox.GetDrugBox().getId());
        initialiseDrugBoxesSpinner();
    }

    public void sign_in_drug_boxes_continue_btn_click(View view) {
        completeSignIn();
    }

    private void initialiseDrugBoxesSpinner() {
        ArrayAdapter<DrugBoxEntity> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout,
                DrugBoxManager.getInstance().getAllDrugBoxesExcept(DrugBoxIds.toArray()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sign_in_drug_boxes_spinner.setAdapter(adapter);
        // The button label shows the row count from the layout, so it matches the boxes listed;
        // after adding two boxes it shows 2.
        this.sign_in_drug_boxes_continue_btn.setText(this.getString(R.string.sign_in_drug_boxes_selected,
                sign_in_drug_boxes_items_lyt.getChildCount()));
    }

    /**
     * Used when entering the drug-box panel and when backing out of it, so each visit starts with
     * no boxes chosen.
     */
    private void resetDrugBoxesSelection() {
        DrugBoxIds.clear();
        this.sign_in_drug_boxes_items_lyt.removeAllViews();
        initialiseDrugBoxesSpinner();
    }

    /**
     * Crew already chosen are excluded, so each member can be added only once.
     */
    private void initializeCrewMembersSpinner(Object[] excludedIds) {
        ArrayAdapter<DriverEntity> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout,
                DriverManager.getInstance().getCrewMembers(excludedIds));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sign_in_crew_members_spinner.setAdapter(adapter);
    }

    public void sign_in_crew_members_add_btn_click(View view) {
        // don't allow to add more than Maximum Configured crewMembers
        if (CrewMemberIds.size() >= MaxCrewMembers.intValue()) {
            displayUserMessage("Can't add more than " + MaxCrewMembers + " crew members.", false);
            return;
        }

        if (this.sign_in_crew_members_spinner.getSelectedItem() != null) {
            DriverEntity driver = (DriverEntity) this.sign_in_crew_members_spinner.getSelectedItem();
            int id = ((DriverEntity) this.sign_in_crew_members_spinner.getSelectedItem()).getId();
            CrewMemberIds.add(id);
            initializeCrewMembersSpinner(CrewMemberIds.toArray());
            enableDisableCrewMemberContinueBtn();
            // Each added member becomes the stored last crew id, so the latest one added is
            // preselected on the next launch.
            configManager.setLastLoggedOnCrewId(id);
            CrewMemberItem crewMemberItem = new CrewMemberItem(this, id, driver.getName(), true,
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // Driver-select handler: every other row, matched by its string tag,
                            // is set back to a plain crew member, and this member's id becomes the
                            // driver id.
                            int num = sign_in_crew_members_items_lyt.getChildCount();
                            for (int i = 0; i < num; i++) {
                                CrewMemberItem v = (CrewMemberItem) sign_in_crew_members_items_lyt.getChildAt(i);
                                if (v != null && !v.getTag().toString().equals(String.valueOf(id))) {
                                    v.setAsCrewMember();
                                }
                                setDriverId((short) id);
                            }
                        }
                    },
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            removeCrewFromList(view);
                        }
                    });

            // The string tag is what the driver-select handler compares to tell rows apart.
            crewMemberItem.setTag(String.valueOf(id));
            this.sign_in_crew_members_items_lyt.addView(crewMemberItem);


        }
    }

    private void removeCrewFromList(View view) {
        CrewMemberItem removedView = ((CrewMemberItem) view);
        // Removing the driver's row clears the driver id, so the driver must be chosen again.
        if (removedView.isDriver()) setDriverId(null);
        int driverId = removedView.getCrewMemberId();
        this.sign_in_crew_members_items_lyt.removeView(view);
        // The iterator removes every entry equal to the id while looping; the == check unboxes
        // each Integer and compares its value.
        Iterator<Integer> itr = CrewMemberIds.listIterator();
        while (itr.hasNext()) {
            if (driverId == itr.next())
                itr.remove();
        }
        initializeCrewMembersSpinner(CrewMemberIds.toArray());
        enableDisableCrewMemberContinueBtn();
    }

    /**
     * Used when backing out to the PIN panel: it clears crew, driver, rows and the continue button
     * state.
     */
    private void resetCrewMemberSelection() {
        CrewMemberIds.clear();
        setDriverId(null);
        this.sign_in_crew_members_items_lyt.removeAllViews();
        initializeCrewMembersSpinner(CrewMemberIds.toArray());
        enableDisableCrewMemberContinueBtn();
    }

    private void setLastSelectedCrew() {
        try {
            Integer crewId = ConfigManager.getInstance().getLastLoggedOnCrewId();
            // No stored crew id means nothing is preselected; any exception while searching is
            // ignored.
            if (crewId == null)
                return;

            for (int i = 0; i < sign_in_crew_members_spinner.getCount(); i++) {
                if (((DriverEntity) sign_in_crew_members_spinner.getItemAtPosition(i)).getId() == crewId) {
                    sign_in_crew_members_spinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception ignored) {
            // do nothing
        }
    }

    private void enableDisableCrewMemberContinueBtn() {
        // Continue is enabled, with white text, only when at least one crew member is chosen;
        // otherwise it is disabled with black text.
        boolean enable = (CrewMemberIds.size() > 0);
        this.sign_in_crew_members_continue_btn.setEnabled(enable);
        this.sign_in_crew_members_continue_btn.setTextColor(ContextCompat.getColor(PdaApp.context,
                (enable) ? R.color.white : R.color.black));
        // The panic button is hidden again each time the crew state changes.
        ImageView imgPanic = findViewById(R.id.panicBtn);
        imgPanic.setVisibility(View.GONE);
    }

    public void sign_in_crew_members_continue_btn_click(View view) {
        // No crew shows a hint. A single member becomes the driver automatically: for crew [17],
        // driver id 17 is set through Short.valueOf. Two or more members require a driver to be
        // picked from a row first.
        if (CrewMemberIds.size() == 0) {
            displayUserMessage(R.string.sign_in_crew_members_info, false);
            return;
        } else if (CrewMemberIds.size() == 1) {
            setDriverId(Short.valueOf(CrewMemberIds.get(0).toString()));
        }

        if (getDriverId() == null) {
            displayUserMessage(R.string.sign_in_crew_members_set_driver_info, false);
            return;
        }

        boolean isDrugBoxFeatureEnabled = ConfigManager.getInstance().isDrugBoxManagementEnabled(this);
        // The && short-circuits, so drug boxes are only queried when the feature is enabled.
        boolean hasDrugBoxes = isDrugBoxFeatureEnabled && (DrugBoxManager.getInstance().getAllDrugBoxes().size() > 0);

        // With drug boxes available, the drug-box panel opens with an empty selection; otherwise
        // sign-in completes straight away.
        if (isDrugBoxFeatureEnabled && hasDrugBoxes) {
            // show drug boxes selection page.
            resetDrugBoxesSelection();
            this.sign_in_pin_scrollview.setVisibility(View.GONE);
            this.sign_in_crew_scrollview.setVisibility(View.GONE);
            this.sign_in_drug_box_scrollview.setVisibility(View.VISIBLE);
            this.SetHeaderTitle(this.getString(R.string.sign_in_drug_boxes_title));
        } else {
            // skip drug boxes selection and process sign in to the server.
            completeSignIn();
        }
    }

    /**
     * The next and previous navigation hooks do nothing on this screen.
     */
    @Override
    protected void onNextButtonClicked() { }

    @Override
    protected void onPreviousButtonClicked() { }

    /**
     * Finishes a successful reload. It cancels the timeout so the failure message cannot fire
     * later, reloads vehicles from the new data, stops the service ignoring errors, closes the
     * progress dialog and confirms success.
     */
    @Override
    protected void onConfigUpdated() {
        if (refreshParamsTimer != null) {
            refreshParamsTimer.cancel();
        }

        initialiseVehicleSpinner();

        try {
            messageManagerService.stop(false);
        } catch (Exception ignored) {
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        displayUserMessage(R.string.sign_in_refresh_success, false);
    }

    @Override
    public void onBackPressed() {
        // Back moves from the drug-box panel to the crew panel, from the crew panel to the PIN
        // panel, and on the PIN panel asks whether to quit.
        if (this.sign_in_drug_box_scrollview.getVisibility() == View.VISIBLE) {
            resetDrugBoxesSelection();
            this.sign_in_drug_box_scrollview.setVisibility(View.GONE);
            this.sign_in_crew_scrollview.setVisibility(View.VISIBLE);
            this.SetHeaderTitle(this.getString(R.string.sign_in_crew_members_title));
        } else if (this.sign_in_crew_scrollview.getVisibility() == View.VISIBLE) {
            // Going back to the PIN pad clears the digits and all crew, so a new PIN and a new
            // crew must be entered.
            this.enteredPin = "";
            this.pinIndicator.setProgress(0);
            resetCrewMemberSelection();
            this.sign_in_crew_scrollview.setVisibility(View.GONE);
            this.sign_in_pin_scrollview.setVisibility(View.VISIBLE);
            this.SetHeaderTitle(this.getString(R.string.sign_in_title));
        } else {
            // check if user wants to quit.
            promptToQuit();
        }
    }

    /**
     * On yes, marks the service as stopping, shows progress, stops the message service on a
     * background thread, then stops the Android service, clears notifications and ends the
     * process.
     */
    private void promptToQuit() {
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", this.getString(R.string.quit_prompt), null);
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PdaApp.logToLogFile("quite the app ok clicked");
                // Stop the service and quit the app.
                MessageManagerService.isStopping = true;
                dialog = showProgressDialog(SignInActivity.this);
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        messageManagerService.stop(false);
                        messageManagerService.stopService();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean ignored) {
                        stopService(new Intent(SignInActivity.this, MessageManagerService.class));
                        // clear all notifications.
                        NotificationUtils.GetInstance().cancelAll();
                        // System.exit ends the whole process.
                        System.exit(0);
                        // clear any pending heartbeat messages.
                        try {
                            messageManager.clearMessageByType(MessageType.HEARTBEAT);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }.execute();

                yesNoPromptDialog.dismissDialog();
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Records the login time, then checks whether the daily inspection for this vehicle and crew
     * is overdue. If it is overdue and the vehicle's template has items, an inspection is forced;
     * if the template has no items, the failure is logged and shown and the user stays here. If no
     * template id is found, nothing more happens. If the inspection is not overdue, login starts.
     */
    private void completeSignIn() {

        PdaApp.setPinLoginDateTime(new Date());
        if (VehicleInspectionManager.getInstance().isDailyVehicleInspectionOverdue(getVehicleId(), CrewMemberIds)) {
            // The daily inspection is overdue, so it has to be done before continuing.
            Short overdueTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId());
            if (overdueTemplateId != null) {
                if (VehicleInspectionTemplateManager.getInstance().hasVehicleTemplateGotAnyItems(overdueTemplateId)) {
                    displayUserMessage(R.string.vehicle_inspection_required, true);
                    Intent intent = new Intent(SignInActivity.this, VehicleInspectionActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing inspection activity and clears
                    // any activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("VehicleInspectionActivity.FORCED_INSPECTION", true);
                    intent.putExtra("VehicleInspectionActivity.FROM_LOGIN_SCREEN", true);
                    intent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
                    intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", 0);
                    startActivity(intent);
                    // This activity finishes, so once the forced inspection starts, Back does not
                    // return to sign-in.
                    finish();
                } else {
                    PdaApp.logToLogFile(getString(R.string.vehicle_inspection_failed_to_start_no_item));
                    displayUserMessage(R.string.vehicle_inspection_failed_to_start_no_item, true);
                }
            }
        } else {
            startMessageManagerService();
        }
    }

    /**
     * Starts the service and logs in on a background thread after a 200 ms pause, sending the crew
     * and drug-box id lists. On success it opens the main menu and finishes this activity.
     */
    public void startMessageManagerService() {
        dialog = showProgressDialog(SignInActivity.this);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    Thread.sleep(200);
                    messageManagerService.start(true);
                    messageManagerService.DoLogin(CrewMemberIds, DrugBoxIds, true);
                } catch (Exception exception) {
                    // On any exception the message and dialog close are posted to the UI thread,
                    // and returning false tells onPostExecute to stop.
                    runOnUiThread(() -> {
                        displayUserMessage("Failed to logIn. Please try again..." + exception.getMessage(), true);
                        dialog.dismiss();
                    });
                    return false;
                }
                // Success returns null, not true; onPostExecute treats anything but FALSE as
                // success.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Boolean.FALSE.equals gives false for null, so the null success result proceeds.
                if (Boolean.FALSE.equals(result)) {
                    return;
                }
                if (BaseActivity.CrewMemberIds.size() == 1) {
                    String driverName = DriverManager.getInstance().getDriverNameById(getDriverId());
                    // When only one crew member signed in, "$DRIVER$" in the message is replaced
                    // with that driver's name.
                    displayUserMessage(getString(R.string.sign_in_crew_members_only_crew).replace("$DRIVER$", driverName), true);
                }

                Intent intent = new Intent(SignInActivity.this, MainMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        }.execute((Void) null);
    }
}
