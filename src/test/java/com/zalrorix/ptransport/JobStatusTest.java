/*
 * Tests how a job moves through its statuses and what can block or divert each step. Covered are
 * the status times and mileage checks, the completion dialog, and cases where a missing shift, a
 * running delay timer, a handover, a DNR check or a required form opens another screen in place of
 * the next status. Cancelling and the call and navigate intents are tested too. setUp only signs
 * in, and each test either receives all runs or pushes the checks run through pushChecksRun.
 * advance, choose and sent come from RunsTest. The refused and wasSent helpers check both the
 * app's own message queue and the dispatch server, so a refused step is shown to be absent rather
 * than just not yet sent.
 */
package com.zalrorix.ptransport;

import static com.zalrorix.ptransport.RunsTest.accept;
import static com.zalrorix.ptransport.RunsTest.advance;
import static com.zalrorix.ptransport.RunsTest.ago;
import static com.zalrorix.ptransport.RunsTest.choose;
import static com.zalrorix.ptransport.RunsTest.openJobList;
import static com.zalrorix.ptransport.RunsTest.pickDate;
import static com.zalrorix.ptransport.RunsTest.receiveAllRuns;
import static com.zalrorix.ptransport.RunsTest.row;
import static com.zalrorix.ptransport.RunsTest.sent;
import static com.zalrorix.ptransport.RunsTest.signIn;
import static com.zalrorix.ptransport.RunsTest.startShift;
import static com.zalrorix.ptransport.RunsTest.startShownShift;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalrorix.ptransport.dbentities.PDAMessageEntity;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.DNRCheckActivity;
import com.zalrorix.ptransport.ui.FormActivity;
import com.zalrorix.ptransport.ui.FormSummaryActivity;
import com.zalrorix.ptransport.ui.HandoverActivity;
import com.zalrorix.ptransport.ui.JobListActivity;
import com.zalrorix.ptransport.ui.NewRunActivity;
import com.zalrorix.ptransport.ui.VehicleShiftsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
public class JobStatusTest {

	private Stage stage;
	private Host host;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		host = stage.host;
		signIn(stage);
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void jobGoesThroughEveryStatusToCompleteAndEachStepReachesTheServer() throws Exception {
		receiveAllRuns(stage);
		startShift(stage);
		openJobList(stage, 1001);
		// Before the pickup side is done, the drop-off row offers no action entry.
		assertFalse(offered(100102, R.id.job_menu_action_btn));

		MessageType[] steps = {MessageType.ONROUTE, MessageType.ATPICKUP, MessageType.CLEARPICKUP, MessageType.ATDROPOFF, MessageType.CLEARDROPOFF};
		for (int i = 0; i < steps.length; i++) {
			// ago(10 - 2 * i) gives ago(10), ago(8), ago(6), ago(4), ago(2), so each step's time
			// is later than the one before. i 0 to 2 act on the pickup item and i 3 to 4 on the
			// drop-off item.
			Date when = ago(10 - 2 * i);
			advance(stage, i < 3 ? 100101 : 100102, null, when);
			// The time sent matches the time picked, formatted down to the minute by time().
			assertEquals(time(when), sent(stage, steps[i], "JobId", 5001).getString("JobActionDt_str"));
		}
		// After the drop-off is cleared, the pickup row no longer offers the action either.
		assertFalse(offered(100101, R.id.job_menu_action_btn));
		assertEquals(JobStatus.CLEAR_DROPOFF, JobsManager.getInstance().getJobById(5001).getJobStatus());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Reference # PT5001 is now Clear Drop-off"));

		choose(host, 100102, R.id.job_menu_action_btn);
		// Pressing set with no checklist item dealt with is refused, and no COMPLETE is queued.
		host.click(R.id.dt_dialog_SetDateTime);
		assertTrue(host.screenText(), host.screenText().contains("Please deal with all the checklist items"));
		assertFalse(wasSent(MessageType.COMPLETE, 5001));
		host.click(R.id.display_msg_ok_btn);
		stage.select(R.id.dt_dialog_completion_code, "ABORT - Aborted on arrival");
		stage.select(R.id.dt_dialog_crew_spinner, "Sam Reed");
		ViewGroup checklist = host.view(R.id.dt_dialog_completion_check_list_items_lyt);
		// Item 0 is clicked once and item 1 twice, giving AgreedCheckItemIds "1," and
		// AllCheckItemIds "1,2,". This is the same toggle rule as the handover terms.
		checklist.getChildAt(0).performClick();
		checklist.getChildAt(1).performClick();
		checklist.getChildAt(1).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		pickDate(host, tomorrow);
		host.click(R.id.dt_dialog_SetDateTime);
		// A completion date of tomorrow is refused, and the dialog stays open for the date to be
		// picked again.
		refused("cannot be in the future", MessageType.COMPLETE, 5001);
		pickDate(host, Calendar.getInstance());
		host.click(R.id.dt_dialog_SetDateTime);

		JSONObject complete = sent(stage, MessageType.COMPLETE, "JobId", 5001);
		// CompletionCodeId and CrewId follow the code and crew member chosen in the spinners.
		assertEquals(2, complete.getInt("CompletionCodeId"));
		assertEquals(6, complete.getInt("CrewId"));
		assertEquals("1,", complete.getString("AgreedCheckItemIds"));
		assertEquals("1,2,", complete.getString("AllCheckItemIds"));
		assertEquals(JobStatus.COMPLETE, JobsManager.getInstance().getJobById(5001).getJobStatus());
		// The row now shows the job reference and COMPLETE.
		assertTrue(host.screenText(), host.screenText().contains("D:PT5001\nCOMPLETE"));
	}

