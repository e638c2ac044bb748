/*
 * Shows the jobs of one vehicle run in an expandable list and moves each job through its status
 * steps from a popup menu on each run item. onCreate reads the run id from the launching intent
 * through LoadJobList and prepareListData and builds a JobsListAdapter for it. onResume rebuilds
 * the list when the run's last-accepted time has changed. Tapping an item's menu stores that item
 * in currentRunItem and currentJobNumber, and every dialog, prompt and result handler after that
 * reads those fields. A status change goes through ShowDateTimeDialog or
 * ShowCompleteDateTimeDialog, then ValidateJobActionValues, then SendJobActionTimeAndReloadList,
 * which queues a message, advances the saved status and refreshes or removes the row; handover,
 * DNR check and forced forms run as separate activities that can interrupt that path.
 */
package com.zalrorix.ptransport.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.adapter.JobsListAdapter;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.CancellationReasonCodeEntity;
import com.zalrorix.ptransport.dbentities.CompletionCodeEntity;
import com.zalrorix.ptransport.dbentities.DelayTypeEntity;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.zalrorix.ptransport.dbentities.JobCompletionChecklistItemEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.entityManagers.CancellationReasonCodeManager;
import com.zalrorix.ptransport.entityManagers.CompletionCodeManager;
import com.zalrorix.ptransport.entityManagers.DelayTypeManager;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.JobCompletionChecklistItemManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftManager;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.zalrorix.ptransport.utils.PtsUtils;
import com.zalrorix.ptransport.utils.TimePickerUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the popup-menu listener so that onMenuItemClick receives each item chosen from the
 * per-item menu built in job_menu_option_clicked.
 */
