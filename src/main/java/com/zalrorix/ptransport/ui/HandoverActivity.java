/*
 * Collects a patient handover at a pickup or dropoff run item: the crew member, the other party,
 * notes, a decision on every handover term and, when the job allows edits, the patient's names and
 * date of birth. onCreate looks up the run item passed in the intent and builds one check box per
 * stored term. The send button runs validateHandoverEntry, which also rebuilds the accepted-term
 * list, and then opens a signature dialog. Only a signed send reaches sendCompletedHandover, which
 * checks that the job still exists, queues any patient detail changes and the handover message,
 * marks the pickup or dropoff done, saves the job and returns RESULT_OK. Leaving by back or return
 * always asks for confirmation first.
 */
package com.zalrorix.ptransport.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.HandoverTermsEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.HandoverTermsManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg.JobInfoUpdateFields;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.ui.widgets.SignaturePanel;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class HandoverActivity extends BaseActivity {

    /**
     * handover_terms_container_lyt receives the generated term check boxes; handover_terms_lyt is
     * the surrounding section, which is hidden when there are no terms.
     */
    private LinearLayout handover_terms_container_lyt, handover_terms_lyt;

    // list storage for all the paths in the signature
    private Path _signPaths = new Path();
    /**
     * Image bytes of the last signature accepted by the send button; the clear button resets it to
     * null, and sendCompletedHandover passes it to the handover message as it is.
     */
    private byte [] signImageData = null;
    // Track the current handover we are processing
    private VehicleRunItemEntity currentRunItemEntity = null;
    /**
     * Set together with AllowEditJob in onCreate and left null when no valid run item was passed,
     * in which case sendCompletedHandover treats the job as removed.
     */
    private JobEntity currentJob = null;

    // Reference to Crew Selection spinner
    private Spinner hf_crew_spinner;
    // Reference to "To" text
    private TextInputEditText handover_form_to_txt;
    // Reference to handover details
    private TextInputLayout handover_form_to_layout;

    // Handover patient details
    private TextInputEditText hf_patient_details_fore_name_txt, hf_patient_details_sur_name_txt, hf_patient_details_dob_txt, handover_form_notes_txt;
    private CardView hf_patient_details_lyr;

    // Store handover terms checkbox view ids for retrieval when sending details
    private List<Integer> _termControlIds = new ArrayList<Integer>();

    // Store all Ids of handover terms, accepted or not
    private String _AllHandoverTermIds = "";
    /**
     * Both lists end each id with a comma, so terms 3 and 7 give "3,7,". The full list is built
     * once, while the check boxes are created. The accepted list is reset on every validation, so
     * repeated send attempts don't add the same ids twice.
     */
    private String _AcceptedHandoverTermIds = "";

    // Reference to the handover terms singleton
    private HandoverTermsManager handoverTermsManager = HandoverTermsManager.getInstance();

    // Extra tag for run item id
    public static final String RUN_ITEM_ID = "HandoverActivity.RUN_ITEM_ID";

    //  Does this job have the "AllowEdit" setting
    private boolean AllowEditJob = false;


    @Override
    protected void onNextButtonClicked() {
    }

    @Override
    protected void onPreviousButtonClicked() {
    }

    public HandoverActivity() {
        super(R.string.hf_title, true, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handover_form);

        ShowFooterReturnButton(true);

        // Load crew spinner and handover to, from controls
        hf_crew_spinner = (Spinner) findViewById(R.id.hf_crew_spinner);
        VehicleManager.getInstance().getVehicleById(getVehicleId());
        handover_form_to_txt = (TextInputEditText) findViewById(R.id.handover_form_to_txt);

        hf_patient_details_fore_name_txt = (TextInputEditText) findViewById(R.id.hf_patient_details_fore_name_txt);
        hf_patient_details_sur_name_txt = (TextInputEditText) findViewById(R.id.hf_patient_details_sur_name_txt);
        hf_patient_details_dob_txt = (TextInputEditText) findViewById(R.id.hf_patient_details_dob_txt);
        handover_form_notes_txt = (TextInputEditText) findViewById(R.id.handover_form_notes_txt);

        handover_terms_container_lyt = (LinearLayout) findViewById(R.id.handover_terms_container_lyt);
        handover_terms_lyt = (LinearLayout) findViewById(R.id.handover_terms_lyt);
        handover_form_to_layout = (TextInputLayout) findViewById(R.id.handover_form_to_layout);
        hf_patient_details_lyr = (CardView) findViewById(R.id.hf_patient_details_lyr);

        // Map all crew members to the array adapter before adding it to the spinner
        List<DriverEntity> crewEntities = new ArrayList<>();
        // Adds one spinner entry per crew member id held by the base activity, in that order;
        // ArrayAdapter shows each DriverEntity through its toString().
        for (int crewMemberId : CrewMemberIds) {
            crewEntities.add(DriverManager.getInstance().getDriverById(crewMemberId));
        }
        ArrayAdapter<DriverEntity> crewArrayAdapter = new ArrayAdapter<DriverEntity>(PdaApp.context, R.layout.spinner_layout, crewEntities);
        crewArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hf_crew_spinner.setAdapter(crewArrayAdapter);

        // Obtain the vehicle run item object if we have the correct reference
        Intent intent = getIntent();
        // The extra defaults to -1 when absent, and only positive ids are looked up. A missing or
        // non-positive id leaves currentRunItemEntity null, so PopulateHandoverDetails returns at
        // once and the form keeps its layout defaults.
        long currentRunItemId = intent.getLongExtra(RUN_ITEM_ID, -1);
        if (currentRunItemId > 0) {
            currentRunItemEntity = VehicleRunItemManager.getInstance().getRunItemById(currentRunItemId);
            if (currentRunItemEntity != null) {
                // AllowEditJob decides whether the patient card is shown and prefilled, and also
                // whether its fields are validated and sent as job updates.
                AllowEditJob = currentRunItemEntity.getItemJob().getJobAllowEdit();
                currentJob = currentRunItemEntity.getItemJob();
            }

        }

        PopulateHandoverDetails();
    }

    /**
     * A pickup titles the form [Pickup] and asks who the patient is handed over from; every other
     * run item is treated as a dropoff and asks who the patient is handed to.
     */
    private void PopulateHandoverDetails() {
        if (currentRunItemEntity == null) {
            return;
        }

        if (currentRunItemEntity.IsItemTypePickup()) {
            SetHeaderTitle(getString(R.string.hf_title) + " [Pickup]");
            handover_form_to_layout.setHint("Handover From");
        } else {
            SetHeaderTitle(getString(R.string.hf_title) + " [Dropoff]");
            handover_form_to_layout.setHint("Handover To");
        }

        // Loop through handover terms
        List<HandoverTermsEntity> allHandoverTerms = handoverTermsManager.getAllHandoverTerms();

        int viewId;
        if (allHandoverTerms != null && allHandoverTerms.size() > 0) {
            for (HandoverTermsEntity HandoverTermsEntity : allHandoverTerms) {
                // Ids are appended in the order the manager returns the terms.
                _AllHandoverTermIds += (HandoverTermsEntity.getPHTId() + ",");

                // Create an item
                viewId = View.generateViewId();
                TickCrossCheckBox twoStateCheckBox = new TickCrossCheckBox(HandoverActivity.this, HandoverTermsEntity.getPHTId().intValue(), HandoverTermsEntity.getPHTDetails(), true, null);
                _termControlIds.add(viewId);
                twoStateCheckBox.setId(viewId);
                handover_terms_container_lyt.addView(twoStateCheckBox);
            }
        } else {
            // With no terms the whole section is hidden and _termControlIds stays empty, so
            // validation skips straight to the patient details.
            handover_terms_lyt.setVisibility(View.GONE);
        }

        if (AllowEditJob) {
            // The fields are prefilled from the job only when editing is allowed. SendJobUpdate
            // later compares the edited text against these same job values.
            hf_patient_details_fore_name_txt.setText(currentRunItemEntity != null ? currentRunItemEntity.getItemJob().getJobPatientForename(): "");
            hf_patient_details_sur_name_txt.setText(currentRunItemEntity !=  null? currentRunItemEntity.getItemJob().getJobPatientSurname() : "");
            hf_patient_details_dob_txt.setText(currentRunItemEntity != null? DisplayUtils.formatDateAsDDMMYYYY(currentRunItemEntity.getItemJob().getJobPatientDOB()) : "");
        }

        hf_patient_details_lyr.setVisibility(AllowEditJob ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Back does not close the form directly; it shows the same prompt as the return button.
        finishActivityPrompt();
    }

    /**
     * Checks, in order, the crew member, the to/from text, every term and then the patient
     * details, and stops at the first failure with a message. It returns true only when every
     * check passes. As a side effect it rebuilds _AcceptedHandoverTermIds, which the later send
     * reads.
     */
    private boolean validateHandoverEntry() {
        // Reinitialize the list that holds the accepted/dealt with terms.
        _AcceptedHandoverTermIds = "";

        DriverEntity selectedCrewMember = (DriverEntity ) hf_crew_spinner.getSelectedItem();
        // Make sure we have selected a crew member
        if (selectedCrewMember == null) {
            displayUserMessage(R.string.hf_validation_prompt_crew, false);
            return false;
        }
        // Make sure we have entered a value in the to field
        if (ParseUtils.isNullOrEmpty(handover_form_to_txt.getText().toString())) {
            // The message matches the hint chosen for the run item type.
            displayUserMessage((currentRunItemEntity.IsItemTypePickup()? R.string.hf_validation_handover_from : R.string.hf_validation_handover_to), false);
            return false;
        }

        TickCrossCheckBox dealtWithState;
        // Check the dealt with state of all the terms
        for (int id : _termControlIds) {
            dealtWithState = (TickCrossCheckBox)handover_terms_container_lyt.findViewById(id);
            if (!dealtWithState.hasItemDealtWith())
            {
                displayUserMessage("Please deal with all the handover terms", false);
                return false;
            } else {
                // Store this value if we have ticked this checkbox
                if (dealtWithState.hasItemTicked()) {
                    _AcceptedHandoverTermIds += dealtWithState.getItemId() + ",";
                }
            }
        }

        // Check if we are editing the name and DOB
        if (AllowEditJob) {
            if (ParseUtils.isNullOrEmpty(hf_patient_details_fore_name_txt.getText().toString().trim())) {
                displayUserMessage(R.string.hf_validation_fore_name, false);
                return false;
            }

            if (ParseUtils.isNullOrEmpty(hf_patient_details_sur_name_txt.getText().toString().trim())) {
                displayUserMessage(R.string.hf_validation_sur_name, false);
                return false;
            }

            // The date of birth may be left empty; only a non-empty value has to pass
            // BasicUtils.isValidDate.
            if (!ParseUtils.isNullOrEmpty(hf_patient_details_dob_txt.getText().toString().trim()))
                if (!BasicUtils.isValidDate(hf_patient_details_dob_txt.getText().toString().trim())){
                    displayUserMessage(R.string.hf_validation_dob, false);
                    return false;
                }
        }
        return true;
    }

    /**
     * Builds a modal signature dialog. Because it is not cancelable, only its own buttons close
     * it.
     */
    private void showSignDialog() {
        final Dialog _dialog = new Dialog(HandoverActivity.this);

        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.form_sign_dialog, null);
        TextView headerTxt = view.findViewById(R.id.fsd_title_txt);
        headerTxt.setText("Sign To Send");

        TextView sub_headerTxt = view.findViewById(R.id.fsd_sub_title_txt);
        sub_headerTxt.setText(getString(R.string.hf_sign_condition));

        // Reference to signature panel
        final SignaturePanel form_sign_dialogsignature = view.findViewById(R.id.form_signature);

        Button okbtn = view.findViewById(R.id.fsd_ok_btn);
        okbtn.setText(R.string.general_send_button);

        Button cancelBtn = view.findViewById(R.id.fsd_close_btn);

        Button clearbtn = view.findViewById(R.id.fsd_clear_sign_btn);
        clearbtn.setText(getString(R.string.general_clear_button));

        // Set the sign path to the current path
        form_sign_dialogsignature.setSignaturePath(new Path(_signPaths));

        // Handle send button clicked
        okbtn.setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // we only want to do anything if we have signed
                if (!form_sign_dialogsignature.isEmpty()){
                    // We have a signature
                    _signPaths = form_sign_dialogsignature.getSignaturePath();
                    // set image data for sending in message
                    signImageData = form_sign_dialogsignature.getImageData();

                    // Send values
                    sendCompletedHandover();
                    // The dialog is dismissed after the send attempt even when
                    // sendCompletedHandover only logged an error, which leaves the form open for
                    // another try.
                    _dialog.dismiss();
                } else
                    displayUserMessage("Please sign to send", true);
            }
        });
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear paths and set clean path
                _signPaths = new Path();
                signImageData = null;
                form_sign_dialogsignature.setSignaturePath(_signPaths);
            }
        });

        cancelBtn.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });

        // The window feature has to be requested before setContentView, which is why the title is
        // removed first.
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setContentView(view);
        _dialog.setCancelable(false);
        _dialog.show();
    }

    // onClick handler for send button
    public void onSendClicked(View view){
        // Referenced from the layout's onClick. The signature is only asked for once the whole
        // form validates.
        if (validateHandoverEntry())
        {
            showSignDialog();
        }
    }

    /**
     * Returns the selected crew member's id, or null when the spinner has no selection.
     */
    private Integer getCrewId(){
        // Get the crew member id
        DriverEntity selectedCrewMember = (DriverEntity ) hf_crew_spinner.getSelectedItem();
        return  selectedCrewMember != null? selectedCrewMember.getId(): null;
    }

    private void sendCompletedHandover(){
        // Need to do one last test that the assigned job is still present in the database...
        JobEntity currentChecjJob = currentJob == null ? null : JobsManager.getInstance().getJobById(currentJob.getJobNumber());

        // If the job has been removed for some reason inform the user and finish the form.
        if (currentChecjJob == null){
            // The job may have been removed since the form opened. In that case nothing is sent,
            // but the form still closes with RESULT_OK.
            displayUserMessage(R.string.hf_failed_send_handover_job_removed, true);
            PdaApp.logToLogFile(getString(R.string.hf_failed_send_handover_job_removed));

            finishWithActivityResult();
            return;
        }
        // SendJobUpdate catches its own exceptions, so a failed job update does not stop the
        // handover message. An exception from the handover message or from the save is only
        // logged; the activity then stays open.
        try {
            // Send job updates
            SendJobUpdate();
            // Create handover details message
            UUID messageLogID = MessageManager.getInstance().SendHandoverDetails(getVehicleId(), currentRunItemEntity.getItemJobId(), getCrewId(),
                    handover_form_notes_txt.getText().toString(), handover_form_to_txt.getText().toString(), signImageData,
                    currentRunItemEntity.IsItemTypePickup(), _AllHandoverTermIds, _AcceptedHandoverTermIds);

            // The message is only queued at this point, and its returned UUID is logged so it can
            // be traced.
            displayUserMessage(R.string.hf_details_queue, true);
            PdaApp.logToLogFile("Queue to send handover: " + messageLogID.toString());

            // Mark the current job as complete
            if (currentRunItemEntity.IsItemTypePickup())
                currentJob.setJobFHPickupCompleted(true);
            else
                currentJob.setJobFHDropoffCompleted(true);

            // Save this change to the database
            JobsManager.getInstance().CreateOrUpdateJob(currentJob);
            // The saved currentJob carries both the completion flag and any patient details that
            // SendJobUpdate set on it, because both changes are made on the same object.
            finishWithActivityResult();
        } catch (SQLException ex) {
            PdaApp.logToLogFile("Error sending handover sendCompletedHandover() - " + ex.getMessage());
        } catch (Exception ex){
            PdaApp.logToLogFile("Error sending handover sendCompletedHandover() - " + ex.getMessage());
        }
    }

    /**
     * Queues a job info update only when editing is allowed and at least one patient field differs
     * from the job. It then sends all three fields, not just the changed ones: changing only the
     * surname still sends PForeName, PSurName and PDOB. The new values are copied onto currentJob
     * but not saved here; sendCompletedHandover saves them later.
     */
    private void SendJobUpdate() {
        try {
            List<JobInfoUpdateFields> jobUpdates = new ArrayList<>();
            // Only do if we are allowing editing of these jobs details
            if (AllowEditJob && currentJob != null) {
                String foreName =  hf_patient_details_fore_name_txt.getText().toString().trim();
                String surName =  hf_patient_details_sur_name_txt.getText().toString().trim();
                String dob = hf_patient_details_dob_txt.getText().toString().trim();

                // Check if any of the fields have changed
                if (!currentRunItemEntity.getItemJob().getJobPatientForename().equals(foreName) ||
                    !currentRunItemEntity.getItemJob().getJobPatientSurname().equals(surName) ||
                    !Objects.equals(currentRunItemEntity.getItemJob().getJobPatientDOB(), BasicUtils.GetDateByDateString(dob))) {

                    jobUpdates.add(new JobInfoUpdateFields("PForeName", foreName));
                    jobUpdates.add(new JobInfoUpdateFields("PSurName", surName));
                    jobUpdates.add(new JobInfoUpdateFields("PDOB", dob));
                    currentJob.setJobPatientForename(foreName);
                    currentJob.setJobPatientSurname(surName);
                    currentJob.setJobPatientDOB(BasicUtils.GetDateByDateString((dob)));

                    // Create and send job update message
                    UUID messageLogID = MessageManager.getInstance().SendJobInfoUpdateDetails(currentRunItemEntity.getItemJobId(), getVehicleId(), getCrewId(), jobUpdates);
                    PdaApp.logToLogFile("Queue to send job info update: " + messageLogID.toString());
                }
            }
        } catch (SQLException ex) {
            PdaApp.logToLogFile("Error sending handover HandoverActivity.SendJobUpdate()" + ex.getMessage());
        } catch (Exception ex){
            PdaApp.logToLogFile("Error sending handover HandoverActivity.SendJobUpdate()" + ex.getMessage());
        }
    }

    // Handler for finishing this dialog with a result
    private void finishWithActivityResult(){
        // The result intent is empty, so callers receive only RESULT_OK.
        Intent data = new Intent();
        // Activity finished ok, return the data
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only Yes closes the form, after hiding the soft keyboard. No result is set, so the caller
     * receives RESULT_CANCELED.
     */
    private void finishActivityPrompt(){
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", getString(R.string.hf_quit_prompt), null);

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove term keyboard
                View view = getCurrentFocus();
                if (view != null) {
                    hideSoftKeyboard(view);
                }

                yesNoPromptDialog.dismissDialog();

                // finish and return to the other page
                finish();
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Layout onClick for the return button.
     */
    public void onReturnClicked(View view) {
        // Prompt user if we want to leave the form
        finishActivityPrompt();
    }
}