	@Test
	public void statusTimesAndMileageRefuseBadInput() throws Exception {
		pushChecksRun();
		startShift(stage);
		openJobList(stage, 2002);

		advance(stage, 200201, null, ago(30));
		// Job 6003 requires mileage, so going on route without it is refused.
		refused("Please enter mileage", MessageType.ONROUTE, 6003);
		// 86 400 000 ms is 24 h, so this time is a day ahead and is refused.
		advance(stage, 200201, 1000, new Date(System.currentTimeMillis() + 86400000L));
		refused("cannot be in the future", MessageType.ONROUTE, 6003);
		advance(stage, 200201, 1000, ago(30));
		sent(stage, MessageType.ONROUTE, "JobId", 6003);

		// ago(31) is earlier than the on-route ago(30), so at-pickup is refused. ago(28) and
		// ago(26) then take the job to at pickup and clear pickup.
		advance(stage, 200201, null, ago(31));
		refused("must be after the previous time", MessageType.ATPICKUP, 6003);
		advance(stage, 200201, null, ago(28));
		advance(stage, 200201, null, ago(26));
		assertEquals(JobStatus.CLEAR_PICKUP, JobsManager.getInstance().getJobById(6003).getJobStatus());

		advance(stage, 200202, 1000, ago(20));
		// A drop-off mileage equal to the on-route 1000 is refused too, not only a lower one.
		refused("can not be less than on route mileage (1000)", MessageType.ATDROPOFF, 6003);
		advance(stage, 200202, 1100, ago(20));
		// 1100 - 1000 gives the 100 miles in the prompt. Nothing is queued until Yes is pressed,
		// and JobMileage then carries that difference.
		assertTrue(host.screenText(), host.screenText().contains("That is 100 miles since going on route"));
		assertFalse(wasSent(MessageType.ATDROPOFF, 6003));
		host.click(R.id.prompt_yes_btn);
		assertEquals(100, sent(stage, MessageType.ATDROPOFF, "JobId", 6003).getInt("JobMileage"));
		assertEquals(JobStatus.AT_DROPOFF, JobsManager.getInstance().getJobById(6003).getJobStatus());
	}

