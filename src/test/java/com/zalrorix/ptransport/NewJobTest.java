/*
 * Drives the twenty-step patient transport wizard in NewJobEntryActivity. Each test signs in with
 * RunsTest.signIn, opens New Job and chooses transport. next taps Next and lets the app run. step
 * reads the "n/20" counter, and refused checks that Next stays on a step and shows a toast. pick
 * sets spinners by text, while addresses and choose work the postcode lookup list. One test walks
 * every step and checks each field of the PDA_TO_RMS_CREATE_NEW_PTS_JOB JSON the dispatch server
 * receives. The other two check steps that refuse input and the address lookup.
 */
package com.zalrorix.ptransport;

import static com.zalrorix.ptransport.RunsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.AddJob.NewJobEntryActivity;
import com.zalrorix.ptransport.ui.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.dispatch.DispatchServer;
import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class NewJobTest {

	private Stage stage;
	private Host host;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		host = stage.host;
		signIn(stage);
		host.clickText("New Job");
		host.click(R.id.sje_transport);
		host.click(R.id.svc_ok_btn);
		assertNotNull(host.waitForActivity(NewJobEntryActivity.class, 5000));
		// Lets the host run for 300 after the wizard opens, before any test touches its first
		// step.
		host.run(300);
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void newPatientTransportJobReachesDispatch() throws Exception {
		pick(R.id.fje_acc_spinner, "SOUTH");
		next();
		pick(R.id.fje_t_type_spinner, "Discharge");
		next();
		pick(R.id.fje_booked_by_crew_spinner, "Sam Reed");
		next();
		host.type(R.id.frg_br_txt, "BR-77");
		next();
		host.type(R.id.frg_pr_txt, "PR-9001");
		next();
		host.type(R.id.fje_patient_f_name_txt, "Edith");
		next();
		host.type(R.id.fje_patient_s_name_txt, "Clarke");
		next();
		host.click(R.id.fje_p_gender_female_btn);
		next();
		host.type(R.id.fje_day_txt, "5");
		host.type(R.id.fje_month_txt, "3");
		host.type(R.id.fje_year_txt, "1941");
		next();
		host.clickText("DNR");
		next();
		host.type(R.id.fje_escorts_txt, "200");
		next();
		// 200 escorts is refused with a toast and the wizard stays on the escorts step.
		assertEquals("No more than 5 escorts allowed.", ShadowToast.getTextOfLatestToast());
		// After the refusal, two taps on the plus button set the count, which the sent JSON later
		// expects as P_Es 1.
		host.click(R.id.fje_escorts_plus_btn);
		host.click(R.id.fje_escorts_plus_btn);
		next();
		pick(R.id.fje_infection_spinner, "MRSA");
		host.type(R.id.fje_infection_txt, "Cough");
		next();
		pick(R.id.fje_equipments_spinner, "Oxygen");
		host.type(R.id.fje_equipment_txt, "Own frame");
		next();
		pick(R.id.fje_dem_spinner, "Medium");
		next();
		pick(R.id.fje_m_health_spinner, "Section 2");
		next();
		pick(R.id.fje_mob_spinner, "Stretcher");
		next();
		host.click(R.id.fje_pickup_time_pick_img_btn);
		// The time picker is taken as the most recently opened dialog.
		TimePickerDialog time = (TimePickerDialog) host.dialogs().get(host.dialogs().size() - 1);
		// 14:35 set here is what PickupDateTime_str must end with in the sent job.
		time.updateTime(14, 35);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the picker's callback reach the wizard before Next is tapped.
		host.step();
		next();
		host.type(R.id.fje_pickup_postcode_txt, "ZZ11AA");
		host.click(R.id.fje_search_address_img_btn);
		choose("2 Stand-in Road, Flat 3, Testford, Testshire");
		next();
		host.type(R.id.fje_dropoff_postcode_txt, "ZZ12BB");
		host.click(R.id.fje_search_address_img_btn);
		choose("12 Harbour Lane, Lower Quay, Portwick, Testshire");
		next();
		host.type(R.id.fje_notes_txt, "Side entrance");
		next();
		// Confirms the finished wizard, which sends the job and returns to the main menu.
		host.click(R.id.prompt_yes_btn);

		assertNotNull(host.waitForActivity(MainMenuActivity.class, 3000));
		JSONObject job = sent(MessageType.PDA_TO_RMS_CREATE_NEW_PTS_JOB);
		assertEquals(11, job.getInt("VehicleId"));
		// The picked "SOUTH" account is sent as SalesAccId 2, and "Discharge" as TransportTypeId
		// 2.
		assertEquals(2, job.getInt("SalesAccId"));
		assertEquals(2, job.getInt("TransportTypeId"));
		assertEquals("Sam Reed", job.getString("BookedBy"));
		assertEquals("BR-77", job.getString("Br"));
		assertEquals("PR-9001", job.getString("PatientReference"));
		assertEquals("Edith", job.getString("PatientForename"));
		assertEquals("Clarke", job.getString("PatientSurname"));
		// The female button is sent as P_g 1.
		assertEquals(1, job.getInt("P_g"));
		// A date of birth typed as 5, 3, 1941 is sent zero-padded with a fixed time part, as
		// "05/03/1941 01:01".
		assertEquals("05/03/1941 01:01", job.getString("P_dob_str"));
		assertTrue(job.getBoolean("P_DNR"));
		assertFalse(job.getBoolean("P_EOL"));
		assertEquals(1, job.getInt("P_Es"));
		// Infection and equipment choices are sent as id strings, with the typed text in separate
		// fields.
		assertEquals("1", job.getString("Inf_Ids"));
		assertEquals("Cough", job.getString("Inf"));
		assertEquals("2", job.getString("Equ_Ids"));
		assertEquals("Own frame", job.getString("Equ"));
		assertEquals(2, job.getInt("DementiaLevel"));
		assertEquals(2, job.getInt("MentalHealthLevel"));
		assertEquals(3, job.getInt("MobilityLevel"));
		assertTrue(job.getString("PickupDateTime_str").endsWith(" 14:35"));
		assertEquals("2 Stand-in Road, Flat 3, Testford, Testshire", job.getString("PickupAddress"));
		// A postcode typed without a space, ZZ11AA, is sent with one as "ZZ1 1AA".
		assertEquals("ZZ1 1AA", job.getString("PA_Postcode"));
		assertEquals("12 Harbour Lane, Lower Quay, Portwick, Testshire", job.getString("DropoffAddress"));
		assertEquals("ZZ1 2BB", job.getString("DA_Postcode"));
		assertEquals("Side entrance", job.getString("Notes"));
	}

	@Test
	public void requiredStepLeftEmptyIsRefused() throws Exception {
		// Four taps pass steps 1 to 4 on their defaults and reach step 5, where an empty patient
		// reference is refused.
		for (int i = 0; i < 4; i++) next();
		refused("5/20", "Please enter patient reference");
		host.type(R.id.frg_pr_txt, "PR-1");
		next();
		refused("6/20", "Please enter patient forename");
		host.type(R.id.fje_patient_f_name_txt, "Edith");
		next();
		refused("7/20", "Please enter patient surname");
		host.type(R.id.fje_patient_s_name_txt, "Clarke");
		next();
		// The second tap passes the gender step with no gender chosen.
		next();
		host.type(R.id.fje_day_txt, "31");
		host.type(R.id.fje_month_txt, "2");
		host.type(R.id.fje_year_txt, "1941");
		// 31 February 1941 does not exist, so the date is refused as invalid.
		refused("9/20", "Please enter valid date of birth");
		// Month 1 makes 31/1/2999 a real date, so the refusal that follows is for a date in the
		// future.
		host.type(R.id.fje_year_txt, "2999");
		host.type(R.id.fje_month_txt, "1");
		refused("9/20", "Date of birth can not be in future!");
		host.type(R.id.fje_year_txt, "1941");
		while (!step().equals("18/20")) next();
		host.click(R.id.fje_search_address_img_btn);
		// Searching with no postcode shows a toast and opens no list.
		assertEquals("Please enter a postcode.", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// Next is still refused, because no address has been chosen or typed.
		refused("18/20", "Please enter an address.");
		// An address typed by hand satisfies the pickup step without a lookup.
		host.type(R.id.fje_pickup_add_txt, "1 Mill Lane");
		next();
		// The drop-off step, 19/20, refuses an empty address in the same way.
		refused("19/20", "Please enter an address.");
		// No step was completed, so no new-job message reached the dispatch server.
		assertNull(last(MessageType.PDA_TO_RMS_CREATE_NEW_PTS_JOB));
	}

	@Test
	public void postcodeSearchListsTheLookupsAddresses() throws Exception {
		for (int i = 0; i < 4; i++) next();
		host.type(R.id.frg_pr_txt, "PR-1");
		next();
		host.type(R.id.fje_patient_f_name_txt, "Edith");
		next();
		host.type(R.id.fje_patient_s_name_txt, "Clarke");
		while (!step().equals("18/20")) next();

		host.type(R.id.fje_pickup_postcode_txt, "ZZ11AA");
		host.click(R.id.fje_search_address_img_btn);
		// Postcode ZZ11AA returns these three addresses in this order.
		assertEquals(List.of("1 Stand-in Road, Testford, Testshire", "2 Stand-in Road, Flat 3, Testford, Testshire",
				"Stand-in Clinic, 5 Stand-in Road, Testford, Testshire"), addresses());
		// Closes the list so the second search starts from the address step.
		host.click(R.id.address_select_cancel_btn);

		// A postcode with no results shows a message dialog and no address list.
		host.type(R.id.fje_pickup_postcode_txt, "ZZ99ZZ");
		host.click(R.id.fje_search_address_img_btn);
		assertTrue(host.waitFor(() -> host.view(R.id.display_msg_MsgTxt) != null, 15000));
		assertEquals("No addresses found for this search.", ((TextView) host.view(R.id.display_msg_MsgTxt)).getText().toString());
		assertNull(host.view(R.id.address_select_list));
	}

	private void next() {
		host.click(R.id.nje_next);
		// Every tap is followed by a run of 400 so the wizard can change step before the next
		// check.
		host.run(400);
	}

	private String step() {
		return ((TextView) host.view(R.id.nje_current_step)).getText().toString();
	}

	/** Next stays on the step and says why. */
	private void refused(String step, String message) {
		// Taps Next and asserts the counter still shows the given step and the latest toast is the
		// given text.
		next();
		assertEquals(step, step());
		// String.valueOf turns a missing toast into "null", so the comparison fails without an
		// exception.
		assertEquals(message, String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	/** The addresses the search lists, once its list shows. */
	private List<String> addresses() {
		assertTrue(host.waitFor(() -> host.view(R.id.address_select_list) != null, 15000));
		// Lets the list lay out its rows, because only child views are read.
		host.step();
		ListView list = host.view(R.id.address_select_list);
		List<String> shown = new ArrayList<>();
		// Reads the text of each child view, so only rows that have been laid out are returned.
		for (int i = 0; i < list.getChildCount(); i++) shown.add(((TextView) list.getChildAt(i)).getText().toString());
		return shown;
	}

	private void choose(String address) {
		// The position is looked up by text in the rows that are shown.
		int i = addresses().indexOf(address);
		ListView list = host.view(R.id.address_select_list);
		// The click passes the row position as both position and id.
		list.performItemClick(list.getChildAt(i), i, i);
		host.step();
	}

	private void pick(int spinnerId, String text) {
		Spinner spinner = host.view(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Matches by substring. The loop does not stop, so the last item containing the text
			// is selected.
			if (String.valueOf(spinner.getItemAtPosition(i)).contains(text)) spinner.setSelection(i);
		}
		// Lets the selection listener run before the next step.
		host.step();
	}

	private JSONObject sent(MessageType type) throws Exception {
		// Waits up to 30000 for a message of the type, naming the type if the wait fails.
		assertTrue(type.toString(), host.waitFor(() -> last(type) != null, 30000));
		return last(type).json();
	}

	private DispatchServer.Msg last(MessageType type) {
		DispatchServer.Msg last = null;
		// Walks every received message and keeps the last of the type, or null when none arrived.
		for (DispatchServer.Msg m : stage.dispatch.received()) if (m.type == type.getMessageTypeId()) last = m;
		return last;
	}
}
