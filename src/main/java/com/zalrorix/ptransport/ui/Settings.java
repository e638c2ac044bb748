/*
 * Shows and edits the device settings held by configManager. Checkbox changes are written at once
 * by their click handlers. The three number fields and the fuel entry option are validated and
 * written only when the return button is pressed. The hardware back key does nothing, so return is
 * the way out through this code. The force-inventory checkbox only enables or clears the due-days
 * field, which decides what is written on return. The clear-jobs button deletes vehicle runs
 * straight away.
 */
package com.zalrorix.ptransport.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.enums.FuelEntryOption;

import java.util.Date;

public class Settings extends BaseActivity {

	EditText settings_keep_completed_forms_days_txt;
	EditText settings_inventory_check_due_days_txt;
	EditText settings_keep_read_messages_hours_txt;
	CheckBox settings_allow_job_times_alteration_chk;
	TextView settings_ip_address_lbl;
	CheckBox settings_enable_gps_chk;
	CheckBox settings_hide_completed_pickup_dropoff_chk;
	Button settings_clear_jobs_button;
	CheckBox settings_force_inventory_check_chk;
	Spinner settings_fuel_entry_spinner;
	CheckBox settings_enable_record_check_drug_box_chk;
	TextView settings_screen_rotation_info_lbl;

	public Settings(){
		super(R.string.settings_title, false, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_setting);

		settings_allow_job_times_alteration_chk = findViewById(R.id.settings_allow_job_times_alteration_chk);
		settings_enable_gps_chk = findViewById(R.id.settings_enable_gps_chk);
		settings_force_inventory_check_chk = findViewById(R.id.settings_force_inventory_check_chk);
		settings_ip_address_lbl = findViewById(R.id.settings_ip_address_lbl);
		settings_screen_rotation_info_lbl = findViewById(R.id.settings_screen_rotation_info_lbl);
		settings_keep_completed_forms_days_txt = findViewById(R.id.settings_keep_completed_forms_days_txt);
		settings_inventory_check_due_days_txt = findViewById(R.id.settings_inventory_check_due_days_txt);
		settings_keep_read_messages_hours_txt = findViewById(R.id.settings_keep_read_messages_hours_txt);
		settings_hide_completed_pickup_dropoff_chk = findViewById(R.id.settings_hide_completed_pickup_dropoff_chk);
        settings_clear_jobs_button = findViewById(R.id.settings_clear_jobs_button);
		settings_fuel_entry_spinner = findViewById(R.id.settings_fuel_entry_spinner);
		settings_enable_record_check_drug_box_chk = findViewById(R.id.settings_enable_record_check_drug_box_chk);


		// Both helpers use the views found above, so they must run after the findViewById calls.
		showScreenRotationInfo();
        _loadSettings();
		ShowFooterReturnButton(true);
	}


    @Override protected void onNextButtonClicked() {}
	@Override protected void onPreviousButtonClicked() {}

	/**
	 * Left empty so the key has no effect. Leaving goes through onReturnClicked, which saves
	 * before finishing.
	 */
	@Override
	public void onBackPressed() {
		//Intercept back button to stop back press
	}

	public void onReturnClicked(View v){

		// Defaults used when a field is left blank: 7 days for completed forms and 0 hours for
		// read messages.
		int keepCompletedFormDays = 7;
		int keepMessageHours = 0;

		String enteredKeepCompletedFormDays = settings_keep_completed_forms_days_txt.getText().toString().trim();
		if(enteredKeepCompletedFormDays.length() > 0){
			keepCompletedFormDays = Integer.parseInt(settings_keep_completed_forms_days_txt.getText().toString());
			// Forms days must be 0 to 30. An entry of 45 shows an error and returns before
			// anything is saved.
			if(keepCompletedFormDays<0 || keepCompletedFormDays>30){
                displayUserMessage(R.string.settings_keep_forms_days_error, false);
                return;
            }
		}

		String enteredKeepMessageHours = settings_keep_read_messages_hours_txt.getText().toString().trim();
		if(enteredKeepMessageHours.length() > 0){
			keepMessageHours = Integer.parseInt(settings_keep_read_messages_hours_txt.getText().toString());
		}

		// Blank due days store -1. The same happens when the force checkbox is unchecked, because
		// its handler empties the field.
		int dueDaysText_length = settings_inventory_check_due_days_txt.getText().length();
		if (dueDaysText_length > 0) {

			Integer text = Integer.parseInt(settings_inventory_check_due_days_txt.getText().toString());
			if(text!=null) {
				// Due days must be 1 to 31. Both range checks return before any config setter
				// runs, so a bad entry saves none of this screen's field values.
				if (text<=0 || text>31) {
					displayUserMessage("Please enter inventory days between 1 and 31", false);
					return;
				}

				configManager.setInventoryCheckDueDays(PdaApp.context, Integer.parseInt(settings_inventory_check_due_days_txt.getText().toString()));
			}

		} else {
			configManager.setInventoryCheckDueDays(PdaApp.context, -1);
		}
		//Set fields
		configManager.setKeepReadMessageHours(PdaApp.context, String.valueOf(keepMessageHours));
		configManager.setKeepCompletedFormsDays(PdaApp.context,String.valueOf(keepCompletedFormDays));

		// The spinner shows the FuelEntryOption names, so valueOf maps the selected text back to
		// its constant. The option's id, as a string, is what gets stored.
		String selectedFuelEntryString = settings_fuel_entry_spinner.getSelectedItem().toString();
		FuelEntryOption selectedOptionEnum = FuelEntryOption.valueOf(selectedFuelEntryString);
		configManager.setFuelEntryEnabled(PdaApp.context, String.valueOf(selectedOptionEnum.getFuelEntryOptionId()));
		finish();
	}

