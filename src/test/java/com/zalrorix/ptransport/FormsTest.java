/*
 * Fills in forms through the form screens and checks what reaches dispatch. The tests cover an ad
 * hoc form that uses each field type with a photo, validation of mandatory fields, a form a job
 * demands before pickup, and a form started from a responder job. Setup reuses VehicleChecksTest
 * to reach sign-in and to sign in. Sent messages are read back with VehicleChecksTest.sent, and
 * values flattens their Fields array into template field id to value. Field helpers find a form
 * row by its exact title and search inside it for a control of the wanted type. Menu helpers
 * scroll to a run item, open its popup and fire an entry.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.zalrorix.ptransport.dbentities.VehicleRunItemEntity;
import com.zalrorix.ptransport.entityManagers.JobsManager;
import com.zalrorix.ptransport.enums.JobStatus;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.FormActivity;
import com.zalrorix.ptransport.ui.FormSummaryActivity;
import com.zalrorix.ptransport.ui.JobListActivity;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.NewRunActivity;
import com.zalrorix.ptransport.ui.ResponderJobAlertActivity;
import com.zalrorix.ptransport.ui.ResponderJobListActivity;
import com.zalrorix.ptransport.ui.RunListActivity;
import com.zalrorix.ptransport.ui.VehicleShiftsActivity;
import com.zalrorix.ptransport.ui.controls.RunListItem;
import com.zalrorix.ptransport.ui.widgets.TickCrossCheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class FormsTest {

	private Stage stage;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// Building the stage and signing in are separate VehicleChecksTest calls; sign-in happens
		// only after the host is taken.
		stage = VehicleChecksTest.toSignIn();
		host = stage.host;
		VehicleChecksTest.signIn(stage);
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void adHocFormWithEveryFieldTypeReachesDispatchWithItsPhoto() throws Exception {
		newAdHocForm("Incident report");
		text("Summary", "Kerb strike");
		text("Details", "Nearside wheel hit kerb\nNo injury");
		text("People involved", "2");
		// DatePicker months count from 0, so month 0 is January and the field sends month 01 in
		// day/month/year form.
		find(field("Date"), DatePicker.class).updateDate(2026, 0, 15);
		TimePicker time = find(field("Time"), TimePicker.class);
		time.setHour(9);
		time.setMinute(30);
		// dateTime accepts the date dialog's default, so only the time part is checked below, as a
		// suffix of 10:45.
		dateTime("Reported at", 10, 45);
		// One tap ticks the first box, which is sent as true.
		tap(field("Police informed"), 0, 1);
		draw("Injuries");
		sign("Signature");
		select("Severity", "Moderate");
		assertTrue(host.screenText().contains("Fill in every section you can."));
		photo("Photo");
		// Box 0 is ticked, box 1 crossed with two taps, and box 2 ticked. They are sent in box
		// order as true,false,true.
		tap(field("Factors"), 0, 1);
		tap(field("Factors"), 1, 2);
		tap(field("Factors"), 2, 1);
		host.click(R.id.bottom_bar_fb_send_button);
		// An address without @ is refused with the validation toast, and the summary stays open
		// for the second try with a valid address.
		host.type(R.id.fsc_email_desc_txt, "fleet at example");
		host.click(R.id.fsc_send);
		assertEquals(host.app.getString(R.string.extra_email_validation_text), ShadowToast.getTextOfLatestToast());
		host.type(R.id.fsc_email_desc_txt, "fleet@example.org");
		host.click(R.id.fsc_send);

		// -1 in a job field means the form is tied to no job of that kind. The job and responder
		// tests below each fill in one of the two.
		JSONObject form = VehicleChecksTest.sent(stage, MessageType.SEND_COMPLETED_FORMS, j -> true).get(0);
		assertEquals(1, form.getInt("FormTemplateId"));
		assertEquals("-1", form.getString("FormTemplateCompletedJobId"));
		assertEquals("-1", form.getString("FormTemplateCompletedResJobId"));
		assertEquals(5, form.getInt("FormTemplateCompletedCrewId"));
		assertEquals(11, form.getInt("FormTemplateCompletedVehicleId"));
		assertEquals("fleet@example.org", form.getString("FormTemplateCompletedExtraEmail"));
		Map<String, String> values = values(form);
		assertEquals("Kerb strike", values.get("1"));
		assertEquals("Nearside wheel hit kerb\nNo injury", values.get("2"));
		assertEquals("2", values.get("3"));
		assertEquals("15/01/2026", values.get("4"));
		assertEquals("09:30", values.get("5"));
		assertTrue(values.get("6"), values.get("6").endsWith(" 10:45"));
		assertEquals("true", values.get("7"));
		// The drawing and signature values are only checked as non-empty.
		assertFalse(values.get("8").isEmpty());
		assertFalse(values.get("9").isEmpty());
		assertEquals("Moderate", values.get("10"));
		// Field 12 is the photo field and holds 1. The image goes in a separate
		// SEND_COMPLETED_FORM_IMAGES message named after that field, 12_1.jpg, and only the
		// leading Base64 characters of its data are checked.
		assertEquals("1", values.get("12"));
		assertEquals("true,false,true", values.get("13"));
		JSONObject image = VehicleChecksTest.sent(stage, MessageType.SEND_COMPLETED_FORM_IMAGES, j -> true).get(0);
		assertEquals(12, image.getInt("cf_TFId"));
		assertEquals("12_1.jpg", image.getString("cfImgFileName"));
		assertTrue(image.getString("cfImgData").startsWith("/9j/"));
		assertTrue(host.waitFor(() -> host.top() instanceof FormSummaryActivity, 3000));
		assertTrue(host.screenText().contains("Incident report completed: "));
	}

	@Test
	public void emptyMandatoryFieldsOfEveryKindRefuseTheForm() throws Exception {
		// A send with nothing filled highlights six fields. Checked and Dashboard photo are not
		// highlighted but fail the second send with their own text warnings, so validation runs in
		// two kinds.
		newAdHocForm("Vehicle handover");
		host.click(R.id.bottom_bar_fb_send_button);
		assertTrue(host.screenText(), host.screenText().contains("Please complete all highlighted fields"));
		for (String label : new String[]{"Handed to", "Keys returned", "Fuel level", "Handover time", "Damage", "Signed"}) {
			assertTrue(label, highlighted(label));
		}
		assertFalse(highlighted("Checked") || highlighted("Dashboard photo"));
		host.clickText("OK");

		text("Handed to", "Depot");
		// Keys returned is crossed and counts as filled. Checked has only box 0 ticked, so its box
		// 1 is still blank and produces the warning.
		tap(field("Keys returned"), 0, 2);
		tap(field("Checked"), 0, 1);
		select("Fuel level", "Half");
		dateTime("Handover time", 17, 0);
		draw("Damage");
		sign("Signed");
		host.click(R.id.bottom_bar_fb_send_button);
		String warnings = host.screenText();
		assertTrue(warnings, warnings.contains("[Checked] Each checkbox must be checked or crossed"));
		assertTrue(warnings, warnings.contains("[Dashboard photo] At least 1 photo(s) required"));
		assertFalse(highlighted("Handed to") || highlighted("Keys returned") || highlighted("Signed"));
		host.clickText("OK");

		tap(field("Checked"), 1, 2);
		photo("Dashboard photo");
		host.click(R.id.bottom_bar_fb_send_button);
		assertNotNull(host.screenText(), host.view(R.id.fsc_send));
		// This template shows no extra email box, so fsc_send sends without an address.
		assertFalse(host.view(R.id.fsc_email_desc_txt).isShown());
		host.click(R.id.fsc_send);
		// Field 42 is sent as false.
		assertEquals("false", values(VehicleChecksTest.sent(stage, MessageType.SEND_COMPLETED_FORMS, j -> true).get(0)).get("42"));
	}

	@Test
	public void formForcedBeforePickupLetsTheJobGoOnAndShowsUnderTheJob() throws Exception {
		startShift();
		stage.dispatch.push("run_checks");
		assertNotNull(host.waitForActivity(NewRunActivity.class, 60000));
		((View) host.view(R.id.new_run_accept_btn_txt).getParent()).performClick();
		assertNotNull(host.waitForActivity(MainMenuActivity.class, 5000));
		openJobList(2002);
		// Steps stamped 6 and then 4 minutes ago take job 6004 to AT_PICKUP. The next action is
		// then held back by the required form.
		advance(200203, -6);
		advance(200203, -4);
		assertEquals(JobStatus.AT_PICKUP, JobsManager.getInstance().getJobById(6004).getJobStatus());

		choose(200203, R.id.job_menu_action_btn);
		// The prompt names the required form, and yes opens it for this job.
		assertTrue(host.screenText(), host.screenText().contains("You are required to fill form [Patient transfer form] before the pickup"));
		host.click(R.id.prompt_yes_btn);
		assertNotNull(host.waitForActivity(FormActivity.class, 5000));
		text("Condition on arrival", "Comfortable");
		host.click(R.id.bottom_bar_fb_send_button);
		host.click(R.id.fsc_send);
		JSONObject form = VehicleChecksTest.sent(stage, MessageType.SEND_COMPLETED_FORMS, j -> true).get(0);
		assertEquals(2, form.getInt("FormTemplateId"));
		// The job id is sent as a string, 6004, tying the form to the job.
		assertEquals("6004", form.getString("FormTemplateCompletedJobId"));
		assertEquals("Comfortable", values(form).get("21"));
		// After sending, the app comes back to the job list, where the held-back action can be
		// tried again.
		assertNotNull(host.waitForActivity(JobListActivity.class, 5000));

		// The retried action now passes, stamped 2 minutes ago after the earlier 6 and 4, and
		// moves the job to CLEAR_PICKUP.
		advance(200203, -2);
		assertEquals(JobStatus.CLEAR_PICKUP, JobsManager.getInstance().getJobById(6004).getJobStatus());
		// The job's form entry opens a summary scoped to PT6004 that lists the completed form.
		choose(200203, R.id.job_menu_form_btn);
		assertNotNull(host.waitForActivity(FormSummaryActivity.class, 5000));
		assertTrue(host.screenText(), host.screenText().contains("Job: PT6004") && host.screenText().contains("Patient transfer form completed: "));
	}

	@Test
	public void responderJobFormCarriesTheResponderJob() throws Exception {
		stage.dispatch.push("responder_job");
		assertNotNull(host.waitForActivity(ResponderJobAlertActivity.class, 40000));
		host.clickText("Accept Job");
		assertNotNull(host.waitForActivity(MainMenuActivity.class, 5000));
		host.clickText("Responder Jobs");
		assertNotNull(host.waitForActivity(ResponderJobListActivity.class, 5000));
		// Opens the responder job's group menu; step lets the popup appear before pick checks the
		// entry.
		host.view(R.id.res_job_group_menu_option_lyt).performClick();
		host.step();
		pick(R.id.res_job_menu_form_btn);
		assertNotNull(host.waitForActivity(FormSummaryActivity.class, 5000));
		// The summary is scoped to RJ7001, so a form made from it is sent with ResJobId 7001 and
		// JobId -1.
		assertTrue(host.screenText().contains("Responder Job: RJ7001"));
		host.click(R.id.form_summary_new_form_btn);
		assertNotNull(host.waitForActivity(FormActivity.class, 5000));
		text("Findings", "Bruised hip, mobile");
		select("Outcome", "Treated");
		host.click(R.id.bottom_bar_fb_send_button);
		host.click(R.id.fsc_send);

		JSONObject form = VehicleChecksTest.sent(stage, MessageType.SEND_COMPLETED_FORMS, j -> true).get(0);
		assertEquals(3, form.getInt("FormTemplateId"));
		assertEquals("7001", form.getString("FormTemplateCompletedResJobId"));
		assertEquals("-1", form.getString("FormTemplateCompletedJobId"));
		assertEquals("Bruised hip, mobile", values(form).get("31"));
		assertEquals("Treated", values(form).get("32"));
	}

	/** Main menu Forms, New form, the template picked in the chooser. */
	private void newAdHocForm(String template) {
		host.clickText("Forms");
		assertNotNull(host.waitForActivity(FormSummaryActivity.class, 5000));
		host.click(R.id.form_summary_new_form_btn);
		stage.select(R.id.ftd_spinner, template);
		host.click(R.id.ftd_ok_btn);
		assertNotNull(host.waitForActivity(FormActivity.class, 5000));
	}

	/** The form's row for the field with this label. */
	private View field(String label) {
		// Matches the whole title, unlike the prefix match in DrugsTest, so labels such as Photo
		// and Dashboard photo cannot be confused.
		ViewGroup rows = host.view(R.id.formMainLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(R.id.fip_title_txt);
			if (label.equals(title.getText().toString())) return rows.getChildAt(i);
		}
		throw new IllegalStateException("no field " + label);
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) return (V) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void text(String label, String value) {
		// step lets any work posted by the text change run before the next action.
		find(field(label), EditText.class).setText(value);
		host.step();
	}

	private void select(String label, String item) {
		Spinner spinner = find(field(label), Spinner.class);
		// Items are compared with equals, so they must be the strings themselves. If several
		// match, the last one is selected.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
		}
		host.step();
	}

	/** Taps the index-th tick box of a field: once ticks it, twice crosses it. */
	private void tap(View field, int index, int taps) {
		// The holder's children are the field's tick boxes in order, so index picks one.
		LinearLayout boxes = field.findViewById(R.id.fip_control_holder);
		for (int i = 0; i < taps; i++) ((TickCrossCheckBox) boxes.getChildAt(index)).performClick();
		host.step();
	}

	/** The field's date-time button: today in the date dialog, then this time in the time dialog. */
	private void dateTime(String label, int hour, int minute) {
		// Each dialog is taken as the newest in host.dialogs(), so the 300 ms pauses must let it
		// open first. The date dialog is accepted as shown, then the time dialog that follows is
		// set and accepted.
		find(field(label), Button.class).performClick();
		host.run(300);
		DatePickerDialog date = (DatePickerDialog) newest();
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
		TimePickerDialog time = (TimePickerDialog) newest();
		time.updateTime(hour, minute);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		host.run(300);
	}

	private void draw(String label) {
		find(field(label), Button.class).performClick();
		host.run(300);
		// The same stage.sign stroke is used on the diagram panel here and on the signature view
		// in sign.
		stage.sign(host.view(R.id.hedgehogDiagramPanel1));
		host.click(R.id.fdd_ok_btn);
	}

	private void sign(String label) {
		find(field(label), Button.class).performClick();
		host.run(300);
		stage.sign(host.view(R.id.form_signature));
		host.click(R.id.fsd_ok_btn);
	}

	private void photo(String label) {
		field(label).findViewById(R.id.take_photo_card).performClick();
		host.run(300);
	}

	private boolean highlighted(String label) {
		// Highlighted only when the placeholder's background is a ColorDrawable of exactly the
		// highlight color.
		ColorDrawable bg = (ColorDrawable) field(label).findViewById(R.id.fip_placeholder_panel).getBackground();
		return bg.getColor() == ContextCompat.getColor(host.app, R.color.form_item_placeholder_highlight_bg);
	}

	private Dialog newest() {
		return host.dialogs().get(host.dialogs().size() - 1);
	}

	private static Map<String, String> values(JSONObject form) throws Exception {
		Map<String, String> values = new HashMap<>();
		JSONArray fields = form.getJSONArray("Fields");
		for (int i = 0; i < fields.length(); i++) {
			// optString gives an empty string for a field with no value, so a missing value reads
			// as "" instead of throwing. Keys are the ids as strings, such as "42".
			values.put(fields.getJSONObject(i).getString("FormTemplateFieldId"), fields.getJSONObject(i).optString("FormTemplateFieldValueOrImage"));
		}
		return values;
	}

	/** Main menu Shifts: the day's shift started now; back to the menu. */
	private void startShift() {
		// Unlike DrugsTest's version, this one does not wait for the actual-times button, and it
		// leaves through the footer's return button.
		host.clickText("Shifts");
		assertNotNull(host.waitForActivity(VehicleShiftsActivity.class, 5000));
		host.click(R.id.vs_actual_times_btn);
		host.click(R.id.prompt_set_btn);
		if (host.view(R.id.prompt_yes_btn) != null) host.click(R.id.prompt_yes_btn);
		host.run(300);
		host.click(R.id.footer_return);
		assertNotNull(host.waitForActivity(MainMenuActivity.class, 5000));
	}

	/** Main menu Jobs, then the run's row. */
	private void openJobList(int runId) {
		host.clickText("Jobs");
		RunListActivity runs = host.waitForActivity(RunListActivity.class, 5000);
		LinearLayout container = runs.findViewById(R.id.runDetailContainer);
		for (int i = 0; i < container.getChildCount(); i++) {
			RunListItem item = (RunListItem) container.getChildAt(i);
			// Only rows whose run id matches are clicked, on the view three levels in: child 0 of
			// child 0 of the item's first child.
			if (item.GetRunId() == runId) ((ViewGroup) ((ViewGroup) item.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		}
		assertNotNull(host.waitForActivity(JobListActivity.class, 5000));
	}

	/** Taps a run item's menu button and picks an entry. */
	private void choose(long itemId, int menuItemId) {
		ExpandableListView list = host.view(R.id.lvExp);
		// Selecting the matching group first brings its row among the list's laid-out children.
		// The row whose menu option has a content description equal to the id is then clicked.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (((VehicleRunItemEntity) list.getExpandableListAdapter().getGroup(g)).getItemId() == itemId) {
				list.setSelectedGroup(g);
				host.step();
			}
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View option = list.getChildAt(i).findViewById(R.id.job_menu_option_lyt);
			if (option != null && String.valueOf(itemId).equals(String.valueOf(option.getContentDescription()))) option.performClick();
		}
		host.step();
		pick(menuItemId);
	}

	private void pick(int menuItemId) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(menuItemId);
		// Fails with the entry's title when the menu hides it, before the entry is run.
		assertTrue(item.getTitle() + " not offered", item.isVisible());
		popup.getMenu().performIdentifierAction(menuItemId, 0);
		host.run(300);
	}

	/** The item's next status, at this many minutes from now. */
	private void advance(long itemId, int minutes) {
		// Callers pass negative offsets that grow towards zero (-6, -4, -2), so each status is
		// stamped in the past and later than the one before.
		choose(itemId, R.id.job_menu_action_btn);
		assertNotNull(host.screenText(), host.view(R.id.dt_dialog_SetDateTime));
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		TimePicker time = host.view(R.id.dt_dialog_TimePicker);
		time.setHour(at.get(Calendar.HOUR_OF_DAY));
		time.setMinute(at.get(Calendar.MINUTE));
		host.click(R.id.dt_dialog_SetDateTime);
	}
}
