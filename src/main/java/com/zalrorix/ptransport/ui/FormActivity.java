/*
 * Builds a fill-in form at run time from a stored template's field list, keeps each answer in the
 * local database and queues the finished form for sending. onCreate picks one source for
 * currentFormCompletedEntity: a stored form to view, a stored form to edit, or a new form made
 * from a template id and version. buildFormControls then adds one placeholder view per field,
 * tagged "View_<completed field id>", with the inner control tagged by a type prefix plus the same
 * id. saveFieldValuesInDB and validateForm find controls through those same tags, so the tag
 * scheme is state shared by building, saving and checking. Values are written on each pause while
 * formRequiresSave is true, before sending and from the quit prompt. Signature, damage-diagram and
 * date-time values are written by their own dialogs, and photos are files named "<field
 * id>_<n>.jpg" in the form's image folder.
 */
package com.zalrorix.ptransport.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsCompletedEntity;
import com.zalrorix.ptransport.dbentities.FormTemplateFieldsEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsCompletedManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateFieldsManager;
import com.zalrorix.ptransport.entityManagers.FormTemplateManager;
import com.zalrorix.ptransport.entityManagers.JobForcedFormTemplateManager;
import com.zalrorix.ptransport.enums.DamageImageType;
import com.zalrorix.ptransport.enums.FieldTypes;
import com.zalrorix.ptransport.enums.FormForceOnJobLevel;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.QuitSavePromptDialog;
import com.zalrorix.ptransport.ui.widgets.HedgehogDiagramPanel;
import com.zalrorix.ptransport.ui.widgets.SignaturePanel;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;
import com.zalrorix.ptransport.utils.BasicUtils;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.FormFieldValidationError;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.zalrorix.ptransport.utils.ParseUtils;
import com.zalrorix.ptransport.utils.TimePickerUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every save, check and send path reads currentFormCompletedEntity and the views built from its
 * fields, so after onCreate returns normally that entity and the tagged views must both exist.
 */
public class FormActivity extends BaseActivity {
    //region Intent Strings

    public static final String FORM_TEMPLATE_VERSION = "FormActivity.FORM_TEMPLATE_VERSION";
    /**
     * Template id and version together pick the template to instantiate when no completed-form id
     * is given; if either is left at the default -1, onCreate logs and closes.
     */
    public static final String FORM_TEMPLATE_ID = "FormActivity.FORM_TEMPLATE_ID";
    /**
     * The job ids here and on the next line are read with a default of -1, which onCreate turns
     * into null before passing them to createNewCompletedForm.
     */
    public static final String FORM_TEMPLATE_PT_JOB_ID = "FormActivity.FORM_TEMPLATE_PT_JOB_ID";
    public static final String FORM_TEMPLATE_RESPONDER_JOB_ID = "FormActivity.FORM_TEMPLATE_RESPONDER_JOB_ID";
    /**
     * Read as a byte with a default of 1, then converted by FormForceOnJobLevel.parse for a new
     * form.
     */
    public static final String FORM_TEMPLATE_JOB_FORCE_LEVEL = "FormActivity.FORM_TEMPLATE_JOB_FORCE_LEVEL";
    /**
     * A UUID string; when present, onCreate loads that stored completed form instead of making a
     * new one from the template.
     */
    public static final String FORM_TEMPLATE_COMPLETED_ID = "FormActivity.FORM_TEMPLATE_COMPLETED_ID";
    /**
     * Defaults to false; when true the send button is hidden, nothing is saved on pause, quitting
     * skips the save prompt and the controls are disabled or shown as plain text.
     */
    public static final String FORM_TEMPLATE_IS_READ_ONLY = "FormActivity.FORM_TEMPLATE_IS_READ_ONLY";
    /**
     * Run id read with a default of -1; only a supplied value makes finishAndGoToJobList open the
     * job list for that run.
     */
    public static final String FORM_ACTIVITY_FORCE_BACK_JOB_LIST_RUN_ID = "FormActivity.FORM_ACTIVITY_FORCE_BACK_JOB_LIST_RUN_ID";


    //endregion

    //region Variables

    // Whether the field values should be saved when the activity pauses
    private boolean formRequiresSave = false;
    /**
     * Set once in onCreate; decides whether controls can be edited, whether pause saves, and
     * whether leaving shows the quit prompt.
     */
    private boolean isReadOnly;
    /**
     * Signature strokes drawn in this session, keyed by completed field id. Each OK in the sign
     * dialog appends an entry, so one field can appear several times; showSignDialog replays the
     * matches in list order, so the last one added is what the panel shows. onDestroy sets this to
     * null.
     */
    private List<Map.Entry<UUID, Path>> _signPaths = new ArrayList<>();

    /**
     * Crew picker; validateForm needs a selected driver before sending, and saveFieldValuesInDB
     * stores that driver's id (or null) on the form.
     */
    private Spinner form_crew_spinner;
    /**
     * Form being viewed or edited; its getFields list drives building, saving and checking, and
     * its image storage folder holds the photos.
     */
    private FormTemplateCompletedEntity currentFormCompletedEntity;
    /**
     * Built up across the two chained pickers in showDateTimeDialog: the date set step writes the
     * "dd/MM/yyyy" part plus a trailing space, and the time set step appends "HH:mm" before the
     * whole string is saved.
     */
    private String _dateTimeDialog_selectedDt = "";

    /**
     * The photo file and its name (next line) are set in take_photo_card_click before the camera
     * opens and read back in onActivityResult, which takes the field id from the part of the name
     * before "_".
     */
    private File currentImageFile;
    private String currentImageFileName;
    /**
     * Run id from the intent, or null when none was supplied.
     */
    private Integer currentRunId;

    /**
     * Passes the form title resource and three false flags to BaseActivity.
     */
    public FormActivity() {
        super(R.string.form_title, false, false, false);
    }

    //endregion

    //region Life-Cycle Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_activity);
        form_crew_spinner = findViewById(R.id.form_crew_spinner);

        ShowFooterReturnButton(true);
        isReadOnly = getIntent().getBooleanExtra(FORM_TEMPLATE_IS_READ_ONLY, false);
        // Editable forms save on every pause and read-only ones never do; this is set before
        // loading so the early exits below can turn it off before finishing triggers a pause.
        formRequiresSave = !isReadOnly;

        int currentRunIdValue = getIntent().getIntExtra(FORM_ACTIVITY_FORCE_BACK_JOB_LIST_RUN_ID, -1);
        // Maps the -1 default to null so finishAndGoToJobList can test for a supplied run id.
        currentRunId = currentRunIdValue != -1 ? currentRunIdValue : null;

