/*
 * Alerts the crew to a responder job, a job update or a cancellation, using the ids carried by the
 * launching intent. populateJob runs on create and again on each new intent. It loads the job,
 * picks the title and accept-button text, shows the job in an expandable list and zooms the title.
 * Accepting stops the new-job sound, marks a NEW job ACCEPTED or deletes a cancelled one, removes
 * the queued incoming message, sends the matching acceptance, cancels the notification and
 * finishes. Tapping an address pin offers navigation through a geo intent, by coordinates or by
 * postcode.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.adapter.ResponderJobsAdapter;
import com.zalrorix.ptransport.dbentities.IncomingMsgQueueEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.zalrorix.ptransport.utils.SoundUtils;
import com.google.android.material.button.MaterialButton;

import java.sql.SQLException;
import java.util.UUID;

public class ResponderJobAlertActivity extends BaseActivity {

    TextView new_responder_job_title_txt;
    MaterialButton res_job_alert_accept_btn;
    /**
     * Null until an intent supplies a job id, and also null when that id is not found.
     */
    private ResponderJobEntity currentJob;
    /**
     * Incoming message id as a string; deleteIncomingMsgQueueById parses it as a UUID, so it must
     * hold one.
     */
    private String responderJobMessageSendId;
    /**
     * -1 means the alert is not a cancellation; every populateJob call reads it again.
     */
    private int cancelId = -1;


    public ResponderJobAlertActivity() {
        super(R.string.new_res_job_title, true, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responder_job_alert_activity);

        LoadViews();

        Intent intent = getIntent();
        populateJob(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
       // Reusing the running alert for a second intent replaces the shown job and ids instead of
       // stacking screens.
       populateJob(intent);
    }


    @Override
    protected void onNextButtonClicked() {
        // Not required.
    }

    @Override
    protected void onPreviousButtonClicked() {
        // Not required.
    }

    @Override
    public void onBackPressed() {
        // Not required.
    }

    private void LoadViews() {
        new_responder_job_title_txt = findViewById(R.id.new_responder_job_title_txt);
        res_job_alert_accept_btn = findViewById(R.id.res_job_alert_accept_btn);
    }

    private void populateJob(Intent intent) {

        // A missing job id (-1) leaves the screen unchanged, but cancelId is still overwritten
        // from the new intent.
        int responderJobId = intent.getIntExtra("com.zalrorix.ptransport.ACTION_NEW_RESPONDER_JOB_ID", -1);
        cancelId = intent.getIntExtra("com.zalrorix.ptransport.ACTION_RESPONDER_JOB_CANCEL_ID", -1);
        boolean isUpdate = false;

        if (responderJobId > -1) {
            responderJobMessageSendId = intent.getStringExtra("com.zalrorix.ptransport.ACTION_INCOMING_MSG_QUEUE_ID");

            ResponderJobsManager responderJobsService = ResponderJobsManager.getInstance();
            currentJob = responderJobsService.getJobById(responderJobId);
            // isUpdate is true only for a found job whose status is not NEW; for example, an
            // ACCEPTED job sent again reads "Accept Update".
            if (currentJob != null && currentJob.getJobStatus() != ResponderJobStatus.NEW)
                isUpdate = true;

            // A cancellation id wins over the new/update choice, so a cancelled ACCEPTED job still
            // shows the cancellation text.
            if (cancelId > -1){
                new_responder_job_title_txt.setText(getString(R.string.new_res_job_cancel_alert_text));
                res_job_alert_accept_btn.setText("Accept Cancellation");
                PdaApp.logToLogFile("Responder job cancellation notification running... ");
            } else {

                new_responder_job_title_txt.setText(!isUpdate ? getString(R.string.new_res_job_alert_text) : getString(R.string.new_res_job_update_alert_text));
                res_job_alert_accept_btn.setText(!isUpdate ? "Accept Job" : "Accept Update");
                PdaApp.logToLogFile("Responder job Notification Running... ");
            }

            ExpandableListView expandableListView = findViewById(R.id.responder_job_list_view);
            // currentJob may be null here if the lookup failed.
            ResponderJobsAdapter adapter = new ResponderJobsAdapter(this, null, currentJob, true);
            expandableListView.setAdapter(adapter);

            Animation zoomAnimation = AnimationUtils.loadAnimation(PdaApp.context, R.anim.text_zoom_in_out);
            // Overrides the animation resource's duration with 1000 ms.
            zoomAnimation.setDuration(1000);
            new_responder_job_title_txt.startAnimation(zoomAnimation);

        }
    }

    /**
     * The pin image's content description must hold the run item's numeric id; the run item leads
     * to its job, and a pickup item picks the collection address.
     */
    public void job_address_clicked(View view) {

        ImageView mapPinImage = view.findViewById(R.id.job_group_item_child_Add_pin);
        if (mapPinImage != null) {
            long runItemId = Long.parseLong(mapPinImage.getContentDescription().toString());
            // get the pickup or drop-off run item that was selected.
            VehicleRunItemManager vehicleRunItemService = VehicleRunItemManager.getInstance();
            VehicleRunItemEntity vri = vehicleRunItemService.getRunItemById(runItemId);
            if (vri != null) {

                JobsManager jobsService = JobsManager.getInstance();
                JobEntity job = jobsService.getJobById(vri.getItemJobId());
                if (job != null) {
                    DoNavigate(job, vri.IsItemTypePickup());
                }
            }
        }
    }

    /**
     * Uses the collection or drop-off coordinates, postcode and GPS flag of the job, chosen by
     * isCollectionAddress.
     */
    private void NavigateToMap(JobEntity job, boolean isCollectionAddress) {
        if (job == null)
            return;

        Float gpsLat = isCollectionAddress ? job.getJobCollGpsLat() : job.getJobDropGpsLat();
        Float gpsLong = isCollectionAddress ? job.getJobCollGpsLong() : job.getJobDropGpsLong();
        String postcode = isCollectionAddress ? job.getJobCollectionPointPostcode() : job.getJobDropOffPointPostcode();
        boolean hasGpsData = isCollectionAddress ? job.doesCollectionLatLngAvailable() : job.doesDropoffLatLngAvailable();

        try {
            // With coordinates, for example lat 51.5 and long -0.12, the URI becomes
            // "geo:51.5,-0.12?q=51.5,-0.12".
            if (hasGpsData) {

                // generate for lat long
                Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + gpsLat + "," + gpsLong + "?q=" + gpsLat + "," + gpsLong));

                // on a TomTom device use a query-only geo link instead.
                if (Build.MANUFACTURER.contentEquals("TomTom")) {
                    // contentEquals needs the manufacturer string to match exactly, case included.
                    navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + 0 + "," + 0 + "?q=" + gpsLat + "," + gpsLong));
                }

                startActivity(navIntent);
            } else if (!ParseUtils.isNullOrEmpty(postcode)) {
                // navigate using postcode
                displayUserMessage("No co-ordinates for this job, attempting to navigate using the postcode...", true);
                // With no coordinates, a postcode gives "geo:0,0?q=" followed by the postcode text
                // as it stands.
                Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + 0 + "," + 0 + "?q=" + postcode));
                startActivity(navIntent);
            } else {
                displayUserMessage("Information not available to show the map.", true);
            }
        } catch (Exception e) {
            // Any failure, such as no app able to handle the geo intent, is shown to the user and
            // logged instead of crashing.
            displayUserMessage("Failed to navigate...", true);
            PdaApp.logToLogFile("Failed to navigate - " + e.getMessage());
        }
    }

    /**
     * Navigation runs only after Yes; the null passes no negative button text.
     */
    private void DoNavigate(final JobEntity job, final boolean isCollectionAddress) {

        final YesNoPromptDialog replyDialog = new YesNoPromptDialog(this, "", getString(R.string.job_status_transition_navigate_dialog_prompt), null);
        replyDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigateToMap(job, isCollectionAddress);
                replyDialog.dismissDialog();
            }
        });

        replyDialog.show();
    }


    public void new_responder_job_accept_button_click(View view) {

        // Stop Sound if playing
        SoundUtils.stopSound(SoundUtils.SOUND_NEW_JOB);
        // Read once here so the DB update and the message choice agree for the whole click.
        boolean isCancelJob = cancelId > -1;
        try {

            int jobOrderNumber = -1;
            // With no job loaded, -1 is sent as the job number.
            if (currentJob != null) {
                jobOrderNumber = currentJob.getJobNumber();
                PdaApp.logToLogFile("Responder job alert accepted - JobId:" + currentJob.getJobNumber());

                // Update job status
                if (currentJob.getJobStatus() == ResponderJobStatus.NEW) {
                    // Only a NEW job moves to ACCEPTED and is saved; other statuses are left as
                    // they are.
                    currentJob.setJobStatus(ResponderJobStatus.ACCEPTED);
                    ResponderJobsManager.getInstance().CreateOrUpdateJob(currentJob);
                }
                // On a cancellation the job is deleted locally after any status update above.
                if (isCancelJob)
                    ResponderJobsManager.getInstance().DeleteJob(currentJob);
            }

            // Runs whether or not a job was loaded, so the queued message is cleared before the
            // reply is sent.
            deleteIncomingMsgQueueById();
            if (isCancelJob)
                MessageManager.getInstance().SendResponderJobCancelAcceptance(responderJobMessageSendId, cancelId, jobOrderNumber);
            else
                MessageManager.getInstance().SendResponderJobAcceptance(responderJobMessageSendId, jobOrderNumber);

        } catch (SQLException e) {
            PdaApp.logToLogFile("Exception accepting job." + e.getMessage());
        } finally {
            // The finally block runs after success or an SQLException, so the notification is
            // cancelled and the alert closes either way.
            NotificationUtils.GetInstance().cancel(-1);
            finish();
        }

    }

    /**
     * Looks up the queued incoming message by its UUID and deletes it; if no entry is found,
     * nothing is done.
     */
    private void deleteIncomingMsgQueueById() {

        // Get the data.
        UUID dbId = UUID.fromString(responderJobMessageSendId);
        IncomingMsgQueueManager service = IncomingMsgQueueManager.getInstance();
        IncomingMsgQueueEntity msg = service.getIncomingMsgQueueById(dbId);

        if (msg != null) {
            service.DeleteIncomingMsgQueue(msg);
        }
    }

}
