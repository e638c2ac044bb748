/*
 * Shows the responder jobs for the current vehicle in an expandable list and moves the selected
 * job through its statuses, in the order accepted, on route, with patient, complete. Tapping a
 * group row's menu section loads that job into currentResponderJob and opens a popup menu. Every
 * later step reads that shared field: the time dialog, validation, sending the action message,
 * saving the status, navigation, calling contacts and the follow-on activities. When the job
 * reaches completion it is animated out of the list and the list is rebuilt from
 * ResponderJobsManager on resume.
 */
package com.zalrorix.ptransport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.adapter.ResponderJobsAdapter;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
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
import java.util.Date;
import java.util.List;

public class ResponderJobListActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    BottomAppBar bottomAppBar;
    MaterialToolbar topAppBar;
    FloatingActionButton bottom_bar_fb_return_button;
    ExpandableListView expListView;
    ResponderJobsAdapter listAdapter;
    /**
     * Job picked from the popup menu; every menu action, the date time dialog and the activity
     * results act on this job until another row is tapped.
     */
    private ResponderJobEntity currentResponderJob;
    private PopupMenu jobDetailsPopupMenu;
    private Dialog mDateTimeDialog;
    /**
     * Request code passed to startActivityForResult for the completion screen and matched in
     * onActivityResult.
     */
    static final int JOB_COMPLETION_RESULT = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responder_job_list);

        topAppBar = findViewById(R.id.topAppBar);
        bottomAppBar = findViewById(R.id.bottomAppBar);
        bottom_bar_fb_return_button = findViewById(R.id.bottom_bar_fb_return_button);
        expListView = findViewById(R.id.res_job_list_view);
        // Returning true consumes the header tap, so tapping a group row never expands or
        // collapses it through the list's default handling.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View listItem, int groupPosition, long id) {
                return true;
            }
        });

        ShowFooterReturnButton(true);
    }


    public void onReturnClicked(View button) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPreviousButtonClicked() {
        this.finish();
    }

    @Override
    protected void onNextButtonClicked() {
    }

    public ResponderJobListActivity() {
        super(R.string.res_job_list_title, false, false, false);
    }


    /**
     * Finds the job from the map pin's content description, which must hold the numeric job id,
     * and asks before starting navigation; views without that pin do nothing.
     */
    public void job_address_clicked(View view) {
        ImageView addPin = view.findViewById(R.id.res_job_group_child_Add_pin);
        if (addPin != null) {
            Integer jobId = Integer.parseInt(addPin.getContentDescription().toString());
            ResponderJobEntity responderJob = ResponderJobsManager.getInstance().getJobById(jobId);
            if (responderJob != null) {
                NavigateToMapPrompt(responderJob);
            }
        }
    }

    /**
     * The tapped section's content description carries the job id; rows without one open no menu,
     * and an unknown id leaves currentResponderJob null so no menu appears.
     */
    public void job_menu_option_clicked(View view) {
        LinearLayout lytGroupSection = (LinearLayout) view;
        if (lytGroupSection.getContentDescription() != null) {
            Integer jobId = Integer.parseInt(lytGroupSection.getContentDescription().toString());
            currentResponderJob = ResponderJobsManager.getInstance().getJobById(jobId);
            if (currentResponderJob != null) {
                jobDetailsPopupMenu = new PopupMenu(this, view);
                try {
                    // Reflection finds PopupMenu's private mPopup helper and calls its
                    // setForceShowIcon(true) so menu icons are drawn; if any step throws, the
                    // trace is printed and the menu still shows, just without forced icons.
                    Field[] fields = jobDetailsPopupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(jobDetailsPopupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jobDetailsPopupMenu.getMenuInflater().inflate(R.menu.responder_job_menu, jobDetailsPopupMenu.getMenu());
                jobDetailsPopupMenu.setOnMenuItemClickListener(this);

                // The action item's title names the next status, and the treatment item is shown
                // only while the job is with the patient.
                jobDetailsPopupMenu.getMenu().findItem(R.id.res_job_menu_action_btn).setTitle(GetNextStatusTitle());
                jobDetailsPopupMenu.getMenu().findItem(R.id.res_job_menu_treatment_btn).setVisible(currentResponderJob.getJobStatus() == ResponderJobStatus.WITH_PATIENT);
                jobDetailsPopupMenu.show();
            }
        }
    }

    /**
     * Slides the button in or out only when it sits in a CoordinatorLayout with a
     * HideBottomViewOnScrollBehavior; any other layout leaves it unchanged.
     */
    private void showFabs(FloatingActionButton fab, boolean vis) {
        ViewGroup.LayoutParams layoutParams = fab.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
            if (behavior instanceof HideBottomViewOnScrollBehavior) {
                HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) behavior;
                if (vis) {
                    hideBottomViewOnScrollBehavior.slideUp(fab);
                } else {
                    hideBottomViewOnScrollBehavior.slideDown(fab);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A completed current job is first animated out of the existing adapter; the full reload
        // is posted 1000 ms later, without the layout animation, so the slide-out can play before
        // the adapter is replaced.
        if (listAdapter != null && currentResponderJob != null && currentResponderJob.getJobStatus() == ResponderJobStatus.COMPLETE) {
            RemoveGroupWithAnimation();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LoadJobList(false);
                }
            }, 1000);
        } else {
            LoadJobList(true);
        }

        // Any date time dialog or popup menu still open from before the pause is dismissed, since
        // the list behind it may have been rebuilt.
        CloseAnyActiveDialogs_Menu();

    }

    private void CloseAnyActiveDialogs_Menu() {
        if (mDateTimeDialog != null)
            mDateTimeDialog.dismiss();
        if (jobDetailsPopupMenu != null)
            jobDetailsPopupMenu.dismiss();
    }


    /**
     * Rebuilds the adapter from the manager's jobs for this vehicle on each call; a null or empty
     * result swaps the list for the empty layout and bounces its image.
     */
    private void LoadJobList(boolean AnimateList) {
        RelativeLayout emptylayout = findViewById(R.id.responder_jobs_empty_lyt);
        // Visibility is reset first because an earlier call may have left the empty layout showing
        // and the list hidden.
        emptylayout.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        List<ResponderJobEntity> responderJobsListData = ResponderJobsManager.getInstance().getJobsForList(this.getVehicleId());
        if (responderJobsListData != null && responderJobsListData.size() > 0) {
            listAdapter = new ResponderJobsAdapter(this, responderJobsListData, null, false);
            // When a group collapses, the top app bar is expanded, the return button slides up and
            // the bottom bar is shown again; failures here, such as the toolbar's parent not being
            // an AppBarLayout, are swallowed.
            listAdapter.setonCollapseGroupListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppBarLayout abl = (AppBarLayout) topAppBar.getParent();
                        abl.setExpanded(true, true);
                        showFabs(bottom_bar_fb_return_button, true);
                        bottomAppBar.performShow();
                    } catch (Exception ex) {

                    }
                }
            });
            expListView.setAdapter(listAdapter);
            if (AnimateList) {
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_controller);
                expListView.setLayoutAnimation(controller);
            }
        } else {
            expListView.setVisibility(View.GONE);
            emptylayout.setVisibility(View.VISIBLE);
            ImageView img = findViewById(R.id.responder_jobs_empty_img);
            Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
            img.startAnimation(bounce);
        }
    }

    /**
     * Hides the keyboard from the dialog's focused view, then posts the dismissal 150 ms later so
     * it runs after the hide request; a null dialog is ignored.
     */
    private void closeDialog(final Dialog dialog) {
        if (dialog != null) {
            View currentFocus = dialog.getCurrentFocus();
            hideSoftKeyboard(currentFocus);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            }, 150);
        }
    }

    /**
     * Only values that pass validation are sent and saved, and only then is the dialog closed; a
     * rejected time leaves the dialog open so the user can pick again. With navigate set, the map
     * opens after the save.
     */
    private void doJobActionTime(Integer mileage, Date selectedDateTime, boolean navigate) {
        if (ValidateJobActionValues(currentResponderJob, mileage, selectedDateTime)) {
            SendJobActionTimeAndReloadList(selectedDateTime);
            closeDialog(mDateTimeDialog);
            if (navigate)
                NavigateToMap(currentResponderJob);
        }
    }

    private void NavigateToMapPrompt(final ResponderJobEntity job) {
        // Yes opens navigation for this job and closes the prompt.
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(
                this,
                this.getString(R.string.job_status_transition_navigate_dialog_title),
                this.getString(R.string.job_status_transition_navigate_dialog_prompt),
                null
        );

        yesNoPromptDialog.setOnYesClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NavigateToMap(job);
                        yesNoPromptDialog.dismissDialog();
                    }
                }
        );

        yesNoPromptDialog.show();
    }

    /**
     * Prefers coordinates, falls back to the address text, and otherwise reports failure; a null
     * job does nothing.
     */
    private void NavigateToMap(ResponderJobEntity job) {
        if (job != null) {
            Float gpsLatitude = job.getJobLocGpsLat();
            Float gpsLongitude = job.getJobLocGpsLong();
            String address = job.getJobLocationAddress();
            boolean addressHaveCoordinates = job.doesLocationLatLngAvailable();

            try {
                if (addressHaveCoordinates) {
                    // For latitude 51.5 and longitude -0.12 the URI is
                    // "geo:51.5,-0.12?q=51.5,-0.12", which centres the map on the point and also
                    // searches for it.
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("geo:" + gpsLatitude + "," + gpsLongitude + "?q=" + gpsLatitude + "," + gpsLongitude));

                    //Support TomTom devices
                    if (Build.MANUFACTURER.contentEquals("TomTom")) {
                        // On these devices the centre is given as 0,0 and only the query holds the
                        // point, giving "geo:0,0?q=51.5,-0.12" for the same job.
                        intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + gpsLatitude + "," + gpsLongitude));
                    }
                    startActivity(intent);
                } else if (!ParseUtils.isNullOrEmpty(address)) {
                    displayUserMessage(this.getString(R.string.job_status_transition_navigate_no_coords), true);
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + address)));
                } else {
                    displayUserMessage(R.string.job_status_transition_navigate_Failure, true);
                }
            } catch (Exception e) {
                // Any failure to start a map activity, such as no app handling geo URIs, shows the
                // failure message and is logged.
                displayUserMessage(R.string.job_status_transition_navigate_Failure, true);
                PdaApp.logToLogFile("Failed to navigate - " + e.getMessage());
            }
        }
    }

    /**
     * Maps the current status to the title of the status it moves to next: accepted gives on
     * route, on route gives with patient, with patient gives complete. Any other status keeps the
     * on-route default string, and a null job gives an empty string.
     */
    private String GetNextStatusTitle() {
        String result = getString(R.string.job_status_on_route);
        if (currentResponderJob != null) {
            switch (currentResponderJob.getJobStatus()) {
                case ACCEPTED:
                    result = getString(R.string.res_job_status_on_route);
                    break;
                case ON_ROUTE:
                    result = getString(R.string.res_job_status_w_patient);
                    break;
                case WITH_PATIENT:
                    result = getString(R.string.res_job_status_complete);
                    break;
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Builds the non-cancelable dialog where the user confirms the time of the next status change;
     * only its own buttons close it. Any exception while building it is logged and no dialog
     * appears.
     */
    private void ShowDateTimeDialog() {
        try {
            if (currentResponderJob != null) {
                mDateTimeDialog = new Dialog(this);
                RelativeLayout content = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);

                final TimePicker dateTimePicker = (TimePicker) content.findViewById(R.id.dt_dialog_TimePicker);
                TextView txtDate = (TextView) content.findViewById(R.id.dt_dialog_titleDateTxt);

                dateTimePicker.setIs24HourView(true);
                // When configuration forbids altering job times the picker is disabled, so the
                // time the picker opens with is the one submitted.
                dateTimePicker.setEnabled(ConfigManager.getInstance().isAlteringJobTimesEnabled(this));

                // The doubled single quote is a literal apostrophe in SimpleDateFormat, so the
                // year shows as an apostrophe followed by two digits.
                txtDate.setText(new SimpleDateFormat("EEE, MMM d, ''yy").format(new Date()));
                TextView txtTitle = (TextView) content.findViewById(R.id.dt_dialog_titleTxt);
                TextView txtSubTitle = (TextView) content.findViewById(R.id.dt_dialog_sub_titleTxt);
                txtTitle.setText("Set " + GetNextStatusTitle() + " Date Time");
                txtSubTitle.setText("Job:" + currentResponderJob.getJobOrderNumber());

                final LinearLayout mileageLayout = content.findViewById(R.id.dt_dialog_mileageLayout);
                // Mileage input is hidden and cleared, so the mileage passed on from the buttons
                // is normally null.
                mileageLayout.setVisibility(View.GONE);

                final TextInputEditText dt_dialog_mileage_txt = content.findViewById(R.id.dt_dialog_mileage_txt);
                dt_dialog_mileage_txt.setText("");

                LinearLayout navToButtonLayout = content.findViewById(R.id.dt_dialog_nav_to_btn_lyt);
                Button navToButton = content.findViewById(R.id.dt_dialog_nav_to_btn);
                if (navToButton != null) {
                    // Only an accepted job gets the navigate button; it submits the time like the
                    // set button and then opens the map for the job.
                    switch (currentResponderJob.getJobStatus()) {
                        case ACCEPTED:
                            navToButtonLayout.setVisibility(View.VISIBLE);
                            navToButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Integer mileage = null;
                                    if (!TextUtils.isEmpty(dt_dialog_mileage_txt.getText()))
                                        mileage = Integer.parseInt(dt_dialog_mileage_txt.getText().toString());
                                    doJobActionTime(mileage, TimePickerUtils.getDateTimeFromTimePicker(dateTimePicker), true);
                                }
                            });
                            break;
                        default:
                            navToButtonLayout.setVisibility(View.GONE);
                            break;
                    }
                }

                //Set Date and Time Button
                View cancelButton = content.findViewById(R.id.dt_dialog_SetDateTime);
                // The set button re-checks currentResponderJob and submits the picked time without
                // navigating; a parse or other failure shows the generic error and keeps the
                // dialog open.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (currentResponderJob != null) {
                                Integer mileage = null;
                                if (!TextUtils.isEmpty(dt_dialog_mileage_txt.getText()))
                                    mileage = Integer.parseInt(dt_dialog_mileage_txt.getText().toString());
                                doJobActionTime(mileage, TimePickerUtils.getDateTimeFromTimePicker(dateTimePicker), false);
                            }
                        } catch (Exception e) {
                            displayUserMessage(R.string.job_list_menu_generic_error, true);
                        }
                    }
                });

                //Cancel button
                cancelButton = content.findViewById(R.id.dt_dialog_CancelDialog);
                // The same local variable is reused here for the real cancel button, which only
                // closes the dialog.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog(mDateTimeDialog);
                    }
                });


                mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDateTimeDialog.setContentView(content);
                mDateTimeDialog.setCancelable(false);
                WindowManager.LayoutParams wmlp = mDateTimeDialog.getWindow().getAttributes();
                wmlp.windowAnimations = R.style.DialogAnimation;
                mDateTimeDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                mDateTimeDialog.show();
            }
        } catch (Exception e) {
            PdaApp.logToLogFile("Error in ShowDateTimeDialog()" + e.getMessage());
        }
    }

    /**
     * Rejects a time later than now, then requires the time to be strictly after the time stored
     * for the job's current status. For example, if the job went on route at 10:15, choosing 10:15
     * is refused and 10:16 passes; an accepted job only has the future-time check.
     */
    private boolean ValidateJobActionValues(ResponderJobEntity job, Integer mileage_km, Date jobActionDateTime) {
        if (jobActionDateTime.compareTo(new Date()) > 0) {
            displayUserMessage("Time cannot be in the future", false);
            return false;
        }
        switch (job.getJobStatus()) {
            case ACCEPTED:
                break;
            case ON_ROUTE:
                if (jobActionDateTime.compareTo(job.getJobOnRouteDateTime()) <= 0) {
                    displayUserMessage("Time must be after the previous time of " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobOnRouteDateTime()), false);
                    return false;
                }
                break;
            case WITH_PATIENT:
                if (jobActionDateTime.compareTo(job.getJobWithPatientDateTime()) <= 0) {
                    displayUserMessage("Time must be after the previous time of " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobWithPatientDateTime()), false);
                    return false;
                }
                break;
        }
        return true;
    }


    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing treatment screen in the task to the front
     * instead of stacking a new one, and the patient id of the current job is passed to it.
     */
    private void openJobTreatmentActivity() {
        Intent jobTreatmentIntent = new Intent(this, PatientTreatmentActivity.class);
        jobTreatmentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        jobTreatmentIntent.putExtra("PatientTreatmentActivity.PATIENT_ID", currentResponderJob.getJobPatientId());
        this.startActivity(jobTreatmentIntent);
    }

    private void OpenFormSummaryActivity() {
        Intent formSummaryIntent = new Intent(this, FormSummaryActivity.class);
        formSummaryIntent.putExtra("FormActivity.FORM_TEMPLATE_RESPONDER_JOB_ID", currentResponderJob.getJobNumber());
        this.startActivity(formSummaryIntent);
    }

    /**
     * Started for a result; a RESULT_OK reply with JOB_COMPLETION_RESULT is handled in
     * onActivityResult, which removes the job.
     */
    private void openJobCompletionActivity() {
        Intent jobCompletionIntent = new Intent(this, ResponderJobCompletionActivity.class);
        jobCompletionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        jobCompletionIntent.putExtra("ResponderJobCompletionActivity.RESPONDER_JOB_ID", currentResponderJob.getJobNumber());
        this.startActivityForResult(jobCompletionIntent, JOB_COMPLETION_RESULT);
    }

    /**
     * Sends the action message, then advances and saves the status and refreshes the list. If
     * sending throws SQLException, the status is not advanced or saved and a generic error is
     * shown.
     */
    private void SendJobActionTimeAndReloadList(Date selectedDateTime) {

        try {
            // Only accepted and on-route jobs send a message here; a job with the patient is
            // finished through the completion screen instead.
            switch (currentResponderJob.getJobStatus()) {
                case ACCEPTED:
                case ON_ROUTE:
                    messageManager.SendResponderJobActionMsg(currentResponderJob, selectedDateTime, getVehicleId(), null);
                    break;
            }

            // The message is built before setAndSaveJobStatus runs, so GetNextStatusTitle still
            // reads the old status and names the state being entered.
            String jobTransitionSuccessfulMsg = "Job Order # " + currentResponderJob.getJobOrderNumber() + " is now " + GetNextStatusTitle();
            PdaApp.logToLogFile(jobTransitionSuccessfulMsg);
            displayUserMessage(jobTransitionSuccessfulMsg, true);
            setAndSaveJobStatus(selectedDateTime);
            listAdapter.notifyDataSetChanged();

        } catch (SQLException e) {
            PdaApp.logToLogFile("Error sending job status time SendJobActionDateTime()" + e.getMessage());
            displayUserMessage(R.string.job_list_menu_generic_error, true);
        }

    }


    /**
     * Removes the current job's group from the adapter's data and slides its row out if it is on
     * screen; otherwise the list is just refreshed.
     */
    private void RemoveGroupWithAnimation() {
        try {
            final int groupPosition = listAdapter.RemoveRunItemFromList(currentResponderJob);
            final long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(groupPosition);
            final int flatPosition = expListView.getFlatListPosition(packedPositionForGroup);
            final int first = expListView.getFirstVisiblePosition();
            // getChildAt takes an index among visible rows, so the flat position is offset by the
            // first visible one; group flat position 5 with first visible 3 gives child view 2,
            // and an off-screen group gives null.
            View view = expListView.getChildAt(flatPosition - first);
            if (view != null) { //The Group is visible, so animate it out
                final Animation animation = AnimationUtils.loadAnimation(PdaApp.context, android.R.anim.slide_out_right);
                animation.setDuration(1000);
                // If the group is expanded, its first child row slides out with it.
                if (expListView.isGroupExpanded(groupPosition)) {
                    final long packedPositionForChild = ExpandableListView.getPackedPositionForChild(groupPosition, 0);
                    final int childFlatPosition = expListView.getFlatListPosition(packedPositionForChild);
                    final int ChildFirst = expListView.getFirstVisiblePosition();
                    View viewChild = expListView.getChildAt(childFlatPosition - ChildFirst);
                    if (viewChild != null)
                        viewChild.startAnimation(animation);
                }
                view.startAnimation(animation);
                // The animation is cancelled at 990 ms, just before its 1000 ms duration ends, and
                // the refresh then drops the removed row from the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.cancel();
                        listAdapter.notifyDataSetChanged();
                    }
                }, 990);
            } else {
                listAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            displayUserMessage("Exception RemoveGroupWithAnimation(): " + e.getMessage(), false);
        }
    }

    /**
     * Stamps the chosen time on the status being entered and advances the status by one step; any
     * other status is saved unchanged. Save errors are only logged.
     */
    private void setAndSaveJobStatus(Date selectedDateTime) {
        if (currentResponderJob != null) {
            try {
                switch (currentResponderJob.getJobStatus()) {
                    case ACCEPTED:
                        currentResponderJob.setJobOnRouteDateTime(selectedDateTime);
                        currentResponderJob.setJobStatus(ResponderJobStatus.ON_ROUTE);
                        break;
                    case ON_ROUTE:
                        currentResponderJob.setJobWithPatientDateTime(selectedDateTime);
                        currentResponderJob.setJobStatus(ResponderJobStatus.WITH_PATIENT);
                        break;
                    case WITH_PATIENT:
                        currentResponderJob.setJobCompleteDateTime(selectedDateTime);
                        currentResponderJob.setJobStatus(ResponderJobStatus.COMPLETE);
                        break;
                }
                ResponderJobsManager.getInstance().CreateOrUpdateJob(currentResponderJob);
            } catch (Exception e) {
                PdaApp.logToLogFile("Error in JobListActivity.java - setJobStatus()");
            }
        }
    }

    /**
     * Image file compressed in onActivityResult after a successful camera capture.
     */
    File currentImageFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            ImageUtils.compressImageFile(currentImageFile);
        }
        if (requestCode == JOB_COMPLETION_RESULT && resultCode == RESULT_OK) {
            // After a 1000 ms delay the current job is marked complete and deleted from the job
            // store.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    currentResponderJob.setJobStatus(ResponderJobStatus.COMPLETE);
                    ResponderJobsManager.getInstance().DeleteJob(currentResponderJob);
                }
            }, 1000);
        }
    }

    /**
     * Returns true for every item, and does nothing when no job is selected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        jobDetailsPopupMenu.getMenu().findItem(R.id.res_job_menu_action_btn);
        if (currentResponderJob != null) {
            switch (item.getItemId()) {
                case R.id.res_job_menu_call_btn: {
                    // With no numbers a message is shown, one number is dialled at once, and two
                    // or more open a chooser.
                    if (currentResponderJob.getJobContactPhoneNumbers().length == 0) {
                        displayUserMessage(R.string.job_menu_no_phone_numbers, false);
                    } else if (currentResponderJob.getJobContactPhoneNumbers().length == 1) {
                        CallCustomer(currentResponderJob.getJobContactPhoneNumbers()[0]);
                    } else {
                        ChooseAPhoneNumberToCall(currentResponderJob.getJobContactPhoneNumbers());
                    }
                }
                return true;

                case R.id.res_job_menu_treatment_btn: {
                    if (currentResponderJob.getJobStatus() == ResponderJobStatus.WITH_PATIENT) {
                        openJobTreatmentActivity();
                    }
                }
                return true;

                case R.id.res_job_menu_form_btn: {
                    OpenFormSummaryActivity();
                }
                return true;

                case R.id.res_job_menu_action_btn: {
                    // A job with the patient is finished on the completion screen; any other
                    // status opens the time dialog for its next step.
                    if (currentResponderJob.getJobStatus() == ResponderJobStatus.WITH_PATIENT) {
                        openJobCompletionActivity();
                    } else {
                        ShowDateTimeDialog();
                    }
                }
                break;
            }
        }
        return true;
    }


    /**
     * Shows the numbers as single-choice items with nothing preselected, since -1 checks no item.
     */
    private void ChooseAPhoneNumberToCall(String[] Numbers) {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Choose Number to call");

        int checkedItem = -1;
        b.setSingleChoiceItems(Numbers, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user checked an item
            }
        });

        // add Call and Cancel buttons
        b.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user clicked Call
                ListView listView = ((AlertDialog) dialog).getListView();
                // The selection is read from the list's checked position; pressing Call with
                // nothing chosen simply returns and dials nothing.
                int checkedPosition = listView.getCheckedItemPosition();
                if (checkedPosition == ListView.INVALID_POSITION)
                    return;
                String callNumber = listView.getAdapter().getItem(checkedPosition).toString();
                CallCustomer(callNumber);
            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user clicked cancel
                dialog.cancel();
            }
        });

        // create and show the alert dialog
        b.show();
    }

    /**
     * Spaces are removed and the number URL-encoded before building the tel URI, so "+1 555 0100"
     * becomes "%2B15550100".
     */
    private void CallCustomer(String callNumber) {
        try {
            String encodedTel = URLEncoder.encode(callNumber.trim().replace(" ", ""), "UTF-8");
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + encodedTel));
            try {
                startActivity(callIntent);
            } catch (SecurityException e) {
                // ACTION_CALL needs the call-phone permission; if it is missing the launch throws
                // SecurityException and a general error is shown.
                displayUserMessage(R.string.general_error_message, true);
            }
        } catch (Exception e) {
            // Any other failure, such as a null number or encoding error, is reported as an
            // invalid phone number.
            displayUserMessage(R.string.job_menu_invalid_phone_number, true);
        }
    }
}
