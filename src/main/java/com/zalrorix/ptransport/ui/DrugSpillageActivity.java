/*
 * Records a spillage of one drug: the user picks a crew member, enters a quantity and a reason,
 * confirms, and the local stock is reduced before a spillage message is queued through
 * MessageManager. onCreate reads the drug id from the intent and loadElements fills the crew
 * spinner and shows the stock on hand. onSendClicked validates and builds drugsUsed, which
 * SendAndCloseActivity consumes after the confirmation. Back and return both ask before leaving.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg.DrugDetails;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DrugSpillageActivity extends BaseActivity {

    private LinearLayout ds_drug_main_lyt;
    private TextInputEditText ds_drug_qty_txt;
    private TextInputEditText ds_notes_txt;
    private Spinner crew_spinner;
    /**
     * Cleared before each entry is added, so each send carries only the entry just built.
     */
    List<DrugDetails> drugsUsed = new ArrayList<>();

    private DrugEntity drugEntity;

    private long drugId;

    TextView ds_drug_qty_lbl;

    public DrugSpillageActivity() {
        super(R.string.ds_title, true, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drug_spillage_activity);
        ShowFooterReturnButton(true);
        ds_notes_txt = (TextInputEditText)findViewById(R.id.ds_notes_txt);
        crew_spinner = (Spinner)findViewById(R.id.ds_crew_spinner);
        ds_drug_qty_txt = (TextInputEditText)findViewById(R.id.ds_drug_qty_txt);
        ds_drug_main_lyt = (LinearLayout)findViewById(R.id.ds_drug_main_lyt);
        ds_drug_qty_lbl = (TextView)findViewById(R.id.ds_drug_qty_lbl);
        Intent i = getIntent();
        // A missing extra gives id 0; the drug lookup then decides whether the stock label is
        // shown.
        drugId = i.getLongExtra("com.zalrorix.ptransport.DRUG_ID", 0);

        loadElements();
    }

    private void loadElements() {
        //region Populate the Staff Drop Down
        ArrayList<DriverEntity> drivers = new ArrayList<>();
        // One spinner row per crew id, in CrewMemberIds order; with a single crew member the
        // spinner is disabled, leaving the first row selected.
        for (int currentDriverId : CrewMemberIds) {
            DriverEntity driver = DriverManager.getInstance().getDriverById(currentDriverId);
            drivers.add(driver);
        }
        ArrayAdapter<DriverEntity> adapterField1 = new ArrayAdapter<DriverEntity>(PdaApp.context,
                R.layout.spinner_layout, drivers);
        adapterField1.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        crew_spinner.setAdapter(adapterField1);
        crew_spinner.setEnabled(CrewMemberIds.size() > 1);
        //endregion

        drugEntity = DrugManager.getInstance().getDrugById(drugId);

        if (drugEntity != null) {
            ds_drug_qty_lbl.setText(String.format(getString(R.string.ds_drug_qty_available),drugEntity.getQty()));
            ds_drug_qty_lbl.setVisibility(View.VISIBLE);
        }

        // The whole form is hidden when DrugManager reports no usable drugs at all; INVISIBLE
        // keeps its space in the layout.
        ds_drug_main_lyt.setVisibility(!DrugManager.getInstance().anyDrugsAvailableToUse()?View.INVISIBLE:View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Minus clamps at zero and plus has no upper bound; stock is only checked on send. Text that
     * is not a number reads as 0, so minus then gives 0 and plus gives 1.
     */
    public void qty_minus_btn_click(View view) {
        int qty = parseQty();
        qty -= 1;
        if (qty < 0) {
            qty = 0;
        }
        ds_drug_qty_txt.setText(String.valueOf(qty));
    }

    public void qty_plus_btn_click(View view) {
        int qty = parseQty();
        qty += 1;
        ds_drug_qty_txt.setText(String.valueOf(qty));
    }

    /**
     * Checks run in order: a non-blank reason, a quantity above zero, then a quantity not above
     * stock. With stock 3, entering 5 shows the not-enough message with 5, the drug name and 3;
     * entering 2 builds one DrugDetails with box id, name, drug id and 2, then asks for
     * confirmation.
     */
    public void onSendClicked(View v) {
        // Validation
        if (TextUtils.isEmpty(ds_notes_txt.getText().toString().trim())) {
            displayUserMessage(R.string.ds_reason_empty, false);
        } else if (TextUtils.isEmpty(ds_drug_qty_txt.getText().toString()) ||
                parseQty() <= 0) {
            displayUserMessage("Please enter valid quantity!", false);
        } else {
            int qty = parseQty();
            if (qty > drugEntity.getQty()) {
                String msg = String.format(getString(R.string.patient_treatment_not_enough_drugs_message),
                        Integer.parseInt(ds_drug_qty_txt.getText().toString()),
                        drugEntity.getDrugName(), drugEntity.getQty());
                displayUserMessage(msg, false);
            } else {
                drugsUsed.clear();
                DrugDetails drugsUsedEntry = new DrugDetails(
                        drugEntity.getDrugBoxId().intValue(),
                        drugEntity.getDrugName(),
                        drugEntity.getId().longValue(),
                        qty
                );
                drugsUsed.add(drugsUsedEntry);
                YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this,
                        "", getString(R.string.ds_send_prompt), getString(R.string.general_not_now_button));
                yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yesNoPromptDialog.dismissDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SendAndCloseActivity();
                            }
                        }, 200);
                    }
                });
                yesNoPromptDialog.show();
            }
        }
    }

    private int parseQty() {
        try {
            return Integer.parseInt(ds_drug_qty_txt.getText().toString());
        } catch (NumberFormatException e) {
            // Invalid input counts as zero
            return 0;
        }
    }

    /**
     * Each drug is re-read so the stored qty is used: 3 stored minus 2 spilled saves 1.
     * sendSpilledInfo catches its own exceptions, so the result and finish follow regardless, and
     * a failed send is only logged while the reduced stock stays saved.
     */
    private void SendAndCloseActivity() {
        //region Update local quantities for used Drugs
        for (DrugDetails currentDrug : drugsUsed) {
            DrugEntity iDrugEntity = DrugManager.getInstance().getDrugById(currentDrug.getDrugId());
            if (iDrugEntity != null) {
                iDrugEntity.setQty(iDrugEntity.getQty() - currentDrug.getDrugQty());
                DrugManager.getInstance().CreateOrUpdateDrug(iDrugEntity);
            }
        }
        //endregion

        sendSpilledInfo();
        displayUserMessage(R.string.ds_queued_to_send, true);
        Intent _result = new Intent();
        setResult(RESULT_OK, _result);
        finish();
    }

    private void sendSpilledInfo() {
        try {
            // The selected crew member's id is the driver id sent with the message.
            DriverEntity iDriverEntity = (DriverEntity)crew_spinner.getSelectedItem();
            MessageManager.getInstance().sendDrugSpillageMessageData(getVehicleId(),
                    iDriverEntity.getId(),
                    new Date(), ds_notes_txt.getText().toString(),
                    drugsUsed);
            displayUserMessage(R.string.ds_queued_to_send, true);
            PdaApp.logToLogFile(getString(R.string.ds_queued_to_send));
        } catch (SQLException e) {
            PdaApp.logToLogFile("sendSpilledInfo() - Exception: " + Log.getStackTraceString(e));
        } catch (Exception e) {
            PdaApp.logToLogFile("sendSpilledInfo() - Exception: " + Log.getStackTraceString(e));
        }
    }

    // Prompt to exit screen
    private void finishActivityPrompt() {
        // Leaving goes through this confirmation; finish runs 200 ms after the dialog is
        // dismissed.
        YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this,
                "", getString(R.string.ds_activity_quit_prompt),
                getString(R.string.general_not_now_button));
        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesNoPromptDialog.dismissDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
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
    public void onBackPressed() {
        finishActivityPrompt();
    }

    public void onReturnClicked(View v) {
        finishActivityPrompt();
    }
}
