/*
 * Drives the app's job-detail screens for the handover, DNR check, delay, event and notes
 * features, and checks the JSON that the DispatchServer receives from each. Before each test the
 * stage is built, the crew signs in and all runs arrive; the shift is not started then. Most tests
 * call toPickup to start the shift and bring one job to its pickup, then open a screen from the
 * row's menu with choose, fill it in and press Send. The sent and count helpers filter
 * stage.dispatch.received() by message type id, and sent waits for the n-th match. The stage and
 * host fields are replaced before every test and stopped after it.
 */
package com.zalrorix.ptransport;

import static com.zalrorix.ptransport.RunsTest.advance;
import static com.zalrorix.ptransport.RunsTest.ago;
import static com.zalrorix.ptransport.RunsTest.choose;
import static com.zalrorix.ptransport.RunsTest.openJobList;
import static com.zalrorix.ptransport.RunsTest.receiveAllRuns;
import static com.zalrorix.ptransport.RunsTest.signIn;
import static com.zalrorix.ptransport.RunsTest.startShift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.widget.TextView;

import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.DNRCheckActivity;
import com.zalrorix.ptransport.ui.HandoverActivity;
import com.zalrorix.ptransport.ui.JobListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.dispatch.DispatchServer;
import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
@Config(qualifiers = "w360dp-h1500dp")
public class JobDetailsTest {

	/**
	 * Run item ids that are passed to advance and choose. The number in each name is the job id
	 * that the messages then carry: for example, PICKUP_5002 leads to JobId 5002 in the handover.
	 */
	private static final long PICKUP_5001 = 100101, PICKUP_5002 = 100103, DROPOFF_5002 = 100104, PICKUP_5003 = 100105;

