package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.adapter.JobsListAdapter;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.zalrorix.ptransport.utils.SoundUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Shows the run named in the launching intent and lets the driver accept it. Back is disabled, so
 * accepting is the only way off this screen.
 */
public class NewRunActivity extends BaseActivity {
    private VehicleRunEntity currentRun;
    TextView new_run_index_txt;
    TextView new_run_total_jobs_txt;
    TextView new_run_no_jobs_txt, new_run_title_txt;
    ImageView new_run_accept_btn_img;
    TextView new_run_accept_btn_txt;
    ExpandableListView expListView;
    JobsListAdapter listAdapter;
    List<Integer> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    private List<JobEntity> jobs = new ArrayList<JobEntity>();
    private String runMessageSendId;

    // Initialise state
    public NewRunActivity() {
        super(R.string.new_run_title_new, true, true, false);
    }

    // Event is fired when activity is created
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.new_run);

        LoadViews();

        populateRun(getIntent());
    }

    // Initialize the Views in the Layout
    private void LoadViews() {
        new_run_index_txt = (TextView) findViewById(R.id.new_run_index_txt);
        new_run_total_jobs_txt = (TextView) findViewById(R.id.new_run_total_jobs_txt);
        new_run_no_jobs_txt = (TextView) findViewById(R.id.new_run_no_jobs_txt);
        new_run_title_txt = (TextView) findViewById(R.id.new_run_title_txt);
        new_run_accept_btn_txt = (TextView) findViewById(R.id.new_run_accept_btn_txt);
        new_run_accept_btn_img = (ImageView) findViewById(R.id.new_run_accept_btn_img);
    }

    // Shows the run given in the intent
   private void populateRun(Intent intent) {
        // Read data from properties of the intent of the activity
        int runId = intent.getIntExtra("com.zalrorix.ptransport.ACTION_NEW_RUN_ID", -1);

        // A missing run id extra gives -1, so nothing is loaded and currentRun and
        // runMessageSendId stay null.
        if (runId > -1) {

            // This queue id must be a UUID string, because accepting parses it to delete the
            // queued message and sends it back with the acceptance.
            runMessageSendId = intent.getStringExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID");

            currentRun = runManager.getVehicleRunById(runId);

            // If the run exists
            if (currentRun != null) {
                // update texts to display number of jobs and run index
                if (currentRun.isVehicleRunStatusDeleted())
                    new_run_total_jobs_txt.setText("This run has been deleted");
                else {
                    // A deleted run shows a fixed notice instead of a job count.
                    int totalJobs = JobsManager.getInstance().getTotalJobsForNewRunListByRunId(runId);
                    new_run_total_jobs_txt.setText("Total Jobs: " + String.valueOf(totalJobs));
                }
                new_run_index_txt.setText("Run #" + currentRun.getVehicleRunIndex());

                //if there is any jobs for run, then show list.
                if (JobsManager.getInstance().doesVehicleRunHasAnyJobsByRunId(runId))
                    populateJobs(currentRun.getId());
                else
                    new_run_no_jobs_txt.setVisibility(View.VISIBLE);

                // Update Run Title based on the Run Status
                boolean isRunUpdated = currentRun.hasVehicleRunUpdateReceived();
                // Deleted takes precedence over updated, and updated over new. The accept button
                // text below follows the same order.
                new_run_title_txt.setText(currentRun.isVehicleRunStatusDeleted() ? R.string.new_run_title_delete : isRunUpdated ? R.string.new_run_title_update : R.string.new_run_title_new);

                // Update Accept Button Text Based on the Run Status
                new_run_accept_btn_txt.setText(currentRun.isVehicleRunStatusDeleted() ? R.string.new_run_accept_btn_text_deleted : isRunUpdated ? R.string.new_run_accept_btn_text_update : R.string.new_run_accept_btn_text_new);

                PdaApp.logToLogFile("New Run Notification Running... - RunId# " + currentRun.getId());
            }
        }
    }

    // Prepare the List of Jobs based on the RunId
    private void prepareListData(int runId) {

        // The accept loop also walks this list. It is only filled when the run has jobs, so
        // accepting a run with none updates no jobs.
        jobs = JobsManager.getInstance().getAllJobsForListByRunId(runId, true);

        listDataHeader = new ArrayList<Integer>();
        listDataChild = new HashMap<String, List<String>>();

        // Get All Jobs by their Number and add to the List
        for (JobEntity j : jobs) {
            // Headers are job numbers. listDataChild is left empty here.
            listDataHeader.add(j.getJobNumber());
        }
    }

    // Gets the List view and gets the data and loads the view
    private void populateJobs(int runId) {
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        prepareListData(runId);

        // The adapter is given the run id, not the lists built above.
        listAdapter = new JobsListAdapter(this, runId, true);
        expListView.setAdapter(listAdapter);
    }

    // Triggered from the Child ListViews in a particular Group
    public void job_address_clicked(View view) {
        // cast the ImageView, with contentDescription field to keep the run item id
        ImageView pinView = (ImageView) view.findViewById(R.id.job_group_item_child_Add_pin);
        if (pinView != null) {
            // values are parsed
            long runItemId = Long.parseLong(pinView.getContentDescription().toString());
            VehicleRunItemEntity runItemEntity = VehicleRunItemManager.getInstance().getRunItemById(runItemId);

            // If an instance is available, fire the navigate to the Map
            if (runItemEntity != null) {
                JobEntity job = JobsManager.getInstance().getJobById(runItemEntity.getItemJobId());
                if (job != null) {
                    // A pickup item navigates to the collection point, any other item to the
                    // drop-off point.
                    DoNavigate(job, runItemEntity.IsItemTypePickup());
                }
            }
        }
    }

    // Navigates to the Map with Pre-loaded Collection / Dropoff Points of the Job
    // Parameters: job instance and the bool, if it is a Collection or Dropoff
    private void NavigateToMap(JobEntity job, boolean isCollLevel) {
        if (job != null) {

            Float lat = isCollLevel ? job.getJobCollGpsLat() : job.getJobDropGpsLat();
            Float lon = isCollLevel ? job.getJobCollGpsLong() : job.getJobDropGpsLong();
            String postCode = isCollLevel ? job.getJobCollectionPointPostcode() : job.getJobDropOffPointPostcode();

            // Coordinates are used only when the job reports them available. Otherwise the
            // postcode is tried, then a message is shown.
            boolean isValidLatLng = isCollLevel ?
                    job.doesCollectionLatLngAvailable()
                    : job.doesDropoffLatLngAvailable();

            // startActivity throws ActivityNotFoundException when no app handles the geo URI. It
            // is reported to the user and logged rather than crashing the screen.
            try {
                if (isValidLatLng) {
                    // Switch to map base on the lat and lon
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));

                    // On TomTom devices the centre is 0,0 and only the query carries the point.
                    // The match is exact and case-sensitive.
                    if(Build.MANUFACTURER.contentEquals("TomTom")){
                        intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + lat + "," + lon));
                    }

                    startActivity(intent);
                } else if (!ParseUtils.isNullOrEmpty(postCode)) {
                    // If Lat and Lon is not available, switch to Map using Postal Code
                    displayUserMessage("No co-ordinates for this job, attempting to navigate using the postcode...", true);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + postCode));
                    startActivity(intent);
                } else {
                    displayUserMessage("Information not available to show the map.", true);
                }
            } catch (Exception ex) {
                displayUserMessage("Failed to navigate...", true);
                PdaApp.logToLogFile("Failed to navigate - " + ex.getMessage());
            }
        }
    }

    // We need User confirmation to navigate
    // Show Confirmation Dialog Box to
    private void DoNavigate(final JobEntity job, final boolean isCollLevel) {
        // The prompt has no title and no listener for No. Navigation happens only when Yes is
        // pressed.
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", getString(R.string.job_status_transition_navigate_dialog_prompt), null);
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigateToMap(job, isCollLevel);
                yesNoPromptDialog.dismissDialog();
            }
        });
        yesNoPromptDialog.show();
    }

    //Accept Button is clicked
    public void run_accept_button_click(View view) {
        // Stop Sound on New Run Notification
        SoundUtils.stopSound(SoundUtils.SOUND_NEW_JOB);
        if (currentRun == null) {
            NotificationUtils.GetInstance().cancel(-1);
            this.finish();
            return;
        }
        PdaApp.logToLogFile("Run Accepted | RunId:" + currentRun.getId() + " | RunCode:" + currentRun.getVehicleRunCode() + " | msgId:" + DisplayUtils.getFirstSetOfUUID(runMessageSendId));

        // Mark all the jobs in the Run as Accepted
        for (JobEntity j : jobs) {
            // The job is re-read from storage by its number, so the stored copy is what gets
            // saved.
            JobEntity job = JobsManager.getInstance().getJobById(j.getJobNumber());

            if (job != null) {
                // Only accept the job if its status is New
                if (job.getJobStatus() == JobStatus.NEW) {
                    job.setJobStatus(JobStatus.ACCEPTED);
                }

                job.setJobUpdateReceived(false);
                JobsManager.getInstance().CreateOrUpdateJob(job);
            }
        }

        // Order: drop the queued message, acknowledge to the server, purge removed jobs, stamp the
        // accept time, save the run. An SQLException skips the remaining steps.
        try {
            // Delete the Incoming Message
            deleteIncomingMsgQueueById();

            // Send a Run Status Update Message back to the server acknowledging that we accept the Run
            MessageManager.getInstance().SendRunAcceptance(runMessageSendId, currentRun.getId());

            JobsManager.getInstance().DeleteAllRemovedJobsInRun(currentRun.getId());

            currentRun.setVehicleRunLastAcceptedDt(new Date());

            runManager.CreateOrUpdateRun(currentRun);
        } catch (SQLException ex) {
            PdaApp.logToLogFile("Exception accepting Run." + ex.getMessage());
        } finally {
            // The finally block runs even after a failure, so the notification is always cancelled
            // and the screen always closes.
            NotificationUtils.GetInstance().cancel(-1);

            this.finish();
        }
    }

    @Override
    protected void onPreviousButtonClicked() {
        //Intentionally left blank

    }

    @Override
    protected void onNextButtonClicked() {
        //Intentionally left blank

    }

    // Delete Incoming Message Queue By using its GUID
    private void deleteIncomingMsgQueueById() {
        // UUID.fromString rejects text that is not in UUID form.
        UUID guid = UUID.fromString(runMessageSendId);

        IncomingMsgQueueEntity entity = IncomingMsgQueueManager.getInstance().getIncomingMsgQueueById(guid);
        if (entity != null) {
            IncomingMsgQueueManager.getInstance().DeleteIncomingMsgQueue(entity);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The screen is not repopulated here, and getIntent() keeps returning the first intent.
        super.onNewIntent(intent);
    }

    // Back button should not affect the flow of the Application
    @Override
    public void onBackPressed(){
        // Do Nothing
    }
}
