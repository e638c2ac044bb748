/*
 * Tests the responder job flow end to end: a pushed job accepted and later cancelled, a job pushed
 * again to fill in fields it lacked, the on-route and with-patient steps, completion, patient
 * treatment against drug stock, and the seventeen-step new responder job wizard. signedIn builds
 * each test's Stage and waits until the app has nothing left to send or process. The dispatch
 * server then pushes jobs, and the tests drive the UI through host. acceptPushedJob, openList,
 * nextStatus and menu act on the single job 7001, and job() reads its stored state back from
 * ResponderJobsManager. sent returns the first message of a type that the dispatch server got.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrorix.ptransport.dbentities.ResponderJobEntity;
import com.zalrorix.ptransport.entityManagers.DrugManager;
import com.zalrorix.ptransport.entityManagers.IncomingMsgQueueManager;
import com.zalrorix.ptransport.entityManagers.ResponderJobsManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.enums.ResponderJobStatus;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.PatientTreatmentActivity;
import com.zalrorix.ptransport.ui.ResponderJobAlertActivity;
import com.zalrorix.ptransport.ui.ResponderJobCompletionActivity;
import com.zalrorix.ptransport.ui.ResponderJobListActivity;
import com.zalrorix.ptransport.ui.AddJob.NewResponderJobEntryActivity;
import com.zalrorix.ptransport.utils.DisplayUtils;
import com.zalrorix.ptransport.utils.NotificationUtils;

import java.sql.SQLException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.dispatch.DispatchServer;
import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class ResponderJobsTest {

	/**
	 * The id of the job in the pushes used here; job() and the JobId checks all read this value.
	 */
	private static final int JOB = 7001;

	private Stage stage;
	private Host host;

	@Before
	public void setUp() throws Exception {
		stage = signedIn();
		host = stage.host;
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void pushedJobIsAcceptedAndItsLaterCancellationAcceptedRemovesIt() throws Exception {
		acceptPushedJob();
		JSONObject accept = sent(stage, MessageType.PDA_TO_RMS_ACCEPT_RESPONDER_JOB);
		assertEquals(JOB, accept.getInt("JobId"));
		// Acceptance must carry a non-empty SendMsgId.
		assertFalse(accept.getString("SendMsgId").isEmpty());
		assertEquals(ResponderJobStatus.ACCEPTED, job().getJobStatus());

		stage.dispatch.push("responder_cancel");
		// The cancellation push opens the alert screen again, and the notification tap keeps that
		// alert on top.
		assertNotNull(host.waitForActivity(ResponderJobAlertActivity.class, 60000));
		host.tapNotification(NotificationUtils.NOTIFICATION_NEW_RUN);
		assertTrue(host.top() instanceof ResponderJobAlertActivity);
		assertTrue(host.screenText(), host.screenText().contains("RJ7001"));
		host.clickText("Accept Cancellation");
		JSONObject cancel = sent(stage, MessageType.PDA_TO_RMS_ACCEPT_RESPONDER_JOB_CANCELLATION);
		assertEquals(JOB, cancel.getInt("JobId"));
		// The cancellation is answered with CancelId 1.
		assertEquals(1, cancel.getInt("CancelId"));
		// Once the cancellation is accepted, the job is removed from ResponderJobsManager, and the
		// list then shows its empty layout.
		assertNull(ResponderJobsManager.getInstance().getJobById(JOB));
		openList();
		assertTrue(host.view(R.id.responder_jobs_empty_lyt).isShown());
	}

	@Test
	public void jobSentAgainFillsInTheLocationAndRequiredTimeItLacked() throws Exception {
		acceptPushedJob("responder_job_unlocated");
		// The job pushed as responder_job_unlocated is stored without a latitude.
		assertNull(job().getJobLocGpsLat());
		stage.dispatch.push("responder_job");
		// The later full push updates the same job, filling in its latitude, longitude -0.13 and
		// required date and time.
		assertTrue(host.waitFor(() -> job().getJobLocGpsLat() != null, 60000));
		assertEquals(-0.13f, job().getJobLocGpsLong(), 0.0001f);
		assertNotNull(job().getJobRequiredDateTime());
	}

	@Test
	public void workingAJobSendsOnRouteThenWithPatient() throws Exception {
		acceptPushedJob();
		openList();
		// The job row shows the patient's gender as text.
		assertEquals("Male", ((TextView) host.view(R.id.res_job_group_item_pgender)).getText().toString());
		// An offset of 0 sets the status time to the current hour and minute.
		nextStatus(0);
		JSONObject onRoute = sent(stage, MessageType.PDA_TO_RMS_ON_ROUTE_RESPONDER_JOB);
		assertEquals(JOB, onRoute.getInt("JobId"));
		assertEquals(11, onRoute.getInt("VehicleId"));
		// JobActionDt_str is the stored on-route time, formatted by
		// DisplayUtils.formatDateAsDDMMYYHHMM.
		assertEquals(DisplayUtils.formatDateAsDDMMYYHHMM(job().getJobOnRouteDateTime()), onRoute.getString("JobActionDt_str"));
		assertEquals(ResponderJobStatus.ON_ROUTE, job().getJobStatus());

		nextStatus(0);
		assertEquals(JOB, sent(stage, MessageType.PDA_TO_RMS_WITH_PATIENT_RESPONDER_JOB).getInt("JobId"));
		assertEquals(ResponderJobStatus.WITH_PATIENT, job().getJobStatus());
		// Both steps were set to the current time, yet the with-patient time must fall after the
		// on-route time.
		assertTrue(job().getJobWithPatientDateTime().after(job().getJobOnRouteDateTime()));
	}

	@Test
	public void withPatientTimeBeforeOnRouteTimeIsRefused() throws Exception {
		acceptPushedJob();
		openList();
		nextStatus(0);
		assertEquals(ResponderJobStatus.ON_ROUTE, job().getJobStatus());

		// A with-patient time two minutes before the on-route time is refused by a message that
		// names the time.
		nextStatus(-2);
		assertTrue(refusal().contains("Time"));
		assertEquals(ResponderJobStatus.ON_ROUTE, job().getJobStatus());
		assertNull(job().getJobWithPatientDateTime());
		// The status stays ON_ROUTE and the time dialog stays open, because its Set button can
		// still be found.
		assertNotNull(host.view(R.id.dt_dialog_SetDateTime));
	}

	@Test
	public void completingAJobSendsOutcomeTimeAndNotesAndTakesItOffTheList() throws Exception {
		toWithPatient();
		menu(R.id.res_job_menu_action_btn);
		assertNotNull(host.waitForActivity(ResponderJobCompletionActivity.class, 3000));
		host.view(R.id.rjca_time_pick_img_btn).performClick();
		host.step();
		// The time picker is taken as the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		stage.select(R.id.rjca_outcome_spinner, "Conveyed to hospital");
		host.type(R.id.rjca_notes_txt, "Handed over at ED");
		host.clickText("Send");

		JSONObject done = sent(stage, MessageType.PDA_TO_RMS_COMPLETE_RESPONDER_JOB);
		assertEquals(JOB, done.getInt("JobId"));
		assertEquals(2, done.getInt("OutcomeCodeId"));
		// The expected time is today at 09:45, formatted the same way the app formats it.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 9);
		at.set(Calendar.MINUTE, 45);
		assertEquals(DisplayUtils.formatDateAsDDMMYYHHMM(at.getTime()), done.getString("JobActionDt_str"));
		// The sent notes end with the driving crew member's name from sign-in, followed by the
		// typed notes.
		assertTrue(done.getString("Notes"), done.getString("Notes").endsWith(" From Crew[Alex Hart]:Handed over at ED"));
		assertTrue(host.waitFor(() -> host.top() instanceof ResponderJobListActivity, 3000));
		assertTrue(host.view(R.id.responder_jobs_empty_lyt).isShown());
		// The stored job goes away some time after the list screen shows it as gone, so a separate
		// wait covers it.
		assertTrue(host.waitFor(() -> ResponderJobsManager.getInstance().getJobById(JOB) == null, 5000));
	}

	@Test
	public void treatmentWithPatientChecksStockNeedsNotesAndReducesStock() throws Exception {
		toWithPatient();
		menu(R.id.res_job_menu_treatment_btn);
		assertNotNull(host.waitForActivity(PatientTreatmentActivity.class, 3000));
		stage.select(R.id.pt_box_spinner, "Drug box A");
		stage.select(R.id.pt_drug_spinner, "Paracetamol 500mg (PA-101)");
		// 16 of the drug are in stock, so asking for 17 is refused.
		useDrug(17);
		assertEquals("Cannot use 17 of Paracetamol 500mg, only 16 available.", refusal());
		useDrug(10);
		// 10 has been used already, and 10 + 7 = 17 is over the 16 in stock, so this is refused
		// too.
		useDrug(7);
		assertEquals("Cannot use 7 of Paracetamol 500mg, only 16 available.", refusal());
		// 10 + 6 = 16 uses exactly the stock that is left.
		useDrug(6);
		stage.select(R.id.pt_drug_spinner, "Aspirin 300mg (AS-102)");
		useDrug(2);
		host.clickText("Send");
		// Send with no notes shows the patient_treatment_empty message and sends nothing.
		assertEquals(host.app.getString(R.string.patient_treatment_empty), refusal());
		host.type(R.id.pt_notes_txt, "Pain relief given");
		host.clickText("Send");
		host.click(R.id.prompt_yes_btn);

		JSONObject treatment = sent(stage, MessageType.PDA_TO_RMS_NEW_PATIENT_TREATMENT);
		assertEquals(9201, treatment.getInt("PatientId"));
		assertEquals(11, treatment.getInt("VehicleId"));
		assertEquals(5, treatment.getInt("DriverId"));
		assertEquals("Pain relief given", treatment.getString("Notes"));
		JSONArray used = treatment.getJSONArray("DrugUsed");
		assertEquals(2, used.length());
		// The two uses of drug 101, 10 and 6, arrive as one entry of 16, and drug 102 as its 2.
		assertEquals("{\"BoxId\":21,\"DrugId\":101,\"Qty\":16}", used.get(0).toString());
		assertEquals("{\"BoxId\":21,\"DrugId\":102,\"Qty\":2}", used.get(1).toString());
		// Stock for drug 101 drops 16 to 0, and drug 102 drops by 2 to 6.
		assertEquals(0, (int) DrugManager.getInstance().getDrugById(101).getQty());
		assertEquals(6, (int) DrugManager.getInstance().getDrugById(102).getQty());
	}

	@Test
	public void newJobWizardSendsWhatWasEnteredAndRefusesAnEmptyRequiredStep() throws Exception {
		host.clickText("New Job");
		host.click(R.id.sje_responder_check);
		host.click(R.id.svc_ok_btn);
		assertNotNull(host.waitForActivity(NewResponderJobEntryActivity.class, 3000));
		stage.select(R.id.fje_acc_spinner, "NORTH");
		// Steps 1 to 5: account, booked-by, booking reference, job type and priority.
		next();
		host.type(R.id.frg_booking_by_txt, "Control room");
		next();
		host.type(R.id.frg_br_txt, "BR-77");
		next();
		stage.select(R.id.fje_spinner, "Welfare check");
		next();
		stage.select(R.id.fje_spinner, "Urgent");
		next();
		// A second tap on step 6 with no attendance reason is refused with a toast.
		next();
		assertEquals("6/17", step());
		assertEquals("Please enter attendance reason", ShadowToast.getTextOfLatestToast());
		host.type(R.id.fje_attendance_reason_txt, "Collapsed at home");
		next();
		host.type(R.id.frg_pr_txt, "PR-55");
		next();
		host.type(R.id.fje_patient_f_name_txt, "Ada");
		next();
		host.type(R.id.fje_patient_s_name_txt, "Lovel");
		next();
		host.click(R.id.fje_p_gender_female_btn);
		next();
		host.type(R.id.fje_day_txt, "1");
		host.type(R.id.fje_month_txt, "2");
		host.type(R.id.fje_year_txt, "1940");
		next();
		stage.select(R.id.fje_dem_spinner, "Low");
		next();
		stage.select(R.id.fje_m_health_spinner, "Voluntary");
		next();
		stage.select(R.id.fje_mob_spinner, "Wheelchair");
		next();
		// Step 15 is filled in for the user. The date and time it shows are kept so that the sent
		// value can be checked against them.
		String required = ((TextView) host.view(R.id.fje_required_job_date)).getText() + " " + ((TextView) host.view(R.id.fje_required_time_txt)).getText();
		next();
		assertEquals("16/17", step());
		host.type(R.id.fje_pickup_postcode_txt, "ZZ11AA");
		host.click(R.id.fje_search_address_img_btn);
		// Waits until the lookup list exists and holds the three addresses for ZZ11AA.
		assertTrue(host.waitFor(() -> host.view(R.id.address_select_list) != null && ((ListView) host.view(R.id.address_select_list)).getCount() == 3, 10000));
		ListView addresses = host.view(R.id.address_select_list);
		addresses.performItemClick(addresses.getAdapter().getView(1, null, addresses), 1, 1);
		host.step();
		next();
		host.type(R.id.fje_notes_txt, "Side door");
		next();
		host.click(R.id.prompt_yes_btn);

		JSONObject job = sent(stage, MessageType.PDA_TO_RMS_CREATE_NEW_RESPONDER_JOB);
		assertEquals(11, job.getInt("VehicleId"));
		// The picked "NORTH" account is sent as SalesAccId 1.
		assertEquals(1, job.getInt("SalesAccId"));
		assertEquals("Control room", job.getString("BookedBy"));
		assertEquals("BR-77", job.getString("BookingRef"));
		assertEquals(2, job.getInt("JobTypeId"));
		assertEquals(2, job.getInt("PriorityId"));
		assertEquals("Collapsed at home", job.getString("AttendanceReason"));
		assertEquals("PR-55", job.getString("PatientRef"));
		assertEquals("Ada", job.getString("PatientForename"));
		assertEquals("Lovel", job.getString("PatientSurname"));
		assertEquals(1, job.getInt("PatientGender"));
		// Here the date of birth is sent with no time part: "01/02/1940".
		assertEquals("01/02/1940", job.getString("PatientDobStr"));
		assertEquals(1, job.getInt("PatientDementiaLevelId"));
		assertEquals(1, job.getInt("PatientMentalHealthLevelId"));
		assertEquals(2, job.getInt("PatientMobilityLevelId"));
		assertEquals(required, job.getString("RequiredDateTimeStr"));
		assertEquals("2 Stand-in Road, Flat 3, Testford, Testshire", job.getString("LocationAddress"));
		assertEquals("ZZ1 1AA", job.getString("LocationPostcode"));
		assertEquals("Side door", job.getString("Notes"));
		assertTrue(host.waitFor(() -> host.top() instanceof MainMenuActivity, 3000));
	}

	/** AMB 011 signed in (Alex Hart driving, Sam Reed, drug box A) to the main menu, the app idle. */
	static Stage signedIn() throws Exception {
		Stage stage = new Stage();
		Host host = stage.host;
		try {
			stage.soap.setUpdateVersion("1.0.0");
			// Provisions the device and starts sign-in with a callback that does nothing.
			stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
			// The sign-in result must be non-null. If it is null, the failure shows the screen
			// text.
			assertNotNull(host.screenText(), stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));
			// If a prompt showing vcp_seek_bar opened after sign-in, it is closed with its cancel
			// button.
			if (host.view(R.id.vcp_seek_bar) != null) host.click(R.id.prompt_cancel_btn);
			// Waits up to 60000 until the app is idle, so sign-in traffic cannot mix with what a
			// test sends.
			assertTrue(host.waitFor(ResponderJobsTest::idle, 60000));
			return stage;
		} catch (Throwable t) {
			stage.stop();
			throw t;
		}
	}

	/** Nothing left for the app to send or to process. */
	private static boolean idle() {
		try {
			// Idle means MessageManager holds no outgoing messages and IncomingMsgQueueManager has
			// no next message for 11.
			return MessageManager.getInstance().getAllMessages().isEmpty() && IncomingMsgQueueManager.getInstance().getNextIncomingMsg(11) == null;
		} catch (SQLException e) {
			// Wrapped so the check can be passed as a method reference to waitFor.
			throw new IllegalStateException(e);
		}
	}

	private void acceptPushedJob() throws Exception {
		acceptPushedJob("responder_job");
	}

	/** The stand-in pushes job 7001 as the push named; Accept on the alert screen it opens. */
	private void acceptPushedJob(String push) throws Exception {
		stage.dispatch.push(push);
		assertNotNull(host.screenText(), host.waitForActivity(ResponderJobAlertActivity.class, 60000));
		// The alert must show the job's reference and the patient's name before Accept is tapped.
		assertTrue(host.screenText(), host.screenText().contains("RJ7001") && host.screenText().contains("Hugh Ward"));
		host.clickText("Accept Job");
		// Accepting returns to the main menu within 3000.
		assertTrue(host.waitFor(() -> host.top() instanceof MainMenuActivity, 3000));
	}

	private void toWithPatient() throws Exception {
		acceptPushedJob();
		openList();
		nextStatus(0);
		nextStatus(0);
		// Two status steps at the current time take an accepted job through ON_ROUTE to
		// WITH_PATIENT.
		assertEquals(ResponderJobStatus.WITH_PATIENT, job().getJobStatus());
	}

	private void openList() {
		host.clickText("Responder Jobs");
		assertNotNull(host.waitForActivity(ResponderJobListActivity.class, 3000));
	}

	/** The job's menu, its next-status entry, the time set minutesFromNow, then Set. */
	private void nextStatus(int minutesFromNow) {
		// Waits until the second is below 57, so the hour and minute read below are unlikely to
		// pass a minute change before Set is tapped. The result is not checked, so after 5000 it
		// goes on anyway.
		host.waitFor(() -> Calendar.getInstance().get(Calendar.SECOND) < 57, 5000);
		menu(R.id.res_job_menu_action_btn);
		TimePicker picker = host.view(R.id.dt_dialog_TimePicker);
		Calendar at = Calendar.getInstance();
		// Calendar.add carries across the hour: at 10:01 an offset of -2 gives 09:59.
		at.add(Calendar.MINUTE, minutesFromNow);
		picker.setHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(at.get(Calendar.MINUTE));
		host.click(R.id.dt_dialog_SetDateTime);
	}

	/** Opens the job's menu from its row and picks an entry shown in it. */
	private void menu(int entry) {
		// Taps the menu option on the job's row, then steps so the popup opens.
		host.view(R.id.res_job_group_menu_option_lyt).performClick();
		host.step();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The entry must be visible in this job's current status before it is used.
		assertTrue(popup.getMenu().findItem(entry).isVisible());
		popup.getMenu().performIdentifierAction(entry, 0);
		popup.dismiss();
		// Closing the popup and running 300 lets the chosen action open its screen or dialog.
		host.run(300);
	}

	private void next() {
		host.click(R.id.nje_next);
		// Each tap is followed by a run of 300 so the wizard can change step.
		host.run(300);
	}

	private String step() {
		return ((TextView) host.view(R.id.nje_current_step)).getText().toString();
	}

	private void useDrug(int qty) {
		host.type(R.id.pt_drug_qty_txt, String.valueOf(qty));
		// The quantity typed is checked against stock when Use Drug is tapped, as the treatment
		// test shows.
		host.clickText("Use Drug");
	}

	/** The message the app shows in its message dialog, closed with OK. */
	private String refusal() {
		TextView text = host.view(R.id.display_msg_MsgTxt);
		// Fails with the screen text when no message dialog is showing.
		assertNotNull(host.screenText(), text);
		String shown = text.getText().toString();
		host.click(R.id.display_msg_ok_btn);
		// After OK, the app runs 500 so the dialog is gone before the next step.
		host.run(500);
		return shown;
	}

	private ResponderJobEntity job() {
		// Returns null once the job has been removed, as after a cancellation or completion.
		return ResponderJobsManager.getInstance().getJobById(JOB);
	}

	/** The first message of this type the dispatch stand-in received, waited for. */
	static JSONObject sent(Stage stage, MessageType type) throws Exception {
		// A one-element array lets the waitFor lambda keep the message it found. The wait is up to
		// 120000.
		DispatchServer.Msg[] m = {null};
		assertTrue(type + " not sent", stage.host.waitFor(() -> (m[0] = first(stage, type)) != null, 120000));
		return m[0].json();
	}

	private static DispatchServer.Msg first(Stage stage, MessageType type) {
		// Returns the earliest received message of the type, or null when there is none.
		for (DispatchServer.Msg m : stage.dispatch.received()) if (m.type == type.getMessageTypeId()) return m;
		return null;
	}
}