	@Test
	public void shiftDelayTimerDnrCheckAndHandoverEachStopTheAdvanceAndOpenTheirScreen() throws Exception {
		receiveAllRuns(stage);
		// The shift is not started here, so the action asks to start one first.
		openJobList(stage, 1001);
		choose(host, 100101, R.id.job_menu_action_btn);
		// No date-time dialog opens. Yes leads to the shift screen instead, the job stays
		// ACCEPTED, and no ONROUTE is sent.
		assertNull(host.view(R.id.dt_dialog_SetDateTime));
		host.click(R.id.prompt_yes_btn);
		assertNotNull(host.waitForActivity(VehicleShiftsActivity.class, 5000));
		assertEquals(JobStatus.ACCEPTED, JobsManager.getInstance().getJobById(5001).getJobStatus());
		assertFalse(wasSent(MessageType.ONROUTE, 5001));
		startShownShift(host);
		host.waitForActivity(JobListActivity.class, 5000);

		for (long pickup : new long[]{100101, 100103, 100105}) {
			// Only 100103 gets mileage when it goes on route, and all three items then reach at
			// pickup.
			advance(stage, pickup, pickup == 100103 ? 1000 : null, ago(4));
			advance(stage, pickup, null, ago(2));
		}
		// With the delay timer running on 100101, its action shows a message in place of the
		// clear-pickup dialog.
		choose(host, 100101, R.id.job_menu_start_delay_timer_btn);
		host.click(R.id.prompt_yes_btn);
		choose(host, 100101, R.id.job_menu_action_btn);
		assertEquals(host.app.getString(R.string.job_menu_cannot_clear_due_to_delay_timer), ((TextView) host.view(R.id.display_msg_MsgTxt)).getText().toString());
		host.click(R.id.display_msg_ok_btn);

		choose(host, 100103, R.id.job_menu_action_btn);
		HandoverActivity handover = host.waitForActivity(HandoverActivity.class, 5000);
		assertNotNull(host.screenText(), handover);
		// At this pickup the action opens the handover screen for the run item, passed as an
		// extra. It is finished so the job list is shown again.
		assertEquals(100103, handover.getIntent().getLongExtra("HandoverActivity.RUN_ITEM_ID", -1));
		handover.finish();
		host.waitForActivity(JobListActivity.class, 5000);

		choose(host, 100105, R.id.job_menu_action_btn);
		// At this pickup the action dialog offers a DNR check button, which opens the DNR screen
		// for the job id.
		host.clickText(host.app.getString(R.string.general_dnr_check_button));
		DNRCheckActivity dnr = host.waitForActivity(DNRCheckActivity.class, 5000);
		assertNotNull(host.screenText(), dnr);
		assertEquals(5003, dnr.getIntent().getIntExtra("DNRCheckActivity.DNR_CHECK_JOB_ID", -1));
		dnr.finish();
		host.waitForActivity(JobListActivity.class, 5000);

		// Each diversion leaves its job at pickup, and none of them queued a clear-pickup.
		for (int job : new int[]{5001, 5002, 5003}) {
			assertEquals(JobStatus.AT_PICKUP, JobsManager.getInstance().getJobById(job).getJobStatus());
			assertFalse(wasSent(MessageType.CLEARPICKUP, job));
		}
	}

