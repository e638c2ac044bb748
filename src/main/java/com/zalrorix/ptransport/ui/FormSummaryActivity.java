/*
 * Hub for filling in forms for the current vehicle, a transport job or a responder job. It shows
 * the job reference, a button that starts or continues a form, and the previously completed forms,
 * each opening read-only in FormActivity. Intent ids of -1 become null, so null means "no job of
 * that kind." When a force level other than Never and a template id arrive, onCreate immediately
 * opens the in-progress form or a new form of the template's latest version. onResume reloads
 * state through loadForms, which sets inProgressForm, then relabels the button and rebuilds the
 * completed list. The button handler chooses templates from the force level and opens one directly
 * or through FormTemplateDialog.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.zalrorix.ptransport.dbentities.JobEntity;
import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.dbentities.VehicleEntity;
import com.zalrorix.ptransport.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateManager;
import com.zalrorix.ptransport.entityManagers.JobForcedFormTemplateManager;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.zalrorix.ptransport.ui.dialogs.FormTemplateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormSummaryActivity extends BaseActivity {
    /**
     * Holds -1 when no template is forced; code compares it with -1 rather than null because the
     * extra defaults to -1.
     */
    private Integer forcedFormTemplateId;
    /**
     * With Never the user may choose from all templates; any other level restricts the choice to
     * forced templates.
     */
    private FormForceOnJobLevel formForceOnJobLevel;
    TextView fs_form_job_ref;
    TextView fs_form_completed_title;
    LinearLayout completed_forms_content;
    private Integer currentPTJobId;
    /**
     * Run id forwarded to FormActivity when present; null when the extra was missing.
     */
    private Integer currentRunId;
    private Integer currentResponderJobId;
    /**
     * Set by loadForms; null when no unfinished form matches the current vehicle or job.
     */
    private FormTemplateCompletedEntity inProgressForm;

    public FormSummaryActivity() {
        super(R.string.form_summary_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_summary);
        ShowFooterReturnButton(true);
        ClearTopAppBarScrollFlags();
        fs_form_job_ref = findViewById(R.id.fs_form_job_ref);
        int _currentJobId = getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_PT_JOB_ID", -1);
        int _currentResponderJobId = getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_RESPONDER_JOB_ID", -1);
        // A missing extra defaults to byte 1, which FormForceOnJobLevel.parse maps to a level.
        formForceOnJobLevel = FormForceOnJobLevel.parse(getIntent().getByteExtra("FormActivity.FORM_TEMPLATE_JOB_FORCE_LEVEL", (byte) 1));
        forcedFormTemplateId = getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_ID", -1);

        currentPTJobId = _currentJobId != -1 ? _currentJobId : null;
        currentResponderJobId = _currentResponderJobId != -1 ? _currentResponderJobId : null;

        int currentRunIdLeft = getIntent().getIntExtra("FormActivity.FORM_ACTIVITY_FORCE_BACK_JOB_LIST_RUN_ID", -1);
        currentRunId = currentRunIdLeft != -1 ? currentRunIdLeft : null;

        // Auto-opens a form on entry. onResume still runs afterwards and calls loadForms again for
        // the summary screen shown on return.
        if (formForceOnJobLevel != FormForceOnJobLevel.Never && forcedFormTemplateId != -1) {
            loadForms();
            if (inProgressForm != null) {
                openInProgressForm();
            } else {
                FormTemplateEntity formTemplateEntity = FormTemplateManager.getInstance().GetTemplateLatestVersion(forcedFormTemplateId);
                openNewForm(formTemplateEntity);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so returning from FormActivity shows newly saved or finished
        // forms and the matching button label.
        loadForms();
        Button newFormBtn = findViewById(R.id.form_summary_new_form_btn);
        newFormBtn.setText(inProgressForm == null ? R.string.form_new_form : R.string.form_summary_continue_previous_form);
        displayPreviouslyCompletedForms();
    }

    public void onReturnClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNextButtonClicked() {

    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

    public void form_summary_new_form_btn_click(View v) {

        // Without a vehicle, a message is shown and logged and the screen closes.
        Integer vehicleId = getVehicleId();
        if (vehicleId == null) {
            displayUserMessage(getString(R.string.form_no_vehicle),true);
            PdaApp.logToLogFile(getString(R.string.form_no_vehicle));
            finish();
            return;
        }

        List<FormTemplateEntity> listToChooseFrom = new ArrayList<>();
        // With a forced level and template id, the choice is that template's latest version. With
        // a forced level and a transport job, it is that job's outstanding forced templates for
        // the level. With a forced level and neither, the list stays empty. With Never, it is all
        // latest-version templates filtered by which job kinds are present.
        if (formForceOnJobLevel != FormForceOnJobLevel.Never) {
            if (forcedFormTemplateId != -1) {
                FormTemplateEntity formTemplateEntity = FormTemplateManager.getInstance().GetTemplateLatestVersion(forcedFormTemplateId);
                listToChooseFrom = new ArrayList<>();
                listToChooseFrom.add(formTemplateEntity);
            } else if (currentPTJobId != null) {
                listToChooseFrom = JobForcedFormTemplateManager.getInstance().getOutstandingForcedFormTemplateIdForJobIdAndLevel(currentPTJobId, formForceOnJobLevel);
            }
        } else {
            listToChooseFrom = FormTemplateManager.getInstance().getAllFormTemplatesOnlyLatestVersions(currentPTJobId != null, currentResponderJobId != null, true);
        }
        // Checked before the in-progress form, so an unfinished form is only continued when at
        // least one template is available.
        if (listToChooseFrom.size() == 0) {
            String message = getNoFormTemplateMassageToShow();
            displayUserMessage(message, false);
            return;
        }
        // An unfinished form takes precedence over starting a new one, matching the "continue"
        // label set in onResume.
        if (inProgressForm != null) {
            openInProgressForm();
            return;
        }
        if (listToChooseFrom.size() == 1) {
            openNewForm(listToChooseFrom.get(0));
            return;
        }

        // With two or more templates the user picks one in a dialog. Any exception while opening
        // the choice is logged rather than shown.
        final FormTemplateDialog formTemplateDialog = new FormTemplateDialog(FormSummaryActivity.this, listToChooseFrom, v);
        formTemplateDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FormTemplateEntity entity = (FormTemplateEntity) formTemplateDialog.getSelectedTemplate();
                    openNewForm(entity);
                } catch (Exception ex) {
                    PdaApp.logToLogFile("form_new_form_btn_click(): Exception: " + ex.getMessage());
                }
            }
        });
        formTemplateDialog.show();
    }

    /**
     * With a known vehicle, the message depends on hasReceivedExtraParam: forms not set up when it
     * is true, forms not received when it is false. An unknown vehicle gives the no-vehicle
     * message.
     */
    private String getNoFormTemplateMassageToShow() {
        VehicleEntity vehicleEntity = VehicleManager.getInstance().getVehicleById(getVehicleId());
        String emptyMessage = "";
        if (vehicleEntity != null) {
            if (vehicleEntity.hasReceivedExtraParam()) {
                emptyMessage = getString(R.string.forms_not_setup);
            } else {
                emptyMessage = getString(R.string.forms_not_received);
            }
            return emptyMessage;
        }
        return getString(R.string.vehicle_inventory_no_vehicle);
    }

    private void loadForms() {
        // When both ids are set, the transport job reference wins over the responder job.
        if (currentPTJobId != null) {
            JobEntity jobEntity = JobsManager.getInstance().getJobById(currentPTJobId);
            fs_form_job_ref.setVisibility(View.VISIBLE);
            fs_form_job_ref.setText("Job: " + jobEntity.getJobOrderNumber());
        } else if (currentResponderJobId != null) {
            ResponderJobEntity entity = ResponderJobsManager.getInstance().getJobById(currentResponderJobId);
            fs_form_job_ref.setVisibility(View.VISIBLE);
            fs_form_job_ref.setText("Responder Job: " + entity.getJobOrderNumber());
        } else
            fs_form_job_ref.setVisibility(View.GONE);

        // Reset before the lookup so a form finished since the last load is not kept. Lookup is by
        // vehicle when no job id is set, otherwise by the job ids and the forced template id,
        // which may be -1.
        inProgressForm = null;
        if (currentPTJobId == null && currentResponderJobId == null) {
            inProgressForm = FormTemplateCompletedManager.getInstance().getInProgressFormByVehicleId(getVehicleId());
        } else {
            inProgressForm = FormTemplateCompletedManager.getInstance().getInProgressCompletedFormByJobId(currentPTJobId, currentResponderJobId, forcedFormTemplateId);
        }
    }

    private void displayPreviouslyCompletedForms() {
        fs_form_completed_title = findViewById(R.id.fs_form_completed_title);
        completed_forms_content = findViewById(R.id.fs_content);

        List<FormTemplateCompletedEntity> completedForms =
                FormTemplateCompletedManager.getInstance().getAllCompletedFormsByVehicleId(getVehicleId(), currentPTJobId, currentResponderJobId);
        if (completedForms != null && completedForms.size() > 0) {
            fs_form_completed_title.setVisibility(View.VISIBLE);
            completed_forms_content.setVisibility(View.VISIBLE);
            // Cleared before rebuilding because this runs on every resume.
            completed_forms_content.removeAllViews();
            // Each row shows the template name and the sent date as day/month/year hour:minute.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            // A dark separator goes above the first row and after every row.
            View topSeparator = new View(FormSummaryActivity.this);
            topSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            topSeparator.setBackgroundColor(Color.DKGRAY);
            completed_forms_content.addView(topSeparator);

            for (final FormTemplateCompletedEntity completedFormEntity : completedForms) {
                FormTemplateEntity formTemplate = completedFormEntity.getFormTemplate();
                // Completed forms without a template get no row.
                if (formTemplate != null) {

                    TextView formTemplateNameTxt = new TextView(FormSummaryActivity.this);
                    formTemplateNameTxt.setText(" - " + formTemplate.getFormTemplateName() + " completed: " +
                            dateFormat.format(completedFormEntity.getFormTemplateCompletedSentDate()));
                    formTemplateNameTxt.setTextSize(16);
                    formTemplateNameTxt.setPadding(3, 5, 0, 5);
                    formTemplateNameTxt.setHorizontalFadingEdgeEnabled(true);
                    formTemplateNameTxt.setBackgroundColor(Color.LTGRAY);
                    formTemplateNameTxt.setTextColor(Color.BLACK);
                    formTemplateNameTxt.setClickable(true);
                    formTemplateNameTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Highlights the tapped row before FormActivity opens.
                            v.setBackgroundColor(ContextCompat.getColor(PdaApp.context, R.color.new_run_header));
                            openPreviouslyCompletedForm(completedFormEntity.getFormTemplateCompletedId());
                        }
                    });
                    completed_forms_content.addView(formTemplateNameTxt);

                    View separator = new View(FormSummaryActivity.this);
                    separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                    separator.setBackgroundColor(Color.DKGRAY);
                    completed_forms_content.addView(separator);
                }
            }
        } else {
            fs_form_completed_title.setVisibility(View.GONE);
            completed_forms_content.setVisibility(View.GONE);
        }
    }

    private void openNewForm(FormTemplateEntity entity) {
        try {
            Intent intent = new Intent(FormSummaryActivity.this, FormActivity.class);
            intent.putExtra("FormActivity.FORM_TEMPLATE_ID", entity.getTemplateId());
            intent.putExtra("FormActivity.FORM_TEMPLATE_VERSION", entity.getFormTemplateVersionNo());
            intent.putExtra("FormActivity.FORM_TEMPLATE_PT_JOB_ID", currentPTJobId);
            intent.putExtra("FormActivity.FORM_TEMPLATE_RESPONDER_JOB_ID", currentResponderJobId);
            // The force level is passed as its id so FormActivity receives the same level this
            // screen used.
            intent.putExtra("FormActivity.FORM_TEMPLATE_JOB_FORCE_LEVEL", formForceOnJobLevel.getForceOnJobLevelId());
            // The run id is only added when one was supplied, so FormActivity can tell whether it
            // was given.
            if (currentRunId != null) {
                intent.putExtra("FormActivity.FORM_ACTIVITY_FORCE_BACK_JOB_LIST_RUN_ID", currentRunId);
            }
            FormSummaryActivity.this.startActivity(intent);
        } catch (Exception ex) {
            displayUserMessage(getString(R.string.form_open_new_form_fail), true);
            PdaApp.logToLogFile(getString(R.string.form_open_new_form_fail));
        }
    }

    /**
     * Opens the form read-only by its completed id as a string; a null id shows the failure
     * message instead.
     */
    private void openPreviouslyCompletedForm(UUID completedFormId) {
        try {
            if (completedFormId != null) {
                Intent intent = new Intent(FormSummaryActivity.this, FormActivity.class);
                intent.putExtra("FormActivity.FORM_TEMPLATE_IS_READ_ONLY", true);
                intent.putExtra("FormActivity.FORM_TEMPLATE_COMPLETED_ID", completedFormId.toString());
                FormSummaryActivity.this.startActivity(intent);
            } else {
                displayUserMessage(getString(R.string.form_open_new_form_fail), true);
            }
        } catch (Exception ex) {
            displayUserMessage(getString(R.string.form_open_new_form_fail), true);
        }
    }

    /**
     * Continues the unfinished form by its completed id alone; the template and job ids are not
     * sent, only the run id when present.
     */
    private void openInProgressForm() {
        try {
            if (inProgressForm != null) {
                Intent intent = new Intent(FormSummaryActivity.this, FormActivity.class);
                intent.putExtra("FormActivity.FORM_TEMPLATE_COMPLETED_ID", inProgressForm.getFormTemplateCompletedId().toString());
                if (currentRunId != null) {
                    intent.putExtra("FormActivity.FORM_ACTIVITY_FORCE_BACK_JOB_LIST_RUN_ID", currentRunId);
                }
                FormSummaryActivity.this.startActivity(intent);
            } else {
                displayUserMessage(getString(R.string.form_open_new_form_fail), true);
            }
        } catch (Exception ex) {
            displayUserMessage(getString(R.string.form_open_new_form_fail), true);
        }
    }
}