	/**
	 * Owns the app host, the dispatch server and input helpers such as sign and select. host is
	 * only a shortcut for stage.host.
	 */
	private Stage stage;
	private Host host;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		host = stage.host;
		// Sign-in must happen before the runs are received, because the runs are fetched for the
		// signed-in crew.
		signIn(stage);
		receiveAllRuns(stage);
	}

	@After
	public void tearDown() throws Exception {
		// Stopping after every test keeps one test's app and server from leaking into the next.
		stage.stop();
	}

	@Test
	public void handoversAtPickupAndDropoffReachTheServerWithTheCorrectedPatient() throws Exception {
		// The pickup gets mileage 1000 here, and the drop-off later gets 1001, so the drop-off
		// reading is above the on-route one.
		toPickup(PICKUP_5002, 1000);
		choose(host, PICKUP_5002, R.id.job_menu_action_btn);
		assertNotNull(host.waitForActivity(HandoverActivity.class, 5000));
		host.type(R.id.handover_form_to_txt, "Nurse Ward 3");
		host.type(R.id.handover_form_notes_txt, "Walking frame on board");
		host.type(R.id.hf_patient_details_fore_name_txt, "Thomas");
		// The first term is clicked once and the second twice, which leaves it off again. That is
		// why AgreedTermIds is "1," while AllTermIds still lists both terms as "1,2,".
		host.clickText("Patient handed over with belongings");
		host.clickText("Medication and notes handed over");
		host.clickText("Medication and notes handed over");
		sign();

		// Sending the handover also sends a SEND_JOB_INFO_UPDATE, because the forename typed above
		// differs from the one stored on the job.
		JSONObject pickup = sent(MessageType.SEND_PICKUP_DROPOFF_HANDOVER, 1);
		assertEquals(5002, pickup.getInt("JobId"));
		assertEquals(5, pickup.getInt("CrewId"));
		assertEquals("Nurse Ward 3", pickup.getString("HandoverTo"));
		assertEquals("Walking frame on board", pickup.getString("Notes"));
		assertTrue(pickup.getBoolean("isPickupHandover"));
		assertEquals("1,", pickup.getString("AgreedTermIds"));
		assertEquals("1,2,", pickup.getString("AllTermIds"));
		assertFalse(pickup.getString("SignatureData").isEmpty());
		JSONArray fields = sent(MessageType.SEND_JOB_INFO_UPDATE, 1).getJSONArray("Fields");
		// The update carries all three patient fields, not only the one that changed, in the order
		// that fieldsText joins them.
		assertEquals("PForeName=Thomas PSurName=Baker PDOB=04/07/1938", fieldsText(fields));
		assertEquals("Thomas", JobsManager.getInstance().getJobById(5002).getJobPatientForename());

		// Clears the pickup one step after the at-pickup time, then marks arrival at the drop-off
		// with mileage 1001. The times run ago(3), ago(2), ago(1), ago(0), so each step is later
		// than the one before.
		advance(stage, PICKUP_5002, null, ago(1));
		advance(stage, DROPOFF_5002, 1001, ago(0));
		choose(host, DROPOFF_5002, R.id.job_menu_action_btn);
		assertNotNull(host.waitForActivity(HandoverActivity.class, 5000));
		// The drop-off form is filled with the forename that was corrected at pickup, so no new
		// patient change is made.
		assertEquals("Thomas", ((TextView) host.view(R.id.hf_patient_details_fore_name_txt)).getText().toString());
		host.type(R.id.handover_form_to_txt, "Ward 3 sister");
		host.clickText("Patient handed over with belongings");
		host.clickText("Medication and notes handed over");
		sign();

		JSONObject dropoff = sent(MessageType.SEND_PICKUP_DROPOFF_HANDOVER, 2);
		assertFalse(dropoff.getBoolean("isPickupHandover"));
		assertEquals("Ward 3 sister", dropoff.getString("HandoverTo"));
		// This time both terms are clicked once, so both are agreed.
		assertEquals("1,2,", dropoff.getString("AgreedTermIds"));
		// Still only one info update, since the drop-off left the patient details unchanged.
		assertEquals(1, count(MessageType.SEND_JOB_INFO_UPDATE));
		assertTrue(JobsManager.getInstance().getJobById(5002).getJobFHDropoffCompleted());
	}

	@Test
	public void handoverRefusesMissingEntriesAndAnUnsignedSend() throws Exception {
		toPickup(PICKUP_5002, 1000);
		choose(host, PICKUP_5002, R.id.job_menu_action_btn);
		assertNotNull(host.waitForActivity(HandoverActivity.class, 5000));
		// Each refusal below is tested in turn, and fixing one field moves the check on to the
		// next. The order runs: handed over from, the terms, forename, surname, date of birth.
		send("Please enter who the patient is handed over from.");
		host.type(R.id.handover_form_to_txt, "Nurse Ward 3");
		host.clickText("Patient handed over with belongings");
		send("Please deal with all the handover terms");
		host.clickText("Medication and notes handed over");
		// A lone space is refused with the same message as an empty field, so a forename made only
		// of whitespace counts as missing.
		host.type(R.id.hf_patient_details_fore_name_txt, " ");
		send("Please enter the forename.");
		host.type(R.id.hf_patient_details_fore_name_txt, "Tom");
		host.type(R.id.hf_patient_details_sur_name_txt, "");
		send("Please enter the surname.");
		host.type(R.id.hf_patient_details_sur_name_txt, "Baker");
		// This date does not exist, and it gets the same refusal as a missing date of birth.
		host.type(R.id.hf_patient_details_dob_txt, "31/02/1938");
		send("Please enter the date of birth.");
		host.type(R.id.hf_patient_details_dob_txt, "04/07/1938");
		// Send opens the signature step. Pressing OK with no signature only shows a toast and
		// leaves the form open.
		host.clickText("Send");
		host.click(R.id.fsd_ok_btn);
		assertEquals("Please sign to send", ShadowToast.getTextOfLatestToast());
		assertNotNull(host.view(R.id.form_signature));
		stage.sign(host.view(R.id.form_signature));
		host.click(R.id.fsd_ok_btn);

		assertEquals(5002, sent(MessageType.SEND_PICKUP_DROPOFF_HANDOVER, 1).getInt("JobId"));
		// No info update is sent, so the details entered here match what the job already holds.
		assertEquals(0, count(MessageType.SEND_JOB_INFO_UPDATE));
	}

	@Test
	public void dnrCheckSendsOneMessagePerPhotoTakenWithTheCamera() throws Exception {
		toPickup(PICKUP_5003, null);
		choose(host, PICKUP_5003, R.id.job_menu_DNR_check_btn);
		assertNotNull(host.waitForActivity(DNRCheckActivity.class, 5000));
		host.type(R.id.dca_dnr_notes_txt, "DNR form in the care plan");
		// Each tap launches one ACTION_IMAGE_CAPTURE intent, which the host records in
		// outsideIntents, and each photo becomes its own JOB_DNR_INFO message.
		host.click(R.id.dca_take_photo_btn);
		host.click(R.id.dca_take_photo_btn);
		host.clickText("Send");
		// The screen text is the failure message, so a timeout shows what was on screen instead of
		// the job list.
		assertNotNull(host.screenText(), host.waitForActivity(JobListActivity.class, 5000));

		assertEquals(2, host.outsideIntents.stream().filter(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())).count());
		JSONObject first = sent(MessageType.JOB_DNR_INFO, 1), second = sent(MessageType.JOB_DNR_INFO, 2);
		for (JSONObject dnr : new JSONObject[]{first, second}) {
			assertEquals(5003, dnr.getInt("JobId"));
			assertEquals(5, dnr.getInt("DriverId"));
			// DNRPresent is true even though the check box is never clicked in this test.
			assertTrue(dnr.getBoolean("DNRPresent"));
			assertEquals("DNR form in the care plan", dnr.getString("Notes"));
			assertFalse(dnr.getString("ImageData").isEmpty());
		}
		// Only the first photo's message has AdditionalImage false, and every later photo is
		// marked as additional.
		assertFalse(first.getBoolean("AdditionalImage"));
		assertTrue(second.getBoolean("AdditionalImage"));
		assertTrue(JobsManager.getInstance().getJobById(5003).hasJobDNRImageTaken());
	}

	@Test
	public void dnrPresentNeedsAPhotoAndNoDnrIsSentWithoutOne() throws Exception {
		toPickup(PICKUP_5001, null);
		choose(host, PICKUP_5001, R.id.job_menu_DNR_check_btn);
		assertNotNull(host.waitForActivity(DNRCheckActivity.class, 5000));
		// One click ticks the box, and Send then requires a photo. A second click unticks it, and
		// the form can then be sent with no photo at all.
		host.click(R.id.dca_dnr_chk);
		send("Please take a photo of the DNR form.");
		host.click(R.id.dca_dnr_chk);
		host.clickText("Send");

		JSONObject dnr = sent(MessageType.JOB_DNR_INFO, 1);
		assertEquals(5001, dnr.getInt("JobId"));
		assertFalse(dnr.getBoolean("DNRPresent"));
		// With DNR absent, the message has no ImageData key at all.
		assertFalse(dnr.has("ImageData"));
	}

	@Test
	public void delayEnteredAndTimedReachTheServer() throws Exception {
		toPickup(PICKUP_5001, null);
		choose(host, PICKUP_5001, R.id.job_menu_delay_btn);
		stage.select(R.id.delay_dialog_delay_type, "PNR-Patient not ready");
		host.type(R.id.job_delay_dialog_reason, "Patient still dressing");
		host.click(R.id.delay_dialog_send);
		// Sending with no duration is refused. message() closes the dialog, so the delay form can
		// be completed afterwards.
		assertEquals("Please enter valid duration.", message());
		host.type(R.id.job_delay_dialog_duration, "20");
		host.click(R.id.delay_dialog_send);
		JSONObject entered = sent(MessageType.SEND_JOB_DELAY, 1);
		assertEquals(5001, entered.getInt("JobId"));
		assertEquals(5, entered.getInt("CrewId"));
		// DelayId comes from the delay type chosen. The timed delay below picks a different type
		// and sends "1".
		assertEquals("2", entered.getString("DelayId"));
		assertEquals("0", entered.getString("Location"));
		assertEquals("Patient still dressing", entered.getString("DelayReason"));
		assertEquals(20, entered.getInt("DelayMin"));

		// Starting the timer sends a status message that carries its start time. Stopping it sends
		// a second status message that does not.
		choose(host, PICKUP_5001, R.id.job_menu_start_delay_timer_btn);
		host.click(R.id.prompt_yes_btn);
		assertTrue(sent(MessageType.PDA_TO_RMS_NOTIFY_DELAY_STATUS, 1).has("JobDelayStartTime_str"));
		// Moves the app's clock on by 61 000 ms. When the timer is ended, the duration is filled
		// with whole minutes, so 61 s becomes "1", and the field is locked so it cannot be edited.
		host.run(61000);
		choose(host, PICKUP_5001, R.id.job_menu_end_delay_timer_btn);
		host.click(R.id.prompt_yes_btn);
		TextView minutes = host.view(R.id.job_delay_dialog_duration);
		assertEquals("1", minutes.getText().toString());
		assertFalse(minutes.isEnabled());
		stage.select(R.id.delay_dialog_delay_type, "TRF-Traffic");
		host.click(R.id.delay_dialog_send);

		JSONObject stopped = sent(MessageType.PDA_TO_RMS_NOTIFY_DELAY_STATUS, 2);
		assertEquals(5001, stopped.getInt("JobId"));
		assertFalse(stopped.has("JobDelayStartTime_str"));
		JSONObject timed = sent(MessageType.SEND_JOB_DELAY, 2);
		assertEquals("1", timed.getString("DelayId"));
		assertEquals(1, timed.getInt("DelayMin"));
	}

	@Test
	public void jobEventAndJobNotesReachTheServer() throws Exception {
		// The event and notes screens need no started shift, so only the job list is opened here.
		openJobList(stage, 1001);
		choose(host, PICKUP_5001, R.id.job_menu_events_btn);
		stage.select(R.id.event_dialog_driver, "Sam Reed");
		host.type(R.id.event_dialog_desc, "Patient asked for a blanket");
		// Records the time the event dialog shows before sending. EventDt_str must end with this
		// time, after a date and a space.
		String time = ((TextView) host.view(R.id.event_dialog_time_txt)).getText().toString();
		host.click(R.id.event_dialog_send);
		choose(host, PICKUP_5001, R.id.job_menu_notes_btn);
		host.click(R.id.job_notes_send);
		// The empty-notes refusal is a toast, not a dialog, so nothing needs closing before
		// typing.
		assertEquals("Please enter the notes.", ShadowToast.getTextOfLatestToast());
		host.type(R.id.job_notes_desc, "Key safe code changed");
		host.click(R.id.job_notes_send);

		JSONObject event = sent(MessageType.SEND_JOB_EVENT, 1);
		assertEquals(11, event.getInt("VehicleId"));
		assertEquals(5001, event.getInt("JobId"));
		// CrewId follows the crew member chosen in the event dialog. Other messages in this class
		// carry 5 for the default member.
		assertEquals(6, event.getInt("CrewId"));
		assertEquals("Patient asked for a blanket", event.getString("EventDesc"));
		assertTrue(event.getString("EventDt_str").endsWith(" " + time));
		JSONObject notes = sent(MessageType.SEND_JOB_NOTES, 1);
		assertEquals(11, notes.getInt("VehicleId"));
		assertEquals(5001, notes.getInt("JobId"));
		assertEquals("Key safe code changed", notes.getString("Notes"));
		// Only one SEND_JOB_NOTES arrives, so the refused empty send queued nothing.
		assertEquals(1, count(MessageType.SEND_JOB_NOTES));
	}

	/** Starts the shift, opens run 1001 and takes the job of this pickup on route and to the pickup. */
	private void toPickup(long pickup, Integer mileage) {
		startShift(stage);
		openJobList(stage, 1001);
		// Two steps, on route and then at pickup, with times in increasing order. Mileage is given
		// only for the on-route step; null means no mileage is entered.
		advance(stage, pickup, mileage, ago(3));
		advance(stage, pickup, null, ago(2));
	}

	/** Send on the screen is refused with this message. */
	private void send(String refusal) {
		host.clickText("Send");
		// Also closes the refusal dialog, so the next input reaches the form.
		assertEquals(refusal, message());
	}

	/** The text of the message dialog shown, which is then closed. */
	private String message() {
		TextView text = host.view(R.id.display_msg_MsgTxt);
		// host.view gives null when no such view is shown. The screen text is then reported as the
		// failure reason.
		assertNotNull(host.screenText(), text);
		String shown = text.getText().toString();
		// Closing the dialog here lets later clicks reach the screen beneath it.
		host.click(R.id.display_msg_ok_btn);
		return shown;
	}

	/** Send on the handover, a signature, then Send under it. */
	private void sign() {
		host.clickText("Send");
		stage.sign(host.view(R.id.form_signature));
		host.click(R.id.fsd_ok_btn);
		// Waiting for the job list makes sure the handover has finished before the test reads the
		// messages or advances the run.
		assertNotNull(host.waitForActivity(JobListActivity.class, 5000));
	}

	/**
	 * Joins each field as name=value with single spaces in array order. Two fields A=1 and B=2
	 * give "A=1 B=2".
	 */
	private static String fieldsText(JSONArray fields) throws Exception {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < fields.length(); i++) {
			list.add(fields.getJSONObject(i).getString("JobFieldName") + "=" + fields.getJSONObject(i).getString("JobFieldValue"));
		}
		return String.join(" ", list);
	}

	/** The n-th message of this type the server received, waited for (queued messages go out on a 10 s tick). */
	private JSONObject sent(MessageType type, int n) throws Exception {
		// Fails after 60 s, and the failure message lists everything received so far to help with
		// diagnosis.
		assertTrue(type + " #" + n + ": " + stage.dispatch.received(), host.waitFor(() -> count(type) >= n, 60000));
		List<DispatchServer.Msg> all = new ArrayList<>();
		// Matches keep their arrival order, so n counts from 1 in the order the server received
		// them. An n beyond the count has already failed the wait above.
		for (DispatchServer.Msg m : stage.dispatch.received()) if (m.type == type.getMessageTypeId()) all.add(m);
		return all.get(n - 1).json();
	}

	/**
	 * Counts what has arrived at the moment of the call and does not wait. An assert of 0 or 1 is
	 * only a snapshot, so it relies on earlier sent calls having already waited for the queue to
	 * flush.
	 */
	private int count(MessageType type) {
		int c = 0;
		for (DispatchServer.Msg m : stage.dispatch.received()) if (m.type == type.getMessageTypeId()) c++;
		return c;
	}
}