	@Test
	public void formsOpenForTheJobFromItsMenuAndFirstWhenForcedAtPickup() throws Exception {
		pushChecksRun();
		startShift(stage);
		openJobList(stage, 2002);
		// The form button opens the form summary for the job, whatever the job's status.
		choose(host, 200203, R.id.job_menu_form_btn);
		FormSummaryActivity forms = host.waitForActivity(FormSummaryActivity.class, 5000);
		assertEquals(6004, forms.getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_PT_JOB_ID", -1));
		assertTrue(host.screenText(), host.screenText().contains("Job: PT6004"));
		forms.finish();
		host.waitForActivity(JobListActivity.class, 5000);

		advance(stage, 200203, null, ago(4));
		advance(stage, 200203, null, ago(2));
		choose(host, 200203, R.id.job_menu_action_btn);
		// At pickup, job 6004 asks for a form before the pickup can be cleared. Yes opens form
		// template 2, and the job stays at pickup.
		assertTrue(host.screenText(), host.screenText().contains("before the pickup"));
		host.click(R.id.prompt_yes_btn);
		FormActivity form = host.waitForActivity(FormActivity.class, 5000);
		assertNotNull(host.screenText(), form);
		assertEquals(6004, form.getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_PT_JOB_ID", -1));
		assertEquals(2, form.getIntent().getIntExtra("FormActivity.FORM_TEMPLATE_ID", -1));
		assertEquals(JobStatus.AT_PICKUP, JobsManager.getInstance().getJobById(6004).getJobStatus());
		assertFalse(wasSent(MessageType.CLEARPICKUP, 6004));
	}

	@Test
	public void cancelJobWithReasonReachesTheServerAndTheJobLeaves() throws Exception {
		receiveAllRuns(stage);
		startShift(stage);
		openJobList(stage, 1002);
		// One advance puts the job on route, and the cancel entry is then used from its menu.
		advance(stage, 100201, null, ago(2));
		choose(host, 100201, R.id.job_menu_cancel_job_btn);
		stage.select(R.id.cancel_job_dialog_cancellaion_codes, "PNA - Patient not available");
		host.type(R.id.cancel_job_dialog_desc, "Not home");
		host.click(R.id.cancel_job_dialog_cancel_job);

		JSONObject cancel = sent(stage, MessageType.PDA_TO_RMS_CANCEL_PTS_JOB, "JobId", 5004);
		// ReasonCodeID follows the cancellation code chosen.
		assertEquals(2, cancel.getInt("ReasonCodeID"));
		assertEquals("Not home", cancel.getString("ReasonCodeDesc"));
		assertEquals(11, cancel.getInt("VehicleId"));
		// Cancelling removes the job from JobsManager and its row from the list.
		assertNull(JobsManager.getInstance().getJobById(5004));
		assertNull(row(host, 100201));
	}

	@Test
	public void callAndNavigateCarryTheJobsNumberAndAddress() throws Exception {
		receiveAllRuns(stage);
		openJobList(stage, 1001);
		// Only intents recorded after this index are checked, so earlier launches are not counted.
		int before = host.outsideIntents.size();
		choose(host, 100101, R.id.job_menu_call_btn);
		// 100101 shows a list of numbers. Picking position 1 and pressing the positive button
		// sends the first call intent. 100103 calls straight away, with no dialog, giving the
		// second.
		AlertDialog numbers = (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
		numbers.getListView().performItemClick(null, 1, 1);
		numbers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog close before the next menu is opened.
		host.run(300);
		choose(host, 100103, R.id.job_menu_call_btn);

		address(100101);
		address(100104);
		List<Intent> sent = host.outsideIntents.subList(before, host.outsideIntents.size());
		// Four intents in all: two calls, then one navigation from each address tap. The first
		// navigation uses coordinates and the second uses a text query.
		assertEquals(4, sent.size());
		assertEquals(Intent.ACTION_CALL, sent.get(0).getAction());
		assertEquals("tel:07700900001", sent.get(0).getDataString());
		assertEquals("tel:01632960002", sent.get(1).getDataString());
		assertEquals(Intent.ACTION_VIEW, sent.get(2).getAction());
		assertEquals("geo:51.5072,-0.1276?q=51.5072,-0.1276", sent.get(2).getDataString());
		assertEquals("geo:0,0?q=NT3 4CD", sent.get(3).getDataString());
	}

	/** The pushed run 2002 (6003 forces mileage, 6004 a form before pickup), accepted on its screen. */
	private void pushChecksRun() throws Exception {
		stage.dispatch.push("run_checks");
		// Waits up to 60 s for the pushed run to reach the app and show its screen, then accepts
		// it.
		assertTrue(host.waitFor(() -> host.top() instanceof NewRunActivity, 60000));
		accept(host);
	}

	/** Expands the row, taps its address and Yes to navigate. */
	private void address(long itemId) {
		View row = row(host, itemId);
		// Expands the row so its address pins are laid out.
		row.findViewById(R.id.job_list_item_group_detail_selector).performClick();
		host.run(300);
		View pin = null;
		ViewGroup list = host.view(R.id.lvExp);
		// Scans the visible children for the pin whose content description is the item id. If
		// several match, the last one wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			View p = list.getChildAt(i).findViewById(R.id.job_group_item_child_Add_pin);
			if (p != null && String.valueOf(itemId).equals(String.valueOf(p.getContentDescription()))) pin = p;
		}
		((View) pin.getParent()).performClick();
		host.run(300);
		host.click(R.id.prompt_yes_btn);
		// Collapses the row again, so the list is as it was for the next lookup.
		row(host, itemId).findViewById(R.id.job_list_item_group_detail_selector).performClick();
		host.run(300);
	}

	/** Whether the row's menu offers this entry (the menu is then closed). */
	private boolean offered(long itemId, int menuItemId) {
		row(host, itemId).findViewById(R.id.job_menu_option_lyt).performClick();
		// step lets the popup be created before ShadowPopupMenu reads it. The second step lets the
		// dismiss take effect.
		host.step();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		boolean visible = popup.getMenu().findItem(menuItemId).isVisible();
		popup.dismiss();
		host.step();
		return visible;
	}

	/** The message shown refuses the step: the job's status message was never queued or sent. */
	private void refused(String why, MessageType type, int jobId) throws Exception {
		// Closing the message must leave the date-time dialog open, so the step can be tried again
		// with new input.
		assertTrue(host.screenText(), host.screenText().contains(why));
		host.click(R.id.display_msg_ok_btn);
		assertFalse(wasSent(type, jobId));
		assertNotNull(host.screenText(), host.view(R.id.dt_dialog_SetDateTime));
	}

	/** Whether a message of this type for the job is queued or has reached the stand-in. */
	private boolean wasSent(MessageType type, int jobId) throws Exception {
		// Checks the app's queue first, since a refused step must not even be queued. optInt gives
		// 0 when JobId is missing, so such messages never match a real job id.
		for (PDAMessageEntity m : MessageManager.getInstance().getAllMessages()) {
			if (m.getMsgType() == type && new JSONObject(m.getMsgData()).optInt("JobId") == jobId) return true;
		}
		for (DispatchServer.Msg m : stage.dispatch.received()) {
			if (m.type == type.getMessageTypeId() && m.json().optInt("JobId") == jobId) return true;
		}
		return false;
	}

	/**
	 * Uses the default time zone and minute precision, the same form as JobActionDt_str.
	 */
	private static String time(Date when) {
		return new SimpleDateFormat("dd/MM/yy HH:mm").format(when);
	}
}
