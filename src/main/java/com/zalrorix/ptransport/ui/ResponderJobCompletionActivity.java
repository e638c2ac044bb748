/*
 * Lets a crew member record the completion of a responder job. The crew member picks a completion
 * time (today's date plus an hour and minute), the crew driver, an optional outcome code and
 * notes, then sends a completion message and saves the job as COMPLETE. The job id arrives as an
 * intent extra, and onResume reloads the job each time, closing the screen if the job is missing
 * or cancelled. The chosen time lives in the time label's content description as HHmmss, which
 * both the time picker and the send step read back. Leaving without sending goes through a yes/no
 * prompt.
 */
package com.zalrorix.ptransport.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobOutcomeCodeEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobOutcomeCodeManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ResponderJobCompletionActivity extends BaseActivity {
    /**
     * Intent extra key for the job id. A missing extra gives id 0, which onResume looks up like
     * any other id.
     */
    public static final String RESPONDER_JOB_ID = "ResponderJobCompletionActivity.RESPONDER_JOB_ID";
    private TextInputEditText rjca_notes_txt;
    private Spinner rjca_crew_spinner;
    private Spinner rjca_outcome_spinner;
    private LinearLayout rjca_outcome_lyt;
    private TextView rjca_time_txt;
    /**
     * Loaded in onResume rather than onCreate, so it is refreshed whenever the screen comes back
     * to the front. sendJobCompleteInfo updates and saves this instance.
     */
    private ResponderJobEntity responderJob;
    private int currentJobId;
    /**
     * Cleared before each send and set by the catch blocks of sendJobCompleteInfo, which swallow
     * their exceptions. SendAndCloseActivity reads it to decide whether to close.
     */
    private boolean sendFailed;

    public ResponderJobCompletionActivity(){
        super(R.string.job_completion_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responder_job_completion_activity);
        ShowFooterReturnButton(true);

        rjca_notes_txt = findViewById(R.id.rjca_notes_txt);
        rjca_crew_spinner = findViewById(R.id.rjca_crew_spinner);
        rjca_outcome_spinner = findViewById(R.id.rjca_outcome_spinner);
        rjca_outcome_lyt = findViewById(R.id.rjca_outcome_lyt);
        rjca_time_txt = findViewById(R.id.rjca_time_txt);
        currentJobId = getIntent().getIntExtra(RESPONDER_JOB_ID, 0);

        // Starts at the current time, so sending without touching the picker records that moment
        // to the second. For example, 14:30:05 is stored as "143005" and shown as 14:30.
        setTimeText(new Date(), rjca_time_txt);

        ImageView rjca_time_pick_img_btn = findViewById(R.id.rjca_time_pick_img_btn);

        // When config disables the picker button, the completion time stays at the moment the
        // screen was created.
        boolean enableAlterJobTimes = ConfigManager.getInstance().isAlteringJobTimesEnabled(this);
        rjca_time_pick_img_btn.setEnabled(enableAlterJobTimes);
        rjca_time_pick_img_btn.setAlpha(enableAlterJobTimes ? 1.0f : 0.3f); //Fade out image if disabled

        rjca_time_pick_img_btn.setOnClickListener(view -> {

            Calendar mcurrentTime = Calendar.getInstance();
            String time_string = rjca_time_txt.getContentDescription().toString();
            // Seeds the picker from the stored HHmmss string: "143005" gives hour 14 from chars
            // 0–2 and minute 30 from chars 2–4. Any other length, or a parse error, leaves the
            // calendar at the current time.
            if (time_string.length() == 6) {
                try {
                    mcurrentTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_string.substring(0, 2)));
                    mcurrentTime.set(Calendar.MINUTE, Integer.parseInt(time_string.substring(2, 4)));
                } catch (Exception e) {
                    //Ignore
                }
            }

            TimePickerDialog mTimePicker = new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> {
                mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                mcurrentTime.set(Calendar.MINUTE, selectedMinute);
                // Seconds and milliseconds are zeroed, so a picked 09:15 is stored as "091500".
                mcurrentTime.set(Calendar.SECOND, 0);
                mcurrentTime.set(Calendar.MILLISECOND, 0);

                setTimeText(mcurrentTime.getTime(), rjca_time_txt);
            }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), true);

            mTimePicker.show();
        });

        loadCrewSpinner();
    }

    private void loadCrewSpinner() {
        ArrayList<DriverEntity> crewDrivers = new ArrayList<>();

        // One spinner entry per id in BaseActivity.CrewMemberIds, in that order, each looked up
        // through DriverManager.
        for (int driverId : BaseActivity.CrewMemberIds) {
            crewDrivers.add(DriverManager.getInstance().getDriverById(driverId));
        }

        ArrayAdapter<DriverEntity> dataAdapter1 = new ArrayAdapter<>(PdaApp.context,
                R.layout.spinner_layout, crewDrivers);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rjca_crew_spinner.setAdapter(dataAdapter1);

        // With a single crew member the spinner is locked to that driver. It can only be changed
        // when there are two or more.
        boolean enableChangeDriver = BaseActivity.CrewMemberIds.size() > 1;
        rjca_crew_spinner.setEnabled(enableChangeDriver);

        List<ResponderJobOutcomeCodeEntity> outcomeCodeList = ResponderJobOutcomeCodeManager.getInstance().getAllCodes();
        ArrayAdapter<ResponderJobOutcomeCodeEntity> dataAdapter2 = new ArrayAdapter<>(PdaApp.context,
                R.layout.spinner_layout, outcomeCodeList);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rjca_outcome_spinner.setAdapter(dataAdapter2);

        // With no outcome codes the whole outcome row is hidden. The spinner then has no selection
        // and the sent outcome code is null.
        boolean outcomeCodeIsAvailable = outcomeCodeList != null && outcomeCodeList.size() > 0;

        if(!outcomeCodeIsAvailable){
            rjca_outcome_lyt.setVisibility(View.GONE);
        }

    }

    public void onSendClicked(View v) {
        SendAndCloseActivity();
    }

    /**
     * The screen closes with RESULT_OK only when sending and saving succeeded. sendJobCompleteInfo
     * catches and logs its own exceptions and flags the failure, and the screen then stays open.
     */
    private void SendAndCloseActivity() {
        sendFailed = false;
        sendJobCompleteInfo();
        if (sendFailed) {
            displayUserMessage("Job completion could not be sent or saved.", true);
            return;
        }
        finishWithActivityResult();
    }

    private void sendJobCompleteInfo(){
        try {

            ResponderJobOutcomeCodeEntity outcomeCode =
                    ((ResponderJobOutcomeCodeEntity) rjca_outcome_spinner.getSelectedItem());
            // The boxed Short lets an empty outcome spinner pass null instead of a number.
            Short outcome_code = outcomeCode != null ? outcomeCode.getId() : null;

            DriverEntity selectedDriverEntity = ((DriverEntity)rjca_crew_spinner.getSelectedItem());
            // An empty driver name is sent when no crew entry is selected, for example when
            // CrewMemberIds is empty.
            final String driverName = selectedDriverEntity != null ? selectedDriverEntity.getName() : "";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date eventDate = new Date();
            String eventDateNoTimeStr = sdf.format(eventDate);

            // The date part is always today's date; only hour, minute and second come from the
            // picker. The 8-digit yyyyMMdd string followed by the 6-digit HHmmss string gives a
            // 14-character value for ParseUtils.parseDateTime.
            Date jobCompleteDateTime =
                    ParseUtils.parseDateTime(eventDateNoTimeStr +
                            rjca_time_txt.getContentDescription().toString());


            // The message call comes before the save. If the save then throws, the message has
            // already been handed to MessageManager, yet the screen reports failure and stays
            // open.
            MessageManager.getInstance().SendResponderJobCompletionMsg(
                    responderJob, jobCompleteDateTime, getVehicleId(), driverName,
                    outcome_code,rjca_notes_txt.getText().toString());

            //Update job status
            responderJob.setJobCompleteDateTime(jobCompleteDateTime);
            // Marking the job COMPLETE and saving it through ResponderJobsManager records the
            // completion locally, with the same time that was sent.
            responderJob.setJobStatus(ResponderJobStatus.COMPLETE);
            ResponderJobsManager.getInstance().CreateOrUpdateJob(responderJob);


            displayUserMessage(R.string.job_completion_queued_to_send, true);

            PdaApp.logToLogFile(getString(R.string.job_completion_queued_to_send));


        }
        catch (SQLException e) {
            sendFailed = true;
            PdaApp.logToLogFile("sendJobCompleteInfo - Exception: " + Log.getStackTraceString(e));
        }
        catch (Exception e) {
            // Any other exception, including one caused by a null responderJob left by onResume,
            // is handled the same way.
            sendFailed = true;
            PdaApp.logToLogFile("sendJobCompleteInfo - Exception: " + Log.getStackTraceString(e));
        }
    }

    private void setTimeText(Date date, TextView textView){
        // The content description holds the full HHmmss value that the picker and
        // sendJobCompleteInfo read back; the visible text drops the seconds.
        textView.setContentDescription(new SimpleDateFormat("HHmmss").format(date));
        textView.setText(new SimpleDateFormat("HH:mm").format(date));
    }

    private void finishWithActivityResult(){
        Intent returnIntent = new Intent();
        // The returned intent carries no extras, so the caller only learns that the job was
        // completed.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Back and the footer return button both end here, so the screen closes without sending only
     * after the user confirms.
     */
    private void finishActivityPrompt(){
        final YesNoPromptDialog yesNoPromptDialog =
                new YesNoPromptDialog(this, "",
                        getString(R.string.job_completion_activity_quit_prompt),
                        getString(R.string.general_not_now_button));

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yesNoPromptDialog.dismissDialog();

                // finish is posted 200 ms later on the main thread's looper, after the dialog has
                // been dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200L);
            }
        });

        yesNoPromptDialog.show();
    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume catches a job that was deleted or cancelled while this screen
        // was in the background.
        ResponderJobEntity job = ResponderJobsManager.getInstance().getJobById(currentJobId);
        responderJob = job;

        if(job == null || job.getJobStatus() == ResponderJobStatus.CANCELLED){
            //Close activity
            displayUserMessage( R.string.res_job_activity_closed_msg, true);

            // The activity closes 150 ms after the message is shown; until then responderJob holds
            // the null or cancelled job.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 150L);

        }
    }

    @Override
    public void onBackPressed() {
        //NOTE: override default behaviour
        finishActivityPrompt();
    }

    public void onReturnClicked(View v){
        finishActivityPrompt();
    }
}
