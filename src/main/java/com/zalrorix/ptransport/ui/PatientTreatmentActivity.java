/*
 * Records a patient treatment: the crew member, a treatment date and time, free-text notes and a
 * list of drugs taken from the vehicle's drug boxes. It then queues that as a message and lowers
 * local drug stock. onCreate reads the patient id from the launching intent and fills the
 * spinners; choosing a box reloads the drug spinner, and choosing a drug shows its available
 * quantity. The use-drug button merges quantities into drugsUsed, the one list that both the
 * on-screen rows and the outgoing message are built from. Sending passes a yes/no prompt, then
 * sendTreatmentInfo sets treatmentQueued, which SendAndCloseActivity checks before touching stock
 * and closing.
 */
package com.zalrorix.ptransport.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.DriverEntity;
import com.zalrorix.ptransport.dbentities.DrugBoxEntity;
import com.zalrorix.ptransport.dbentities.DrugEntity;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.jsonMessage.mapper.OutgoingMsg.DrugDetails;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.controls.DrugUsedItem;
import com.zalrorix.ptransport.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.TimePickerUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class PatientTreatmentActivity extends BaseActivity {

    /**
     * Intent extra key for the patient id; when the extra is absent onCreate falls back to 0, and
     * that 0 is what gets sent.
     */
    public static final String PATIENT_ID = "PatientTreatmentActivity.PATIENT_ID";

    /**
     * Read once in onCreate and only passed along in the treatment message.
     */
    private int currentPatientId;

    private TextInputEditText pt_notes_txt;
    private Spinner pt_crew_spinner;
    private Spinner pt_box_spinner;
    private Spinner pt_drug_spinner;
    private TextView pt_date_time_txt;
    private ImageView pt_edit_date_img;
    private TextInputEditText pt_drug_qty_txt;
    private LinearLayout pt_drug_used_lyt;
    MaterialButton pt_use_drug_btn;
    private LinearLayout pt_drug_used_main_lyt;
    TextView pt_drug_qty_txtVw;

    /**
     * Drugs picked for this treatment, with one entry per drug id: adding a drug already listed
     * raises its quantity instead of adding a row. The same list feeds the visible rows and the
     * message, and its quantities are subtracted from stock after a successful queue.
     */
    List<DrugDetails> drugsUsed = new ArrayList<DrugDetails>();

    /**
     * Reset to false at the start of every send attempt and set true only after the message
     * manager call returns without throwing; SendAndCloseActivity reads it to decide whether to
     * change stock and finish.
     */
    private boolean treatmentQueued;

    public PatientTreatmentActivity() {
        super(R.string.patient_treatment_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_treatment_activity);

        ShowFooterReturnButton(true);

        pt_notes_txt = (TextInputEditText) findViewById(R.id.pt_notes_txt);
        pt_crew_spinner = (Spinner) findViewById(R.id.pt_crew_spinner);
        pt_box_spinner = (Spinner) findViewById(R.id.pt_box_spinner);
        pt_drug_spinner = (Spinner) findViewById(R.id.pt_drug_spinner);
        pt_date_time_txt = (TextView) findViewById(R.id.pt_date_time_txt);
        pt_edit_date_img = (ImageView) findViewById(R.id.pt_edit_date_img);
        pt_drug_qty_txt = (TextInputEditText) findViewById(R.id.pt_drug_qty_txt);
        pt_drug_used_lyt = (LinearLayout) findViewById(R.id.pt_drug_used_lyt);
        pt_use_drug_btn = (MaterialButton) findViewById(R.id.pt_use_drug_btn);
        pt_drug_used_main_lyt = (LinearLayout) findViewById(R.id.pt_drug_used_main_lyt);
        pt_drug_qty_txtVw = (TextView) findViewById(R.id.pt_drug_qty_txtVw);

        Intent intent = getIntent();
        currentPatientId = (int) (intent.getIntExtra(PATIENT_ID, 0));

        // Views must be looked up first, since loadElements writes to these fields and attaches
        // listeners to them.
        loadElements();
    }

    private void loadElements() {

        //Date
        String strDate = DisplayUtils.formatDateAsDDMMYYYYHHMM(new Date());
        // This text is sent as-is in the message; the date picker later rebuilds it as
        // day/month/year, a space, then hours:minutes.
        pt_date_time_txt.setText(strDate);

        pt_edit_date_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDateTimeDialog();
            }
        });

        //Crew
        List<DriverEntity> driverList = new ArrayList<DriverEntity>();
        // One spinner entry per id in BaseActivity.CrewMemberIds, in that order; each lookup
        // result is added unchecked.
        for (int driverID : BaseActivity.CrewMemberIds) {
            driverList.add(DriverManager.getInstance().getDriverById(driverID));
        }

        ArrayAdapter<DriverEntity> spinnerArrayAdapter = new ArrayAdapter<>(
                PdaApp.context, R.layout.spinner_layout, driverList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pt_crew_spinner.setAdapter(spinnerArrayAdapter);
        // With a single crew member the spinner stays on that person; with two or more the user
        // picks who gave the treatment.
        pt_crew_spinner.setEnabled(BaseActivity.CrewMemberIds.size() > 1);

        //Vehicle & Drug boxes
        int vehicleId = getVehicleId();
        // Boxes come from the vehicle returned by getVehicleId, the same id later sent with the
        // message.
        List<DrugBoxEntity> drugBoxEntityList = DrugBoxManager.getInstance().getAllDrugBoxesForVehicle(vehicleId);
        ArrayAdapter<DrugBoxEntity> spinnerDrugBoxAdapter = new ArrayAdapter<>(
                PdaApp.context, R.layout.spinner_layout, drugBoxEntityList);
        spinnerDrugBoxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pt_box_spinner.setAdapter(spinnerDrugBoxAdapter);

        // Selecting a box replaces the drug spinner's adapter with that box's drugs, so the drug
        // list always matches the current box. Android also reports the first item once an adapter
        // is set, which fills the drug spinner when the screen opens.
        pt_box_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DrugBoxEntity drugBoxEntity = (DrugBoxEntity) parent.getSelectedItem();
                if (drugBoxEntity != null) {

                    List<DrugEntity> drugEntityList = DrugManager.getInstance().getAllDrugsByBoxId(
                            drugBoxEntity.getId());
                    loadDrugsSpinner(drugEntityList);
                    // A null or empty drug list keeps the Use button disabled, so
                    // pt_use_drug_btn_click is not reached without a drug to select.
                    pt_use_drug_btn.setEnabled(drugEntityList != null && drugEntityList.size() > 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Shows the selected drug's stock, the same limit that pt_use_drug_btn_click checks
        // quantities against.
        pt_drug_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DrugEntity drugEntity = (DrugEntity) parent.getSelectedItem();
                if (drugEntity != null) {
                    String drugQtyTxt = String.format(
                            getString(R.string.patient_treatment_drug_qty_available),
                            drugEntity.getQty());
                    pt_drug_qty_txtVw.setText(drugQtyTxt);
                    pt_drug_qty_txtVw.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pt_drug_qty_txtVw.setVisibility(View.INVISIBLE);
            }
        });

        boolean hasDrugToUse = DrugManager.getInstance().anyDrugsAvailableToUse();
        // The whole used-drug section is hidden when DrugManager reports no drug available to use;
        // INVISIBLE keeps its space in the layout.
        pt_drug_used_main_lyt.setVisibility(!hasDrugToUse ? View.INVISIBLE : View.VISIBLE);
    }

    private void loadDrugsSpinner(List<DrugEntity> drugEntityList) {
        // Each call builds a new adapter from the given list, discarding the previous box's drugs.
        ArrayAdapter<DrugEntity> spinnerDrugBoxAdapter = new ArrayAdapter<>(
                PdaApp.context, R.layout.spinner_layout, drugEntityList);
        spinnerDrugBoxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pt_drug_spinner.setAdapter(spinnerDrugBoxAdapter);
    }

    public void pt_use_drug_btn_click(View v) {
        // The quantity must be non-empty and above zero before anything is looked up; for example
        // "0" shows the message and returns.
        if (TextUtils.isEmpty(pt_drug_qty_txt.getText().toString()) ||
                Integer.parseInt(pt_drug_qty_txt.getText().toString()) <= 0) {
            displayUserMessage("Please enter valid quantity!", false);
            return;
        }
        int qty = Integer.parseInt(pt_drug_qty_txt.getText().toString());

        // Captured before any change so the header row is inflated only when the list was empty;
        // full redraws in ShowUsedDrugs add their own header.
        boolean firstItem = (drugsUsed.size() == 0);
        DrugBoxEntity drugBoxEntity = (DrugBoxEntity) pt_box_spinner.getSelectedItem();
        DrugEntity drugEntity = (DrugEntity) pt_drug_spinner.getSelectedItem();

        boolean nonExistent = true;
        // For a drug already listed, the entered quantity is added to the listed one and the total
        // is checked against stock: with stock 5, 3 listed and 4 entered, 7 exceeds 5, so the
        // message shows and nothing changes. Otherwise the entry grows and the list is redrawn.
        for (ListIterator<DrugDetails> it = drugsUsed.listIterator(); it.hasNext(); ) {
            DrugDetails dd = it.next();
            if (drugEntity.getId().longValue() == dd.getDrugId()) {
                if (dd.getDrugQty() + qty > drugEntity.getQty()) {
                    // The message reports the quantity just entered, not the combined total, along
                    // with the drug name and its stock.
                    String str = String.format(
                            getString(R.string.patient_treatment_not_enough_drugs_message),
                            Integer.parseInt(
                                    pt_drug_qty_txt.getText().toString()),
                            drugEntity.getDrugName(),
                            drugEntity.getQty());
                    displayUserMessage(str, false);
                    return;
                } else {
                    dd.setDrugQty(dd.getDrugQty() + qty);
                    // The entry was already changed in place above; set stores the same object
                    // back.
                    it.set(dd);

                    ShowUsedDrugs();

                    nonExistent = false;
                }
            }
        }
        // A drug not yet listed gets a single check of the entered quantity against stock, then
        // one entry is appended and one row added without a full redraw.
        if (nonExistent) {
            if (qty > drugEntity.getQty()) {
                String str = String.format(
                        getString(R.string.patient_treatment_not_enough_drugs_message),
                        Integer.parseInt(pt_drug_qty_txt.getText().toString()),
                        drugEntity.getDrugName(), drugEntity.getQty());
                displayUserMessage(str, false);
                return;
            } else {
                // Each entry holds the box id as an int, the drug name, the drug id as a long and
                // the quantity; this is the form handed to the message manager.
                DrugDetails drugDetails = new DrugDetails(drugBoxEntity.getId().intValue(),
                        drugEntity.getDrugName(), drugEntity.getId().longValue(), qty);
                drugsUsed.add(drugDetails);

                DrugUsedItem drug = new DrugUsedItem(this, drugEntity.getId(),
                        drugEntity.getDrugName(), qty, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDrugFromList(v);
                    }
                });
                // The tag is the drug id as text; removeDrugFromList compares it with
                // String.valueOf of each entry's drug id to find what to drop.
                drug.setTag(drugEntity.getId().toString());

                if (firstItem) {
                    View vHeader = getLayoutInflater().inflate(
                            R.layout.drug_used_item_header, null);
                    pt_drug_used_lyt.addView(vHeader);
                }
                pt_drug_used_lyt.addView(drug);
            }
        }
        // After a successful add the field resets to 1 and the keyboard is hidden; rejected adds
        // return earlier and keep the typed quantity.
        pt_drug_qty_txt.setText("1");
        pt_drug_qty_txt.clearFocus();
        hideSoftKeyboard(pt_drug_qty_txt);
        return;
    }

    /**
     * Empty or non-numeric text counts as 0 and the result is floored at 0, so both "abc" and "0"
     * become "0".
     */
    public void pt_qty_minus_btn_click(View v) {
        Integer qty;
        try {
            qty = Integer.parseInt(pt_drug_qty_txt.getText().toString());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        qty--;
        if (qty < 0) qty = 0;
        pt_drug_qty_txt.setText(String.valueOf(qty));
    }

    /**
     * Same parsing as the minus button with no upper bound here; stock limits are enforced only
     * when the drug is added.
     */
    public void pt_qty_plus_btn_click(View v) {
        Integer qty;
        try {
            qty = Integer.parseInt(pt_drug_qty_txt.getText().toString());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        qty++;
        pt_drug_qty_txt.setText(String.valueOf(qty));
    }

    /**
     * The removal is posted to run 500 ms after the click; it deletes every entry whose drug id
     * matches the row's tag, then rebuilds all rows from drugsUsed.
     */
    private void removeDrugFromList(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String id = ((DrugUsedItem) view).getTag().toString();
                for (ListIterator<DrugDetails> it = drugsUsed.listIterator(); it.hasNext(); ) {
                    DrugDetails dd = it.next();
                    if (id.equals(String.valueOf(dd.getDrugId()))) {
                        it.remove();
                    }
                }
                ShowUsedDrugs();
            }
        }, 500);
    }

    /**
     * Clears all rows, adds the header only when at least one entry remains, then adds one row per
     * entry with the same tag and remove listener used when rows are first added. An empty list
     * leaves the layout empty.
     */
    private void ShowUsedDrugs() {
        pt_drug_used_lyt.removeAllViews();

        if (drugsUsed.size() > 0) {
            View vHeader = getLayoutInflater().inflate(
                    R.layout.drug_used_item_header, null);
            pt_drug_used_lyt.addView(vHeader);
        }

        for (DrugDetails drugDetails : drugsUsed) {
            DrugUsedItem drug = new DrugUsedItem(this, drugDetails.getDrugId(),
                    drugDetails.getDrugName(), drugDetails.getDrugQty(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeDrugFromList(v);
                        }
                    });
            drug.setTag(String.valueOf(drugDetails.getDrugId()));
            pt_drug_used_lyt.addView(drug);
        }
    }

    /**
     * Two steps: the date dialog opens on today, and choosing a date opens a 24-hour time dialog.
     * The text field is replaced only after a time is also chosen, so cancelling either step keeps
     * the previous text.
     */
    private void showDateTimeDialog() {
        // Single-element arrays let the anonymous listeners change the calendar and the built
        // text, since captured locals must be effectively final.
        final Calendar[] mCalendar = {Calendar.getInstance()};
        mCalendar[0].setTime(new Date());
        int mYear = mCalendar[0].get(Calendar.YEAR);
        int mMonth = mCalendar[0].get(Calendar.MONTH);
        int mDay = mCalendar[0].get(Calendar.DAY_OF_MONTH);

        final String[] mDateTime = {""};

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int pYear, int pMonth,
                                          int pDay) {
                        // The date is read back from the picker view rather than from the callback
                        // arguments.
                        mCalendar[0].set(Calendar.YEAR, view.getYear());
                        mCalendar[0].set(Calendar.MONTH, view.getMonth());
                        mCalendar[0].set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());

                        Date mFinalDate = mCalendar[0].getTime();
                        String date = DisplayUtils.formatDateByPattern(mFinalDate, "dd/MM/yyyy");

                        // Date part with a trailing space; the time listener appends hours and
                        // minutes to it.
                        mDateTime[0] = date + " ";

                        // The time dialog opens at the current hour and minute, since only the
                        // date fields of the calendar were changed.
                        int mHour = mCalendar[0].get(Calendar.HOUR_OF_DAY);
                        int mMinute = mCalendar[0].get(Calendar.MINUTE);
                        TimePickerDialog timePickerDialog = new TimePickerDialog(PatientTreatmentActivity.this,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay,
                                                          int minute) {
                                        Date date = TimePickerUtils.getDateTimeFromTimePicker(view);
                                        mDateTime[0] += DisplayUtils.formatDateByPattern(date, "HH:mm");
                                        pt_date_time_txt.setText(mDateTime[0]);
                                    }
                                }, mHour, mMinute, true);
                        timePickerDialog.show();
                    }
                }, mYear, mMonth, mDay);
        // Blocking descendant focus keeps the picker's child views from taking focus, so the date
        // is chosen through the picker controls.
        datePickerDialog.getDatePicker().setDescendantFocusability(
                DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.show();
    }

    public void onSendClicked(View v) {
        String note = pt_notes_txt.getText().toString().trim();

        // A blank or whitespace-only note stops here before any prompt is shown.
        if (TextUtils.isEmpty(note)) {
            displayUserMessage(R.string.patient_treatment_empty, false);
            return;
        }

        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",
                getString(R.string.patient_treatment_send_prompt),
                getString(R.string.general_not_now_button));

        // Only Yes proceeds; the send runs 200 ms after the dialog is dismissed.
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

    private void SendAndCloseActivity() {
        // sendTreatmentInfo catches its own exceptions; stock is changed and the activity
        // finishes only when the message was queued.
        sendTreatmentInfo();
        // When queuing failed, stock stays unchanged and the screen stays open with drugsUsed
        // intact, so the user can send again.
        if (!treatmentQueued) {
            displayUserMessage("Treatment could not be queued, please try again.", false);
            return;
        }
        for (DrugDetails drugDetails : drugsUsed) {
            // Stock is read fresh by drug id for each entry; an id that is not found is skipped.
            DrugEntity drugEntity = DrugManager.getInstance().getDrugById(drugDetails.getDrugId());
            if (drugEntity != null) {
                // Stock is reduced locally, one subtraction per listed drug, after the message is
                // queued. Each listed quantity was checked against stock when it was added, so
                // with stock 5 and 3 used, the stored quantity becomes 2.
                drugEntity.setQty(drugEntity.getQty() - drugDetails.getDrugQty());

                DrugManager.getInstance().CreateOrUpdateDrug(drugEntity);
            }
        }
        displayUserMessage(R.string.patient_treatment_queued_to_send, true);
        // Reached only after a successful queue and the stock updates.
        finish();
    }

    /**
     * Any exception while reading the crew selection or calling the message manager is logged and
     * leaves treatmentQueued false; both catch blocks log the same text.
     */
    private void sendTreatmentInfo() {
        treatmentQueued = false;
        try {
            // The message carries the selected crew member's id, the vehicle id, the date-time
            // text exactly as shown, the notes untrimmed, the patient id and the drug list.
            DriverEntity driverEntity = (DriverEntity) pt_crew_spinner.getSelectedItem();
            MessageManager.getInstance().sendNewTreatmentMessageData(getVehicleId(),
                    driverEntity.getId(),
                    pt_date_time_txt.getText().toString(),
                    pt_notes_txt.getText().toString(),
                    currentPatientId,
                    drugsUsed);
            // Reached only when the call above returns normally.
            treatmentQueued = true;

            displayUserMessage(R.string.patient_treatment_queued_to_send, true);
            PdaApp.logToLogFile(getString(R.string.patient_treatment_queued_to_send));
        } catch (SQLException ex) {
            PdaApp.logToLogFile("sendTreatmentInfo - Exception: "
                    + Log.getStackTraceString(ex));
        } catch (Exception ex) {
            PdaApp.logToLogFile("sendTreatmentInfo - Exception: "
                    + Log.getStackTraceString(ex));
        }
    }

    /**
     * Confirmation before leaving; Yes closes after 200 ms without sending, so notes and listed
     * drugs are dropped and stock is not changed.
     */
    private void finishActivityPrompt() {
        final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "",
                getString(R.string.patient_treatment_activity_quit_prompt),
                getString(R.string.general_not_now_button));

        yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Left empty, so the next button does nothing on this screen.
     */
    @Override
    protected void onNextButtonClicked() {

    }

    /**
     * Left empty, so the previous button does nothing on this screen.
     */
    @Override
    protected void onPreviousButtonClicked() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back goes through the same quit prompt as the footer return button instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        finishActivityPrompt();
    }

    /**
     * Handler for the footer return button that onCreate shows; it asks before leaving, like back.
     */
    public void onReturnClicked(View view) {
        finishActivityPrompt();
    }
}
