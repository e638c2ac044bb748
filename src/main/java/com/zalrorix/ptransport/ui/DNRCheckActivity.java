/*
 * Records a DNR check for one job: the user marks a DNR as present or not, picks a crew member,
 * takes photos when a DNR is present, adds notes and sends. The job id and the starting DNR state
 * arrive as intent extras. The photo count and the last photo file survive re-creation through the
 * saved instance state, and the job itself is reloaded in every onResume. Photos are saved as
 * DnrImg_<index>.jpg in a folder named after the job id. Sending rebuilds those paths from the
 * count to queue one message per photo through MessageManager, then marks the job and saves it.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class DNRCheckActivity extends BaseActivity {
    public static final String DNR_CHECK_DNR_PRESENT = "DNRCheckActivity.DNR_CHECK_DNR_PRESENT";
    public static final String DNR_CHECK_JOB_ID = "DNRCheckActivity.DNR_CHECK_JOB_ID";
    private static final String STATE_IMAGE_COUNT = "DNRCheckActivity.STATE_IMAGE_COUNT";
    private static final String STATE_IMAGE_PATH = "DNRCheckActivity.STATE_IMAGE_PATH";

    //UI Widgets
    private TickCrossCheckBox dca_dnr_chk;
    private TextInputEditText dca_dnr_notes_txt;

    private Spinner dca_crew_spinner;
    private CardView dca_take_photo_btn;
    private CardView dca_open_gallery_btn;
    private ImageView dca_take_photo_img;
    private ImageView dca_open_gallery_img;
    private TextView dca_open_gallery_txt;
    private TextView dca_take_photo_txt;


    /**
     * Number of photos the camera returned successfully; it is also the index used to name the
     * next photo, so indices 0 to count-1 are the files sendDNRCheck rebuilds.
     */
    private int imageTakenCount = 0;
    private int currentJobId;
    private boolean isJobDNRPresent;
    /**
     * File the camera was last asked to write. It is kept in saved state because the capture
     * result can arrive after the activity has been re-created.
     */
    private File currentImageFile;
    /**
     * Loaded in onResume, so it is null until the first resume; sendDNRCheck and the status check
     * both depend on it.
     */
    private JobEntity currentJob;
    private boolean dnrCheckQueued;


    public DNRCheckActivity() {
        super(R.string.dnr_check_title, false, false, false);
    }

    //region Event Handlers
    @Override
    protected void onNextButtonClicked() {
        /* Intentionally Blank */
    }

    @Override
    protected void onPreviousButtonClicked() {
        /* Intentionally Blank */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dnr_check_activity);

        ShowFooterReturnButton(true);

        dca_dnr_chk = (TickCrossCheckBox) findViewById(R.id.dca_dnr_chk);
        dca_dnr_notes_txt = (TextInputEditText) findViewById(R.id.dca_dnr_notes_txt);

        dca_crew_spinner = (Spinner) findViewById(R.id.dca_crew_spinner);
        dca_take_photo_btn = (CardView) findViewById(R.id.dca_take_photo_btn);
        dca_open_gallery_btn = (CardView) findViewById(R.id.dca_open_gallery_btn);
        dca_take_photo_img = (ImageView) findViewById(R.id.dca_take_photo_img);
        dca_open_gallery_img = (ImageView) findViewById(R.id.dca_open_gallery_img);
        dca_open_gallery_txt = (TextView) findViewById(R.id.dca_open_gallery_txt);
        dca_take_photo_txt = (TextView) findViewById(R.id.dca_take_photo_txt);


        // Defaults to 0 when the extra is missing, and a job id of 0 makes the gallery button do
        // nothing.
        currentJobId = getIntent().getIntExtra(DNR_CHECK_JOB_ID, 0);
        isJobDNRPresent = getIntent().getBooleanExtra(DNR_CHECK_DNR_PRESENT, false);
        if (savedInstanceState != null) {
            // Restoring the count keeps photo file names and the send loop in step with the photos
            // already on disk after re-creation.
            imageTakenCount = savedInstanceState.getInt(STATE_IMAGE_COUNT, 0);
            String imagePath = savedInstanceState.getString(STATE_IMAGE_PATH);
            if (imagePath != null) {
                currentImageFile = new File(imagePath);
            }
        }

        loadCrewSpinner();

        dca_dnr_chk.setOnStateChangedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TickCrossCheckBox checkbox = (TickCrossCheckBox) v;
                // Each state change of the checkbox enables or dims the photo buttons to match
                // whether a DNR is ticked.
                updatePhotoOptions(checkbox.hasItemTicked());
            }
        });
        dca_dnr_chk.setCheckBoxLeftSideLabel(getString(R.string.dnr_check_dnr_lbl));
        dca_dnr_chk.setCheckStatus(isJobDNRPresent ?
                TickCrossCheckBox.TickCrossCheckBoxState.TICKED : TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);

        // Called directly so the photo buttons match the DNR state passed in the intent.
        updatePhotoOptions(isJobDNRPresent);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_IMAGE_COUNT, imageTakenCount);
        if (currentImageFile != null) {
            outState.putString(STATE_IMAGE_PATH, currentImageFile.getAbsolutePath());
        }
    }
    //endregion

    //region Form Processing methods
    private void loadCrewSpinner(){
        ArrayList<DriverEntity> driverEntities = new ArrayList<>();
        // One spinner entry per inherited crew member id, in order, each shown through the
        // ArrayAdapter using the entity's toString.
        for (int id : CrewMemberIds) {
            driverEntities.add(DriverManager.getInstance().getDriverById(id));
        }
        ArrayAdapter<DriverEntity> adapter2 = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout, driverEntities);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dca_crew_spinner.setAdapter(adapter2);
        // With only one crew member (or none) the spinner is locked, so the single entry stays
        // selected.
        dca_crew_spinner.setEnabled(CrewMemberIds.size() > 1);
    }
    //endregion

    //region PhotoGallery Events
    private void TakeDNRPhoto() {
        // The name uses the current count, and the count only grows on a successful capture, so a
        // cancelled capture's name is reused. Example: with two photos taken, the next file is
        // DnrImg_2.jpg.
        String fileName = "DnrImg_" + imageTakenCount + ".jpg";

        File fileFolder = new File(PdaApp.STORAGE_DNR_IMAGE_FOLDER, String.valueOf(currentJobId));
        currentImageFile = new File(fileFolder, fileName);

        if (PdaApp.hasExternalStorageInstalled()) {
            // At least 2048 KB must be free before the camera is opened.
            if (PdaApp.getAvailableSpaceInKB() < 2048) {
                displayUserMessage(R.string.general_no_space_to_take_photo, false);
                return;
            }
            openCameraPreview(this, fileFolder, fileName, null);
        } else {
            displayUserMessage(R.string.general_no_storage_save_photo, false);
        }
    }
    //endregion

    //region Form Events
    public void dca_take_photo_btn_click(View v) {
        TakeDNRPhoto();
    }

    public void dca_open_gallery_btn_click(View v) {
        // The gallery opens only after at least one photo has been taken, and it is pointed at the
        // JobDnr/<job id> directory.
        if (imageTakenCount > 0) {
            if (currentJobId != 0) {
                Intent jVIntent = new Intent(this, GalleryActivity.class);
                jVIntent.putExtra("com.zalrorix.ptransport.IMAGE_NAME_PREFIX", "");
                jVIntent.putExtra("com.zalrorix.ptransport.GALLERY_IMAGE_DIRECTORY_NAME", "JobDnr/" + String.valueOf(currentJobId));
                startActivity(jVIntent);
            }
        }
        else{
            displayUserMessage(R.string.dnr_check_view_photo_error, true);
        }
    }

    public void onSendClicked(View v) {
        //Handles the upload of image to server via the message Queue
        if(dca_dnr_chk.hasItemTicked()){
            //Then ensure at least one image taken, before allowing exit.
            if(imageTakenCount == 0){
                displayUserMessage(R.string.dnr_check_photo_required, false);
                return;
            }
        }
        SendAndCloseActivity();
    }

    private void SendAndCloseActivity() {
        sendDNRCheck();
        // sendDNRCheck sets this flag only after every message was queued and the job was saved;
        // on failure the screen stays open with an error.
        if (!dnrCheckQueued) {
            displayUserMessage(R.string.general_error_message, false);
            return;
        }
        displayUserMessage(R.string.dnr_check_queued_to_send, true);
        finishWithActivityResult();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Add image to Gallery if set
        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            PdaApp.logToLogFile("DNR photo taken: " + currentImageFile.getName());

            //Compress the View Image.
            ImageUtils.compressImageFile(currentImageFile);
            imageTakenCount++;
        }
    }

    /**
     * Example: with three photos, three messages are queued for DnrImg_0 to DnrImg_2, with the
     * last argument false for the first and true for the other two. Each message takes its own new
     * Date(). With no selected crew member, the id sent is 0. Any exception is only logged and
     * leaves dnrCheckQueued false.
     */
    private void sendDNRCheck() {
        dnrCheckQueued = false;
        try {
            short crewMemberId = 0;
            DriverEntity crewMember = (DriverEntity) dca_crew_spinner.getSelectedItem();
            if(crewMember != null)
                crewMemberId = (short)crewMember.getId();

            if(imageTakenCount > 0){
                for (int x = 0; x < imageTakenCount; x++) {
                    String fileName = "DnrImg_" + x + ".jpg";
                    File fileFolder = new File(PdaApp.STORAGE_DNR_IMAGE_FOLDER, String.valueOf(currentJobId));
                    File currentImage = new File(fileFolder, fileName);

                    MessageManager.getInstance().SendDNRCheck(currentJob, crewMemberId,
                            currentImage.getAbsolutePath(), new Date(), dca_dnr_chk.hasItemTicked(),
                            dca_dnr_notes_txt.getText().toString(), x > 0);
                }
            } else {
                // With no photos, a single message is sent without an image.
                MessageManager.getInstance().SendDNRCheck(currentJob, crewMemberId,
                        "", new Date(), dca_dnr_chk.hasItemTicked(),
                        dca_dnr_notes_txt.getText().toString(), false);
            }

            // The job is flagged as having a DNR image even when no photos were taken and a single
            // message without an image was queued.
            currentJob.setJobDNRImageTaken(true);
            //save the updated job in the database.
            JobsManager.getInstance().CreateOrUpdateJob(currentJob);
            dnrCheckQueued = true;
            displayUserMessage(R.string.dnr_check_queued_to_send,true);

            PdaApp.logToLogFile(getString(R.string.dnr_check_queued_to_send));
        } catch (SQLException sql) {
            PdaApp.logToLogFile("DNRCheckActivity.sendImage() - Exception: " + Log.getStackTraceString(sql));
        } catch (Exception e) {
            PdaApp.logToLogFile("DNRCheckActivity.sendImage() - Exception: " + Log.getStackTraceString(e));
        }
    }
    //endregion

    private void finishWithActivityResult(){
        Intent output = new Intent();
        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * Enables the photo options only when a DNR is present.
     * */
    private void updatePhotoOptions(boolean showOptions){
        dca_take_photo_btn.setClickable(showOptions);
        dca_open_gallery_btn.setClickable(showOptions);

        // Disabled options are dimmed to 30% opacity rather than hidden.
        float targetAlpha = showOptions ? 1 : 0.3f;

        dca_take_photo_img.setAlpha(targetAlpha);
        dca_take_photo_txt.setAlpha(targetAlpha);
        dca_open_gallery_img.setAlpha(targetAlpha);
        dca_open_gallery_txt.setAlpha(targetAlpha);
    }

    /**
     * Asks the user to confirm leaving the DNR check; on yes, closes and deletes the last photo file.
     */
    private void finishActivityPrompt() {
        final YesNoPromptDialog promptDialog = new YesNoPromptDialog(DNRCheckActivity.this, "", getString(R.string.dnr_check_quit_prompt), getString(R.string.general_not_now_button));
        promptDialog.setOnYesClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                promptDialog.dismissDialog();
                // Closing is delayed 200 ms after the dialog is dismissed. Only currentImageFile
                // is deleted; earlier photos in the job folder stay on disk.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        if(currentImageFile != null && currentImageFile.exists()){
                            currentImageFile.delete();
                        }
                    }
                }, 200);
            }
        });
        promptDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up status changes made while the screen was paused. A
        // cancelled or removed job shows a message and closes after 150 ms.
        currentJob = JobsManager.getInstance().getJobById(currentJobId);
        if(currentJob.getJobStatus() == JobStatus.CANCELLED || currentJob.getJobStatus() == JobStatus.REMOVED){
            displayUserMessage(R.string.dnr_check_closed_msg, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 150);
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the footer return button both go through the same confirmation prompt.
        finishActivityPrompt();
    }

    public void onReturnClicked(View v) {
        finishActivityPrompt();
    }
}