        // Any exception while reading the intent, loading from the database or building the
        // controls shows a retry message and closes the activity.
        try {

            if(isReadOnly) {
                if(getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID) != null) {
                    // Viewing a stored form: the send button is hidden and the form is loaded by
                    // the UUID from the intent.
                    findViewById(R.id.bottom_bar_fb_send_button).setVisibility(View.GONE);

                    currentFormCompletedEntity = FormTemplateCompletedManager.getInstance()
                            .getFormTemplateCompletedById(UUID.fromString(getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID)));
                }
            }
            else {
                // Editing a stored form: it is reloaded by id so values saved earlier fill the
                // controls.
                if (getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID) != null) {
                    currentFormCompletedEntity = FormTemplateCompletedManager.getInstance()
                            .getFormTemplateCompletedById(UUID.fromString(getIntent().getStringExtra(FORM_TEMPLATE_COMPLETED_ID)));

                    // Clear the stored signature and damage diagram images
                    if(currentFormCompletedEntity != null) {
                        // Every signature and damage-diagram field has its stored image removed
                        // and saved at once, so those items must be drawn again in this session;
                        // the quit prompt warns that drawn items are not kept. Other field types
                        // fall through the switch unchanged.
                        for(FormTemplateFieldsCompletedEntity field : currentFormCompletedEntity.getFields()) {
                            switch (field.getFormTemplateFieldFieldType()) {
                                case Signature_Capture:
                                case Damage_Diagram:
                                    field.setFormTemplateFieldCompletedSignatureImage(null);
                                    FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(field);
                                    break;
                            }
                        }
                    }
                    else {
                        // The stored id did not resolve to a form, so saving is turned off before
                        // finishing; otherwise the pause that follows would try to save a null
                        // form.
                        PdaApp.logToLogFile("Unable to load form");
                        formRequiresSave = false;
                        finishAndGoToJobList();
                        return;
                    }
                } else {
                    // New form: it needs both a template id and a version; a missing extra leaves
                    // the -1 default and takes the exit below.
                    int formTemplateID = getIntent().getIntExtra(FORM_TEMPLATE_ID, -1);
                    int formTemplateVersion = getIntent().getIntExtra(FORM_TEMPLATE_VERSION, -1);
                    if (formTemplateID != -1 && formTemplateVersion != -1) {
                        FormTemplateEntity formTemplateEntity = FormTemplateManager.getInstance()
                                .getFormTemplateByIdAndVersion(formTemplateID, formTemplateVersion);

                        // When the extra is absent the force level defaults to 1 before it is
                        // parsed.
                        Byte jobForceLevel = getIntent().getByteExtra(FORM_TEMPLATE_JOB_FORCE_LEVEL, (byte) 1);
                        int ptJobId = getIntent().getIntExtra(FORM_TEMPLATE_PT_JOB_ID, -1);
                        Integer ptJobIdObj = ptJobId == -1 ? null : ptJobId;
                        int rsJobId = getIntent().getIntExtra(FORM_TEMPLATE_RESPONDER_JOB_ID, -1);
                        Integer rsJobIdObj = rsJobId == -1 ? null : rsJobId;

                        // createNewCompletedForm makes the completed-form entity with its fields
                        // from the template, tied to the PT and responder job ids (null when
                        // absent), the vehicle from getVehicleId and the parsed force level.
                        currentFormCompletedEntity = formTemplateEntity.createNewCompletedForm( ptJobIdObj,  rsJobIdObj, getVehicleId(),
                                FormForceOnJobLevel.parse(jobForceLevel));
                    } else {
                        PdaApp.logToLogFile("Unable to load form");
                        formRequiresSave = false;
                        finishAndGoToJobList();
                        return;
                    }
                }
            }

            // A completed form whose template cannot be found is deleted rather than shown, and
            // saving is switched off so the pause caused by finishing does not write it back.
            if(currentFormCompletedEntity.getFormTemplate() == null) {
                FormTemplateCompletedManager.getInstance().DeleteFormTemplateCompleted(currentFormCompletedEntity);
                formRequiresSave = false;
                finishAndGoToJobList();
                return;
            }

            // Reached only with a form and its template loaded; fills the crew dropdown, the title
            // and one view per field.
            buildFormControls();

        }
        catch (Exception ex) {
            displayUserMessage(R.string.general_try_again_message, true);
            finishAndGoToJobList();
        }
    }

    @Override
    protected void onNextButtonClicked() {
        //bottom bar next button is NOT used in this activity
    }

    @Override
    protected void onPreviousButtonClicked() {
        //bottom bar previous button is NOT used in this activity
    }

    /**
     * Back goes through the same exit path as the footer return button, so editable forms always
     * get the save or delete prompt.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Same exit path as the back button, run when the return button is pressed.
     */
    public void onReturnClicked(View v) {
        finishActivity();
    }

    @Override
    public void onPause() {
        // Saves after every pause while the flag is set, so leaving for the camera or gallery
        // keeps what was entered; send, delete and the failed-load exits clear the flag first so
        // nothing is written after them.
        super.onPause();
        if( formRequiresSave) {
            saveFieldValuesInDB();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the form and the stored signature strokes when the activity is destroyed.
        super.onDestroy();
        clearAllVariables();
    }

    //endregion

    //region Camera

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent photoData) {
        super.onActivityResult(requestCode, resultCode, photoData);

        // check for take photo request
        if(requestCode == PdaApp.REQUEST_IMAGE_CAPTURE) {
            // A cancelled or failed capture leaves the photo panel as it was.
            if(resultCode == RESULT_OK) {
                // Passes the file the camera wrote to ImageUtils.compressImageFile before the
                // count is refreshed.
                ImageUtils.compressImageFile(currentImageFile);
                // The field id is the name part before "_", so "12_3.jpg" gives "12".
                String fieldId = currentImageFileName.split("_")[0];
                // Passing null makes updateTakeViewPhotoType find the panel by its
                // "TakeViewPhoto_<field id>" tag and recount the files.
                updateTakeViewPhotoType(null, Integer.valueOf(fieldId));
            }
        }
    }

    //endregion

    //region Button Clicks
    public void fip_mandatory_item_indicator_img_click(View btn) {
        // Tapping the mandatory marker only shows a hint in editable forms; read-only forms ignore
        // it.
        if(!isReadOnly)
        {
            displayUserMessage(R.string.form_field_mandatory_toast, true);
        }
    }

    public void take_photo_card_click(View btn) {
        // The card's content description holds the field id written by updateTakeViewPhotoType; a
        // value that is not a number throws NumberFormatException.
        int fieldId =  Integer.parseInt(btn.getContentDescription().toString());

        // Counts the files already named with this field's prefix, which sets where the search for
        // a free file number starts.
        Integer totalCapturedImagesCount = GetTotalFieldImagesCount(fieldId);
        // New photos are numbered one past the current file count, skipping any number whose file
        // already exists. For example, field 12 with 2 existing files gets "12_3.jpg".
        // onActivityResult recovers the field id from the part before "_".
        int nextImageNumber = totalCapturedImagesCount + 1;
        // Skips numbers whose file already exists, so a gap left by a deleted photo cannot make
        // the camera overwrite a later one; with "12_3.jpg" already present and two files counted,
        // the loop moves on to "12_4.jpg".
        while (new File(currentFormCompletedEntity.getImageStorageFolder(), fieldId + "_" + nextImageNumber + ".jpg").exists()) {
            nextImageNumber++;
        }
        currentImageFileName = fieldId + "_" + nextImageNumber + ".jpg";

        // Both the file and its name stay in fields so onActivityResult can find them after the
        // camera returns.
        currentImageFile = new File(currentFormCompletedEntity.getImageStorageFolder(), currentImageFileName);
        if(PdaApp.hasExternalStorageInstalled()) {
            // The camera opens only when external storage is present and more than 2048 KB is
            // free; otherwise a message is shown and no name is used.
            if (PdaApp.getAvailableSpaceInKB() < 2048) // 2048 KB = 2 MB
            {
                displayUserMessage(R.string.general_no_space_to_take_photo, false);
                return;
            }

            // The capture result is handled in onActivityResult, which relies on the file fields
            // set above.
            openCameraPreview(FormActivity.this, currentFormCompletedEntity.getImageStorageFolder(), currentImageFileName, null);
        }else {
            displayUserMessage(R.string.general_no_storage_save_photo, false);
        }
    }

    public void view_photo_card_click(View btn) {

        if (btn.getContentDescription() == null || btn.getContentDescription().length() == 0) {
            displayUserMessage("Something gone wrong! please quit and try again", false);
        }

        // Same content-description scheme as the take-photo card: it holds the field id as text.
        int fieldId =  Integer.parseInt(btn.getContentDescription().toString());

        if (currentFormCompletedEntity != null) {
            // The gallery gets the field id as the image name prefix and the folder
            // "Forms/<completed form UUID>", so it shows only this field's photos for this form.
            Intent galleryIntent = new Intent(this, GalleryActivity.class);

            galleryIntent.putExtra("com.zalrorix.ptransport.IMAGE_NAME_PREFIX", String.valueOf(fieldId));
            galleryIntent.putExtra("com.zalrorix.ptransport.GALLERY_IMAGE_DIRECTORY_NAME", "Forms/" + currentFormCompletedEntity.getFormTemplateCompletedId().toString());
            startActivity(galleryIntent);
        }
    }

    public void onSendClicked(View v) {
        // Values are saved before checking because validateForm reads the values stored on the
        // form, not the controls, so it must see what is on screen.
        saveFieldValuesInDB();

        // When the check fails, validateForm has already highlighted the fields and shown the
        // message, so the confirm dialog is not opened.
        if(!validateForm())
            return;

        // Forms that allow an extra email address reuse the same dialog with an address box and
        // email wording in the title and body.
        final boolean showEmailAddressOption = currentFormCompletedEntity.getFormTemplateCompletedShowEmailOption();
        final Dialog confirmSendPrompt = new Dialog(this);
        RelativeLayout confirmSendPromptLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.form_send_confirmation_dialog, null);

        TextView titleTxt = confirmSendPromptLayout.findViewById(R.id.fsc_titleTxt);
        titleTxt.setText(showEmailAddressOption ? R.string.extra_email_prompt_title : R.string.yes_no_prompt_title);

        TextView body = confirmSendPromptLayout.findViewById(R.id.fsc_body_text);
        body.setText(showEmailAddressOption ? R.string.extra_email_description : R.string.form_send_prompt_body_text);

        TextInputLayout emailLayout = confirmSendPromptLayout.findViewById(R.id.fsc_email_txt_input_lyt);
        emailLayout.setVisibility(showEmailAddressOption ? View.VISIBLE : View.GONE);

        final TextInputEditText emailTxt = confirmSendPromptLayout.findViewById(R.id.fsc_email_desc_txt);

        Button confirmSendBtn = confirmSendPromptLayout.findViewById(R.id.fsc_send);
        confirmSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the email option shown, an address that fails BasicUtils.isValidEmail keeps
                // the dialog open with a message.
                if(showEmailAddressOption && !BasicUtils.isValidEmail(emailTxt.getText().toString())) {
                    displayUserMessage(R.string.extra_email_validation_text, true);
                    return;
                }

                // Stores an empty address when the form does not offer the email option.
                currentFormCompletedEntity.setFormTemplateCompletedExtraEmail(showEmailAddressOption ? emailTxt.getText().toString() : "");

                try {

                    // The inner catch handles database errors: message, log, dismiss, and the user
                    // stays on the form. Other exceptions reach the outer catch, which logs them,
                    // and then the dialog is dismissed.
                    try {
                        if (emailTxt != null) {
                            hideSoftKeyboard(emailTxt);
                        }

                        // The sent date is stamped and the form saved before MessageManager queues
                        // it, so the queued form carries the date.
                        currentFormCompletedEntity.setFormTemplateCompletedSentDate(new Date());
                        FormTemplateCompletedManager.getInstance().CreateOrUpdateFormTemplateCompleted(currentFormCompletedEntity);

                        MessageManager.getInstance().SendCompletedForm(currentFormCompletedEntity);

                        // Turned off once queued so the pause caused by finishing does not write
                        // the form again.
                        formRequiresSave = false;
                        // Log text: "Job " is added when either job id is set, and the force level
                        // only for a PT job with a level, e.g. "Job Form queued to send - Id:7 v:2
                        // ForceOnJobLevel: <level>".
                        String forcedLevelTxt = currentFormCompletedEntity.getFormTemplateCompletedJobId() != null && currentFormCompletedEntity.getFormTemplateCompletedForceOnJobLevel() != null
                                ? " ForceOnJobLevel: " + currentFormCompletedEntity.getFormTemplateCompletedForceOnJobLevel().toString() : "";
                        PdaApp.logToLogFile((currentFormCompletedEntity.getFormTemplateCompletedJobId() != null || currentFormCompletedEntity.getFormTemplateCompletedResJobId() != null ? "Job " : "") +
                                "Form queued to send - Id:" + currentFormCompletedEntity.getFormTemplateCompletedFormId() + " v:" + currentFormCompletedEntity.getFormTemplateCompletedVersionNo() + forcedLevelTxt);

                        // For forms tied to a PT job, the forced-form record for this job, form id
                        // and force level is marked complete.
                        if (currentFormCompletedEntity.getFormTemplateCompletedJobId() != null) {
                            JobForcedFormTemplateManager.getInstance().SetForcedFormToComplete(
                                    currentFormCompletedEntity.getFormTemplateCompletedJobId(),
                                    currentFormCompletedEntity.getFormTemplateCompletedFormId(),
                                    currentFormCompletedEntity.getFormTemplateCompletedForceOnJobLevel());
                        }
                    } catch (SQLException ex) {
                        // On a database error the form stays open and unsent, and the full stack
                        // trace goes to the log file.
                        displayUserMessage(R.string.form_failed_to_send, true);
                        PdaApp.logToLogFile("form onSendClicked() -- " + Log.getStackTraceString(ex));
                        confirmSendPrompt.dismiss();
                        return;
                    }

                    // Success path: confirm the queueing and go back to the job list.
                    displayUserMessage(R.string.form_queue_to_send, true);
                    finishAndGoToJobList();
                } catch (Exception e) {
                    PdaApp.logToLogFile("form onSendClicked() -- " + Log.getStackTraceString(e));
                }

                confirmSendPrompt.dismiss();
            }
        });

        // Cancel only closes the dialog; the values saved before it opened stay stored.
        Button cancelbtn = confirmSendPromptLayout.findViewById(R.id.fsc_cancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emailTxt != null) {
                    hideSoftKeyboard(emailTxt);
                }
                confirmSendPrompt.dismiss();
            }
        });

        // Window features must be requested before setContentView, so the no-title request comes
        // first.
        confirmSendPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmSendPrompt.setContentView(confirmSendPromptLayout);
        // Not cancellable, so the dialog closes only through its send or cancel button.
        confirmSendPrompt.setCancelable(false);
        confirmSendPrompt.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmSendPrompt.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        confirmSendPrompt.show();
    }

    //endregion

    //region Methods

    private boolean validateForm() {

        // Check crew is not null
        if(((DriverEntity) form_crew_spinner.getSelectedItem()) == null) {
            displayUserMessage(R.string.form_validation_prompt_crew, false);
            return false;
        }

        // Errors are missing mandatory values; warnings are length, format, unanswered
        // checkbox-list items and too few photos. Either kind blocks sending, but while any error
        // exists the warnings are not shown.
        ArrayList<FormFieldValidationError> validationWarnings = new ArrayList<>();
        ArrayList<FormFieldValidationError> validationErrors = new ArrayList<>();
        // Each field's view is found by the "View_<completed field id>" tag set in
        // buildFormControls.
        LinearLayout mainLayout = findViewById(R.id.formMainLayout);

        // loop through all dynamic fields to check for validation warnings
        for (FormTemplateFieldsCompletedEntity fieldCompleted : currentFormCompletedEntity.getFields()) {
            // The template field gives the mandatory flag, label and length limits for each
            // completed field.
            FormTemplateFieldsEntity field = FormTemplateFieldsManager.getInstance().getFormTemplateFieldsById(fieldCompleted.getFormTemplateFieldId());
            FieldTypes fieldType = fieldCompleted.getFormTemplateFieldFieldType();

            View currentView = (View)mainLayout.findViewWithTag("View_" + fieldCompleted.getFormTemplateFieldCompletedId());
            LinearLayout itemPlaceHolder = currentView.findViewById(R.id.fip_placeholder_panel);
            // Resets the highlight before checking, so fields fixed since the last attempt lose
            // it.
            itemPlaceHolder.setBackgroundResource(R.color.form_item_placeholder_bg);

            String fieldValue;

            // All checks read the values on the completed field, which onSendClicked refreshed
            // from the controls just before.
            switch (fieldType) {
                case Checkbox:
                case Dropdown_List:
                    // A checkbox stores "" when neither ticked nor crossed, and a dropdown left on
                    // its leading blank entry stores "", so both fail the mandatory check the same
                    // way.
                    if (field.getFormTemplateFieldIsMandatory() && TextUtils.isEmpty(fieldCompleted.getFormTemplateFieldCompletedValue())){
                        validationErrors.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] is required", currentView));
                    }
                    break;
                case Checkbox_List:
                    if (field.getFormTemplateFieldIsMandatory()) {
                        if(TextUtils.isEmpty(fieldCompleted.getFormTemplateFieldCompletedValue())) {
                            validationErrors.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] is required", currentView));
                        }
                        else {
                            // The stored value has one slot per box joined by commas, with "" for
                            // an unanswered box; the -1 limit keeps trailing empty slots.
                            // "true,,false" gives a warning for the middle box, and all three
                            // unanswered (",,") also lands here as a warning rather than an error,
                            // while a single unanswered box ("") is an error.
                            for (String checked : fieldCompleted.getFormTemplateFieldCompletedValue().split(",", -1)) {
                                if (TextUtils.isEmpty(checked)) {
                                    validationWarnings.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] Each checkbox must be checked or crossed", currentView));
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case Signature_Capture:
                    // A mandatory signature passes when an image is stored or the field's
                    // no-damage flag is set.
                    if (field.getFormTemplateFieldIsMandatory() && !fieldCompleted.isFormTemplateFieldCompletedNoDamage()
                            && fieldCompleted.getFormTemplateFieldCompletedSignatureImage() == null) {
                        validationErrors.add(new FormFieldValidationError("Signature is required", currentView));
                    }
                    break;
                case Damage_Diagram:
                    // A mandatory diagram passes when an image is stored or "no damage" was
                    // confirmed in the dialog.
                    if (field.getFormTemplateFieldIsMandatory() && !fieldCompleted.isFormTemplateFieldCompletedNoDamage()
                            && fieldCompleted.getFormTemplateFieldCompletedSignatureImage() == null) {
                        validationErrors.add(new FormFieldValidationError("Injury diagram is required", currentView));
                    }
                    break;
                case Single_Line_Text:
                case Multi_Line_Text:
                case Numeric_Text:
                    // Trimmed text: an empty mandatory value is an error, and a non-empty value
                    // shorter than the minimum is only a warning, e.g. minimum 5 and "abc" gives
                    // "[Label] min. length is 5".
                    fieldValue = fieldCompleted.getFormTemplateFieldCompletedValue().trim();
                    if (field.getFormTemplateFieldIsMandatory() && TextUtils.isEmpty(fieldValue)) {
                        validationErrors.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] is required", currentView));
                    }

                    if (!TextUtils.isEmpty(fieldValue) && fieldValue.length() < field.getFormTemplateFieldMinLength()) {
                        validationWarnings.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] min. length is " + field.getFormTemplateFieldMinLength(), currentView));
                    }
                    break;
                case Date:
                case Time:
                case Date_Time:
                    fieldValue = fieldCompleted.getFormTemplateFieldCompletedValue().trim();
                    if ( field.getFormTemplateFieldIsMandatory() && TextUtils.isEmpty(fieldValue)) {
                        validationErrors.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] is required", currentView));
                    }

                    if(!TextUtils.isEmpty(fieldValue)) {
                        if( fieldType == FieldTypes.Date_Time && (!BasicUtils.isValidDateTime(fieldValue,"dd/MM/yyyy HH:mm") ||
                                BasicUtils.isValidDateTime(fieldValue,"dd/MM/yy HH:mm")) ) {
                            validationWarnings.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] is not a valid date / time", currentView));
                        }

                        // A date is checked by adding a fixed time so it can go through the same
                        // date-time patterns.
                        if( fieldType == FieldTypes.Date && (!BasicUtils.isValidDateTime( fieldValue + " 09:00","dd/MM/yyyy HH:mm") ||
                                BasicUtils.isValidDateTime( fieldValue + " 09:00","dd/MM/yy HH:mm")) ) {
                            validationWarnings.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] is not a valid date", currentView));
                        }

                        // A time is checked by putting a fixed date in front and using
                        // isValidDateTime's default pattern.
                        if( fieldType == FieldTypes.Time && !BasicUtils.isValidDateTime( "01/01/2017 " + fieldValue) ) {
                            validationWarnings.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] is not a valid time", currentView));
                        }
                    }
                    break;
                case Photo:
                    if (field.getFormTemplateFieldIsMandatory()) {
                        // Counts the photo files on disk rather than the stored value; for a
                        // mandatory field the template's minimum length is the photo minimum, so a
                        // minimum of 2 with one file gives "At least 2 photo(s) required".
                        Integer totalCapturedImagesCount = GetTotalFieldImagesCount(field.getId());
                        if(field.getFormTemplateFieldMinLength() > totalCapturedImagesCount) {
                            validationWarnings.add(new FormFieldValidationError("[" + field.getFormTemplateFieldLabel() + "] At least " + field.getFormTemplateFieldMinLength() +" photo(s) required", currentView));
                        }
                    }
                    break;
            }
        }

        // if there is an error then highlight all invalid fields with a message and don't save
        if (!validationErrors.isEmpty()) {
            // Every field with an error is highlighted, not only the first.
            for (FormFieldValidationError validationError : validationErrors) {
                View viewToHighlight = validationError.ErrorView;
                LinearLayout itemPlaceHolder =  viewToHighlight.findViewById(R.id.fip_placeholder_panel);
                itemPlaceHolder.setBackgroundResource(R.color.form_item_placeholder_highlight_bg);
            }

            displayUserMessage("Please complete all highlighted fields", false);

            // scroll to the position of the top most error
            View scrollToView = validationErrors.get(0).ErrorView;
            // Views were added in field order, so the first error is the topmost one on screen.
            scrollToTopOfView(scrollToView);

            return false;
        }
        // show warnings
        else if (!validationWarnings.isEmpty()) {
            // Create message containing all the warnings
            String warningText = "";
            for (FormFieldValidationError warning : validationWarnings) {
                LinearLayout warningPlaceHolder =  warning.ErrorView.findViewById(R.id.fip_placeholder_panel);
                warningPlaceHolder.setBackgroundResource(R.color.form_item_placeholder_highlight_bg);
                // All warnings are joined into one message, one per line.
                warningText += warning.ErrorText + DisplayUtils.newLine();
            }

            // Show message to warn user
            displayUserMessage(warningText, false);

            // scroll to the position of the top most warning
            View scrollToView = validationWarnings.get(0).ErrorView;
            // Scrolls to the first warning in field order.
            scrollToTopOfView(scrollToView);

            return false;
        }

        return true;
    }

    private void scrollToTopOfView(final View v) {
        // The scroll is posted so it runs after pending layout, when v.getTop() has a value;
        // getTop is measured within the form layout the field views were added to.
        final NestedScrollView scrollViewContainer = findViewById(R.id.formScrollView);
        scrollViewContainer.post(new Runnable() {
            @Override
            public void run() {
                // NOTE: v argument is required to scroll it to the position of invalid form item property
                scrollViewContainer.scrollTo(0, v.getTop());
            }
        });
    }

    /**
     * Drops the form and the stored stroke list so they are not kept after the activity ends.
     */
    private void clearAllVariables(){
        currentFormCompletedEntity = null;
        _signPaths = null;
    }

    private void saveFieldValuesInDB() {

        // Reads each field's control by its tag and writes the value to the form and the database
        // one field at a time through setFieldValue. Signature, damage-diagram and date-time
        // fields have no case below because their dialogs store them.
        LinearLayout mainLayout = findViewById(R.id.formMainLayout);

        // update form crew
        DriverEntity selectedCrew = (DriverEntity) form_crew_spinner.getSelectedItem();
        // No selected crew member stores a null crew id.
        Integer selectedCrewId = selectedCrew != null ? selectedCrew.getId() : null;
        currentFormCompletedEntity.setFormTemplateCompletedCrewId(selectedCrewId);
        // The form row is saved before its fields.
        FormTemplateCompletedManager.getInstance().CreateOrUpdateFormTemplateCompleted(currentFormCompletedEntity);

        // loop through and save all dynamic field values
        for (FormTemplateFieldsCompletedEntity fieldCompleted : currentFormCompletedEntity.getFields()) {
            String fieldValue;
            View v = mainLayout.findViewWithTag("View_" + fieldCompleted.getFormTemplateFieldCompletedId());
            // Fields without a view, such as the UNKNOWN type, are skipped.
            if (v != null) {
                switch (fieldCompleted.getFormTemplateFieldFieldType()) {
                    case Checkbox:
                        TickCrossCheckBox cb = v.findViewWithTag("CheckBox_" + fieldCompleted.getFormTemplateFieldCompletedId());
                        // Checkbox value: TICKED gives "true", CROSSED gives "false", and
                        // unanswered gives "".
                        if (cb.getCheckStatus() != TickCrossCheckBox.TickCrossCheckBoxState.UNPRESSED) {
                            fieldValue = String.valueOf(cb.getCheckStatus() == TickCrossCheckBox.TickCrossCheckBoxState.TICKED);
                            setFieldValue(fieldCompleted, fieldValue);
                        } else {
                            setFieldValue(fieldCompleted, "");
                        }

                        break;
                    case Checkbox_List:
                        LinearLayout actualPanel = v.findViewById(R.id.fip_control_holder);
                        ArrayList<View> checkBoxes = new ArrayList<>();
                        // Boxes are matched by the content description "CheckBoxList_<id>", in the
                        // panel's child order, which is the order of the template's allowed items
                        // used when they were added.
                        actualPanel.findViewsWithText(checkBoxes, "CheckBoxList_" + fieldCompleted.getFormTemplateFieldCompletedId(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                        fieldValue = "";
                        // A comma goes before every slot but the first, so the slot count always
                        // equals the box count: ticked, unanswered, crossed gives "true,,false".
                        for (int index = 0; index < checkBoxes.size(); index++) {
                            if(index != 0)
                            {
                                fieldValue = fieldValue + ",";
                            }

                            TickCrossCheckBox.TickCrossCheckBoxState cbState = ((TickCrossCheckBox)checkBoxes.get(index)).getCheckStatus();
                            fieldValue = cbState == TickCrossCheckBox.TickCrossCheckBoxState.UNPRESSED ? fieldValue : fieldValue + String.valueOf(cbState == TickCrossCheckBox.TickCrossCheckBoxState.TICKED);
                        }
                        setFieldValue(fieldCompleted, fieldValue);

                        break;
                    case Dropdown_List:
                        Spinner sp = v.findViewWithTag("Spinner_" + fieldCompleted.getFormTemplateFieldCompletedId());
                        // Stores the selected text; the leading blank entry stores "".
                        fieldValue = String.valueOf(sp.getSelectedItem());
                        setFieldValue(fieldCompleted, fieldValue);

                        break;
                    case Single_Line_Text:
                    case Multi_Line_Text:
                    case Numeric_Text:
                        EditText et = v.findViewWithTag("EditText_" + fieldCompleted.getFormTemplateFieldCompletedId());
                        if (et != null) {
                            // Stores the trimmed text.
                            fieldValue = et.getText().toString().trim();
                            setFieldValue(fieldCompleted, fieldValue);
                        }

                        break;
                    case Date:
                        // The picker's year, month and day go into a calendar formatted as
                        // "dd/MM/yyyy"; the current time of day in the calendar is not used.
                        DatePicker dp = v.findViewWithTag("DatePicker_" + fieldCompleted.getFormTemplateFieldCompletedId());
                        Calendar dpCal = Calendar.getInstance();
                        dpCal.set(Calendar.YEAR, dp.getYear());
                        dpCal.set(Calendar.MONTH, dp.getMonth());
                        dpCal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                        fieldValue = DisplayUtils.formatDateByPattern(dpCal.getTime(), "dd/MM/yyyy");

                        setFieldValue(fieldCompleted, fieldValue);
                        break;
                    case Time:
                        TimePicker tp = v.findViewWithTag("TimePicker_" + fieldCompleted.getFormTemplateFieldCompletedId());
                        // TimePickerUtils builds a date from the picker, and only "HH:mm" is
                        // stored.
                        fieldValue = DisplayUtils.formatDateByPattern(TimePickerUtils.getDateTimeFromTimePicker(tp), "HH:mm");
                        setFieldValue(fieldCompleted, fieldValue);

                        break;
                    case Photo:
                        // A photo field stores the number of files on disk as text, e.g. "3".
                        fieldValue = String.valueOf(GetTotalFieldImagesCount(fieldCompleted.getFormTemplateFieldId()));
                        setFieldValue(fieldCompleted, fieldValue);

                        break;
                }
            }
        }
    }

    private void setFieldValue(FormTemplateFieldsCompletedEntity fieldCompleted, String fieldValue) {
        // Null fields are ignored; every other call writes to the database at once.
        if(fieldCompleted != null) {
            fieldCompleted.setFormTemplateFieldCompletedValue(fieldValue);
            FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(fieldCompleted);
        }
    }

    private void updateTakeViewPhotoType(LinearLayout takeViewPhotoLayout, int fieldId)
    {

        // Refreshes one photo panel: the field id goes into both cards' content descriptions for
        // the click handlers, the count is shown, and the minimum and maximum come from the
        // panel's "min_max" content description, with 1 and 5 as defaults.
        LinearLayout photoLayout = takeViewPhotoLayout;

        if(takeViewPhotoLayout == null)
        {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.formMainLayout);
            // From onActivityResult no panel is passed, so it is found by the
            // "TakeViewPhoto_<field id>" tag set in buildViewForFormField.
            photoLayout = (LinearLayout)mainLayout.findViewWithTag("TakeViewPhoto_" + fieldId);
        }

        short minPhoto = 1;
        short maxPhoto = 5;
        if(photoLayout != null && photoLayout.getContentDescription() != null) {
            // "2_5" gives a minimum of 2 and a maximum of 5.
            minPhoto = Short.valueOf(photoLayout.getContentDescription().toString().split("_")[0]);
            maxPhoto = Short.valueOf(photoLayout.getContentDescription().toString().split("_")[1]);
        }

        CardView take_photo_card = photoLayout.findViewById(R.id.take_photo_card);
        // These ids are what take_photo_card_click and view_photo_card_click parse back.
        take_photo_card.setContentDescription(String.valueOf(fieldId));

        CardView view_photo_card = photoLayout.findViewById(R.id.view_photo_card);
        view_photo_card.setContentDescription(String.valueOf(fieldId));

        TextView view_photo_count_txt = photoLayout.findViewById(R.id.view_photo_count_txt);
        Integer imageCount = GetTotalFieldImagesCount(fieldId);
        view_photo_count_txt.setText(String.valueOf(imageCount));

        TextView info_lbl = photoLayout.findViewById(R.id.photo_max_number_info_lbl);
        info_lbl.setText(getString(R.string.general_take_photo_limit_lbl) + minPhoto +" - " + maxPhoto);

        ImageView view_photo_img = photoLayout.findViewById(R.id.view_photo_img);
        TextView view_photo_txt = photoLayout.findViewById(R.id.view_photo_txt);
        // With no photos the view card is disabled and dimmed to 0.4; one or more photos enable it
        // at full opacity.
        float view_photo_alpha = (float)(imageCount > 0 ? 1.0 : 0.4);
        view_photo_card.setEnabled(imageCount > 0);
        view_photo_img.setAlpha(view_photo_alpha); //0% - 100%
        view_photo_txt.setAlpha(view_photo_alpha); //0% - 100%

        ImageView take_photo_img = photoLayout.findViewById(R.id.take_photo_img);
        TextView take_photo_txt = photoLayout.findViewById(R.id.take_photo_txt);
        // Taking is allowed only below the maximum: with a maximum of 5 and 5 files the take card
        // is disabled and dimmed.
        float take_photo_alpha = (float)(imageCount < maxPhoto ? 1.0 : 0.4);
        take_photo_card.setEnabled(imageCount < maxPhoto);
        take_photo_img.setAlpha(take_photo_alpha); //0% - 100%
        take_photo_txt.setAlpha(take_photo_alpha); //0% - 100%

        // Read-only forms hide the take card and limit label but keep the view card, so photos can
        // still be browsed.
        take_photo_card.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        info_lbl.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
    }

    private Integer GetTotalFieldImagesCount(int fieldId)
    {
        // Counts files in the form's image folder whose names start with "<field id>_"; a missing
        // folder gives 0. The underscore keeps field 1 from counting "12_3.jpg".
        int imageCnt = 0;
        File actualFileDir = currentFormCompletedEntity.getImageStorageFolder();
        if (actualFileDir.exists()) {
            File[] imageFiles = actualFileDir.listFiles();
            for (File imageFile: imageFiles){
                if(imageFile.getName().startsWith(fieldId + "_")) {
                    imageCnt++; // Image For Field ID
                }
            }
        }
        return imageCnt;
    }

    // loads the crew names into the spinner
    private void loadCrewDropdown() {
        // Read-only forms list only the crew member stored on the form; editable forms list the
        // driver for each id in BaseActivity.CrewMemberIds, in that order.
        ArrayList<DriverEntity> allCrewEntities = new ArrayList<>();

        if (isReadOnly) {
            // only load the crew member who sent the form
            if(currentFormCompletedEntity.getFormTemplateCompletedCrewId() == null) {
                // With no stored crew id, or no matching driver, the method returns before any
                // adapter is set, so the spinner has no selected item.
                return;
            }

            DriverEntity driver = DriverManager.getInstance().getDriverById(currentFormCompletedEntity.getFormTemplateCompletedCrewId());
            if (driver == null) {
                return;
            }
            allCrewEntities.add(driver);
        } else {

            // Each id's lookup result is added as returned.
            for (int crewMemberId : BaseActivity.CrewMemberIds) {
                DriverEntity driver = DriverManager.getInstance().getDriverById(crewMemberId);
                allCrewEntities.add(driver);
            }
        }

        // The adapter uses the application context and the shared spinner layout.
        ArrayAdapter<DriverEntity> adapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout, allCrewEntities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form_crew_spinner.setAdapter(adapter);

        // Set selected crew
        if (!isReadOnly && currentFormCompletedEntity.getFormTemplateCompletedCrewId() != null) {
            // When editing a saved form, the stored crew member is selected if the list holds it;
            // otherwise the spinner keeps its first entry.
            for (int i = 0; i < form_crew_spinner.getCount(); i++) {
                DriverEntity driver = (DriverEntity)form_crew_spinner.getItemAtPosition(i);
                if(driver.getId() == currentFormCompletedEntity.getFormTemplateCompletedCrewId()) {
                    form_crew_spinner.setSelection(i);
                    break;
                }
            }
        }

        // Read-only forms show the crew member but do not allow a change.
        form_crew_spinner.setEnabled(!isReadOnly);
    }

    // creates all the dynamic controls on the interface
    private void buildFormControls() {
        // The crew dropdown is filled before the fields so it is ready when saving and checking
        // read it.
        loadCrewDropdown();

        TextView formName = findViewById(R.id.formTemplateName_txt);
        formName.setText(currentFormCompletedEntity.getFormTemplate().getFormTemplateName());

        LinearLayout mainLayout = findViewById(R.id.formMainLayout);
        List<FormTemplateFieldsCompletedEntity> fields = currentFormCompletedEntity.getFields();

        View allCtrlsHolder;

        // Fields are added in list order, which sets the top-to-bottom order validateForm scrolls
        // by.
        if(fields.size() > 0) {
            for (final FormTemplateFieldsCompletedEntity field : fields) {
                allCtrlsHolder = buildViewForFormField(field);
                if (allCtrlsHolder != null) {
                    // This tag is how saveFieldValuesInDB and validateForm find the field's view;
                    // fields that produce no view are not added.
                    allCtrlsHolder.setTag("View_" + field.getFormTemplateFieldCompletedId());
                    mainLayout.addView(allCtrlsHolder);
                }
            }
        }
    }

    // build the view for the specific control type
    private View buildViewForFormField(final FormTemplateFieldsCompletedEntity field) {

        // The UNKNOWN type gets no view, and the caller then skips the field.
        if (field.getFormTemplateFieldFieldType() == FieldTypes.UNKNOWN) {return null;}

        // Every field shares the placeholder layout (title, description, mandatory marker and the
        // fip_control_holder panel); the switch then adds the control for the type and tags it
        // with a prefix plus the completed field id.
        FormTemplateFieldsEntity dbField = field.getTemplateField();

        // Access the views
        String labelContent = dbField.getFormTemplateFieldLabel();
        String descriptionText = dbField.getFormTemplateFieldDescriptor();
        View allCtrlsHolder  = LayoutInflater.from(getBaseContext()).inflate(R.layout.form_item_placeholder, null, true);
        LinearLayout actualPanel = allCtrlsHolder.findViewById(R.id.fip_control_holder);

        //Show/Hide mandatory indicator icon
        RelativeLayout mandatoryLayout = allCtrlsHolder.findViewById(R.id.fip_mandatory_item_indicator_layout);
        // The marker stays in its layout default state unless the field is mandatory.
        if(dbField.getFormTemplateFieldIsMandatory()) {
            mandatoryLayout.setVisibility(View.VISIBLE);
        }

        // Apply supplied label to form element
        TextView titleTxtView = allCtrlsHolder.findViewById(R.id.fip_title_txt);
        titleTxtView.setText(labelContent);

        // show field description
        TextView descTxtView = allCtrlsHolder.findViewById(R.id.fip_desc_txt);
        // An empty descriptor hides the description line.
        if (descriptionText.isEmpty()) {
            descTxtView.setVisibility(View.GONE);
        }
        else {
            descTxtView.setText(descriptionText);
        }

        String completedValue = field.getFormTemplateFieldCompletedValue();

        switch (field.getFormTemplateFieldFieldType()) {
            // Signature fields only get a button; the value is stored by showSignDialog, not by
            // saveFieldValuesInDB.
            case Signature_Capture:
                // Hide unused description text view
                descTxtView.setVisibility(View.GONE);

                // Create sign button to show a sign dialog on click
                final Button signBtn = (Button) getLayoutInflater().inflate(R.layout.form_sign_button, null, true);
                signBtn.setText(labelContent);

                signBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSignDialog(field);
                    }
                });

                // Add sign button
                actualPanel.setPadding(20, 5, 20, 10);
                actualPanel.addView(signBtn);
                break;

            case Damage_Diagram:
                // Hide unused description text view
                descTxtView.setVisibility(View.GONE);

                // Create injury button to show a dialog on click
                final Button injuryBtn = (Button) getLayoutInflater().inflate(R.layout.form_sign_button, null, true);
                injuryBtn.setText(labelContent);

                injuryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDamageDialog(field);
                    }
                });

                // Add injury button
                actualPanel.setPadding(20, 5, 20, 10);
                actualPanel.addView(injuryBtn);
                break;

            // A single checkbox uses the descriptor as its label, so the separate description line
            // is hidden.
            case Checkbox:
                descTxtView.setVisibility(View.GONE);
                // Create a checkbox, add its text
                TickCrossCheckBox newCheckBox = new TickCrossCheckBox(this);
                newCheckBox.setCheckBoxLabel(descriptionText);
                newCheckBox.setShowBorder(false);
                newCheckBox.setAllowToGoBackToBeUnpressedState(true);
                newCheckBox.setSelectableItemBackground(R.drawable.bg_ripple_gray_dark);

                // A stored "true" restores ticked and any other text restores crossed; an empty
                // value leaves the box unanswered, and it can go back to that state.
                if(!TextUtils.isEmpty(completedValue)) {
                    boolean checked = Boolean.parseBoolean(completedValue);
                    newCheckBox.setCheckStatus(checked ? TickCrossCheckBox.TickCrossCheckBoxState.TICKED : TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);
                }

                newCheckBox.setEnabled(!isReadOnly);
                newCheckBox.setTag("CheckBox_" + field.getFormTemplateFieldCompletedId());

                // Add the checkbox control
                actualPanel.addView(newCheckBox);
                break;

            case Checkbox_List:
                // One box per allowed item; the status array starts with nulls, one per item,
                // which leave every box unanswered.
                List<String> checkBoxes = dbField.getFormTemplateFieldAllowedItems();

                // Used to store the checked status of each checkbox
                String[] checkedStatus = new String[checkBoxes.size()];

                if(!TextUtils.isEmpty(completedValue)) {
                    // A stored value is split with the -1 limit so empty slots stay in place and
                    // each slot lines up with its box.
                    checkedStatus = completedValue.split(",", -1);
                }

                for (int index = 0; index < checkBoxes.size(); index++) {
                    TickCrossCheckBox checkBox = new TickCrossCheckBox(this);

                    checkBox.setCheckBoxLabel(checkBoxes.get(index));
                    checkBox.setShowBorder(false);
                    checkBox.setAllowToGoBackToBeUnpressedState(true);
                    checkBox.setEnabled(!isReadOnly);
                    checkBox.setSelectableItemBackground(R.drawable.bg_ripple_gray_dark);
                    // A content description is used instead of a tag so the saver can collect
                    // every box of this field with findViewsWithText.
                    checkBox.setContentDescription("CheckBoxList_" + field.getFormTemplateFieldCompletedId());

                    // A null or empty slot leaves the box unanswered; "true" ticks it and any
                    // other text crosses it.
                    if(!TextUtils.isEmpty(checkedStatus[index])) {
                        boolean checked = Boolean.parseBoolean(checkedStatus[index]);
                        checkBox.setCheckStatus(checked ? TickCrossCheckBox.TickCrossCheckBoxState.TICKED : TickCrossCheckBox.TickCrossCheckBoxState.CROSSED);
                    }

                    actualPanel.addView(checkBox);
                }
                break;

            case Dropdown_List:
                ArrayList<String> dropDownList = dbField.getFormTemplateFieldAllowedItems();
                // A blank entry is put first so a list where nothing was chosen saves "" and fails
                // the mandatory check.
                dropDownList.add(0,""); //to allow the field to be [blank] until option selected

                if (dropDownList != null && !dropDownList.isEmpty()) {
                    final Spinner ddl = new Spinner(this);
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, dropDownList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ddl.setAdapter(adapter);

                    ddl.setId(View.generateViewId());

                    if(completedValue != null) {
                        // Restores the stored choice by matching its text against the adapter's
                        // items.
                        ddl.setSelection(adapter.getPosition(completedValue));
                    }

                    ddl.setEnabled(!isReadOnly);
                    // Tints the dropdown arrow with the enabled or disabled colour.
                    ddl.getBackground().setColorFilter(getResources().getColor(isReadOnly ? R.color.spinner_down_arrow_disabled : R.color.spinner_down_arrow, this.getTheme()), PorterDuff.Mode.SRC_ATOP);
                    ddl.setTag("Spinner_" + field.getFormTemplateFieldCompletedId());

                    // The spinner is wrapped in a layout themed for the enabled or disabled look.
                    final LinearLayout parentDropDown = new LinearLayout(new ContextThemeWrapper(this,
                            isReadOnly ? R.style.parent_drop_down_lyt_disable : R.style.parent_drop_down_lyt));
                    parentDropDown.addView(ddl);
                    actualPanel.addView(parentDropDown);
                }
                break;

            case Single_Line_Text:
            case Multi_Line_Text:
            case Numeric_Text:
                LinearLayout input_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_item_text_layout, null, true);
                // Multi-line fields swap in their own layout; both layouts hold the fitl_txt input
                // the tag is set on.
                if (field.getFormTemplateFieldFieldType() == FieldTypes.Multi_Line_Text) {
                    input_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_item_multi_line_text_layout, null, true);
                }

                TextInputEditText textInput = input_layout.findViewById(R.id.fitl_txt);
                textInput.setTag("EditText_" + field.getFormTemplateFieldCompletedId());

                // Applies single-line, top-gravity or number-only settings for the text type.
                setEditTextInputType(field.getFormTemplateFieldFieldType(), textInput);

                if(completedValue != null) {
                    textInput.setText(completedValue);
                }
                if (isReadOnly) {

                    TextInputLayout textInputLayout = input_layout.findViewById(R.id.fitl_txt_lyt);
                    textInputLayout.setEnabled(false);
                    textInput.setEnabled(false);
                }
                else if(dbField.getFormTemplateFieldMaxLength() != null) {
                    // The maximum length filter applies only while editing; read-only fields show
                    // the stored text as it is.
                    textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(dbField.getFormTemplateFieldMaxLength()) });
                }

                actualPanel.addView(input_layout);
                break;

            case Date:
                // Editable dates use a DatePicker; read-only dates show the stored text in a
                // disabled box.
                if(!isReadOnly) {
                    // Create date picker control
                    DatePicker datePicker = new DatePicker(new ContextThemeWrapper(this, R.style.timePickerTheme));
                    datePicker.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    datePicker.setScaleX((float) 0.8);
                    datePicker.setScaleY((float) 0.8);
                    datePicker.setId(View.generateViewId());

                    Calendar defaultCal = Calendar.getInstance();

                    // Starts from the stored "dd/MM/yyyy" value, or from today when the value is
                    // missing or does not parse.
                    if(completedValue != null) {
                        Date previousDate = ParseUtils.fromStringByPattern(completedValue, "dd/MM/yyyy");
                        if(previousDate != null) {
                            defaultCal.setTime(previousDate);
                        }
                    }

                    // No change listener is given; the picker's date is read when saving.
                    datePicker.init(defaultCal.get(Calendar.YEAR), defaultCal.get(Calendar.MONTH), defaultCal.get(Calendar.DAY_OF_MONTH), null);

                    // Blocking descendant focus keeps the picker's inner fields from taking focus.
                    datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                    datePicker.setTag("DatePicker_" + field.getFormTemplateFieldCompletedId());

                    if(isReadOnly) {
                        datePicker.setEnabled(false);
                    }
                    actualPanel.addView(datePicker);
                }
                else {
                    // Read-only shows the stored text exactly as saved.
                    EditText dateTxtInput = new EditText(this);
                    dateTxtInput.setText(completedValue);
                    dateTxtInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    dateTxtInput.setEnabled(false);
                    actualPanel.addView(dateTxtInput);
                }

                break;

            case Time:
                if(!isReadOnly) {
                    TimePicker timePickerInput = new TimePicker(new ContextThemeWrapper(this, R.style.timePickerTheme));
                    // 24-hour mode matches the "HH:mm" format used to store and parse the value.
                    timePickerInput.setIs24HourView(true);
                    timePickerInput.setScaleX((float) 0.8);
                    timePickerInput.setScaleY((float) 0.8);
                    timePickerInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    //noinspection ResourceType
                    timePickerInput.setId(View.generateViewId());

                    Calendar defaultCal = Calendar.getInstance();

                    // Starts from the stored "HH:mm" value, or from the current time when it is
                    // empty or does not parse.
                    if(completedValue != null && !completedValue.equals("")) {
                        Date previousTime = ParseUtils.fromStringByPattern(completedValue.toString(), "HH:mm");
                        if(previousTime != null) {
                            defaultCal.setTime(previousTime);
                        }
                    }

                    int hr = defaultCal.get(Calendar.HOUR_OF_DAY);
                    int min = defaultCal.get(Calendar.MINUTE);

                    timePickerInput.setHour(hr);
                    timePickerInput.setMinute(min);
                    timePickerInput.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                    timePickerInput.setTag("TimePicker_" + field.getFormTemplateFieldCompletedId());
                    actualPanel.addView(timePickerInput);
                } else {
                    EditText timeTxtInput = new EditText(this);
                    timeTxtInput.setText(completedValue);
                    timeTxtInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    timeTxtInput.setEnabled(false);
                    actualPanel.addView(timeTxtInput);
                }

                break;

            case Date_Time:
                if(!isReadOnly) {
                    // Editable date-time fields get a button that shows the stored value, or a
                    // label when empty; showDateTimeDialog saves the value and updates the button.
                    final Button dtBtn = (Button) getLayoutInflater().inflate(R.layout.form_sign_button, null, true);
                    dtBtn.setText(TextUtils.isEmpty(completedValue) ? getString(R.string.form_date_time_label) : completedValue);

                    dtBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDateTimeDialog(field, dtBtn);
                        }
                    });

                    // Add date button
                    actualPanel.setPadding(20, 5, 20, 10);
                    actualPanel.addView(dtBtn);
                }
                else {
                    EditText dateTimeTxtInput = new EditText(this);
                    dateTimeTxtInput.setText(completedValue);
                    dateTimeTxtInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    dateTimeTxtInput.setEnabled(false);
                    actualPanel.addView(dateTimeTxtInput);
                }

                break;

            case Photo:
                LinearLayout allViewPhotosCtrlsHolder = (LinearLayout) getLayoutInflater().inflate(R.layout.take_view_photo_layout, null, true);
                // The panel is tagged with the template field id, the same id used in photo file
                // names, so onActivityResult can find it from a file name.
                allViewPhotosCtrlsHolder.setTag("TakeViewPhoto_" + field.getFormTemplateFieldId());

                // The minimum is the template's minimum length when above 0, else 0, and it is
                // forced to 0 for optional fields; the maximum is the template's maximum length
                // when above 0, else 5. An optional field with a minimum of 3 and no maximum gives
                // "0_5".
                short minimum = dbField.getFormTemplateFieldMinLength() != null && dbField.getFormTemplateFieldMinLength() > 0
                        ? dbField.getFormTemplateFieldMinLength() : 0;
                minimum = !dbField.getFormTemplateFieldIsMandatory() ? 0 : minimum;
                short maximum = dbField.getFormTemplateFieldMaxLength() != null && dbField.getFormTemplateFieldMaxLength() > 0
                        ? dbField.getFormTemplateFieldMaxLength() : 5;
                // updateTakeViewPhotoType reads this "min_max" text back for the limit label and
                // the take-card limit.
                allViewPhotosCtrlsHolder.setContentDescription(minimum + "_" + maximum);

                actualPanel.addView(allViewPhotosCtrlsHolder);
                // First refresh shows the current file count and sets the card states.
                updateTakeViewPhotoType(allViewPhotosCtrlsHolder, field.getFormTemplateFieldId());
                break;
        }

        return allCtrlsHolder;
    }

    private void setEditTextInputType(FieldTypes fieldType, EditText textInput)
    {
        // Single-line text is held to one line, multi-line text starts at the top, and numeric
        // text uses TYPE_CLASS_NUMBER for the keyboard.
        switch (fieldType) {
            case Single_Line_Text:
                textInput.setSingleLine(true);
                textInput.setMaxLines(1);
                textInput.setLines(1);
                break;
            case Multi_Line_Text:
                textInput.setGravity(Gravity.TOP);
                break;
            case Numeric_Text:
                textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case Date:
                if(!isReadOnly) {
                    String desc = "example: " + DisplayUtils.formatDateAsDDMMYY(new Date());
                    textInput.setHint(desc);
                }
                break;

            case Time:
                if(!isReadOnly) {
                    String desc = "example: " + DisplayUtils.formatDateAsHHMM(new Date());
                    textInput.setHint(desc);
                }
                break;

            case Date_Time:
                if(!isReadOnly) {
                    String desc = "example: " + DisplayUtils.formatDateAsDDMMYYHHMM(new Date());
                    textInput.setHint(desc);
                }
                break;
        }
    }

    private void showDateTimeDialog(final FormTemplateFieldsCompletedEntity field, final Button dtBtn) {

        // Chains a date picker into a time picker and saves only when the time is set; cancelling
        // either step leaves the button and stored value unchanged.
        String completedValue = field.getFormTemplateFieldCompletedValue();

        // A one-element array lets the anonymous listeners change the calendar, since a captured
        // local must be effectively final.
        final Calendar[] calendarHolder = {Calendar.getInstance()};

        calendarHolder[0].setTime(completedValue != null && !completedValue.equals("")
                ? ParseUtils.fromStringByPattern(completedValue, "dd/MM/yyyy HH:mm") : new Date());

        int year = calendarHolder[0].get(Calendar.YEAR);
        int month = calendarHolder[0].get(Calendar.MONTH);
        int day = calendarHolder[0].get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The date comes from the picker view, which holds the same values as the callback
                // arguments.
                calendarHolder[0].set(Calendar.YEAR, view.getYear());
                calendarHolder[0].set(Calendar.MONTH, view.getMonth());
                calendarHolder[0].set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
                // Starts the text again on each date choice, with the date and a trailing space
                // that the time is appended to.
                _dateTimeDialog_selectedDt = DisplayUtils.formatDateByPattern(calendarHolder[0].getTime(), "dd/MM/yyyy") + " ";

                // The time dialog opens at the time of day from the stored value, or the current
                // time.
                int hr = calendarHolder[0].get(Calendar.HOUR_OF_DAY);
                int min = calendarHolder[0].get(Calendar.MINUTE);
                TimePickerDialog tpDialog = new TimePickerDialog(FormActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view,
                                          int hour, int minute) {

                        // Appends "HH:mm" from the picker, so a time of 14:30 finishes the text as
                        // "<dd/MM/yyyy> 14:30".
                        Date selectedDateTime = TimePickerUtils.getDateTimeFromTimePicker(view);

                        _dateTimeDialog_selectedDt += DisplayUtils.formatDateByPattern(selectedDateTime, "HH:mm");
                        dtBtn.setText(_dateTimeDialog_selectedDt);

                        // Saved to the database at once, because saveFieldValuesInDB has no case
                        // for date-time fields.
                        setFieldValue(field, _dateTimeDialog_selectedDt);
                    }
                }, hr, min, true);

                tpDialog.show();
            }
        }, year, month, day);

        // Stops the date picker's inner fields from taking focus and opening the keyboard.
        dpDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dpDialog.show();
    }

    private void showDamageDialog(final FormTemplateFieldsCompletedEntity field) {

        // The dialog shows the injury diagram with any stored image. Editable forms save either
        // "no damage" with no image, or the drawing with the flag off, straight to the database
        // when OK is pressed.
        FormTemplateFieldsEntity dbField = field.getTemplateField();

        // Build the dialog
        final Dialog _dialog = new Dialog(this);
        RelativeLayout injuryDialog = (RelativeLayout) getLayoutInflater().inflate(R.layout.form_injury_dialog, null);
        final HedgehogDiagramPanel hedgehogDiagramPanel = injuryDialog.findViewById(R.id.hedgehogDiagramPanel1);
        final CheckBox noDamageCheckBox = injuryDialog.findViewById(R.id.fdd_no_damage_chk);
        Button clearBtn = injuryDialog.findViewById(R.id.fdd_clear_btn);
        Button okBtn = injuryDialog.findViewById(R.id.fdd_ok_btn);
        Button closeBtn = injuryDialog.findViewById(R.id.fdd_close_btn);

        TextView titleTxt = injuryDialog.findViewById(R.id.fdd_title_txt);
        titleTxt.setText(dbField.getFormTemplateFieldLabel());

        TextView subTitleTxt = injuryDialog.findViewById(R.id.fdd_sub_title_txt);
        subTitleTxt.setText(dbField.getFormTemplateFieldDescriptor());

        closeBtn.setVisibility(View.GONE);

        // Selects the patient-injury diagram type and pen 1 before any stored image is loaded.
        hedgehogDiagramPanel.setCurrentDiagram(DamageImageType.Patient_Injury.getDamageImageTypeId());
        hedgehogDiagramPanel.setCurrentPen(1);
        // The "no damage" box and whether drawing is allowed both start from the stored flag.
        noDamageCheckBox.setChecked(field.isFormTemplateFieldCompletedNoDamage());
        hedgehogDiagramPanel.setEnabled(!field.isFormTemplateFieldCompletedNoDamage());

        if(field.getFormTemplateFieldCompletedSignatureImage() != null) {
            hedgehogDiagramPanel.setImageData(field.getFormTemplateFieldCompletedSignatureImage());
        }

        // Read-only forms show only a close button, and the box and panel cannot be changed.
        if(isReadOnly) {
            okBtn.setVisibility(View.GONE);

            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setText(R.string.general_close_button);
            clearBtn.setVisibility(View.INVISIBLE);

            noDamageCheckBox.setEnabled(false);

            hedgehogDiagramPanel.setEnabled(false);
            hedgehogDiagramPanel.setReadOnly(true);
            hedgehogDiagramPanel.setClickable(false);

            closeBtn.setOnClickListener(view -> _dialog.hide());
        }
        else {

            // Ticking "no damage" clears the drawing and blocks input; unticking allows drawing
            // again but does not bring back the cleared strokes.
            noDamageCheckBox.setOnCheckedChangeListener((compoundButton, isTicked) -> {
                if (isTicked) {
                    hedgehogDiagramPanel.clear();
                    hedgehogDiagramPanel.setEnabled(false);
                } else {
                    hedgehogDiagramPanel.setEnabled(true);
                }
            });

            // Clears the drawing on screen only; nothing is stored until OK.
            clearBtn.setOnClickListener(view -> hedgehogDiagramPanel.clear());

            okBtn.setOnClickListener(view -> {
                field.setFormTemplateFieldCompletedNoDamage(noDamageCheckBox.isChecked());

                // Ticked stores no image, so validateForm then passes the field on the flag alone.
                if (noDamageCheckBox.isChecked()) {
                    // Save no damage option. Clear any damage image
                    field.setFormTemplateFieldCompletedSignatureImage(null);
                    field.setFormTemplateFieldCompletedNoDamage(true);

                } else {
                    // save damage image
                    field.setFormTemplateFieldCompletedSignatureImage(hedgehogDiagramPanel.getImageData());
                    field.setFormTemplateFieldCompletedNoDamage(false);
                }

                // Saved at once because saveFieldValuesInDB has no case for damage diagrams.
                FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(field);
                _dialog.hide();
            });
        }

        // Set dialog content view, make it not cancellable & show the dialog
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set after the no-title request, as the window requires.
        _dialog.setContentView(injuryDialog);
        _dialog.setCancelable(false);
        View dialogView = _dialog.getWindow().getDecorView();
        dialogView.setBackgroundResource(android.R.color.transparent);
        dialogView.setPadding(10, 0, 10, 0);
        _dialog.show();

    }

    private void showSignDialog(final FormTemplateFieldsCompletedEntity field) {

        // Read-only forms show the stored signature image. Editable forms do not load the stored
        // image and instead replay strokes drawn earlier in this session from _signPaths.
        FormTemplateFieldsEntity dbField = field.getTemplateField();

        // Build the dialog
        final Dialog _dialog = new Dialog(this);
        RelativeLayout signDialogLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.form_sign_dialog, null);

        TextView titleTxt = signDialogLayout.findViewById(R.id.fsd_title_txt);
        titleTxt.setText(dbField.getFormTemplateFieldLabel());

        TextView subTitleTxt = signDialogLayout.findViewById(R.id.fsd_sub_title_txt);
        subTitleTxt.setText(dbField.getFormTemplateFieldDescriptor());

        final SignaturePanel sigPnl = signDialogLayout.findViewById(R.id.form_signature);
        Button okBtn = signDialogLayout.findViewById(R.id.fsd_ok_btn);
        Button closeBtn = signDialogLayout.findViewById(R.id.fsd_close_btn);
        Button clearBtn = signDialogLayout.findViewById(R.id.fsd_clear_sign_btn);

        // Read-only: the image is shown, input is off, and only the close button stays.
        if (isReadOnly) {
            // show signature image
            if (field.getFormTemplateFieldCompletedSignatureImage() != null) {
                sigPnl.setImageData(field.getFormTemplateFieldCompletedSignatureImage());
            }

            sigPnl.setEnabled(false);
            sigPnl.setClickable(false);

            closeBtn.setText(R.string.general_close_button);

            // hide unused buttons
            okBtn.setVisibility(View.GONE);
            clearBtn.setVisibility(View.GONE);
        }
        else {

            // load any changes made to the sign info
            for (Map.Entry<UUID, Path> pEntry : _signPaths) {
                // Each matching entry replaces the panel path, so the last saved strokes for this
                // field end up shown.
                if (pEntry.getKey().equals(field.getFormTemplateFieldCompletedId())) {
                    sigPnl.setSignaturePath(new Path());
                    sigPnl.setSignaturePath(new Path(pEntry.getValue()));
                }
            }

            // OK records the strokes for this field, then saves an image only when the panel is
            // not empty; an empty panel leaves the stored image as it was.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (field != null) {
                        // Appended on every OK, even for an empty path, so entries build up across
                        // openings.
                        _signPaths.add(new AbstractMap.SimpleEntry<>(field.getFormTemplateFieldCompletedId(), sigPnl.getSignaturePath()));

                        // Saved at once because saveFieldValuesInDB has no case for signatures.
                        if (!sigPnl.isEmpty()) {
                            field.setFormTemplateFieldCompletedSignatureImage(sigPnl.getImageData());
                            FormTemplateFieldsCompletedManager.getInstance().CreateOrUpdateFormTemplateFieldsCompleted(field);
                        }
                    }
                    _dialog.dismiss();
                }
            });

            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears only the panel; _signPaths changes on the next OK.
                    sigPnl.setSignaturePath(new Path());
                }
            });
        }

        // Close dismisses without saving, in both editable and read-only forms.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });

        // Set dialog content view, make it not cancellable & show the dialog
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set after the no-title request, as the window requires.
        _dialog.setContentView(signDialogLayout);
        _dialog.setCancelable(false);
        _dialog.show();
    }

    private void finishActivity() {
        // Editable forms ask whether to save or delete before leaving, and the prompt's
        // "$MORETEXT$" placeholder is replaced with a warning that drawn items are not kept;
        // read-only forms leave at once.
        if (!isReadOnly) {
            // this prompt only needs to appear on created forms,
            // viewing forms shouldn't prompt the user to save.
            String promptBody = getString(R.string.general_quit_save_prompt_body_txt).replace("$MORETEXT$", "Drawn injury and signature won't be saved.\n");

            // The prompt is built with an empty title and the prepared body.
            final QuitSavePromptDialog quitSavePromptDialog = new QuitSavePromptDialog(this, "", promptBody);
            quitSavePromptDialog.setOnSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save writes the current control values, then leaves; the pause that follows
                    // saves them again because the flag is still set.
                    saveFieldValuesInDB();
                    quitSavePromptDialog.dismissDialog();
                    finishAndGoToJobList();
                }
            });
            quitSavePromptDialog.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete removes the stored form and turns off saving before finishing, so the
                    // pause that follows does not save the form back.
                    currentFormCompletedEntity.delete();
                    formRequiresSave = false;
                    currentFormCompletedEntity = null;
                    quitSavePromptDialog.dismissDialog();
                    finishAndGoToJobList();
                }
            });

            quitSavePromptDialog.show();
        } else {
            finishAndGoToJobList();
        }
    }

    private void finishAndGoToJobList(){
        // With a run id, the job list for that run is opened; either way this activity then
        // finishes.
        if(currentRunId != null) {

            // SINGLE_TOP with CLEAR_TOP reuses a job list already in the task and removes the
            // activities above it, passing the run id to view.
            Intent intent = new Intent(FormActivity.this, JobListActivity.class);
            //remove previous activity in the stack
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.zalrorix.ptransport.ACTION_RUN_ID_TO_VIEW_JOBS", currentRunId);
            startActivity(intent);
        }
        // Finishing triggers onPause, which saves only while formRequiresSave is still true.
        finish();
    }

    //endregion
}
