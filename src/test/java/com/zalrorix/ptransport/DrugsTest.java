/*
 * Drives the drug screens end to end on a signed-in device. The tests cover drugs used in a
 * treatment at pickup, taking out and returning drug boxes, recording a spillage, and a record
 * check of counted stock. Each test checks the JSON sent to dispatch, read through
 * ResponderJobsTest.sent, and the stock the drug and box managers hold afterwards. The private
 * helpers find list rows by name and open a row's popup menu. They fire an entry through
 * Robolectric's latest popup and read, then dismiss, the app's message dialog. Fixed host.run
 * pauses after clicks let each popup or dialog exist before the next lookup.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.DrugBoxListActivity;
import com.zalrorix.ptransport.ui.DrugSpillageActivity;
import com.zalrorix.ptransport.ui.DrugsListActivity;
import com.zalrorix.ptransport.ui.JobListActivity;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.NewRunActivity;
import com.zalrorix.ptransport.ui.PatientTreatmentActivity;
import com.zalrorix.ptransport.ui.RecordCheckDrugsListActivity;
import com.zalrorix.ptransport.ui.RunListActivity;
import com.zalrorix.ptransport.ui.VehicleShiftsActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class DrugsTest {

	private Stage stage;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// Every test starts from the same signed-in stage. JUnit runs tearDown even when a test
		// fails, so the stage is always stopped.
		stage = ResponderJobsTest.signedIn();
		host = stage.host;
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void treatmentAtPickupOfATransportJobSendsDrugsUsedAndReducesStock() throws Exception {
		// Must come before the run is pushed, so the pickup's status actions below can proceed.
		startShift();
		stage.dispatch.push("run_new");
		assertNotNull(host.waitForActivity(NewRunActivity.class, 40000));
		((View) host.view(R.id.new_run_accept_btn_txt).getParent()).performClick();
		assertNotNull(host.waitForActivity(MainMenuActivity.class, 3000));
		host.clickText("Jobs");
		assertNotNull(host.waitForActivity(RunListActivity.class, 3000));
		((View) host.view(R.id.run_list_item_code).getParent().getParent()).performClick();
		assertNotNull(host.waitForActivity(JobListActivity.class, 3000));
		// Two status steps, stamped one minute ago and then now, bring the pickup to where jobMenu
		// finds the treatment entry visible.
		jobAction(-1);
		jobAction(0);
		jobMenu(R.id.job_menu_treatment_btn);
		assertNotNull(host.waitForActivity(PatientTreatmentActivity.class, 3000));
		stage.select(R.id.pt_box_spinner, "Drug box A");
		// The spinner entry includes the drug code. The drug is sent as DrugId 102 from box 21.
		stage.select(R.id.pt_drug_spinner, "Aspirin 300mg (AS-102)");
		host.type(R.id.pt_drug_qty_txt, "2");
		host.clickText("Use Drug");
		host.type(R.id.pt_notes_txt, "Chest pain at pickup");
		host.clickText("Send");
		host.click(R.id.prompt_yes_btn);

		JSONObject treatment = ResponderJobsTest.sent(stage, MessageType.PDA_TO_RMS_NEW_PATIENT_TREATMENT);
		assertEquals(9101, treatment.getInt("PatientId"));
		assertEquals(11, treatment.getInt("VehicleId"));
		assertEquals("Chest pain at pickup", treatment.getString("Notes"));
		// Compared as an exact string, so the single entry and the key order BoxId, DrugId, Qty
		// are both fixed.
		assertEquals("[{\"BoxId\":21,\"DrugId\":102,\"Qty\":2}]", treatment.getJSONArray("DrugUsed").toString());
		// Drug 102 falls from 8 to 6 after 2 are used; the spillage and check tests both see 8 at
		// the start. Drug 101 in the same box stays at 16.
		assertEquals(6, (int) DrugManager.getInstance().getDrugById(102).getQty());
		assertEquals(16, (int) DrugManager.getInstance().getDrugById(101).getQty());
	}

	@Test
	public void aBoxIsTakenOutWithItsDrugsAndAnotherReturned() throws Exception {
		openBoxes();
		assertTrue(host.screenText(), host.screenText().contains("Drug box A") && host.screenText().contains("Drug box B"));
		// Box B's add image starts the take-out. The pause lets the confirm prompt appear before
		// yes is clicked.
		box("Drug box B").findViewById(R.id.dbli_add_drug_box_img).performClick();
		host.run(500);
		host.click(R.id.prompt_yes_btn);
		JSONObject takeOut = ResponderJobsTest.sent(stage, MessageType.PDA_TO_RMS_TAKE_OUT_DRUG_BOX_REQUEST);
		assertEquals(11, takeOut.getInt("VehicleId"));
		assertEquals(22, takeOut.getInt("DrugBoxId"));
		// Box B's menu image showing within 20 s marks the take-out as applied. After that the box
		// is on vehicle 11 with its two drugs stored locally.
		assertTrue(host.waitFor(() -> box("Drug box B").findViewById(R.id.dbli_menu_option_img).isShown(), 20000));
		assertEquals(11, (int) DrugBoxManager.getInstance().getDrugBoxById(22).getAssignedVehicleId());
		assertEquals(3, (int) DrugManager.getInstance().getDrugById(202).getQty());
		assertEquals(2, DrugManager.getInstance().getAllDrugsByBoxId(22).size());

		// Returning box A clears its vehicle and removes its drugs locally, and its row shows the
		// add image again.
		boxMenu("Drug box A", R.id.drug_box_item_menu_return_btn);
		host.click(R.id.prompt_yes_btn);
		JSONObject returned = ResponderJobsTest.sent(stage, MessageType.PDA_TO_RMS_RETURN_DRUG_BOX);
		assertEquals(11, returned.getInt("VehicleId"));
		assertEquals(21, returned.getInt("DrugBoxId"));
		assertNull(DrugBoxManager.getInstance().getDrugBoxById(21).getAssignedVehicleId());
		assertTrue(DrugManager.getInstance().getAllDrugsByBoxId(21).isEmpty());
		assertTrue(box("Drug box A").findViewById(R.id.dbli_add_drug_box_img).isShown());
	}

	@Test
	public void spillageNeedsAReasonAndNoMoreThanStockThenReducesIt() throws Exception {
		openBoxes();
		box("Drug box A").findViewById(R.id.dbli_main_lyt).performClick();
		assertNotNull(host.waitForActivity(DrugsListActivity.class, 3000));
		// Rows match by name prefix, so the row whose name starts with Aspirin 300mg is used even
		// if more text follows.
		row(R.id.dla_drug_box_item_container_lyt, R.id.dli_drug_name_txt, "Aspirin 300mg").findViewById(R.id.dli_menu_option_img).performClick();
		host.run(500);
		pick(R.id.drug_item_menu_spillage_btn);
		assertNotNull(host.waitForActivity(DrugSpillageActivity.class, 3000));
		// Three refusals are checked in order: no reason, more than stock (9 of 8), and
		// 99,999,999,999. The last is above int's 2,147,483,647 and gets the generic quantity
		// message, not the stock one.
		host.type(R.id.ds_drug_qty_txt, "3");
		host.clickText("Send");
		// refusal dismisses each message, so the next Send starts with no dialog open.
		assertEquals(host.app.getString(R.string.ds_reason_empty), refusal());
		host.type(R.id.ds_notes_txt, "Dropped ampoule");
		host.type(R.id.ds_drug_qty_txt, "9");
		host.clickText("Send");
		assertEquals("Cannot use 9 of Aspirin 300mg, only 8 available.", refusal());
		host.type(R.id.ds_drug_qty_txt, "99999999999");
		host.clickText("Send");
		assertEquals("Please enter valid quantity!", refusal());
		host.type(R.id.ds_drug_qty_txt, "3");
		host.clickText("Send");
		host.click(R.id.prompt_yes_btn);

		JSONObject spillage = ResponderJobsTest.sent(stage, MessageType.PDA_TO_RMS_DRUG_SPILLAGE);
		assertEquals(11, spillage.getInt("VehicleId"));
		assertEquals(5, spillage.getInt("DriverId"));
		assertEquals("Dropped ampoule", spillage.getString("Notes"));
		assertEquals("[{\"BoxId\":21,\"DrugId\":102,\"Qty\":3}]", spillage.getJSONArray("Drugs").toString());
		// 8 in stock less 3 spilled leaves 5. The app then returns to the drugs list, which shows
		// Qty: 5.
		assertEquals(5, (int) DrugManager.getInstance().getDrugById(102).getQty());
		assertNotNull(host.waitForActivity(DrugsListActivity.class, 3000));
		assertTrue(host.screenText(), host.screenText().contains("Qty: 5"));
	}

	@Test
	public void recordCheckSendsCountedAgainstExpectedWithDiscrepanciesFlagged() throws Exception {
		openBoxes();
		boxMenu("Drug box A", R.id.drug_box_item_menu_record_check_btn);
		assertNotNull(host.waitForActivity(RecordCheckDrugsListActivity.class, 3000));
		// Aspirin is ticked as matching its expected 8. Paracetamol's quantity is opened for
		// editing, and the minus button takes it from 16 to 15.
		row(R.id.rcdla_drug_box_item_container_lyt, R.id.rcdli_drug_name_txt, "Aspirin 300mg").findViewById(R.id.rcdli_tick_img).performClick();
		row(R.id.rcdla_drug_box_item_container_lyt, R.id.rcdli_drug_name_txt, "Paracetamol 500mg").findViewById(R.id.rcdli_edit_qty_img).performClick();
		host.run(500);
		host.click(R.id.dnp_minus_btn);
		host.click(R.id.prompt_yes_btn);
		host.run(500);
		assertTrue(host.screenText(), host.screenText().contains("Actual Qty: 15"));
		host.type(R.id.rcdla_notes_txt, "One missing");
		host.clickText("Send");
		host.click(R.id.prompt_yes_btn);

		JSONObject check = ResponderJobsTest.sent(stage, MessageType.PDA_TO_RMS_DRUG_RECORD_CHECK);
		assertEquals(21, check.getInt("CheckBoxId"));
		assertEquals(11, check.getInt("CheckVehicleId"));
		assertEquals(5, check.getInt("CheckCrewId"));
		assertEquals("One missing", check.getString("CheckComments"));
		JSONArray items = check.getJSONArray("Items");
		// Items come as 102 then 101. CheckHasDiscrepancies is false for 8 counted against 8 and
		// true for 15 against 16.
		assertEquals("{\"CheckDrugId\":102,\"CheckDrugQty\":8,\"CheckActualDrugQty\":8,\"CheckHasDiscrepancies\":false}", items.get(0).toString());
		assertEquals("{\"CheckDrugId\":101,\"CheckDrugQty\":16,\"CheckActualDrugQty\":15,\"CheckHasDiscrepancies\":true}", items.get(1).toString());
	}

	private void openBoxes() {
		host.clickText("Drugs");
		assertNotNull(host.waitForActivity(DrugBoxListActivity.class, 3000));
	}

	/** The drug box list's row for this box. */
	private View box(String name) {
		return row(R.id.dbla_drug_box_item_container_lyt, R.id.dbli_drug_name_txt, name);
	}

	/**
	 * Opens a box row's menu. The pause lets the popup exist before pick takes the latest one.
	 */
	private void boxMenu(String name, int entry) {
		box(name).findViewById(R.id.dbli_menu_option_img).performClick();
		host.run(500);
		pick(entry);
	}

	/** The row in a list container whose name view starts with this text. */
	private View row(int container, int nameId, String name) {
		// The first matching child wins. When none matches, the error carries the screen text.
		ViewGroup rows = host.view(container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = rows.getChildAt(i).findViewById(nameId);
			if (text.getText().toString().startsWith(name)) return rows.getChildAt(i);
		}
		throw new AssertionError("no row " + name + " in " + host.screenText());
	}

	private void pick(int entry) {
		// Takes the most recently shown popup, so it must follow the click that opened the
		// intended menu. The entry's handler runs as a tap would, then the popup is dismissed and
		// the UI given 500 ms.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		popup.getMenu().performIdentifierAction(entry, 0);
		popup.dismiss();
		host.run(500);
	}

	/** Records the actual start of the vehicle's shift on the shifts screen, which jobs wait for. */
	private void startShift() {
		host.clickText("Shifts");
		assertNotNull(host.waitForActivity(VehicleShiftsActivity.class, 3000));
		// The actual-times button can appear late, so it is awaited for up to 20 s. The yes prompt
		// is answered only if it shows.
		assertTrue(host.waitFor(() -> host.view(R.id.vs_actual_times_btn) != null, 20000));
		host.click(R.id.vs_actual_times_btn);
		host.click(R.id.prompt_set_btn);
		if (host.view(R.id.prompt_yes_btn) != null) host.click(R.id.prompt_yes_btn);
		// Finishing the top activity is how the test returns to the main menu.
		host.top().finish();
		assertNotNull(host.waitForActivity(MainMenuActivity.class, 3000));
	}

	/** Next status of job 6001's pickup (run item 200101) through the date/time dialog, at a time minutes from now (the dialog takes whole minutes). */
	private void jobAction(int minutes) {
		// Waits up to 65 s until the second is below 57 and the minute of the day is 2 or more,
		// i.e. 00:02 or later. The time read below then stays in the same minute, and minus one
		// minute cannot fall back into the previous day. At 00:01:30 it waits until 00:02:00.
		host.waitFor(() -> Calendar.getInstance().get(Calendar.SECOND) < 57 && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE) > 1, 65000);
		jobMenu(R.id.job_menu_action_btn);
		Calendar at = Calendar.getInstance();
		// Only hour and minute go into the picker; the date stays as the dialog shows it.
		at.add(Calendar.MINUTE, minutes);
		TimePicker picker = host.view(R.id.dt_dialog_TimePicker);
		picker.setHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(at.get(Calendar.MINUTE));
		host.click(R.id.dt_dialog_SetDateTime);
	}

	private void jobMenu(int entry) {
		ExpandableListView list = host.view(R.id.lvExp);
		ArrayList<View> found = new ArrayList<>();
		// Collects views whose content description holds 200101 and clicks the one that is the job
		// menu option. step lets the popup appear before the entry's visibility is asserted.
		list.findViewsWithText(found, "200101", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View v : found) if (v.getId() == R.id.job_menu_option_lyt) v.performClick();
		host.step();
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(entry).isVisible());
		pick(entry);
	}

	/** The message the app shows in its message dialog, closed with OK. */
	private String refusal() {
		// Asserts the dialog is present, with the screen text as the failure message. It then
		// clicks OK so the next attempt starts with no dialog open.
		TextView text = host.view(R.id.display_msg_MsgTxt);
		assertNotNull(host.screenText(), text);
		String shown = text.getText().toString();
		host.click(R.id.display_msg_ok_btn);
		host.run(500);
		return shown;
	}
}
