/*
 * Collects a fuel purchase (mileage, litres, amount, crew member and an optional or
 * configured-mandatory photo) and queues it for sending through the inherited message manager.
 * onCreate fills the crew spinner from the inherited CrewMemberIds. The photo button names a file
 * and opens the camera, and onActivityResult accepts that file only when the capture succeeds.
 * onSendClicked validates, sends, clears the accepted photo and closes the screen. Back and Return
 * both go through a yes/no confirmation before closing.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.ImageUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FuelEntryActivity extends BaseActivity {

    public FuelEntryActivity() {
        super(R.string.fuel_entry_title, false, false, false);
    }

    TextInputEditText fuel_entry_mileage_txt;

    TextInputEditText fuel_entry_litres_txt;

    TextInputEditText fuel_entry_amt_txt;

    TextView fuel_entry_take_photo_lbl;

    private Spinner fuel_entry_crew_spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_entry);
        ShowFooterReturnButton(true);

        fuel_entry_mileage_txt = (TextInputEditText) findViewById(R.id.fuel_entry_mileage_txt);
        fuel_entry_litres_txt = (TextInputEditText) findViewById(R.id.fuel_entry_litres_txt);
        fuel_entry_amt_txt = (TextInputEditText) findViewById(R.id.fuel_entry_amt_txt);
        fuel_entry_crew_spinner = (Spinner) findViewById(R.id.fuel_entry_crew_spinner);
        fuel_entry_take_photo_lbl = (TextView) findViewById(R.id.fu_item_take_photo_lbl);

        // One spinner entry per id in CrewMemberIds, in the same order, holding whatever
        // getDriverById returns. With no ids the spinner has no selection, so validateFuelEntry
        // blocks sending.
        List<DriverEntity> crewMembers = new ArrayList<>();
        for (int CrewMemberId : CrewMemberIds) {
            DriverEntity tempDriver = DriverManager.getInstance().getDriverById(CrewMemberId);
            crewMembers.add(tempDriver);
        }
        // ArrayAdapter renders each DriverEntity with its toString, so that is the text shown in
        // the spinner.
        ArrayAdapter<DriverEntity> adapter = new ArrayAdapter<>(PdaApp.context, R.layout.spinner_layout, crewMembers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fuel_entry_crew_spinner.setAdapter(adapter);
    }

    @Override
    protected void onPreviousButtonClicked() {
        //No previous button, do nothing.
    }

    @Override
    protected void onNextButtonClicked() {
        //No next button, do nothing.
    }

    /**
     * Back does not close immediately; it shows the same quit confirmation as the Return button.
     */
    @Override
    public void onBackPressed() {
        //Override back button press to ask before closing
        finishActivity();
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message: text fields
     * first, then the photo, then the crew member. It returns true only when all of them pass.
     */
    private boolean validateFuelEntry() {

        // Only the litres and amount fields reject a lone "."; mileage is only checked for being
        // empty. A value such as "12." passes for all three.
        if ((fuel_entry_mileage_txt.getText().length() == 0) ||
                (fuel_entry_litres_txt.getText().length() == 0) ||
                (fuel_entry_amt_txt.getText().length() == 0) ||
                (fuel_entry_litres_txt.getText().toString().equals(".")) ||
                (fuel_entry_amt_txt.getText().toString().equals("."))
        )
        {
            displayUserMessage(R.string.fuel_entry_validation_prompt, false);
            return false;
        }

        // The photo requirement comes from configuration. When it is on, takenImageFile must have
        // been set by a successful capture in onActivityResult.
        if (configManager.isFuelEntryImageRequired(PdaApp.context)) {
            if (takenImageFile == null) {
                displayUserMessage(R.string.fuel_entry_validation_image_prompt, true);
                return false;
            }
        }

        DriverEntity crew_member = (DriverEntity) fuel_entry_crew_spinner.getSelectedItem();

        if (crew_member == null) {
            displayUserMessage(R.string.fuel_entry_validation_prompt_crew, false);
            return false;
        }

        return true;
    }

    /**
     * Sends only after validation passes. The three text values go to SendFuelEntry as raw
     * strings, and the crew id comes from the spinner's current selection.
     */
    public void onSendClicked(View v) {
        if (validateFuelEntry()) {
            /*
             * Write fuel entry to comm
             */
            DriverEntity crew_member = (DriverEntity) fuel_entry_crew_spinner.getSelectedItem();
            Integer crew_member_id = null;
            if (crew_member != null) {
                crew_member_id = crew_member.getId();
            }

            try {
                // Without a photo an empty path is sent instead of null.
                String imagePath = "";
                if (takenImageFile != null) {
                    imagePath = takenImageFile.getAbsolutePath();
                }
                messageManager.SendFuelEntry(getVehicleId(), fuel_entry_mileage_txt.getText().toString(),
                        fuel_entry_litres_txt.getText().toString(), fuel_entry_amt_txt.getText().toString(),
                        crew_member_id, imagePath);
                displayUserMessage(R.string.fuel_entry_queued_to_send, true);

                // The counter is advanced only when a photo went with the entry, so the next
                // capture gets a new file name. Clearing takenImageFile stops a later entry from
                // reusing this photo.
                if(null != takenImageFile ) {
                    // Set the fuel counter into the application variable, so
                    // as to provide the image for latest fuel entry.
                    PdaApp.FUEL_ENTRY_COUNT++;

                    // This is to reset the current fuel entry image. This should be
                    // done inorder to take a new set of fuel entry images. This is
                    // to make sure the single input for single output.
                    takenImageFile = null;
                    imgFileName = null;
                }

                //Hide the software keyboard
                View view = this.getCurrentFocus();
                if(view != null) {
                    hideSoftKeyboard(view);
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            finally {
                // Because finish is in finally, the screen closes after any attempt that passed
                // validation, including one that threw SQLException.
                finish();
            }

        }
    }

    // Get the unique fuel level image name.
    private String getFuelImageName() {
        // The literal "1" is appended after the counter: a counter of 3 gives "FUELENTRY_31.jpg"
        // and a counter of 12 gives "FUELENTRY_121.jpg".
        return "FUELENTRY_" + PdaApp.FUEL_ENTRY_COUNT + "1.jpg";
    }

    String imgFileName;
    /**
     * Set only after a capture returns RESULT_OK. It is the photo the next send will attach.
     */
    File takenImageFile;
    /**
     * Target file of the capture in progress. It becomes takenImageFile only if the camera reports
     * success.
     */
    File currentImageFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE) {
            // A cancelled or failed capture leaves takenImageFile untouched, so an earlier
            // accepted photo still stays attached.
            if (currentImageFile != null && resultCode == RESULT_OK) {
                ImageUtils.compressImageFile(currentImageFile);
                // The label is changed here so a second press reads as a retake of the same photo.
                fuel_entry_take_photo_lbl.setText("Retake Photo");
                takenImageFile = currentImageFile;
            }
        }
    }

    /**
     * The name depends only on the counter, so retakes before a send reuse the same file name in
     * the same folder.
     */
    public void fu_item_take_photo_btn_click(View v) {
        imgFileName = getFuelImageName();
        currentImageFile = new File(PdaApp.STORAGE_FUEL_ENTRY_IMAGE_FOLDER, imgFileName);
        if (PdaApp.hasExternalStorageInstalled()) {
            openCameraPreview(this, PdaApp.STORAGE_FUEL_ENTRY_IMAGE_FOLDER, imgFileName, null);
        } else {
            displayUserMessage("No storage available to save images", true);
        }
    }

    /**
     * Only the Yes button closes the activity, after hiding the keyboard and dismissing the
     * dialog. Otherwise the screen stays open.
     */
    private void finishActivity() {
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", getString(R.string.fuel_entry_quit_prompt), null);
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Hide the software keyboard
                View view = FuelEntryActivity.this.getCurrentFocus();
                if (view != null) {
                    hideSoftKeyboard(view);
                }
                yesNoPromptDialog.dismissDialog();
                finish();
            }
        });
        yesNoPromptDialog.show();
    }

    public void onReturnClicked(View v) {
        finishActivity();
    }


}