public class JobListActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Request codes for startActivityForResult, used by StartNewHandover and openDNRCheckActivity.
     * onActivityResult matches them and, on RESULT_OK, reloads the current item's job so the row
     * shows the handover or DNR state that activity saved.
     */
    static final int HANDOVER_FORM_RESULT = 1;
    static final int DNR_CHECK_RESULT = 2;

    ExpandableListView expListView;

    /**
     * The app bar that holds the top bar, the bottom bar and the return button are brought back
     * into view by the collapse listener set in LoadJobList, since scrolling can slide them away.
     */
    MaterialToolbar topAppBar;
    BottomAppBar bottomAppBar;
    FloatingActionButton bottom_bar_fb_return_button;
    /**
     * A new popup is built on every menu tap. onMenuItemClick looks up the action item in it, and
     * CloseAnyActiveDialogs_Menu dismisses it when the run changes.
     */
    private PopupMenu jobDetailsPopupMenu;
    /**
     * Each dialog field holds the last instance created by its Show method, so
     * CloseAnyActiveDialogs_Menu can dismiss whichever is still open. A field keeps its old
     * instance after dismissal until the next show replaces it.
     */
    private Dialog delayDialog;
    private Dialog eventDialog;
    private Dialog mDateTimeDialog;
    private Dialog jobNotesDialog;
    private Dialog cancelJobDialog;
    /**
     * Its checked state is stored as the hide-completed setting, read back in onCreate and written
     * again by showCompletedChkListener.
     */
    private Switch job_list_show_completed_chk;


    /**
     * A new adapter replaces this one on every LoadJobList call. Handlers that refresh rows after
     * that use whichever adapter is current at the time they run.
     */
    JobsListAdapter listAdapter;

    /**
     * Read from the launching intent in prepareListData and re-read on each reload. It is -1 when
     * the extra is absent, and prepareListData then reports that the list failed to load.
     */
    private Integer currentRunId;
    /**
     * Set only in job_menu_option_clicked. Every menu action, dialog button and onActivityResult
     * reads the job through it, so a menu must have been opened before any of them runs.
     */
    private VehicleRunItemEntity currentRunItem;
    /**
     * The job id of the item whose menu was opened last. It is passed to the DNR check and form
     * summary activities.
     */
    private Integer currentJobNumber;
    /**
     * The run as it was last loaded. onResume compares its last-accepted time with a fresh read to
     * decide whether to rebuild the list.
     */
    private VehicleRunEntity currentRun;

    /**
     * Passes the job list title resource to BaseActivity along with three false flags.
     */
    public JobListActivity() {
        super(R.string.job_list_title, false,false, false);
    }

    /**
     * Compressed in onActivityResult when an image capture returns RESULT_OK.
     */
    File currentImageFile;

    /**
     * Lists several contact numbers in a single-choice dialog with no row preselected, since -1
     * means no checked position. The Call button reads the checked row from the dialog's own list
     * view and passes its text to CallCustomer, and Cancel closes the dialog.
     */
    private void ChooseAPhoneNumberToCall(String[] numbers) {
        AlertDialog.Builder phoneDialog = new AlertDialog.Builder(this);
        phoneDialog.setTitle("Choose Number to call");

        // Choosing a row only marks it as checked. The number is read when Call is pressed, so
        // this listener has nothing to do.
        phoneDialog.setSingleChoiceItems(numbers, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });

        phoneDialog.setPositiveButton("Call",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ListView lw = ((AlertDialog)dialog).getListView();
                // nothing to call until a number has been chosen
                if (lw.getCheckedItemPosition() < 0) {
                    return;
                }
                // The adapter holds the strings from numbers, so toString gives the number exactly
                // as listed.
                Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                String choosenNumber=checkedItem.toString();

                // the choosenNumber variable now has text of the select phone number
                CallCustomer(choosenNumber);

            }
        });

        phoneDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        phoneDialog.show();
    }

    /**
     * Trims the number, removes every space, percent-encodes the rest as UTF-8 and starts an
     * ACTION_CALL intent. For example " 07 123 " becomes tel:07123, and a leading + is encoded as
     * %2B. A SecurityException from a missing call permission shows the general error. Any other
     * failure, such as a null number or no app to handle the intent, lands in the outer catch and
     * shows the invalid-number message.
     */
    private void CallCustomer(String numberToCall)
    {
        try {
            numberToCall=numberToCall.trim();
            numberToCall=numberToCall.replace(" ","");
            String uri = "tel:"+ URLEncoder.encode(numberToCall, "UTF-8");
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            try{
                startActivity(callIntent);
            }
            catch (SecurityException e) {
                displayUserMessage(R.string.general_error_message,true);
            }
        }
        catch (Exception e)
        {
            displayUserMessage(R.string.job_menu_invalid_phone_number,true);
        }

    }

    /**
     * Inflates the job list, restores the hide-completed switch from configuration, stops header
     * taps from toggling groups, then loads the run's jobs with the layout animation and shows the
     * footer return button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_list);

        topAppBar = findViewById(R.id.topAppBar);
        bottomAppBar = findViewById(R.id.bottomAppBar);
        bottom_bar_fb_return_button = findViewById(R.id.bottom_bar_fb_return_button);
        job_list_show_completed_chk = findViewById(R.id.job_list_show_completed_chk);
        // The switch shows the stored hide-completed value, so checked means completed pickup and
        // drop-off items are hidden. The listener writes any change back to the same setting.
        job_list_show_completed_chk.setChecked(configManager.getHideCompletedPickupDropoff(this));
        job_list_show_completed_chk.setOnClickListener(showCompletedChkListener);

        // get the listview
        expListView = findViewById(R.id.lvExp);

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true marks the header click as handled, so the list's default expand
                // and collapse on a header tap does not happen.
                return true;
            }
        });

        // Passing true plays the layout animation on the first load. Reloads after a status or
        // delay change pass false so the list does not animate again.
        LoadJobList(true);
        ShowFooterReturnButton(true);
    }

    /**
     * The return button, the back press and the previous button all finish this activity. Job
     * changes are saved as they happen, so nothing is left to save here.
     */
    public void onReturnClicked(View v) {

        finish();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {

    }

    /**
     * The pin image inside the tapped view carries the run item id as text in its content
     * description. The id is parsed, the item and its job are looked up, and navigation is offered
     * to the pickup address for a pickup item and the drop-off address otherwise. A missing image,
     * item or job does nothing, while a description that is not a number throws
     * NumberFormatException.
     */
    public void job_address_clicked(View v2) {
        ImageView iv = v2.findViewById(R.id.job_group_item_child_Add_pin);
        if (iv != null) {

            long currentRunItemId = Long.parseLong(iv.getContentDescription().toString());
            VehicleRunItemEntity runItem = VehicleRunItemManager.getInstance().getRunItemById(currentRunItemId);

            if (runItem != null) {
                JobEntity currentJob = JobsManager.getInstance().getJobById(runItem.getItemJobId());
                if (currentJob != null) {
                    NavigateToMapPrompt(currentJob,runItem.IsItemTypePickup());
                    return;
                }
            }
        }
    }

    /**
     * The tapped row's content description holds the run item id. The method makes that item
     * current, records its job id, and builds a popup whose entries depend on the job's status and
     * the item's delay timer, so only actions that fit the current step are shown. A row without a
     * description, or an id with no stored item, opens no menu.
     */
    public void job_menu_option_clicked(View v) {

        // The clicked view must be a LinearLayout; any other view type throws ClassCastException
        // here.
        LinearLayout layout = (LinearLayout) v;

        if (layout.getContentDescription()!=null) {
            long currentRunItemId = Long.parseLong(layout.getContentDescription().toString());
            currentRunItem = VehicleRunItemManager.getInstance().getRunItemById(currentRunItemId);

            if (currentRunItem != null) {

                currentJobNumber=currentRunItem.getItemJobId();


                jobDetailsPopupMenu = new PopupMenu(this, v);
                try {
                    // force the popup menu to show its icons
                    Field[] fields = jobDetailsPopupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(jobDetailsPopupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jobDetailsPopupMenu.getMenuInflater()
                        .inflate(R.menu.job_list_item_group_child_menu, jobDetailsPopupMenu.getMenu());
                jobDetailsPopupMenu.setOnMenuItemClickListener(this);
                MenuItem changeStatusMenuItem=jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_action_btn);
                // The action entry is titled with the status the job moves to next, so an ACCEPTED
                // job shows the on-route title and a CLEAR_DROPOFF job shows the complete title.
                changeStatusMenuItem.setTitle(GetNextStatusTitle());

                // A pickup item hides the status action once the job has cleared pickup, because
                // the remaining steps belong to the drop-off item of the same job.
                if (currentRunItem.IsItemTypePickup() && (
                        currentRunItem.getItemJob().getJobStatus()==JobStatus.CLEAR_PICKUP ||
                        currentRunItem.getItemJob().getJobStatus()==JobStatus.AT_DROPOFF ||
                        currentRunItem.getItemJob().getJobStatus()==JobStatus.CLEAR_DROPOFF)) {
                    changeStatusMenuItem.setVisible(false);
                }

                // A drop-off item hides it while the job is still in a pickup stage. From
                // CLEAR_PICKUP onwards the drop-off item carries the status action.
                if (!currentRunItem.IsItemTypePickup() && (
                        currentRunItem.getItemJob().getJobStatus()== JobStatus.ACCEPTED ||
                        currentRunItem.getItemJob().getJobStatus()==JobStatus.ON_ROUTE ||
                        currentRunItem.getItemJob().getJobStatus()==JobStatus.AT_PICKUP)) {
                    changeStatusMenuItem.setVisible(false);
                }

                MenuItem dnrCheckMenuItem = jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_DNR_check_btn);
                dnrCheckMenuItem.setVisible(currentRunItem.getItemJob().canDoDNRCheck());

                MenuItem delayMenuItem = jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_delay_btn);
                // Manual delay entry is offered only when the job allows delays and no delay timer
                // is running on this item. A running timer is ended through its own entry, which
                // then opens the same delay dialog.
                delayMenuItem.setVisible(currentRunItem.getItemJob().canAddDelay() && !currentRunItem.isDelayTimerCurrentlyActive());
                
                MenuItem startDelayMenuItem = jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_start_delay_timer_btn);
                MenuItem endDelayMenuItem = jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_end_delay_timer_btn);

                // The start and end timer entries follow the run item's own rules, so at most the
                // applicable one of them is usually shown.
                startDelayMenuItem.setVisible(currentRunItem.canStartDelayTimer());
                endDelayMenuItem.setVisible(currentRunItem.canEndDelayTimer());

                MenuItem cancelMenuItem = jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_cancel_job_btn);
                // Cancelling is offered only while the job's numeric status id is below
                // CLEAR_PICKUP's id, so it follows the id order defined in JobStatus.
                if (currentRunItem.getItemJob().getJobStatus().getJobStatusId() < JobStatus.CLEAR_PICKUP.getJobStatusId()) {
                    cancelMenuItem.setVisible(true);
                }
                else
                {
                    cancelMenuItem.setVisible(false);
                }

                MenuItem treatmentMenuItem = jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_treatment_btn);
                // Treatment is hidden by default and shown only at pickup or just after clearing
                // pickup.
                treatmentMenuItem.setVisible(false);

                if(currentRunItem.getItemJob().getJobStatus()==JobStatus.AT_PICKUP)
                {
                    treatmentMenuItem.setVisible(true);
                }

                else if(currentRunItem.getItemJob().getJobStatus()==JobStatus.CLEAR_PICKUP)
                {
                    treatmentMenuItem.setVisible(true);
                }

                jobDetailsPopupMenu.show();
            }
        }
    }


    /**
     * Handles the chosen popup entry for currentRunItem. Every path returns true, so the click is
     * always reported as handled, and nothing happens when the item has no job.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Captured before the switch so the start-timer confirmation can hide the status action in
        // the menu object that is still held.
        final MenuItem itemActionBtn = jobDetailsPopupMenu.getMenu().findItem(R.id.job_menu_action_btn);

        if (currentRunItem.getItemJob()!=null)
        {
            switch (item.getItemId()) {
                case R.id.job_menu_action_btn:
                    // A running delay timer blocks any status change until the timer is ended.
                    if (currentRunItem.isDelayTimerCurrentlyActive())
                    {
                        displayUserMessage(R.string.job_menu_cannot_clear_due_to_delay_timer,false);
                        return true;
                    }
                    else if (currentRunItem.getItemJob().getJobStatus()==JobStatus.CLEAR_DROPOFF) // SHOW COMPLETION CODES
                    {
                        // CLEAR_DROPOFF is the last step and goes to the completion dialog, which
                        // also collects crew, completion code and checklist. Every earlier status
                        // uses the plain date-time dialog.
                        ShowCompleteDateTimeDialog();
                    }
                    else
                    {
                        ShowDateTimeDialog();
                    }

                    return true ;

                case R.id.job_menu_call_btn:
                    // The count of contact numbers picks the path: none shows a message, exactly
                    // one is called straight away, and more than one opens a chooser.
                    if (currentRunItem.getItemJob().getJobContactPhoneNumbers().length==0) {
                        displayUserMessage(R.string.job_menu_no_phone_numbers,false);
                        return true;
                    }
                    if (currentRunItem.getItemJob().getJobContactPhoneNumbers().length==1) {
                        CallCustomer(currentRunItem.getItemJob().getJobContactPhoneNumbers()[0]);

                    }
                    else
                    {
                        ChooseAPhoneNumberToCall(currentRunItem.getItemJob().getJobContactPhoneNumbers());
                    }
                    return true ;

                case R.id.job_menu_DNR_check_btn:
                    // These two cases break out of the switch instead of returning, and reach the
                    // same final return true.
                    promptOpenDNRCheckActivity();
                    break;

                case R.id.job_menu_treatment_btn:
                    openJobTreatmentActivity();
                    break;

                case R.id.job_menu_delay_btn:
                    // An empty duration leaves the duration box editable so the user types how
                    // long the delay was.
                    ShowDelayDetailsDialog("");
                    return true ;

                case R.id.job_menu_start_delay_timer_btn:
                    final YesNoPromptDialog startDelayPromptDialog = new YesNoPromptDialog(JobListActivity.this,
                            "",
                            "Are you sure you want to start the delay timer?",
                            "");
                    // On yes the status action is hidden, the timer starts on the run item, and
                    // its start time is queued through SendDelayStatus. An SQLException while
                    // queueing is only logged, so the local timer keeps running.
                    startDelayPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemActionBtn.setVisible(false);
                            currentRunItem.startDelay();

                            try {
                                MessageManager.getInstance().SendDelayStatus(getVehicleId(),currentRunItem.getItemJob().getJobNumber(),currentRunItem.getDelayStartTime());
                            }
                            catch (SQLException throwables) {
                                PdaApp.logToLogFile("SendDelayStatus() " + throwables.getMessage());
                            }

                            // The list is reloaded without animation so the row shows the running
                            // timer. The messages after it read the job status to say whether a
                            // pickup or drop-off timer started.
                            LoadJobList(false);

                            if (currentRunItem.getItemJob().getJobStatus().getJobStatusId()==JobStatus.AT_PICKUP.getJobStatusId()) {
                                displayUserMessage("Pick Up delay timer is started",true);
                            }
                            else if (currentRunItem.getItemJob().getJobStatus().getJobStatusId()==JobStatus.AT_DROPOFF.getJobStatusId()) {
                                displayUserMessage("Drop Off delay timer is started",true);
                            }

                            startDelayPromptDialog.dismiss();
                        }
                    });
                    startDelayPromptDialog.show();
                    return true ;

                case R.id.job_menu_end_delay_timer_btn:
                    final YesNoPromptDialog endDelayPromptDialog = new YesNoPromptDialog(JobListActivity.this,
                            "",
                            "Are you sure you want to end the delay timer?",
                            "");
                    // On yes the list is reloaded, endDelay stops the timer and returns a total,
                    // and a delay status with a null time is queued where the start sent the start
                    // time. The delay dialog then opens with that total prefilled as the duration.
                    endDelayPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadJobList(false);
                            long delayTotalTimeSecs=currentRunItem.endDelay();

                            try {
                                MessageManager.getInstance().SendDelayStatus(getVehicleId(),currentRunItem.getItemJob().getJobNumber(),null);
                            }
                            catch (SQLException throwables) {
                                PdaApp.logToLogFile("SendDelayStatus() " + throwables.getMessage());
                            }

                            ShowDelayDetailsDialog(String.valueOf(delayTotalTimeSecs));
                            endDelayPromptDialog.dismiss();
                        }
                    });
                    endDelayPromptDialog.show();
                    return true ;

                case R.id.job_menu_form_btn:
                    // Opens the form summary for the current job without a force level, so forms
                    // are filled by choice here.
                    OpenFormSummaryActivity(); //Open Summary Menu
                    return true ;

                case R.id.job_menu_events_btn:
                    ShowEventDetailsDialog();
                    return true ;

                case R.id.job_menu_notes_btn:
                    ShowJobNotesDialog();
                    return true ;

                case R.id.job_menu_cancel_job_btn:
                    // Cancelling needs at least one reason code, because the dialog's send button
                    // casts the spinner's selected item to a reason code.
                    if (CancellationReasonCodeManager.getInstance().getAllCancellationReasonCodes().size()==0)
                    {
                        displayUserMessage(R.string.job_cancel_job_dialog_cancellation_reason_codes_empty,true);
                    }
                    else {
                        ShowCancelJobDialog();
                    }
                    return true ;

            }
        }
        return true;
    }

    /**
     * Rebuilds the list and closes any open dialogs and the menu only when the run's last-accepted
     * time, formatted down to seconds, differs from the time in currentRun. For example, a run
     * accepted again while a form activity was open has a new time and is reloaded on return. If
     * the run can no longer be found, nothing happens.
     */
    @Override
    public void onResume() {
        super.onResume();

        // when the user comes back to this activity, check to see if the data has changed and reload the list

        VehicleRunEntity latestCurrentRun = VehicleRunManager.getInstance().getVehicleRunById(currentRunId);

        // dt1 is null when no run was loaded, so any run found now counts as changed.
        String dt1=currentRun != null ? DisplayUtils.formatDateAsDDMMYYHHMMSS(currentRun.getVehicleRunLastAcceptedDt()) : null;
        if (latestCurrentRun != null) {
            String dt2=DisplayUtils.formatDateAsDDMMYYHHMMSS(latestCurrentRun.getVehicleRunLastAcceptedDt());
            if (!dt2.equals(dt1)) {
                // LoadJobList refreshes currentRun, so the next resume compares against the new
                // time. Dialogs and the menu were built for items of the old list, so they are
                // closed after the reload.
                LoadJobList(true);
                CloseAnyActiveDialogs_Menu();

            }
        }

    }

    /**
     * Opens patient treatment for the current job's patient. CLEAR_TOP with SINGLE_TOP reuses an
     * instance already on the back stack instead of stacking another.
     */
    private void openJobTreatmentActivity()
    {
        Intent jobTreatmentActivityIntent=new Intent(this, PatientTreatmentActivity.class);
        jobTreatmentActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        jobTreatmentActivityIntent.putExtra("PatientTreatmentActivity.PATIENT_ID",currentRunItem.getItemJob().getJobPatientId());
        startActivity(jobTreatmentActivityIntent);
    }

    /**
     * Acts only when the button sits in a CoordinatorLayout whose behaviour is
     * HideBottomViewOnScrollBehavior. It asks that behaviour to slide the button up to show it or
     * down to hide it, and does nothing for any other layout or behaviour.
     */
    private void showFabs(FloatingActionButton fab, boolean visible) {

        ViewGroup.LayoutParams params = fab.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behaviour =
                    ((CoordinatorLayout.LayoutParams) params).getBehavior();

            if (behaviour instanceof HideBottomViewOnScrollBehavior) {
                HideBottomViewOnScrollBehavior<FloatingActionButton> clickedObjectBehavior =
                        (HideBottomViewOnScrollBehavior) behaviour;
                if (visible) {
                    clickedObjectBehavior.slideUp(fab);
                } else {
                    clickedObjectBehavior.slideDown(fab);
                }
            }
        }
    }

    /**
     * Dismisses each dialog and the popup that has been created; the null checks skip those never
     * opened while this activity has been running.
     */
    private void CloseAnyActiveDialogs_Menu() {
        if (delayDialog !=null) delayDialog.dismiss();
        if (eventDialog !=null) eventDialog.dismiss();
        if (mDateTimeDialog !=null) mDateTimeDialog.dismiss();
        if (jobNotesDialog !=null) jobNotesDialog.dismiss();
        if (jobDetailsPopupMenu !=null) jobDetailsPopupMenu.dismiss();

        if (cancelJobDialog !=null) cancelJobDialog.dismiss();
    }

    /**
     * Re-reads the run id and run from the intent, then replaces the adapter so the list is
     * rebuilt from storage for that run. showAnimation only attaches the layout animation; the
     * adapter is replaced either way.
     */
    private void LoadJobList(boolean showAnimation)
    {
        prepareListData(getIntent());

        listAdapter = new JobsListAdapter(this, currentRunId,false);

        // When the adapter reports a collapse, the top app bar is expanded, the return button slid
        // up and the bottom bar shown, restoring controls that scrolling may have hidden.
        // Failures, such as a parent that is not an AppBarLayout, are ignored.
        listAdapter.setonCollapseGroupListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    AppBarLayout appbar = (AppBarLayout)topAppBar.getParent();
                    appbar.setExpanded(true, true);

                    showFabs(bottom_bar_fb_return_button, true);
                    bottomAppBar.performShow();
                }
                catch (Exception ignored) {

                }
            }


        });


        // setting list adapter
        expListView.setAdapter(listAdapter);

        // The layout animation is set after the adapter, so it applies to the rows this new
        // adapter lays out.
        if (showAnimation) {

            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_controller);
            expListView.setLayoutAnimation(controller);
        }

    }

    /**
     * Reads the run id extra with a default of -1. Only a positive id loads the run, sets the
     * header and checks the run's jobs. The header is "Jobs", then " - " and the date when the run
     * has one, then the index in brackets when present, for example "Jobs - <date> [2]". A
     * non-positive id reports a load failure, while a positive id whose run is missing leaves the
     * header and list messages unchanged.
     */
    private void prepareListData(Intent jobListIntent) {

        currentRunId = jobListIntent.getIntExtra("com.zalrorix.ptransport.ACTION_RUN_ID_TO_VIEW_JOBS", -1);

        if (currentRunId > 0) {
            currentRun = VehicleRunManager.getInstance().getVehicleRunById(currentRunId);

            if (currentRun != null) {

                SetHeaderTitle("Jobs"
                        + (currentRun.getVehicleRunDate() != null ? " - " + DisplayUtils.formatDateAsDDMMYY(currentRun.getVehicleRunDate()) : "")
                        + (currentRun.getVehicleRunIndex() != null ? " [" + currentRun.getVehicleRunIndex().toString() +"]" : ""));
                List<JobEntity> jobs;
                jobs = JobsManager.getInstance().getAllJobsForListByRunId(currentRunId, false);

                // An empty run and a fully completed run each get their own message; the list is
                // still built either way.
                if (jobs.size()<=0)
                {
                    displayUserMessage(R.string.job_list_no_jobs,true);
                }
                else if (hasAllJobsCompletedInRun(jobs))
                {
                    displayUserMessage(R.string.job_list_all_jobs_done,true);
                }
            }
        }
        else
        {
            displayUserMessage(R.string.job_list_failed_load,true);
        }
    }

    /**
     * True only if every job is COMPLETE, and false at the first job that is not. An empty list
     * would give true, but the caller checks for an empty list first, so that case shows the
     * no-jobs message instead.
     */
    private boolean hasAllJobsCompletedInRun(List<JobEntity> jobs) {

        for(JobEntity job: jobs)
        {
            if (job.getJobStatus()!=JobStatus.COMPLETE){
                return false;

            }

        }

        return true;
    }

    /**
     * Hides the keyboard for the dialog's focused view, then dismisses the dialog 150 ms later on
     * a Handler for the calling thread, so the keyboard goes before the window does. A null dialog
     * is ignored.
     */
    private void closeDialog(final Dialog jobDateDialog) {
        if (jobDateDialog != null) {
            //hide keyboard first
            hideSoftKeyboard(jobDateDialog.getCurrentFocus());

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    jobDateDialog.dismiss();
                }
            }, 150);

        }
    }

    /**
     * Validates the entered mileage and time, records on-route mileage for an ACCEPTED job, sends
     * a drop-off that looks too fast to a confirmation prompt instead, and otherwise sends the
     * action and closes the date-time dialog. When navigateToMap is set, navigation to the item's
     * address follows. Nothing is sent when validation fails, and the dialog stays open so the
     * entry can be corrected.
     */
    private void doJobActionTime(Integer enteredMileage, Date enteredDate, boolean navigateToMap) {

        final JobEntity currentJob=currentRunItem.getItemJob();
        if (ValidateJobActionValues(currentJob, enteredMileage, enteredDate)) {

            if ((currentJob.getJobStatus() == JobStatus.ACCEPTED)) {
                // Starting the route stores the reading on the job and as the last entered
                // mileage, which ShowDateTimeDialog prefills the next time mileage is asked for.
                if (currentJob.currentStatusTransitionRequiresMileage() && enteredMileage!=null) {
                    configManager.setLastJobMileageEntered(enteredMileage);
                    currentJob.setJobOnRouteMileage(enteredMileage);
                    JobsManager.getInstance().CreateOrUpdateJob(currentJob);
                }
            }

            // CLEAR_PICKUP is the step that records arrival at drop-off, so the entered reading
            // ends the measured trip from on route.
            if ((currentJob.getJobStatus() == JobStatus.CLEAR_PICKUP)) {
                if (currentJob.currentStatusTransitionRequiresMileage() && enteredMileage!=null) {
                    // an average speed above 70 since on route needs confirming before sending
                    if (PtsUtils.getAverageSpeed(currentJob.getMileageFromOnRoute(enteredMileage), currentJob.getJobOnRouteDateTime(), enteredDate) > 70.0F) {
                        // The confirmation path sends the action itself when confirmed, so
                        // returning here keeps the action from being sent twice.
                        confirmDropOffMileagePromptAndSend(enteredMileage, enteredDate, navigateToMap);
                        return;
                    }
                    configManager.setLastJobMileageEntered(enteredMileage);
                }
            }

            // The mileage sent is the value getMileageFromOnRoute derives from the entered
            // reading. The completion arguments are null because they only apply when completing a
            // job.
            SendJobActionTimeAndReloadList(enteredDate,
                    currentJob.getMileageFromOnRoute(enteredMileage),
                    null, null, null,
                    null);

            closeDialog(mDateTimeDialog);

            if (navigateToMap)
                NavigateToMap(currentRunItem.getItemJob(), currentRunItem.IsItemTypePickup());
        }
    }

    /**
     * The prompt shows the derived mileage, and only on yes is the reading stored, the action
     * sent, the date-time dialog closed and navigation started when requested. Without yes nothing
     * is sent and the date-time dialog stays open.
     */
    private void confirmDropOffMileagePromptAndSend(Integer enteredMileage,  Date enteredDate, final boolean navToMap){

        final YesNoPromptDialog yesNoPromptDialog=new YesNoPromptDialog(JobListActivity.this,
                getString(R.string.job_date_time_mileage_check_dialog_title),
                String.format(getString(R.string.job_date_time_mileage_check_prompt), currentRunItem.getItemJob().getMileageFromOnRoute(enteredMileage)),
                null);

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configManager.setLastJobMileageEntered(enteredMileage);


                SendJobActionTimeAndReloadList(enteredDate,
                        currentRunItem.getItemJob().getMileageFromOnRoute(enteredMileage),
                        null, null, null,
                        null);

                closeDialog(mDateTimeDialog);
                yesNoPromptDialog.dismissDialog();
                if (navToMap)
                {
                    NavigateToMap(currentRunItem.getItemJob(), currentRunItem.IsItemTypePickup());
                }
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Asks before leaving the app for navigation; only yes calls NavigateToMap for the given job
     * and address.
     */
    private void NavigateToMapPrompt(final JobEntity job, final boolean isCollectionAddress) {

        final YesNoPromptDialog yesNoPromptDialog=new YesNoPromptDialog(JobListActivity.this,
                getString(R.string.job_status_transition_navigate_dialog_title),
                getString(R.string.job_status_transition_navigate_dialog_prompt),
                null);

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigateToMap(job,isCollectionAddress);
                yesNoPromptDialog.dismissDialog();
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Picks the collection or drop-off coordinates and postcode. With coordinates it opens a geo
     * URI centred on and searching for them, for example geo:51.5,-0.1?q=51.5,-0.1. Without
     * coordinates but with a postcode it searches the postcode from geo:0,0, and with neither it
     * reports failure. Any launch error, such as no app handling geo URIs, is reported and logged.
     */
    private void NavigateToMap(JobEntity job, boolean isCollectionAddress) {

        if (job != null) {
            final Float jobCollGpsLat = isCollectionAddress ? job.getJobCollGpsLat() : job.getJobDropGpsLat();
            final Float jobCollGpsLong = isCollectionAddress ? job.getJobCollGpsLong() : job.getJobDropGpsLong();
            final String jobCollectionPostcode = isCollectionAddress ? job.getJobCollectionPointPostcode():job.getJobDropOffPointPostcode();

            boolean latLongAvailable=isCollectionAddress ? job.doesCollectionLatLngAvailable():job.doesDropoffLatLngAvailable();

            try {

                if (latLongAvailable) {
                    Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + jobCollGpsLat + "," + jobCollGpsLong + "?q=" + jobCollGpsLat + "," + jobCollGpsLong));
                    String manufacturer = Build.MANUFACTURER;
                    // A device whose manufacturer string equals the one checked here gets the
                    // geo:0,0?q= form with the coordinates instead of the centred form.
                    if (manufacturer.contentEquals("TomTom")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + jobCollGpsLat + "," + jobCollGpsLong));
                        startActivity(intent);
                    } else {
                        startActivity(i1);
                    }
                }
                else if (!ParseUtils.isNullOrEmpty(jobCollectionPostcode)) {
                    //Because no coords available go to position 0,0. and center at entered postcode.
                    displayUserMessage(getString(R.string.job_status_transition_navigate_no_coords),true);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + jobCollectionPostcode));
                    startActivity(intent);
                }
                else {
                    displayUserMessage(R.string.job_status_transition_navigate_Failure,true);
                }
            }
            catch (Exception ex){

                displayUserMessage(R.string.job_status_transition_navigate_Failure,true);
                PdaApp.logToLogFile("Failed to navigate - " + ex.getMessage());

            }
        }
    }

    /**
     * Maps the job's current status to the title of the status it moves to next. At pickup or
     * drop-off with forced handover, the next step is the handover until that stage's handover is
     * done; for example AT_PICKUP with the pickup handover pending gives the handover title.
     * CLEAR_DROPOFF gives the complete title, any status not listed keeps the on-route default,
     * and an item with no job gives an empty string.
     */
    private String GetNextStatusTitle() {

        if (currentRunItem.getItemJob()!=null)
        {
            JobEntity job=currentRunItem.getItemJob();
            String nextStatusTitle = getString(R.string.job_status_on_route);

            switch (job.getJobStatus())
            {
                case ACCEPTED:
                    nextStatusTitle = getString(R.string.job_status_on_route);
                    break;
                case ON_ROUTE:
                    nextStatusTitle = getString(R.string.job_status_at_pickup);
                    break;
                case AT_PICKUP:
                    if (job.getJobForceHandover())
                    {
                        if (!job.getJobFHPickupCompleted()) {
                            nextStatusTitle = getString(R.string.job_status_handover);
                        }
                        else
                        {
                            nextStatusTitle = getString(R.string.job_status_clear_pickup);
                        }
                    }
                    else
                    {
                        nextStatusTitle = getString(R.string.job_status_clear_pickup);
                    }
                    break;
                case CLEAR_PICKUP:
                    nextStatusTitle = getString(R.string.job_status_at_dropoff);
                    break;
                case AT_DROPOFF:
                    if (job.getJobForceHandover())
                    {
                        if (!job.getJobFHDropoffCompleted()) {
                            nextStatusTitle = getString(R.string.job_status_handover);
                        }
                        else
                        {
                            nextStatusTitle = getString(R.string.job_status_clear_dropoff);
                        }
                    }
                    else
                    {
                        nextStatusTitle = getString(R.string.job_status_clear_dropoff);
                    }
                    break;
                case CLEAR_DROPOFF:
                    nextStatusTitle = getString(R.string.job_status_complete);
                    break;
            }

            return nextStatusTitle;
        }

        return "";
    }


    /**
     * Builds a modal delay form for the current item with crew and delay-type spinners, a reason
     * and a duration. Send validates, looks up the delay type id and queues a delay message; Close
     * asks for confirmation before discarding. Any exception while building is only logged and no
     * dialog appears.
     */
    private void ShowDelayDetailsDialog(String delayDuration) {
        try {
            if (currentRunItem.getItemJob() != null && currentRunItem != null) {


                delayDialog = new Dialog(this);

                LayoutInflater inflater = getLayoutInflater();
                final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.job_delay_details_dialog,
                        null);

                TextView dialogTitleTxt = layout.findViewById(R.id.delay_dialog_titleTxt);
                // The title starts with the item type's text, so pickup and drop-off delays are
                // told apart.
                dialogTitleTxt.setText((currentRunItem.getItemTypeEnum().toString()) +
                        getString(R.string.job_delay_details_title));
                TextView dialogSubTitleTxt = layout.findViewById(R.id.delay_dialog_sub_titleTxt);

                dialogSubTitleTxt.setText("Job:" +
                        currentRunItem.getItemJobId() +
                        (ParseUtils.isNullOrEmpty(currentRunItem.getItemJob().getJobOrderNumber()) ? "" : " [" + currentRunItem.getItemJob().getJobOrderNumber() + "]"));

                final EditText reasonTxt = layout.findViewById(R.id.job_delay_dialog_reason);

                final EditText durationTxt = (EditText) layout.findViewById(R.id.job_delay_dialog_duration);

                // A non-empty duration comes from an ended timer. The box is disabled only when
                // the job is at pickup or at drop-off, so a timed delay cannot be edited at those
                // steps.
                if (!delayDuration.isEmpty()) {
                    durationTxt.setText(delayDuration);

                    if (currentRunItem.getItemJob().getJobStatus().getJobStatusId()== JobStatus.AT_PICKUP.getJobStatusId()) {
                        durationTxt.setEnabled(false);
                    }

                    else if (currentRunItem.getItemJob().getJobStatus().getJobStatusId()== JobStatus.AT_DROPOFF.getJobStatusId()) {
                        durationTxt.setEnabled(false);
                    }
                }

                final Spinner crew_spinner = (Spinner) layout.findViewById(R.id.delay_dialog_driver);
                LoadCrewSpinner(crew_spinner);

                final Spinner delay_types_spinner = (Spinner) layout.findViewById(R.id.delay_dialog_delay_type);
                LoadDelayTypeSpinner(delay_types_spinner);

                Button sendDetailsBtn = (Button) layout.findViewById(R.id.delay_dialog_send);
                sendDetailsBtn.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {

                        String errorMessage = ValidateDelayDetails(crew_spinner, delay_types_spinner,durationTxt.getText().toString());

                        if (errorMessage != null) {
                            displayUserMessage(errorMessage,false);
                        } else {

                            try {
                                Spinner spinnerObjDelays = delay_types_spinner;
                                Integer finalDelayTypeId = null;
                                if (spinnerObjDelays != null) {
                                    int count = spinnerObjDelays.getAdapter().getCount();
                                    // Leaving the placeholder selected sends a null delay type id,
                                    // while any other entry's text is looked up as a delay type
                                    // code.
                                    if (count > 0 && spinnerObjDelays.getSelectedItemPosition() != 0) { // 0 index is Select Type
                                        String selectedDelayCode = spinnerObjDelays.getSelectedItem().toString();
                                        finalDelayTypeId = DelayTypeManager.getInstance().getDelayTypeIdByCode(selectedDelayCode);
                                    }
                                }

                                // The direction is 0 for a pickup item and 1 for a drop-off item.
                                // The duration already parsed as a short in ValidateDelayDetails,
                                // so parseShort here succeeds for the same text.
                                MessageManager.getInstance().SendJobDelay(getVehicleId(),
                                        currentRunItem.getItemJobId(),
                                        ((DriverEntity) crew_spinner.getSelectedItem()).getId(),
                                        finalDelayTypeId,
                                        currentRunItem.IsItemTypePickup() ? (short) 0 : (short) 1, // Pick Up or Drop Off
                                        reasonTxt.getText().toString(),
                                        Short.parseShort(durationTxt.getText().toString()));

                                displayUserMessage(
                                        getString(R.string.job_delay_details_queue).
                                                replace("$ITEM_TYPE$",currentRunItem.getItemTypeEnum().toString()),
                                        true);
                            } catch (SQLException e) {
                                PdaApp.logToLogFile("Error sending job delay ShowDelayDetailsDialog()" + e.getMessage());
                            }

                            // The dialog closes even when queueing threw SQLException; that
                            // failure is only logged.
                            delayDialog.dismiss();
                        }
                    }
                });

                Button cancelDialog = (Button) layout.findViewById(R.id.delay_dialog_close);
                cancelDialog.setOnClickListener(new View.OnClickListener(){

                    public void onClick(View v) {

                        // Closing asks first, so an ended timer's total is not lost by a stray
                        // tap.
                        final YesNoPromptDialog yesNoPromptDialog=new YesNoPromptDialog(JobListActivity.this,
                                "","Are you sure you want to cancel the delay?",
                                null);

                        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                yesNoPromptDialog.dismiss();
                                delayDialog.dismiss();
                            }
                        });
                        yesNoPromptDialog.show();
                    }
                });

                // The title feature has to be removed before setContentView, which is why it comes
                // first. The dialog is not cancelable, so only its own buttons close it.
                delayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                delayDialog.setContentView(layout);
                delayDialog.setCancelable(false);
                delayDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                delayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                delayDialog.show();
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in showDelayDetailsDialog()");
        }
    }

    /**
     * Sends a cancellation with the selected reason code and typed description, then deletes the
     * job locally and reloads the adapter's items. If queueing throws SQLException, a generic
     * error is shown and the job is kept with the dialog still open.
     */
    private void ShowCancelJobDialog() {
        try {
            if (currentRunItem.getItemJob() != null) {

                cancelJobDialog = new Dialog(this);

                LayoutInflater inflater = getLayoutInflater();

                // The reason code spinner is filled from the same code list that onMenuItemClick
                // checks is not empty before opening this dialog.
                final RelativeLayout cancelJobDialogiew = (RelativeLayout) inflater.inflate(R.layout.dialog_job_cancel_job,
                        null);

                TextView dialogTitleTxt = (TextView) cancelJobDialogiew.findViewById(R.id.cancel_job_dialog_titleTxt);
                dialogTitleTxt.setText(getString(R.string.job_cancel_job_dialog_cancellation_reason_title));

                TextView dialogSubTitleTxt = (TextView) cancelJobDialogiew.findViewById(R.id.cancel_job_dialog_sub_titleTxt);
                dialogSubTitleTxt.setText("Job:" +
                        currentRunItem.getItemJobId() +
                        (ParseUtils.isNullOrEmpty(currentRunItem.getItemJob().getJobOrderNumber()) ? "" : " [" + currentRunItem.getItemJob().getJobOrderNumber() + "]"));

                final Spinner cancellation_reason_code_spinner = (Spinner) cancelJobDialogiew.findViewById(R.id.cancel_job_dialog_cancellaion_codes);
                LoadCancellationReasonCodeSpinner(cancellation_reason_code_spinner);

                final TextInputEditText cancel_job_dialog_desc = (TextInputEditText) cancelJobDialogiew.findViewById(R.id.cancel_job_dialog_desc);

                Button sendEventDetailsBtn = (Button) cancelJobDialogiew.findViewById(R.id.cancel_job_dialog_cancel_job);
                sendEventDetailsBtn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (currentRunItem.getItemJob() != null) {
                            try {

                                MessageManager.getInstance().SendJobCancellationMsg(currentRunItem.getItemJob(),
                                        getVehicleId(),
                                        ((CancellationReasonCodeEntity) cancellation_reason_code_spinner.getSelectedItem()).getId(),
                                       cancel_job_dialog_desc.getText().toString());

                                displayUserMessage(R.string.job_cancel_job_dialog_cancellation_reason_queue,true);

                            } catch (SQLException e) {
                                PdaApp.logToLogFile("Error sending event ShowCancelJobDialog()");
                                displayUserMessage(R.string.job_list_menu_generic_error,true);
                                return;
                            }
                        }

                        // The local job is deleted only after the cancellation has been queued.
                        // The list is then reloaded from storage.
                        JobsManager.getInstance().DeleteJob(currentRunItem.getItemJob());
                        listAdapter.ReloadJobItems();

                        hideSoftKeyboard(cancelJobDialogiew);
                        cancelJobDialog.dismiss();
                    }
                });

                Button cancelDialog = (Button) cancelJobDialogiew.findViewById(R.id.cancel_job_dialog_back);
                cancelDialog.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        cancelJobDialog.dismiss();
                    }
                });

                cancelJobDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cancelJobDialog.setContentView(cancelJobDialogiew);
                cancelJobDialog.setCancelable(false);
                cancelJobDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                cancelJobDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                cancelJobDialog.show();
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in ShowCancelJobDialog()");
        }
    }

    /**
     * Event form with crew, a description and a time that defaults to now. The time is kept as
     * HHmmss in the time text's content description. On send, today's date as yyyyMMdd is joined
     * with it into a 14-digit string, for example the date digits followed by 143000, and parsed
     * by ParseUtils.parseDateTime; the picker only changes the time, so the event is always dated
     * today.
     */
    private void ShowEventDetailsDialog() {
        try {
            if (currentRunItem.getItemJob() != null) {
                eventDialog = new Dialog(this);
                LayoutInflater inflater = getLayoutInflater();

                final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_job_event_details,
                        null);
                TextView dialogTitleTxt = layout.findViewById(R.id.event_dialog_titleTxt);
                dialogTitleTxt.setText(getString(R.string.job_event_details_title));

                TextView dialogSubTitleTxt = layout.findViewById(R.id.event_dialog_sub_titleTxt);

                dialogSubTitleTxt.setText("Job:" +
                        currentRunItem.getItemJobId() +
                        (ParseUtils.isNullOrEmpty(currentRunItem.getItemJob().getJobOrderNumber()) ? "" : " [" + currentRunItem.getItemJob().getJobOrderNumber() + "]"));

                final Spinner crew_spinner = (Spinner) layout.findViewById(R.id.event_dialog_driver);
                final EditText event_dialog_desc = (EditText) layout.findViewById(R.id.event_dialog_desc);

                final ImageView timePickImageViewButton = layout.findViewById(R.id.event_dialog_time_pick_img_btn);
                final TextView event_dialog_time_txt = layout.findViewById(R.id.event_dialog_time_txt);
                setDialogTimeText(new Date(),event_dialog_time_txt);

                timePickImageViewButton.setOnClickListener( v -> {
                   showTimePickerDialog(event_dialog_time_txt);
                });

                LoadCrewSpinner(crew_spinner);

                Button sendEventDetailsBtn = (Button) layout.findViewById(R.id.event_dialog_send);
                sendEventDetailsBtn.setOnClickListener(v -> {

                    if (currentRunItem.getItemJob() != null) {
                        try {
                            SimpleDateFormat simpleDateFormatyMd = new SimpleDateFormat("yyyyMMdd");
                            String dateString = simpleDateFormatyMd.format(new Date());

                            CharSequence timeContentDescription = event_dialog_time_txt.getContentDescription();
                            String timeString = timeContentDescription.toString();
                            dateString = dateString + timeString;

                            Date eventDate = ParseUtils.parseDateTime(dateString);

                            MessageManager.getInstance().SendJobEvent(getVehicleId(),
                                    currentRunItem.getItemJobId(),
                                    ((DriverEntity) crew_spinner.getSelectedItem()).getId(),
                                    eventDate,
                                    event_dialog_desc.getText().toString());

                            displayUserMessage(R.string.job_event_details_queue,true);

                        } catch (SQLException e) {
                            PdaApp.logToLogFile("Error sending event ShowEventDetailsDialog()");
                        }
                    }

                    // The dialog closes whether or not the event was queued; an SQLException is
                    // only logged.
                    eventDialog.dismiss();
                });

                Button cancelDialog = (Button) layout.findViewById(R.id.event_dialog_close);
                cancelDialog.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Hides the keyboard, then dismisses 150 ms later through the description
                        // view's own queue, with the same delay closeDialog uses.
                        hideSoftKeyboard(event_dialog_desc);

                        event_dialog_desc.postDelayed(new Runnable() {
                            public void run() {

                                eventDialog.dismiss();
                            }
                        }, 150);
                    }
                });


                eventDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                eventDialog.setContentView(layout);
                eventDialog.setCancelable(false);
                eventDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                eventDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                eventDialog.show();
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in ShowEventDetailsDialog()");
        }
    }

    /**
     * Passes the job id and whether the job carries the DNR flag. It starts for a result so
     * onActivityResult can reload the job once an image has been taken.
     */
    private void openDNRCheckActivity() {
        Intent dnrTakeImageActivityIntent=new Intent(this, DNRCheckActivity.class);
        dnrTakeImageActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dnrTakeImageActivityIntent.putExtra("DNRCheckActivity.DNR_CHECK_JOB_ID",currentJobNumber);
        dnrTakeImageActivityIntent.putExtra("DNRCheckActivity.DNR_CHECK_DNR_PRESENT",currentRunItem.getItemJob().isJobDNRFlag());
        startActivityForResult(dnrTakeImageActivityIntent,DNR_CHECK_RESULT);
    }

    /**
     * When a DNR image already exists, the user must agree to replace it. The check then opens 200
     * ms after the prompt is dismissed; with no image it opens at once.
     */
    private void promptOpenDNRCheckActivity()
    {
        if (currentRunItem.getItemJob().hasJobDNRImageTaken())
        {
            final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this,
                    "",
                    getString(R.string.dnr_check_send_replace_prompt),
                    getString(R.string.general_no_button));

            yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesNoPromptDialog.dismissDialog();
                    // open the DNR check shortly after the prompt has closed
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            openDNRCheckActivity();
                        }
                    }, 200);
                }
            });

            yesNoPromptDialog.show();
            return;
        }

        openDNRCheckActivity();
    }

    /**
     * Placeholders in the prompt resource marked $newline$ are replaced with line breaks. Yes goes
     * through promptOpenDNRCheckActivity, so an existing image still gets the replace prompt.
     */
    private void ForceToDoDNRCheck(){

        String promptMessageBefore = getString(R.string.dnr_image_force_capture_prompt);
        String promptMessageFinal = promptMessageBefore.replace("$newline$",DisplayUtils.newLine());

        final YesNoPromptDialog yesNoPromptDialog=new YesNoPromptDialog(JobListActivity.this,
                "",
                promptMessageFinal,
                getString(R.string.general_cancel_button));

        yesNoPromptDialog.setYesButtonLabel(getString(R.string.general_dnr_check_button));

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesNoPromptDialog.dismissDialog();
                promptOpenDNRCheckActivity();

            }
        });

        yesNoPromptDialog.show();

    }

    /**
     * Passes the run item id so the handover is recorded for this item's stage. A successful
     * result reloads the job, and the next status tap then finds the handover done.
     */
    private void StartNewHandover(){

        long item= currentRunItem.getItemId();

        Intent handoverActivityIntent=new Intent(this, HandoverActivity.class);
        handoverActivityIntent.putExtra("HandoverActivity.RUN_ITEM_ID",item);
        startActivityForResult(handoverActivityIntent,HANDOVER_FORM_RESULT);
    }

    /**
     * Final step for a CLEAR_DROPOFF job. If a form is forced before completion, the first such
     * form is offered instead and no dialog opens. Otherwise it builds a dialog with an optional
     * completion code, crew, a checklist of tick-or-cross boxes, and a date and time defaulting to
     * now. Changing the date or time is allowed only when altering job times is enabled.
     */
    private void ShowCompleteDateTimeDialog() {
        try {
            if (currentRunItem.getItemJob() != null) {

                JobEntity job= currentRunItem.getItemJob();

                if (job.getJobStatus() == JobStatus.CLEAR_DROPOFF) {
                    List<FormTemplateEntity> forcedForms = job.getForcedFormsToComplete(FormForceOnJobLevel.Before_Complete);

                    if (forcedForms.size() > 0) {
                        FormTemplateEntity formTemplate = forcedForms.get(0);
                        OpenForcedFormPrompt(FormForceOnJobLevel.Before_Complete, formTemplate);
                        return;
                    }
                }

                mDateTimeDialog = new Dialog(this);

                LayoutInflater inflater = getLayoutInflater();
                final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.job_complete_date_time_dialog,
                        null);

                LinearLayout ll_completion_code = layout.findViewById(R.id.dt_dialog_completion_code_layout);
                final Spinner completion_code_spinner = layout.findViewById(R.id.dt_dialog_completion_code);
                LoadCompletionCodeSpinner(completion_code_spinner);
                // The code row is hidden when no completion codes exist, and the Set handler then
                // sends a null code.
                if (completion_code_spinner.getAdapter().isEmpty())
                {
                    ll_completion_code.setVisibility(View.GONE);
                }
                else
                {
                    ll_completion_code.setVisibility(View.VISIBLE);
                }

                final Spinner dt_dialog_crew_spinner = (Spinner) layout.findViewById(R.id.dt_dialog_crew_spinner);
                LoadCrewSpinner(dt_dialog_crew_spinner);

                LinearLayout ll_completion_check_list_lyt = layout.findViewById(R.id.dt_dialog_completion_check_list_lyt);
                LinearLayout dt_dialog_completion_check_list_items_lyt = layout.findViewById(R.id.dt_dialog_completion_check_list_items_lyt);

                List<JobCompletionChecklistItemEntity> checklistItems = JobCompletionChecklistItemManager.getInstance().getAllJobCompletionChecklistItems();
                if (checklistItems.size()>0)
                {

                    ll_completion_check_list_lyt.setVisibility(View.VISIBLE);

                    for (JobCompletionChecklistItemEntity checkListItem : checklistItems) {
                        // Each added checklist box gets a generated id unique among views, since
                        // these views come from code rather than the layout.
                        int id = View.generateViewId();
                        TickCrossCheckBox qCheckBox = new TickCrossCheckBox(this,checkListItem.getCCItemId(),checkListItem.getCCItemText(),true,null);
                        qCheckBox.setId(id);
                        dt_dialog_completion_check_list_items_lyt.addView(qCheckBox);
                    }
                }
                else
                {
                    ll_completion_check_list_lyt.setVisibility(View.GONE);
                }

                final TextView titleDateTxt = (TextView) layout.findViewById(R.id.dt_dialog_titleDateTxt);
                setTitleDateOnDialog(titleDateTxt, new Date());

                final ImageView dateImageButton = (ImageView) layout.findViewById(R.id.dt_dialog_date_img_btn);
                dateImageButton.setOnClickListener(view -> {

                    ConfigManager configManager = ConfigManager.getInstance();
                    boolean canAlterJobTimes = configManager.isAlteringJobTimesEnabled(this);
                    if (canAlterJobTimes) {
                        showDatePickerDialog(titleDateTxt);
                    }
                    else
                    {
                        displayUserMessage(R.string.job_time_can_not_change,true);
                    }
                });

                final ImageView timePickImageButton = layout.findViewById(R.id.dialog_time_pick_img_btn);
                final TextView dialog_time_txt = layout.findViewById(R.id.dialog_time_txt);
                setDialogTimeText(new Date(),dialog_time_txt);

                timePickImageButton.setOnClickListener( v -> {
                    ConfigManager configManager = ConfigManager.getInstance();
                    boolean canAlterJobTimes = configManager.isAlteringJobTimesEnabled(this);
                    if (canAlterJobTimes) {
                        showTimePickerDialog(dialog_time_txt);
                    }
                    else
                    {
                        displayUserMessage(R.string.job_time_can_not_change,true);
                    }

                });

                TextView dialogTitleTxt = layout.findViewById(R.id.dt_dialog_titleTxt);
                dialogTitleTxt.setText("Set " + GetNextStatusTitle() + " Date Time");


                TextView dialogSubTitleTxt = layout.findViewById(R.id.dt_dialog_sub_titleTxt);
                dialogSubTitleTxt.setText("Job:" + currentRunItem.getItemJob().getJobNumber()
                        + (ParseUtils.isNullOrEmpty(currentRunItem.getItemJob().getJobOrderNumber()) ? "" : " [" + currentRunItem.getItemJob().getJobOrderNumber() + "]"));

                Button setDateTimeBtn = (Button) layout.findViewById(R.id.dt_dialog_SetDateTime);
                setDateTimeBtn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            // Both pickers store machine-readable values in content descriptions,
                            // yyyyMMdd for the date and HHmmss for the time. Joining them gives a
                            // 14-digit timestamp, for example the date digits followed by 143000
                            // for 14:30.
                            CharSequence timeContentDescription = dialog_time_txt.getContentDescription();
                            String timeString= timeContentDescription.toString();
                            CharSequence dateContentDescription = titleDateTxt.getContentDescription();
                            String dateString= dateContentDescription.toString();

                            Date date = ParseUtils.parseDateTime(dateString+timeString);

                            if (currentRunItem.getItemJob() != null) {

                                // Mileage is passed as null, so validation only passes when this
                                // transition does not require mileage.
                                if (!ValidateJobActionValues(currentRunItem.getItemJob(), null, date)) {
                                    return;
                                }

                                String ckeckListItemIds="";
                                String checkListTickedItems="";

                                // Every box must be dealt with. The ids of dealt-with items and of
                                // ticked items build two comma-terminated lists; for example,
                                // items 3 and 5 handled with only 5 ticked give "3,5," and "5,".
                                // One untouched box stops the send and leaves the dialog open.
                                int count = dt_dialog_completion_check_list_items_lyt.getChildCount();

                                for (int i = 0; i < count; i++) {

                                    View nextChild = dt_dialog_completion_check_list_items_lyt.getChildAt(i);
                                    if (nextChild instanceof TickCrossCheckBox) {

                                        TickCrossCheckBox item = (TickCrossCheckBox) nextChild;

                                        if (item.hasItemDealtWith()) {
                                            ckeckListItemIds += (String.valueOf(item.getItemId()) + ",");
                                            if (item.hasItemTicked()) {
                                                checkListTickedItems += (String.valueOf(item.getItemId()) + ",");
                                            }
                                        }
                                        else
                                        {
                                            displayUserMessage("Please deal with all the checklist items",false);
                                            return;
                                        }
                                    }
                                }

                                // With no crew loaded, getSelectedItem is null, the cast value is
                                // then dereferenced, and the catch below shows the generic error.
                                int completedByDriverId= ((DriverEntity) dt_dialog_crew_spinner.getSelectedItem()).getId();

                                Short completionCodeId;
                                if (!completion_code_spinner.getAdapter().isEmpty())
                                {
                                    completionCodeId=Short.valueOf(((CompletionCodeEntity) completion_code_spinner.getSelectedItem()).getId());
                                }
                                else
                                {
                                    completionCodeId=null;
                                }

                                SendJobActionTimeAndReloadList(date,
                                        null,
                                        completedByDriverId,
                                        completionCodeId,
                                        ckeckListItemIds,
                                        checkListTickedItems);

                            }

                            // Reached whenever no earlier return fired, including when the item
                            // has no job, so the dialog closes in that case too.
                            closeDialog(mDateTimeDialog);

                        }
                        catch (Exception e)
                        {
                            displayUserMessage(R.string.job_list_menu_generic_error,true);
                        }
                    }
                });

                Button cancelDialog = (Button) layout.findViewById(R.id.dt_dialog_CancelDialog);
                cancelDialog.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        closeDialog(mDateTimeDialog);
                    }
                });

                mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDateTimeDialog.setContentView(layout);
                mDateTimeDialog.setCancelable(false);
                mDateTimeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDateTimeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mDateTimeDialog.show();
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in ShowCompleteDateTimeDialog()" + e.getMessage());
        }
    }

    /**
     * The visible text uses the pattern EEE, MMM d, ''yy, where the doubled quote prints a literal
     * apostrophe. The content description holds yyyyMMdd, which the Set handlers read back to
     * build the date.
     */
    private void setTitleDateOnDialog(final TextView titleTextView, final Date givenDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, ''yy");
        String weekDayDateStr = sdf.format(givenDate);
        titleTextView.setText(weekDayDateStr);
        titleTextView.setContentDescription(DisplayUtils.formatDateByPattern(givenDate,"yyyyMMdd"));
    }

    /**
     * Checks each precondition before opening. An ACCEPTED job needs the vehicle's pending shifts
     * started. AT_PICKUP needs a forced DNR check, a forced handover for this item and any forms
     * forced before pickup. AT_DROPOFF needs the handover and any forms forced before drop-off.
     * The first unmet one shows its prompt or activity and returns; only when all pass is the time
     * dialog built.
     */
    private void ShowDateTimeDialog() {
        try {
            if (currentRunItem.getItemJob() != null) {

                // check and see if Handover is required!
                JobEntity job = currentRunItem.getItemJob();

                if (job.getJobStatus()==JobStatus.ACCEPTED) {

                    if (!VehicleShiftManager.getInstance().getShiftsThatNeedStarting(getVehicleId()).isEmpty()) {

                        // a vehicle shift must be started first
                        final YesNoPromptDialog yesNoPromptDialog=new YesNoPromptDialog(JobListActivity.this,
                                getString(R.string.vs_vehicle_shift_job_prompt),
                                getString(R.string.vs_vehicle_shift_job_prompt_msg),
                                getString(R.string.general_cancel_button));


                        yesNoPromptDialog.setYesButtonLabel(getString(R.string.vs_show_shifts_btn_label));



                        yesNoPromptDialog.setOnYesClickListener(view -> {

                            // The shift screen opens 200 ms after yes, leaving the prompt time to
                            // dismiss first.
                            new Handler().postDelayed(() -> {
                                Intent vsActivityIntent=new Intent(this,VehicleShiftsActivity.class);
                                startActivity(vsActivityIntent);
                            }, 200);

                            yesNoPromptDialog.dismiss();
                        } );

                        yesNoPromptDialog.show();

                        return;
                    }
                }

                if (job.getJobStatus()==JobStatus.AT_PICKUP) {

                    if (job.isRequiredToDoForcedDNRCheck())
                    {
                        ForceToDoDNRCheck();
                        return;
                    }

                        // hasHandoverCompleted is asked about this item's stage, so a completed
                        // pickup handover does not satisfy the drop-off.
                        if (job.getJobForceHandover()) {
                            if (!job.hasHandoverCompleted(currentRunItem.IsItemTypePickup())) {
                                StartNewHandover();
                                return;
                            }
                        }

                        List<FormTemplateEntity> forcedForms = job.getForcedFormsToComplete(FormForceOnJobLevel.Before_Pickup);

                        if (forcedForms.size() > 0) {
                            FormTemplateEntity formTemplate = forcedForms.get(0);
                            OpenForcedFormPrompt(FormForceOnJobLevel.Before_Pickup, formTemplate);
                            return;
                        }
                }

                if (job.getJobStatus()==JobStatus.AT_DROPOFF) {
                    if (job.getJobForceHandover()) {
                        if (!job.hasHandoverCompleted(currentRunItem.IsItemTypePickup())) {
                            StartNewHandover();
                            return;
                        }
                    }

                    List<FormTemplateEntity> forcedForms = job.getForcedFormsToComplete(FormForceOnJobLevel.Before_Dropoff);

                    if (forcedForms.size() > 0) {
                        FormTemplateEntity formTemplate = forcedForms.get(0);
                        OpenForcedFormPrompt(FormForceOnJobLevel.Before_Dropoff, formTemplate);
                        return;
                    }
                }

                mDateTimeDialog = new Dialog(this);

                LayoutInflater inflater = getLayoutInflater();
                final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.date_time_dialog,
                        null);


                TimePicker timePicker = (TimePicker) layout.findViewById(R.id.dt_dialog_TimePicker);
                // The picker uses a 24-hour view, and TimePickerUtils reads its hour and minute
                // together with the dialog's yyyyMMdd date.
                timePicker.setIs24HourView(true);

                LinearLayout time_text_lyt = (LinearLayout) layout.findViewById(R.id.dt_dialog_time_text_lyt);

                final TextView titleDateTxt = (TextView) layout.findViewById(R.id.dt_dialog_titleDateTxt);
                setTitleDateOnDialog(titleDateTxt, new Date());

                final ImageView dateImageButton = (ImageView) layout.findViewById(R.id.dt_dialog_date_img_btn);
                dateImageButton.setOnClickListener(view -> {
                    showDatePickerDialog(titleDateTxt);
                });

                // When altering times is disabled, the picker and date button are hidden and a
                // text label shows the current time. The hidden picker is still read on Set, so
                // the time sent is the time it was created with, which starts at now.
                boolean canAlterJobTimes = ConfigManager.getInstance().isAlteringJobTimesEnabled(this);

                if (canAlterJobTimes) {
                    timePicker.setVisibility(View.VISIBLE);
                    dateImageButton.setVisibility(View.VISIBLE);
                    time_text_lyt.setVisibility(View.GONE);
                }
                else
                {
                    timePicker.setVisibility(View.GONE);
                    dateImageButton.setVisibility(View.GONE);
                    time_text_lyt.setVisibility(View.VISIBLE);

                    TextView timeText = (TextView) layout.findViewById(R.id.dt_dialog_time_text);
                    SimpleDateFormat simpleDateFormatt = new SimpleDateFormat("hh:mm");
                    String time = simpleDateFormatt.format(new Date());
                    timeText.setText("Time: " + time);
                }


                TextView dialogTitleTxt = layout.findViewById(R.id.dt_dialog_titleTxt);
                dialogTitleTxt.setText("Set " + GetNextStatusTitle() + " Time");

                TextView dialogSubTitleTxt = layout.findViewById(R.id.dt_dialog_sub_titleTxt);
                dialogSubTitleTxt.setText("Job:" + currentRunItem.getItemJob().getJobNumber() + (ParseUtils.isNullOrEmpty(currentRunItem.getItemJob().getJobOrderNumber()) ? "" : " [" + currentRunItem.getItemJob().getJobOrderNumber() + "]"));


                LinearLayout mileage_layout = (LinearLayout) layout.findViewById(R.id.dt_dialog_mileageLayout);

                final TextInputEditText mileage_txt= (TextInputEditText) layout.findViewById(R.id.dt_dialog_mileage_txt);
                mileage_txt.setText("");

                //Nav btn on dialog - only available on the On Route (going to pickup) dialog.
                LinearLayout ll_navTo = layout.findViewById(R.id.dt_dialog_nav_to_btn_lyt);
                Button btn_navTo = layout.findViewById(R.id.dt_dialog_nav_to_btn);
                // The navigate button appears only for an ACCEPTED job; it sends the same action
                // as Set and then opens navigation to the pickup.
                if (btn_navTo != null) {
                    if (currentRunItem.getItemJob().getJobStatus() == JobStatus.ACCEPTED) {
                        ll_navTo.setVisibility(View.VISIBLE);

                        btn_navTo.setOnClickListener(view -> {
                            doJobActionTime(
                                    !TextUtils.isEmpty(mileage_txt.getText()) ? Integer.parseInt(mileage_txt.getText().toString()):null,
                                    TimePickerUtils.getDateTimeFromTimePicker(timePicker, titleDateTxt.getContentDescription().toString()),
                                    true
                            );
                        });
                    } else {
                        ll_navTo.setVisibility(View.GONE);
                    }
                }



                // The mileage row shows only when this transition needs mileage, and it is
                // prefilled with the last reading entered anywhere.
                if ((mileage_layout!=null) && (currentRunItem.getItemJob().currentStatusTransitionRequiresMileage()) ) {
                    mileage_layout.setVisibility(View.VISIBLE);

                    if (configManager.getLastJobMileageEntered()!=null) {
                        mileage_txt.setText(String.valueOf(configManager.getLastJobMileageEntered()));
                    }
                }
                else
                {
                    mileage_layout.setVisibility(View.GONE);
                }


                Button setDateTimeBtn = layout.findViewById(R.id.dt_dialog_SetDateTime);
                // A mileage that is not a whole number makes parseInt throw, and the catch shows
                // the generic error instead of sending.
                setDateTimeBtn.setOnClickListener(view -> {
                    try {

                        if (currentRunItem.getItemJob() != null) {
                            doJobActionTime(
                                    !TextUtils.isEmpty(mileage_txt.getText()) ? Integer.parseInt(mileage_txt.getText().toString()) : null,
                                    TimePickerUtils.getDateTimeFromTimePicker(timePicker, titleDateTxt.getContentDescription().toString()),
                                    false
                            );
                        }
                    }
                    catch (Exception e)
                    {
                        displayUserMessage(R.string.job_list_menu_generic_error,true);
                    }
                });

                Button cancelDialog = layout.findViewById(R.id.dt_dialog_CancelDialog);
                cancelDialog.setOnClickListener(view -> closeDialog(mDateTimeDialog));

                mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDateTimeDialog.setContentView(layout);
                mDateTimeDialog.setCancelable(false);
                mDateTimeDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                mDateTimeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mDateTimeDialog.show();

            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in ShowDateTimeDialog()" +  e.getMessage());
        }
    }

    /**
     * Opens a 24-hour picker at the current time. The chosen hour and minute, with seconds and
     * milliseconds cleared, are written to the text view through setDialogTimeText; for example,
     * choosing 14:05 stores 140500 and shows 14:05.
     */
    private void showTimePickerDialog(TextView dialogDateTimeTextView) {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                (view, hourOfDay, minuteOfHour) -> {
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minuteOfHour);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);

                    setDialogTimeText(c.getTime(), dialogDateTimeTextView);
                }, hour, minute, true);

        timePickerDialog.show();
    }

    /**
     * The content description holds HHmmss, which the send handlers join to a yyyyMMdd date. The
     * text shows only HH:mm for display.
     */
    private void setDialogTimeText(Date date, TextView dialogDateTimeTextView)
    {
        SimpleDateFormat simpleDateFormatt = new SimpleDateFormat("HHmmss");
        String newTime = simpleDateFormatt.format(date);
        dialogDateTimeTextView.setContentDescription(newTime);
        SimpleDateFormat simpleDateFormatDisplay = new SimpleDateFormat("HH:mm");
        String displayTime = simpleDateFormatDisplay.format(date);
        dialogDateTimeTextView.setText(displayTime);
    }

    /**
     * Opens on today's date and writes the chosen day back through setTitleDateOnDialog. The
     * calendar keeps the current time of day, but only its yyyyMMdd part is used.
     */
    private void showDatePickerDialog(TextView titleDate) {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year2, month2, dayOfMonth) -> {
                    c.set(year2, view.getMonth(), view.getDayOfMonth());
                    setTitleDateOnDialog(titleDate,c.getTime());

                }, year, month, day);



        // only yesterday to tomorrow can be picked
        Calendar todayDate = Calendar.getInstance();
        // Each bound is today's calendar shifted by one day, so the picker spans today and one day
        // on either side.
        Calendar yesterday = (Calendar) todayDate.clone();
        yesterday.add(Calendar.DATE,-1);

        Calendar tomorrow = (Calendar) todayDate.clone();
        tomorrow.add(Calendar.DATE,1);

        datePickerDialog.getDatePicker().setMinDate(yesterday.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(tomorrow.getTimeInMillis());
        // Blocking focus on the picker's child fields keeps the date from being typed in with the
        // keyboard.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.show();
    }

    /**
     * Checks, in order, that mileage is present when the transition needs it, that a drop-off
     * reading is above the on-route reading, that the time is not in the future, and that the time
     * is after the current status's own timestamp. The first failure shows its message and returns
     * false. For example, an on-route reading of 1200 and an entered 1200 fails, because equal
     * readings are refused.
     */
    private boolean ValidateJobActionValues(JobEntity job, Integer enteredMileage, Date enteredDate) {


        if (job.currentStatusTransitionRequiresMileage())
        {

            if (enteredMileage == null) {
                displayUserMessage("Please enter mileage",false);
                return false;
            }

            if (job.getJobStatus()==JobStatus.CLEAR_PICKUP) {
                Integer currentMileageAtPickup = currentRunItem.getItemJob().getJobOnRouteMileage();
                if (currentMileageAtPickup!=null) {
                    if (currentMileageAtPickup >= enteredMileage) {
                        displayUserMessage("Drop off vehicle mileage can not be less than on route mileage (" + currentMileageAtPickup + ")", false);
                        return false;
                    }
                }
            }
        }

        // Cant set future time
        if (enteredDate.compareTo(new Date()) > 0)
        {
            String message = "Date Time[" + DisplayUtils.formatDateAsDDMMYYHHMM(enteredDate) + "] cannot be in the future";
            displayUserMessage(message,false);
            return false;
        }

        // the new time must be after the time of the current status
        switch(job.getJobStatus())
        {
            // Equal times fail as well, so each step needs a strictly later time; for example,
            // with at-pickup stamped 10:00, an entry of 10:00 is refused and 10:01 passes.
            // ACCEPTED has no earlier time, so only the future check applies to it.
            case ON_ROUTE:
                if (enteredDate.compareTo(job.getJobOnRouteDateTime()) <= 0)
                {
                    String message = "Date Time[" + DisplayUtils.formatDateAsDDMMYYHHMM(enteredDate) + "] must be after the previous time of " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobOnRouteDateTime());
                    displayUserMessage(message,false);
                    return false;
                }
                break;
            case AT_PICKUP:
                if (enteredDate.compareTo(job.getJobAtPickupDateTime()) <= 0)
                {
                    String message = "Date Time[" + DisplayUtils.formatDateAsDDMMYYHHMM(enteredDate) + "] must be after the previous time of " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobAtPickupDateTime());
                    displayUserMessage(message,false);
                    return false;
                }
                break;
            case CLEAR_PICKUP:
                if (enteredDate.compareTo(job.getJobClearPickupDateTime()) <= 0)
                {
                    String message = "Date Time[" + DisplayUtils.formatDateAsDDMMYYHHMM(enteredDate) + "] must be after the previous time of " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobClearPickupDateTime());
                    displayUserMessage(message,false);
                    return false;
                }
                break;
            case AT_DROPOFF:
                if (enteredDate.compareTo(job.getJobAtDropOffDateTime()) <= 0)
                {
                    String message = "Date Time[" + DisplayUtils.formatDateAsDDMMYYHHMM(enteredDate) + "] must be greater than the previous time of " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobAtDropOffDateTime());
                    displayUserMessage(message,false);
                    return false;
                }
                break;
            case CLEAR_DROPOFF:
                if (enteredDate.compareTo(job.getJobClearDropOffDateTime()) <= 0)
                {
                    String message = "Date Time[" + DisplayUtils.formatDateAsDDMMYYHHMM(enteredDate) + "] must be after the previous time of " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobClearDropOffDateTime());
                    displayUserMessage(message,false);
                    return false;
                }

                break;
        }

        return true;
    }

    /**
     * Queues the transition: a job action carrying mileage for every status before CLEAR_DROPOFF,
     * and a completion message with code, crew and checklist lists at CLEAR_DROPOFF. It then logs
     * and shows a reference line, advances and saves the local status, and either removes the row
     * with animation or refreshes the list. An SQLException while queueing skips the local status
     * change and shows a generic error.
     */
    private void SendJobActionTimeAndReloadList(Date currentTimeOnPhone, Integer mileage, Integer completedByDriverId,Short completionCodeId, String ckeckListItemIds, String checkListTickedItems) {
        try {

            switch (currentRunItem.getItemJob().getJobStatus()) {
                case ACCEPTED:
                case ON_ROUTE:
                case AT_PICKUP:
                case CLEAR_PICKUP:
                case AT_DROPOFF:
                    messageManager.SendJobActionMsg(currentRunItem.getItemJob(), currentTimeOnPhone, getVehicleId(),mileage);
                    break;
                case CLEAR_DROPOFF:
                    messageManager.SendJobCompleteMsg(currentRunItem.getItemJob().getJobNumber(),
                            currentTimeOnPhone, getVehicleId(),completionCodeId,completedByDriverId,ckeckListItemIds,checkListTickedItems);

                    break;
            }

            // Built before setAndSaveJobStatus, so GetNextStatusTitle still names the status being
            // entered; an ON_ROUTE job reads "is now" followed by the at-pickup title.
            String userReturnMessage = "Reference # " + currentRunItem.getItemJob().getJobOrderNumber() +
                    " is now " + GetNextStatusTitle() + " | " + DisplayUtils.formatDateAsDDMMYYHHMM(currentTimeOnPhone);

            PdaApp.logToLogFile(userReturnMessage);
            displayUserMessage(userReturnMessage, true);

            setAndSaveJobStatus(currentTimeOnPhone);
            // remove the item from the list if it should no longer be shown
            if (!currentRunItem.ShowItemInJobList()){
                RemoveGroupWithAnimation();
                return;
            }

            listAdapter.notifyDataSetChanged();


        } catch (SQLException e) {
            PdaApp.logToLogFile("Error sending job status time SendJobActionDateTime()" + e.getMessage());
            displayUserMessage(R.string.job_list_menu_generic_error,true);
        }
    }

    /**
     * Removes currentRunItem from the adapter. If its group row, and its first child when
     * expanded, is on screen, it slides out to the right over 1000 ms before the adapter is
     * refreshed; off-screen rows are refreshed at once. The group position is converted to a flat
     * list position and offset by the first visible position to find the row's view.
     */
    private void RemoveGroupWithAnimation(){
        try {
            // remove item and animate
            int index = listAdapter.RemoveRunItemFromList(currentRunItem);

            // index is group position
            long First_EPLP = ExpandableListView.getPackedPositionForGroup(index);
            int flat_First_EPLP = expListView.getFlatListPosition(First_EPLP); /*translate an expandable position to a flatlist position to get the correct view number*/
            int first_WantedView = expListView.getFirstVisiblePosition(); /* get the demanded view of the visible views */
            // getChildAt returns null when the row is scrolled off screen, which sends the code to
            // the plain refresh below.
            View wanted_view = expListView.getChildAt(flat_First_EPLP-first_WantedView);

            //see if the item is still found, sometimes its not
            if(wanted_view != null)
            {
                final Animation fade_out_anim = AnimationUtils.loadAnimation(PdaApp.context, android.R.anim.slide_out_right);
                fade_out_anim.setDuration(1000);

                if (expListView.isGroupExpanded(index))
                {
                    long First_EPLPChild = ExpandableListView.getPackedPositionForChild(index,0);
                    int flat_First_EPLPChild = expListView.getFlatListPosition(First_EPLPChild); /*translate an expandable position to a flatlist position to get the correct view number*/
                    int first_WantedViewChild = expListView.getFirstVisiblePosition(); /* get the demanded view of the visible views */
                    View wanted_viewChild = expListView.getChildAt(flat_First_EPLPChild-first_WantedViewChild);

                    if(wanted_viewChild != null)
                    {
                        wanted_viewChild.startAnimation(fade_out_anim);
                    }
                }

                wanted_view.startAnimation(fade_out_anim);

                // refresh the list once the animation has run
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Cancelling at 990 ms, just under the 1000 ms duration, ends the
                        // animation before the rows are rebound by the refresh.
                        fade_out_anim.cancel();

                        listAdapter.notifyDataSetChanged();
                    }
                }, 990);
            }
            else
            {
                listAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {

            // Any failure shows the exception message to the user rather than logging it.
            displayUserMessage("Exception RemoveGroupWithAnimation(): " + e.getMessage(),false);
        }
    }

    /**
     * Notes dialog for the current job. Blank or whitespace-only text shows a prompt and keeps the
     * dialog open. Otherwise the note is queued with the current time, the keyboard is hidden, and
     * the dialog closes through closeDialog, which also happens after an SQLException that is only
     * logged.
     */
    private void ShowJobNotesDialog() {
        try {
            if (currentRunItem.getItemJob() != null) {
                jobNotesDialog = new Dialog(this);
                LayoutInflater inflater = getLayoutInflater();
                final RelativeLayout jobNotesDialogView  = (RelativeLayout) inflater.inflate(R.layout.dialog_job_notes,null);

                TextView dialogTitleTxt = (TextView) jobNotesDialogView.findViewById(R.id.job_notes_titleTxt);
                dialogTitleTxt.setText(getString(R.string.job_notes_title));

                TextView dialogSubTitleTxt = (TextView) jobNotesDialogView.findViewById(R.id.job_notes_sub_titleTxt);

                dialogSubTitleTxt.setText("Job:" +
                        currentRunItem.getItemJobId() +
                        (ParseUtils.isNullOrEmpty(currentRunItem.getItemJob().getJobOrderNumber()) ? "" : " [" + currentRunItem.getItemJob().getJobOrderNumber() + "]"));

                final TextInputEditText job_notes_desc = (TextInputEditText) jobNotesDialogView.findViewById(R.id.job_notes_desc);

                Button sendEventDetailsBtn = (Button) jobNotesDialogView.findViewById(R.id.job_notes_send);
                sendEventDetailsBtn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (currentRunItem.getItemJob() != null) {
                            try {

                                if (ParseUtils.isNullOrEmpty(job_notes_desc.getText().toString().trim())) {
                                    displayUserMessage(R.string.job_notes_require,true);
                                    return;
                                }

                                MessageManager.getInstance().SendJobNotes(getVehicleId(),
                                        currentRunItem.getItemJobId(),
                                        new Date(),
                                        job_notes_desc.getText().toString());

                                hideSoftKeyboard(jobNotesDialogView);
                                PdaApp.logToLogFile(getString(R.string.job_notes_queue) + " - JobId: " + currentRunItem.getItemJobId());
                                displayUserMessage(R.string.job_notes_queue,true);

                            } catch (SQLException e) {
                                PdaApp.logToLogFile("Error sending job notes ShowJobNotesDialog()");
                            }
                        }

                        closeDialog(jobNotesDialog);
                    }
                });

                Button cancelDialog = (Button) jobNotesDialogView.findViewById(R.id.job_notes_close);
                cancelDialog.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        closeDialog(jobNotesDialog);
                    }
                });

                jobNotesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                jobNotesDialog.setContentView(jobNotesDialogView);
                jobNotesDialog.setCancelable(false);
                jobNotesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                jobNotesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                jobNotesDialog.show();
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in ShowJobNotesDialog()");
        }
    }

    /**
     * Returns null when valid, otherwise a single message. The checks run in order and a later
     * failure replaces an earlier message, so no crew with a bad duration reports only the
     * duration. The duration must parse as a short: "45" passes, while "", "4.5" or "40000" fail.
     * LoadDelayTypeSpinner always adds a placeholder, so the type check passes for any loaded
     * spinner.
     */
    private String ValidateDelayDetails(Spinner crew_spinner, Spinner delay_types_spinner, String duration) {

        String errorMessage = null;
        if (crew_spinner == null || crew_spinner.getAdapter().getCount() <= 0) {
            errorMessage = "Please select crew" + DisplayUtils.newLine();
        }

        if (delay_types_spinner == null || delay_types_spinner.getAdapter().getCount() <= 0) {
            errorMessage = "Please select delay type" + DisplayUtils.newLine();
        }

        try {
            Short.parseShort(duration);
        }
        catch (NumberFormatException e)
        {
            errorMessage = "Please enter valid duration.";
        }

        return errorMessage;
    }

    /**
     * Builds the crew list from CrewMemberIds, skipping ids with no stored driver, so the spinner
     * can end up empty. Each entry shows its DriverEntity's toString, as ArrayAdapter does by
     * default.
     */
    private void LoadCrewSpinner(Spinner crew_spinner){

        List<DriverEntity> drivers = new ArrayList<>();

        for (int id : CrewMemberIds)
        {
            DriverEntity driver = DriverManager.getInstance().getDriverById(id);
            if (driver !=null) {
                drivers.add(driver);
            }
        }

        ArrayAdapter<DriverEntity> driverAdapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout,drivers);
        driverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        crew_spinner.setAdapter(driverAdapter);
    }

    /**
     * Fills the spinner with every stored completion code. An empty list leaves the adapter empty,
     * which the completion dialog uses to hide the row.
     */
    private void LoadCompletionCodeSpinner(Spinner completion_codes_spinner)
    {
        List<CompletionCodeEntity> completionCodeList = CompletionCodeManager.getInstance().getAllCompletionCodes();
        ArrayAdapter<CompletionCodeEntity> completionCodeAdapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout,completionCodeList);
        completionCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        completion_codes_spinner.setAdapter(completionCodeAdapter);
    }

    /**
     * Fills the spinner with every stored cancellation reason code, shown through each entity's
     * toString.
     */
    private void LoadCancellationReasonCodeSpinner(Spinner cancellation_codes_spinner)
    {
        List<CancellationReasonCodeEntity> cancellationReasonCodeEntities = CancellationReasonCodeManager.getInstance().getAllCancellationReasonCodes();
        ArrayAdapter<CancellationReasonCodeEntity> cancellationReasonCodeAdapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout,cancellationReasonCodeEntities);
        cancellationReasonCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cancellation_codes_spinner.setAdapter(cancellationReasonCodeAdapter);
    }

    /**
     * Position 0 is always the placeholder, followed by each delay type's toString. The send
     * handler passes the selected text to getDelayTypeIdByCode, so that text is what gets looked
     * up as the code.
     */
    private void LoadDelayTypeSpinner(Spinner delay_types_spinner) {

        List<String> delayTypes = new ArrayList<>();
        delayTypes.add("-Select a delay type-");

        for (DelayTypeEntity delayTypeEntity: DelayTypeManager.getInstance().getAllDelayType() )
        {
            delayTypes.add(delayTypeEntity.toString());
        }

        ArrayAdapter<String> delayTypeAdapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout,delayTypes);
        delayTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        delay_types_spinner.setAdapter(delayTypeAdapter);
    }

    /**
     * Advances the job one step and stamps the matching time: ACCEPTED to ON_ROUTE, ON_ROUTE to
     * AT_PICKUP, AT_PICKUP to CLEAR_PICKUP, CLEAR_PICKUP to AT_DROPOFF, AT_DROPOFF to
     * CLEAR_DROPOFF and CLEAR_DROPOFF to COMPLETE. Any other status is left as it is but still
     * saved, and save failures are only logged.
     */
    private void setAndSaveJobStatus(Date currentDate)
    {
        JobEntity jobToUpdate = currentRunItem.getItemJob();
        if (jobToUpdate != null)
        {
            try {

                switch (jobToUpdate.getJobStatus()) {
                    case ACCEPTED:
                        jobToUpdate.setJobOnRouteDateTime(currentDate);
                        jobToUpdate.setJobStatus(JobStatus.ON_ROUTE);
                        break;
                    case ON_ROUTE:
                        jobToUpdate.setJobAtPickupDateTime(currentDate);
                        jobToUpdate.setJobStatus(JobStatus.AT_PICKUP);
                        break;
                    case AT_PICKUP:
                        jobToUpdate.setJobClearPickupDateTime(currentDate);
                        jobToUpdate.setJobStatus(JobStatus.CLEAR_PICKUP);
                        break;
                    case CLEAR_PICKUP:
                        jobToUpdate.setJobAtDropOffDateTime(currentDate);
                        jobToUpdate.setJobStatus(JobStatus.AT_DROPOFF);
                        break;
                    case AT_DROPOFF:
                        jobToUpdate.setJobClearDropOffDateTime(currentDate);
                        jobToUpdate.setJobStatus(JobStatus.CLEAR_DROPOFF);
                        break;
                    case CLEAR_DROPOFF:
                        jobToUpdate.setJobCompleteDateTime(currentDate);
                        jobToUpdate.setJobStatus(JobStatus.COMPLETE);
                        break;
                }

                JobsManager.getInstance().CreateOrUpdateJob(jobToUpdate);
            }
            catch (Exception e) {
                PdaApp.logToLogFile("Error in JobListActivity.java - setJobStatus()");
            }
        }
    }

    /**
     * Builds a message naming the forced form and the step it blocks, then asks whether to fill it
     * now. Yes opens the form summary with that form and level; otherwise the status change simply
     * does not happen.
     */
    private void OpenForcedFormPrompt(FormForceOnJobLevel posLevel, FormTemplateEntity itemToSend) {

        String description="";
        switch (posLevel)
        {
            case Before_Pickup:
                description = "You are required to fill form [" + itemToSend.getFormTemplateName() + "] before the pickup";
                break;

            case Before_Dropoff:
                description = "You are required to fill form [" + itemToSend.getFormTemplateName() + "] before the drop off";
                break;

            case Before_Complete:
                description = "You are required to fill form [" + itemToSend.getFormTemplateName() + "] before completing this job";
                break;
        }


        description += DisplayUtils.newLine() + "Do you wish to carry this out now?";

        final YesNoPromptDialog yesNoPromptDialog=new YesNoPromptDialog(JobListActivity.this,
                "",
                description,null);

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Ok, you can start form template activity
                OpenForcedFormSummaryActivity(posLevel,itemToSend);
                yesNoPromptDialog.dismissDialog();
            }
        });

        yesNoPromptDialog.show();
    }

    /**
     * Opens the form summary for the current job by its job id.
     */
    private void OpenFormSummaryActivity() {

        Intent formSummaryIntent=new Intent(this,FormSummaryActivity.class);
        formSummaryIntent.putExtra("FormActivity.FORM_TEMPLATE_PT_JOB_ID",currentJobNumber);

        startActivity(formSummaryIntent);
    }

    /**
     * Also passes the run id, and the force level id and template id when they are given, so the
     * form screen knows which forced form and step it is handling.
     */
    private void OpenForcedFormSummaryActivity(FormForceOnJobLevel posLevel,FormTemplateEntity itemToSend) {

        Intent formSummaryIntent=new Intent(this,FormSummaryActivity.class);
        formSummaryIntent.putExtra("FormActivity.FORM_TEMPLATE_PT_JOB_ID",currentJobNumber);
        formSummaryIntent.putExtra("FormActivity.FORM_ACTIVITY_FORCE_BACK_JOB_LIST_RUN_ID", currentRunId);

        if (posLevel!=null)
            formSummaryIntent.putExtra("FormActivity.FORM_TEMPLATE_JOB_FORCE_LEVEL", posLevel.getForceOnJobLevelId());

        if (itemToSend!=null)
            formSummaryIntent.putExtra("FormActivity.FORM_TEMPLATE_ID", itemToSend.getTemplateId());

        startActivity(formSummaryIntent);
    }

    /**
     * A successful image capture compresses the current image file. Successful handover and DNR
     * results reload the current item's job and refresh the list so the next status tap sees the
     * saved state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == PdaApp.REQUEST_IMAGE_CAPTURE)) {
            if (resultCode== RESULT_OK) {
                ImageUtils.compressImageFile(currentImageFile);
            }
        }

        if (requestCode==HANDOVER_FORM_RESULT) {
            if (resultCode== RESULT_OK) {

                currentRunItem.reloadItemJob();
                listAdapter.notifyDataSetChanged();
            }
        }


        if(requestCode == DNR_CHECK_RESULT) {
            if (resultCode== RESULT_OK)
            {
                currentRunItem.reloadItemJob();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves the switch state as the hide-completed setting, then reloads the current adapter's
     * items without replacing the adapter.
     */
    private View.OnClickListener showCompletedChkListener = new View.OnClickListener() {
        public void onClick(View v) {

            Switch switchBtn = (Switch) v;
            boolean isChecked = switchBtn.isChecked();

            configManager.setHideCompletedPickupDropoff(JobListActivity.this,isChecked);
            listAdapter.ReloadJobItems();

        }
    };
}