	public void settings_allow_job_times_alteration_chk_click(View v){
		// Written on every tap, independently of the return button.
		configManager.setAlteringJobTimesEnabled(this,settings_allow_job_times_alteration_chk.isChecked());

		PdaApp.logToLogFile("Pda settings, allow altering of job times - " + Boolean.toString(settings_allow_job_times_alteration_chk.isChecked()));
	}

	public void settings_hide_completed_pickup_dropoff_chk_click(View v){
		configManager.setHideCompletedPickupDropoff(this,settings_hide_completed_pickup_dropoff_chk.isChecked());

		PdaApp.logToLogFile("Pda settings, hide completed pickup dropoff - " + Boolean.toString(settings_hide_completed_pickup_dropoff_chk.isChecked()));
	}

	public void settings_force_inventory_check_chk_click(View v){
		// Checking the box re-enables the field and fills in the stored due days only if the
		// config already has the check forced; otherwise the field starts blank. The checkbox
		// state itself is not written here and takes effect only through the due-days value saved
		// on return.
		if (settings_force_inventory_check_chk.isChecked()){
			settings_inventory_check_due_days_txt.setEnabled(true);
			if(configManager.isVehicleInventoryCheckForced())
				settings_inventory_check_due_days_txt.setText(String.valueOf(configManager.getInventoryCheckDueDays()));
			else
				settings_inventory_check_due_days_txt.setText("");

		}else{
			settings_inventory_check_due_days_txt.setEnabled(false);
			settings_inventory_check_due_days_txt.setText("");
		}
	}

	public void settings_enable_record_check_drug_box_click(View v){
		configManager.setRecordCheckOnDrugBoxEnabled(this,settings_enable_record_check_drug_box_chk.isChecked());
		PdaApp.logToLogFile("Pda settings, Enable drug box record check - " + Boolean.toString(settings_enable_record_check_drug_box_chk.isChecked()));
	}

	public void settings_enable_gps_chk_click(View v){
		configManager.setGpsEnabled(this,settings_enable_gps_chk.isChecked());
		PdaApp.logToLogFile("Pda settings, Enable GPS - " + Boolean.toString(settings_enable_gps_chk.isChecked()));
	}

	public void settings_clear_jobs_button_click(View v){

        // Passes the current time as the cutoff to DeleteOldVehicleRunsByDate, with no
        // confirmation step.
        VehicleRunManager.getInstance().DeleteOldVehicleRunsByDate(new Date());

		Toast.makeText(getApplicationContext(),"Jobs Deleted", Toast.LENGTH_LONG).show();

		PdaApp.logToLogFile("Jobs Cleared");
	}

	private void _loadSettings() {

		settings_enable_record_check_drug_box_chk.setChecked(configManager.isRecordCheckOnDrugBoxEnabled());
		settings_allow_job_times_alteration_chk.setChecked(configManager.isAlteringJobTimesEnabled(this));
		// The label reads as a leading space, the server IP, then " :" and the port.
		settings_ip_address_lbl.setText(" " + configManager.getServerIp(Settings.this) + " :" + configManager.getServerPort(Settings.this));
		settings_enable_gps_chk.setChecked(configManager.isGpsEnabled(this));
		// This value is overwritten or cleared just below depending on the force checkbox, so the
		// due days appear only when the check is forced.
		settings_inventory_check_due_days_txt.setText(String.valueOf(configManager.getInventoryCheckDueDays()));
		settings_keep_completed_forms_days_txt.setText(String.valueOf(configManager.getKeepCompletedFormsDays()));
		settings_keep_read_messages_hours_txt.setText(String.valueOf(configManager.getKeepReadMessagesHours()));

		settings_hide_completed_pickup_dropoff_chk.setChecked(configManager.getHideCompletedPickupDropoff(this));

		settings_force_inventory_check_chk.setChecked(configManager.isVehicleInventoryCheckForced());
		if (settings_force_inventory_check_chk.isChecked()){
			settings_inventory_check_due_days_txt.setEnabled(true);
			settings_inventory_check_due_days_txt.setText(String.valueOf(configManager.getInventoryCheckDueDays()));
		}else{
			settings_inventory_check_due_days_txt.setEnabled(false);
			settings_inventory_check_due_days_txt.setText("");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, FuelEntryOption.getNames());
		settings_fuel_entry_spinner.setAdapter(adapter);
		// The stored fuel entry value is used directly as the spinner position within the order
		// returned by getNames().
		settings_fuel_entry_spinner.setSelection(configManager.getFuelEntryEnabled());

	}

	private void showScreenRotationInfo(){
		// Info is only shown for the orientation value used when rotation is unsupported
		if(PdaApp.SUPPORTED_SCREEN_ORIENTATION != 5002){
			// For any other orientation value the label keeps the visibility set in the layout.
			return;
		}

		settings_screen_rotation_info_lbl.setVisibility(View.VISIBLE);
		settings_screen_rotation_info_lbl.setText("** Screen rotation not supported on this device - calculated DP("
				+ PdaApp.getDeviceWidthDp() + ")");
	}
}
