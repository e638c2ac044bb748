/*
 * Shows the drugs of one drug box as rows with a tick control, alongside a crew spinner and a
 * notes field, and sends the filled-in check as a report. onCreate reads the box id from the
 * intent and calls populate once. populate fills the crew spinner and rebuilds the row container
 * from the drug manager's list, or switches to an empty layout with a bounce animation when no row
 * was added. After a yes/no prompt, send reads each row's record-check detail and hands it, with
 * box, vehicle, driver and notes, to the message manager. Return and back go through a separate
 * quit prompt.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.controls.RecordCheckDrugsListItem;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.ui.helperClasses.DrugRecordCheckDetail;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecordCheckDrugsListActivity extends BaseActivity {

    TextView rcdla_drug_box_name_txt;
    ImageView rcdla_no_drug_img;
    RelativeLayout rcdla_empty_lyt;
    Spinner rcdla_crew_spinner;
    TextInputEditText rcdla_notes_txt;

    /**
     * Same view that populate looks up as its local layout; SendAndCloseActivity casts every child
     * here to RecordCheckDrugsListItem, so only rows may be added to it.
     */
    LinearLayout drugItemsContainer;
    /**
     * Holds the drug of the row whose tick was clicked most recently; each tick overwrites it.
     */
    DrugEntity currentDrugEntity;
    private int drugBoxId;

    public RecordCheckDrugsListActivity() {
        super(R.string.drc_title, false, true, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_check_drugs_list_activity);

        ClearTopAppBarScrollFlags();

        rcdla_drug_box_name_txt = findViewById(R.id.rcdla_drug_box_name_txt);
        rcdla_no_drug_img = findViewById(R.id.rcdla_no_drug_img);
        rcdla_empty_lyt = findViewById(R.id.rcdla_empty_lyt);
        drugItemsContainer = findViewById(R.id.rcdla_drug_box_item_container_lyt);
        rcdla_crew_spinner = findViewById(R.id.rcdla_crew_spinner);
        rcdla_notes_txt = findViewById(R.id.rcdla_notes_txt);

        // Falls back to 0 when the launching intent carries no box id extra.
        drugBoxId = getIntent().getIntExtra("com.zalrorix.ptransport.DRUG_BOX_ID", 0);

        ShowFooterReturnButton(true);

        // Passing true gives the rows their entrance layout animation on first load.
        populate(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onNextButtonClicked() {
        // Not required.
    }

    @Override
    protected void onPreviousButtonClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivityPrompt();
    }

    /**
     * itemCount counts only rows actually added, so a missing vehicle id, a null or empty drug
     * list, or a list of only nulls all end in the empty-state layout.
     */
    private void populate(boolean isAnimated) {
        int itemCount = 0;
        // Load crew spinner.
        loadCrewSpinner();

        LinearLayout layout = findViewById(R.id.rcdla_drug_box_item_container_lyt);
        layout.setVisibility(View.VISIBLE);
        // Resets to the list state before loading; the block at the end switches back to the empty
        // state if nothing was added.
        rcdla_empty_lyt.setVisibility(View.GONE);

        // load content..
        DrugBoxManager drugBoxService = DrugBoxManager.getInstance();
        DrugBoxEntity box = drugBoxService.getDrugBoxById(drugBoxId);
        rcdla_drug_box_name_txt.setText("Drug Box: " + box.getDrugBoxName());

        Integer vehicleId = getVehicleId();
        // Without a vehicle id no rows are built or cleared, and itemCount stays 0.
        if (vehicleId != null) {

            // empty all items
            layout.removeAllViews();

            // load all drugs to display.
            List<DrugEntity> drugs = new ArrayList<>();
            DrugManager drugService = DrugManager.getInstance();
            drugs = drugService.getAllDrugsByBoxId(drugBoxId);
            if (drugs != null && drugs.size() > 0) {

                for (DrugEntity drug : drugs) {
                    // Null entries are skipped and not counted, so they never produce a row.
                    if (drug == null)
                        continue;

                    itemCount++;
                    RecordCheckDrugsListItem item = new RecordCheckDrugsListItem(this, drug);
                    // Each row routes its tick click to drugTickClicked with the clicked view.
                    item.setOnTickClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drugTickClicked(view);
                        }
                    });

                    layout.addView(item);
                }

                if (isAnimated) {
                    LayoutAnimationController layoutAnimationController =
                            AnimationUtils.loadLayoutAnimation(this, R.anim.layout_controller);
                    // Applies only to the rows just added; a non-animated populate leaves any
                    // earlier controller in place.
                    layout.setLayoutAnimation(layoutAnimationController);
                }
            }
        }

        // Set main layout visibility
        if (itemCount == 0) {
            // Hides the list and shows the empty layout, bouncing the no-drug image.
            layout.setVisibility(View.GONE);
            rcdla_empty_lyt.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
            rcdla_no_drug_img.startAnimation(animation);
        }
    }

    /**
     * Builds one spinner entry per id in CrewMemberIds, in the same order, from the driver
     * manager, and shows them through spinner_layout with the standard drop-down item.
     */
    private void loadCrewSpinner() {

        List<DriverEntity> crewMembers = new ArrayList<>();
        for (int id : CrewMemberIds) {
            crewMembers.add(DriverManager.getInstance().getDriverById(id));
        }

        ArrayAdapter<DriverEntity> dataAdapter = new ArrayAdapter<DriverEntity>(PdaApp.context, R.layout.spinner_layout, crewMembers);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rcdla_crew_spinner.setAdapter(dataAdapter);
        // With zero or one crew member the spinner is disabled, so a single member stays the fixed
        // selection.
        rcdla_crew_spinner.setEnabled(CrewMemberIds.size() > 1);
    }


    /**
     * The cast assumes the tick listener reports the row itself as the clicked view.
     */
    private void drugTickClicked(View view) {
        RecordCheckDrugsListItem item = (RecordCheckDrugsListItem) view;
        if (item != null)
            currentDrugEntity = item.GetDrugEntity();
    }


    /**
     * Uses the same quit prompt as the back button, so leaving always needs a confirmation here.
     */
    public void onReturnClicked(View view) {
        finishActivityPrompt();

    }

    /**
     * The second string is the negative button text; Yes dismisses the dialog and sends only after
     * a 200 ms delay.
     */
    public void onSendClicked(View view) {
        YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",  getString(R.string.drc_send_prompt), getString(R.string.general_not_now_button));
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yesNoPromptDialog.dismissDialog();

                // The handler posts to the current (UI) thread; the delay lets the dialog close
                // before the send work and finish run.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        SendAndCloseActivity();
                    }
                }, 200L);
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Confirms before leaving; only Yes finishes, after the same 200 ms delay used by send.
     */
    private void finishActivityPrompt() {
        YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",  getString(R.string.drc_activity_quit_prompt), getString(R.string.general_not_now_button));
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yesNoPromptDialog.dismissDialog();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 200L);
            }
        });
        yesNoPromptDialog.show();
    }

    /**
     * Rows are read in container order. On success a queued message is shown and the activity
     * closes; an SQLException is logged, a general error is shown and the screen stays open so the
     * user can retry.
     */
    private void SendAndCloseActivity(){
        // get drug list data from ui
        List<DrugRecordCheckDetail> drugsList = new ArrayList<DrugRecordCheckDetail>();
        int childCount = drugItemsContainer.getChildCount();
        for (int i=0; i< childCount; i++){
            // Each child is cast to a row, matching what populate adds.
            RecordCheckDrugsListItem item = (RecordCheckDrugsListItem) drugItemsContainer.getChildAt(i);
            drugsList.add(item.getRecordCheckDetail());
        }

        try {
            DriverEntity selectedDriver = (DriverEntity) rcdla_crew_spinner.getSelectedItem();
            // Stays null when the spinner has no selection, for example when the crew list is
            // empty, and is passed on as null.
            Integer driverId = null;
            if (selectedDriver != null){
                driverId = selectedDriver.getId();
            }

            MessageManager messageService = MessageManager.getInstance();
            messageService.sendRecordCheckDrugReport(drugsList, drugBoxId, getVehicleId(), driverId, rcdla_notes_txt.getText().toString());

            displayUserMessage(R.string.drc_queued_to_send, true);
            finish();
        } catch (SQLException e) {
            PdaApp.logToLogFile("SendAndCloseActivity - Exception: " + Log.getStackTraceString(e));
            displayUserMessage(R.string.general_error_message, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
