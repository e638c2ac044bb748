/*
 * Drives the app's run handling from the outside and checks the results on screen, in the stored
 * jobs and run items, and in the messages the dispatch server receives. Each test signs in first,
 * then either has the server push a named run message or asks for all runs from the main menu, and
 * accepts the run screens that open. The static helpers are meant to be used in order: signIn,
 * then receiveAllRuns or a push, startShift before Jobs, and openJobList before row, choose or
 * advance, since each one expects the screen the one before it leaves. Job status tests in the
 * same package reuse these helpers.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleRunManager;
import com.zalrorix.ptransport.entityManagers.VehicleShiftManager;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.JobListActivity;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.NewRunActivity;
import com.zalrorix.ptransport.ui.RunListActivity;
import com.zalrorix.ptransport.ui.VehicleShiftsActivity;
import com.zalrorix.ptransport.ui.controls.RunListItem;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.dispatch.DispatchServer;
import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
@Config(qualifiers = "w360dp-h1500dp")
public class RunsTest {

	/**
	 * Built new for each test and stopped after it; every helper reaches the host and the dispatch
	 * server through it.
	 */
	private Stage stage;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void pushedRunIsShownAcceptedAndItsUpdateRemovesTheDroppedJob() throws Exception {
		signIn(stage);
		Host host = stage.host;
		// The pushed run opens NewRunActivity on its own, so the test only waits up to 60 s for
		// that screen.
		stage.dispatch.push("run_new");
		assertTrue(host.waitFor(() -> host.top() instanceof NewRunActivity, 60000));
		String screen = host.screenText();
		assertTrue(screen, screen.contains("New Run") && screen.contains("Run #3") && screen.contains("Total Jobs: 2"));
		// The run's jobs stay NEW until the run is accepted.
		assertEquals(JobStatus.NEW, JobsManager.getInstance().getJobById(6002).getJobStatus());

		accept(host);
		// The acceptance of run 2001 must carry, as SendMsgId, the AckUUID the app used to
		// acknowledge the pushed run message, which ties the acceptance to that message.
		JSONObject acceptance = sent(stage, MessageType.PDA_TO_RMS_ACCEPT_PTS_RUN, "RunId", 2001);
		assertEquals(ackedRunMessageId(stage), acceptance.getString("SendMsgId"));
		assertEquals(JobStatus.ACCEPTED, JobsManager.getInstance().getJobById(6001).getJobStatus());
		assertEquals(JobStatus.ACCEPTED, JobsManager.getInstance().getJobById(6002).getJobStatus());

		// Clearing the received log means the later sent and ackedRunMessageId calls see only the
		// update's ACK and acceptance, not those of the first run.
		stage.dispatch.clear();
		stage.dispatch.push("run_update");
		assertTrue(host.waitFor(() -> host.top() instanceof NewRunActivity, 60000));
		screen = host.screenText();
		// Before the update is accepted, the dropped job is marked REMOVED but still stored, and
		// the kept job's notes and the planned time of item 200101 already carry the new values.
		assertTrue(screen, screen.contains("Run Updated") && screen.contains("Accept Update") && screen.contains("CANCELLED/REMOVED"));
		assertEquals(JobStatus.REMOVED, JobsManager.getInstance().getJobById(6002).getJobStatus());
		assertEquals("Pickup moved to 16:45", JobsManager.getInstance().getJobById(6001).getJobNotes());
		assertEquals("16:45", new SimpleDateFormat("HH:mm").format(VehicleRunItemManager.getInstance().getRunItemById(200101).getItemPlannedDateTime()));

		accept(host);
		assertEquals(ackedRunMessageId(stage), sent(stage, MessageType.PDA_TO_RMS_ACCEPT_PTS_RUN, "RunId", 2001).getString("SendMsgId"));
		// Accepting the update deletes the removed job, while the kept job goes back to ACCEPTED.
		assertNull(JobsManager.getInstance().getJobById(6002));
		assertEquals(JobStatus.ACCEPTED, JobsManager.getInstance().getJobById(6001).getJobStatus());
	}

	@Test
	public void receiveAllRunsFromMainMenuBringsTheVehiclesRuns() throws Exception {
		signIn(stage);
		receiveAllRuns(stage);

		// receiveAllRuns has already waited for the received toast, so the request for vehicle 11
		// is expected to be logged by now.
		assertEquals(11, stage.dispatch.waitFor(MessageType.REQUEST_RECEIVE_ALL_CURRENT_RUNS.getMessageTypeId(), 0).json().getInt("VehicleId"));
		assertTrue(stage.host.top() instanceof MainMenuActivity);
		for (int job : new int[]{5001, 5002, 5003, 5004}) {
			assertEquals(JobStatus.ACCEPTED, JobsManager.getInstance().getJobById(job).getJobStatus());
		}
		// Job 5005 must not be stored after the receive, while jobs 5001 to 5004 must be.
		assertNull(JobsManager.getInstance().getJobById(5005));
	}

	@Test
	public void receiveAllRunsWithNoRunsShowsTheServersText() throws Exception {
		// The shared dispatch data is copied into a temporary directory and only the copy's
		// runs.json is replaced with an empty array, so the shared files stay unchanged for other
		// tests.
		File data = Files.createTempDirectory("dispatch").toFile();
		for (File f : new File("stubs/data/dispatch").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		Files.write(new File(data, "runs.json").toPath(), "[]".getBytes());
		// Port 0 is passed here, and signIn later reads the port back with port() to point the app
		// at this second server.
		DispatchServer noRuns = DispatchServer.start(0, data);
		try {
			signIn(stage, noRuns);
			stage.host.clickText("Receive All Runs");
			stage.host.click(R.id.prompt_yes_btn);

			// The server's NO_RUNS text must come back to the user as the latest toast.
			assertTrue(stage.host.screenText(), stage.host.waitFor(() -> DispatchServer.NO_RUNS.equals(ShadowToast.getTextOfLatestToast()), 30000));
			assertEquals(11, noRuns.waitFor(MessageType.REQUEST_RECEIVE_ALL_CURRENT_RUNS.getMessageTypeId(), 0).json().getInt("VehicleId"));
			assertTrue(VehicleRunManager.getInstance().getAllVehicleRunsForVehicle(11).isEmpty());
		} finally {
			// Runs even when an assertion fails. The directory has no subdirectories, so deleting
			// its files first lets the directory itself be deleted.
			noRuns.stop();
			for (File f : data.listFiles()) f.delete();
			data.delete();
		}
	}

	@Test
	public void runListAndJobListShowTheRunsAndTheSwitchHidesFinishedStops() throws Exception {
		signIn(stage);
		Host host = stage.host;
		receiveAllRuns(stage);
		startShift(stage);
		host.clickText("Jobs");
		host.waitForActivity(RunListActivity.class, 5000);
		String runs = host.screenText();
		// The run list shows both runs of the vehicle: one with three jobs from 09:00 to the 13:00
		// drop-off at Home, and one with a single job at 14:30. The singular "Total Job" is the
		// text the screen shows for one job.
		assertTrue(runs, runs.contains("Total Jobs: 3") && runs.contains("First pickup [09:00]") && runs.contains("Home")
				&& runs.contains("Last drop-off [13:00]") && runs.contains("Total Job: 1") && runs.contains("First pickup [14:30]"));
		// Back to the main menu, with one step to let it settle, because openJobList starts by
		// clicking "Jobs" there.
		host.top().onBackPressed();
		host.step();

		openJobList(stage, 1001);
		// Expands the details of item 100101, and the 300 ms run lets the expanded views lay out
		// before their text is read.
		row(host, 100101).findViewById(R.id.job_list_item_group_detail_selector).performClick();
		host.run(300);
		String jobs = host.screenText();
		assertEquals("Female", ((TextView) row(host, 100101).findViewById(R.id.job_group_item_pgender)).getText().toString());
		assertTrue(jobs, jobs.contains("P:PT5001\nIdle\nName: Mary Collins") && jobs.contains("D:PT5002\nIdle\nName: Tom Baker")
				&& jobs.contains("Pickup Time: Required [09:00] Planned [09:00]\n12 Mill Lane, Northtown\nNT1 2AB\nFront door")
				&& jobs.contains("Ring the bell twice") && jobs.contains("Small dog at home") && jobs.contains("• MRSA"));

		// Three status steps at 6, 4 and 2 minutes ago, which rise as the status times must, take
		// job 5001 to CLEAR_PICKUP.
		advance(stage, 100101, null, ago(6));
		advance(stage, 100101, null, ago(4));
		advance(stage, 100101, null, ago(2));
		assertEquals(JobStatus.CLEAR_PICKUP, JobsManager.getInstance().getJobById(5001).getJobStatus());
		// The first click on the show-completed switch hides the finished item 100101 and keeps
		// 100102. The second click brings 100101 back with its new status text.
		host.click(R.id.job_list_show_completed_chk);
		assertNull(row(host, 100101));
		assertNotNull(row(host, 100102));
		host.click(R.id.job_list_show_completed_chk);
		assertNotNull(row(host, 100101));
		assertTrue(host.screenText(), host.screenText().contains("P:PT5001\nCLEAR PICKUP"));
	}

	// ---- steps shared with JobStatusTest ----

	/** Signs in to the main menu as AMB 011 with Alex Hart driving and Sam Reed. */
	static void signIn(Stage stage) throws Exception {
		signIn(stage, null);
	}

	/** The same, against another dispatch stand-in when given. */
	static void signIn(Stage stage, DispatchServer dispatch) throws Exception {
		// Version 1.0.0 is set on the SOAP server before every sign-in.
		stage.soap.setUpdateVersion("1.0.0");
		// Only a given server changes the dispatch port; with null the stage's own server is used.
		if (dispatch != null) stage.soap.setDispatchPort(dispatch.port());
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
		assertNotNull(stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));
		// Some sign-ins show a prompt with the vcp seek bar. It is cancelled when present so that
		// every test starts from the main menu.
		if (stage.host.view(R.id.vcp_seek_bar) != null) stage.host.click(R.id.prompt_cancel_btn);
	}

	/** Main menu "Receive All Runs", Yes, then Accept on every run screen that opens. */
	static void receiveAllRuns(Stage stage) {
		Host host = stage.host;
		host.clickText("Receive All Runs");
		host.click(R.id.prompt_yes_btn);
		// Read from the app's own resources, so the expected toast follows the app's text.
		String all = host.app.getString(R.string.new_run_all_run_received);
		boolean received = false;
		// Up to three waits of 60 s each. The IllegalStateException below ends only the current
		// wait, and the loop then tries again.
		for (int tries = 0; tries < 3 && !received; tries++) {
			try {
				received = host.waitFor(() -> all.equals(ShadowToast.getTextOfLatestToast()), 60000);
			} catch (IllegalStateException twoOrderedBroadcastsToOneReceiver) {
				// Robolectric finishes the first delivery's result twice when a second one is set up before it runs
			}
		}
		// The screen text is the failure message, so a failed receive shows what was on screen.
		assertTrue(host.screenText(), received);
		// Accepts at most four run screens. It stops at the first 3 s wait in which no
		// NewRunActivity comes to the top.
		for (int i = 0; i < 4 && host.waitFor(() -> host.top() instanceof NewRunActivity, 3000); i++) accept(host);
	}

	/**
	 * Clicks the parent of the accept label, so the click lands on the element that holds the
	 * label, then runs 500 ms so the screen can act on it.
	 */
	static void accept(Host host) {
		((View) host.view(R.id.new_run_accept_btn_txt).getParent()).performClick();
		host.run(500);
	}

	/** Main menu Jobs, then the run's row in the run list. */
	static void openJobList(Stage stage, int runId) {
		Host host = stage.host;
		host.clickText("Jobs");
		RunListActivity runs = host.waitForActivity(RunListActivity.class, 5000);
		LinearLayout container = runs.findViewById(R.id.runDetailContainer);
		// Clicks the first view three levels into each RunListItem whose run id matches. The loop
		// does not stop, so every matching row is clicked.
		for (int i = 0; i < container.getChildCount(); i++) {
			RunListItem item = (RunListItem) container.getChildAt(i);
			if (item.GetRunId() == runId) {
				((ViewGroup) ((ViewGroup) item.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
			}
		}
		host.waitForActivity(JobListActivity.class, 5000);
	}

	/** The job list row of a run item, scrolled into view. */
	static View row(Host host, long itemId) {
		// Groups are matched by their entity's item id. setSelectedGroup scrolls the group into
		// view and step lays it out. The visible children are then matched by the menu option's
		// content description, because child indexes follow the scroll, not the group index.
		// Returns null when no group matches or no visible row carries the id.
		ExpandableListView list = host.view(R.id.lvExp);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (((VehicleRunItemEntity) list.getExpandableListAdapter().getGroup(g)).getItemId() == itemId) {
				list.setSelectedGroup(g);
				host.step();
				for (int i = 0; i < list.getChildCount(); i++) {
					View option = list.getChildAt(i).findViewById(R.id.job_menu_option_lyt);
					if (option != null && String.valueOf(itemId).equals(String.valueOf(option.getContentDescription()))) return list.getChildAt(i);
				}
			}
		}
		return null;
	}

	/** Taps the row's menu button and picks a menu entry, which must be offered. */
	static void choose(Host host, long itemId, int menuItemId) {
		View row = row(host, itemId);
		assertNotNull("no row " + itemId, row);
		row.findViewById(R.id.job_menu_option_lyt).performClick();
		host.step();
		// Robolectric's shadow keeps the latest popup, which is the one the row's menu button just
		// opened.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(menuItemId);
		// A menu id that is not in the menu gives a null item, so this line throws instead of
		// failing the assertion.
		assertTrue(item.getTitle() + " not offered", item.isVisible());
		// Runs the item's action as if the user had picked it, then gives the app 300 ms.
		popup.getMenu().performIdentifierAction(menuItemId, 0);
		host.run(300);
	}

	/** Main menu Shifts, then today's shift started there; back to the menu. */
	static void startShift(Stage stage) {
		stage.host.clickText("Shifts");
		startShownShift(stage.host);
		stage.host.waitForActivity(MainMenuActivity.class, 5000);
	}

	/** On the shifts screen: Start, Set, Yes to the time differing from the planned one, then Return. */
	static void startShownShift(Host host) {
		host.waitForActivity(VehicleShiftsActivity.class, 5000);
		host.click(R.id.vs_actual_times_btn);
		host.click(R.id.prompt_set_btn);
		// The Yes prompt appears only when the set time differs from the planned one, so it is
		// clicked only if it is shown.
		if (host.view(R.id.prompt_yes_btn) != null) host.click(R.id.prompt_yes_btn);
		// The shift counts as started once vehicle 11 has no shifts left that need starting.
		assertTrue(host.screenText(), host.waitFor(() -> VehicleShiftManager.getInstance().getShiftsThatNeedStarting(11).isEmpty(), 5000));
		host.click(R.id.footer_return);
	}

	/** The row's next-status action through the date/time dialog: date and time picked, mileage typed when given, Set. */
	static void advance(Stage stage, long itemId, Integer mileage, Date when) {
		Host host = stage.host;
		choose(host, itemId, R.id.job_menu_action_btn);
		assertNotNull(host.screenText(), host.view(R.id.dt_dialog_SetDateTime));
		// The hour and minute are set on the TimePicker directly. The date goes through the date
		// dialog in pickDate.
		Calendar c = Calendar.getInstance();
		c.setTime(when);
		pickDate(host, c);
		TimePicker time = host.view(R.id.dt_dialog_TimePicker);
		time.setHour(c.get(Calendar.HOUR_OF_DAY));
		time.setMinute(c.get(Calendar.MINUTE));
		// Mileage is typed only when given; null leaves the field as the dialog shows it.
		if (mileage != null) host.type(R.id.dt_dialog_mileage_txt, String.valueOf(mileage));
		host.click(R.id.dt_dialog_SetDateTime);
	}

	/** Picks this day in the open job-time dialog's date picker. */
	static void pickDate(Host host, Calendar c) {
		host.click(R.id.dt_dialog_date_img_btn);
		// Takes the last open dialog, which must be the date picker that the image button just
		// opened. Calendar months are zero-based, the same as DatePickerDialog months, so they
		// pass through unchanged.
		DatePickerDialog date = (DatePickerDialog) host.dialogs().get(host.dialogs().size() - 1);
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
	}

	/** This many minutes before now, to the minute (status times are kept to the minute and must rise). */
	static Date ago(int minutes) {
		// Example: at 10:17:42.500, ago(6) clears the seconds and millis to 10:17:00.000 and then
		// goes back to 10:11:00.000.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, -minutes);
		return c.getTime();
	}

	/** The first message of this type whose key has this value, waited for (the app writes one queued message per 10 s tick). */
	static JSONObject sent(Stage stage, MessageType type, String key, int value) throws Exception {
		// A one-element array, so that the lambda can set the result.
		JSONObject[] found = {null};
		stage.host.waitFor(() -> {
			// Each poll scans the whole received log without stopping, so when several messages
			// match, the one latest in the log is kept.
			for (DispatchServer.Msg m : stage.dispatch.received()) {
				try {
					if (m.type == type.getMessageTypeId() && m.json().optInt(key) == value) found[0] = m.json();
				} catch (Exception e) {
					// json() throws checked exceptions, which the lambda cannot throw, so they are
					// wrapped.
					throw new IllegalStateException(e);
				}
			}
			return found[0] != null;
		}, 90000);
		// On failure the message lists everything the server received.
		assertNotNull(type + " " + key + "=" + value + " not received: " + stage.dispatch.received(), found[0]);
		return found[0];
	}

	/** The id of the last run message the app acknowledged (ACK type 0). */
	private static String ackedRunMessageId(Stage stage) throws Exception {
		// Returns the AckUUID of the last ACK whose AckTypeId is "0", or null if there is none.
		String id = null;
		for (DispatchServer.Msg m : stage.dispatch.received()) {
			if (m.type == MessageType.RMS_TO_PDA_ACK.getMessageTypeId() && "0".equals(m.json().getString("AckTypeId"))) id = m.json().getString("AckUUID");
		}
		return id;
	}
}
