/*
 * Drives the vehicle inspection, inventory check, shift and fuel screens end to end, each test in
 * a fresh process, and asserts on the JSON bodies the dispatch server receives. UI tests begin
 * with start() or signIn(), which fill stage and host; the overdue-rule test works through the
 * managers and config directly and never builds a stage, which is why tearDown checks for null.
 * The static helpers take the stage as a parameter. The instance helpers press footer_next, tap
 * status blocks and inventory tick boxes, pick times and read the inventory reminder notification.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.ptransport.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionItemManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.ptransport.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.FuelEntryActivity;
import com.zalrorix.ptransport.ui.InventoryGalleryActivity;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.Settings;
import com.zalrorix.ptransport.ui.VehicleInspectionActivity;
import com.zalrorix.ptransport.ui.VehicleInspectionSummary;
import com.zalrorix.ptransport.ui.VehicleInventoryActivity;
import com.zalrorix.ptransport.ui.VehicleInventorySummary;
import com.zalrorix.ptransport.ui.VehicleShiftsActivity;
import com.zalrorix.ptransport.utils.NotificationUtils;
import com.zalrorix.ptransport.utils.ParseUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.dispatch.DispatchServer;
import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class VehicleChecksTest {

	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms; being a long, sums such as signed + 7 * DAY are also
	 * computed in long.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private Stage stage;
	private Host host;

	@After
	public void tearDown() throws Exception {
		if (stage != null) stage.stop();
	}

	@Test
	public void inspectionWithAdvisedAndFailedItemsSendsReportAndPhoto() throws Exception {
		signIn();
		openInspectionSummary();
		host.click(R.id.vis_new_inspection_btn);
		stage.select(R.id.svt_spinner, "Daily check");
		host.click(R.id.svt_ok_btn);
		assertNotNull(host.waitForActivity(VehicleInspectionActivity.class, 5000));

		// The first item is advised and given a comment, which the next press accepts.
		status(R.id.vi_item_status_advise_layout);
		host.type(R.id.vi_item_comments_txt, "Tread low");
		next();
		// The second item is failed with no comment, so the next press is refused and the screen
		// stays on that item with the empty-comment toast.
		status(R.id.vi_item_status_fail_layout);
		next();
		assertRefused("2.Lights", R.string.vehicle_inspection_empty_comment);
		host.type(R.id.vi_item_comments_txt, "Left bulb out");
		next();
		// The third item is failed without a photo and is refused for the missing photo, even
		// though no comment was typed.
		status(R.id.vi_item_status_fail_layout);
		next();
		assertRefused("3.Bodywork", R.string.vehicle_inspection_empty_photo);
		host.click(R.id.vi_item_take_photo_btn);
		next();
		// Marks the vehicle as damaged, which needs a drawing on the damage diagram before the
		// page can be left.
		host.click(R.id.vid_damaged_label);
		stage.sign(host.view(R.id.hedgehogDiagramPanel1));
		next();
		stage.sign(host.view(R.id.daily_vehicle_inspection_signature));
		host.type(R.id.daily_vehicle_inspection_mileage, "1200");
		next();

		// Only the report with InsHasFailed set is taken; an advised item maps to status 2 and a
		// failed one to status 3 in the Items array.
		JSONObject check = sent(MessageType.VEHICLE_CHECK, j -> j.getBoolean("InsHasFailed")).get(0);
		assertEquals(1200, check.getInt("InsMileage"));
		assertEquals(1, check.getInt("InsTemplateId"));
		assertFalse(check.getBoolean("InsNoDamage"));
		assertFalse(check.getString("InsDamageImg").isEmpty());
		assertFalse(check.getString("InsSignatureImg").isEmpty());
		JSONArray items = check.getJSONArray("Items");
		assertEquals(2, items.getJSONObject(0).getInt("InsItemStatus"));
		assertEquals("Tread low", items.getJSONObject(0).getString("InsItemComments"));
		assertEquals(3, items.getJSONObject(1).getInt("InsItemStatus"));
		assertEquals("Left bulb out", items.getJSONObject(1).getString("InsItemComments"));
		assertTrue(items.getJSONObject(2).getBoolean("InsItemHasPhoto"));
		List<JSONObject> images = sent(MessageType.VEHICLE_CHECK_IMAGE, j -> true);
		assertEquals(1, images.size());
		// InsIndex names the third item and InsImgIndex its first photo.
		assertEquals("3", images.get(0).getString("InsIndex"));
		assertEquals("1", images.get(0).getString("InsImgIndex"));
		assertTrue(images.get(0).getString("InsImgData").startsWith("/9j/"));
	}

	@Test
	public void eachItemStatusForcesOnlyTheCommentOrPhotoItsTemplateAsksFor() throws Exception {
		signIn();
		openInspectionSummary();
		host.click(R.id.vis_new_inspection_btn);
		stage.select(R.id.svt_spinner, "Weekly check");
		host.click(R.id.svt_ok_btn);
		assertNotNull(host.waitForActivity(VehicleInspectionActivity.class, 5000));

		// Each row holds the item title, a status that must be refused, what that status lacks
		// (comment or photo), and a status that is then accepted for that item.
		String[][] cases = {
				{"1.Mirrors", "pass", "comment", "advise"},
				{"2.Wipers", "pass", "photo", "advise"},
				{"3.Horn", "advise", "comment", "fail"},
				{"4.Seats", "advise", "photo", "fail"}};
		for (String[] c : cases) {
			status(block(c[1]));
			next();
			assertRefused(c[0], c[2].equals("comment") ? R.string.vehicle_inspection_empty_comment : R.string.vehicle_inspection_empty_photo);
			status(block(c[3]));
			next();
			// The item title leaving the screen shows the accepted status moved the check on.
			assertFalse(c[0] + " " + c[3], host.screenText().contains(c[0]));
		}
		// After the four items the signature page shows; quitting with delete returns to the
		// summary.
		assertTrue(host.view(R.id.daily_vehicle_inspection_signature).isShown());
		host.click(R.id.footer_return);
		host.click(R.id.qs_prompt_quit_delete_btn);
		assertNotNull(host.waitForActivity(VehicleInspectionSummary.class, 5000));
	}

	@Test
	public void pastInspectionOpensReadOnlyAndUnfinishedOneResumes() throws Exception {
		signIn();
		openInspectionSummary();
		ViewGroup past = host.view(R.id.vis_past_inspections_content);
		// The past-inspections list is read at child index 1 and must be a daily check.
		TextView first = (TextView) past.getChildAt(1);
		assertTrue(first.getText().toString(), first.getText().toString().startsWith("-Daily check by: Alex Hart on: "));
		// Gives the second item of the first completed inspection for vehicle 11 a comment before
		// opening it, so the read-only view has a comment to show.
		int pastId = VehicleInspectionManager.getInstance().getAllCompletedInspectionsForVehicle(11, Arrays.asList(5, 6)).get(0).getVehInsId();
		VehicleInspectionItemEntity commented = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(pastId).get(1);
		commented.setVehInsItemComments("Offside headlamp not working");
		VehicleInspectionItemManager.getInstance().createOrUpdateVehicleInspectionItem(commented);
		first.performClick();
		assertNotNull(host.waitForActivity(VehicleInspectionActivity.class, 5000));
		// On each of the three items, only item 2 shows its comment box, status blocks take no
		// clicks and the photo button is hidden.
		for (int item = 1; item <= 3; item++) {
			assertTrue(host.screenText().contains(item + "."));
			assertEquals(item == 2, host.view(R.id.vi_item_comments_txt_input_lyt).isShown());
			assertFalse(host.view(R.id.vi_item_status_fail_layout).findViewById(R.id.vi_item_status_main_layout).isClickable());
			assertFalse(host.view(R.id.vi_item_take_photo_btn).isShown());
			next();
		}
		// The damage and mileage pages are disabled as well, and the last next returns to the
		// summary.
		assertFalse(host.view(R.id.vid_no_damage_chk).isEnabled());
		next();
		assertFalse(host.view(R.id.daily_vehicle_inspection_mileage).isEnabled());
		next();
		assertNotNull(host.waitForActivity(VehicleInspectionSummary.class, 5000));

		host.click(R.id.vis_new_inspection_btn);
		stage.select(R.id.svt_spinner, "End of shift check");
		host.click(R.id.svt_ok_btn);
		assertNotNull(host.waitForActivity(VehicleInspectionActivity.class, 5000));
		// An unfinished end-of-shift check saved after its first item turns the summary button
		// into the continue text and reopens at item 2.
		status(R.id.vi_item_status_pass_layout);
		next();
		host.click(R.id.footer_return);
		host.click(R.id.qs_prompt_quit_save_btn);
		assertNotNull(host.waitForActivity(VehicleInspectionSummary.class, 5000));
		assertEquals(host.app.getString(R.string.vehicle_inspection_continue), ((TextView) host.view(R.id.vis_new_inspection_btn)).getText().toString());
		host.click(R.id.vis_new_inspection_btn);
		assertNotNull(host.waitForActivity(VehicleInspectionActivity.class, 5000));
		assertTrue(host.screenText(), host.screenText().contains("2.Fuel above a quarter"));
	}

	@Test
	public void inventoryCheckIsRemindedWhenDueSentWithPhotoAndMovesTheDueDateOn() throws Exception {
		// The forced inventory check and 7 due days are set in Settings before sign-in.
		start();
		openSettings();
		host.click(R.id.settings_force_inventory_check_chk);
		host.type(R.id.settings_inventory_check_due_days_txt, "7");
		host.click(R.id.footer_return);
		signIn(stage);

		// Calls the service's overdue check directly, then waits up to 30 s for the reminder to be
		// posted.
		host.service().checkVehicleInventoryCheckOverdue();
		assertTrue(host.waitFor(() -> reminder() != null, 30000));
		assertEquals("Patient Transport - Inventory Check Due", shadowOf(reminder()).getContentTitle().toString());

		host.clickText("Vehicle Checks");
		host.click(R.id.svc_inventory_check);
		host.click(R.id.svc_ok_btn);
		assertNotNull(host.waitForActivity(VehicleInventorySummary.class, 5000));
		host.click(R.id.vinvs_new_inventory_btn);
		assertNotNull(host.waitForActivity(VehicleInventoryActivity.class, 5000));
		// Next with nothing ticked is refused with the all-items prompt.
		next();
		assertTrue(host.screenText(), host.screenText().contains("Please make sure all items have been checked before continuing"));
		// Rows 0 and 1 are ticked once and row 2 crossed with two taps; the minus press and its
		// confirmation lead to ItemQtyActual 0 for that item in the sent check.
		tick(0, 1);
		tick(1, 1);
		tick(2, 2);
		host.click(R.id.dnp_minus_btn);
		host.click(R.id.prompt_yes_btn);
		// The check is refused until at least one photo is attached, and the photo is then taken
		// on row 1.
		next();
		assertTrue(host.screenText(), host.screenText().contains("at least one photo attached"));
		host.clickText("OK");
		row(1).findViewById(R.id.vinv_item_photo_taken_btn).performClick();
		host.run(300);
		// Saved, then reopened from the reminder: the check's photo shows in its gallery
		host.click(R.id.footer_return);
		host.click(R.id.qs_prompt_quit_save_btn);
		assertNotNull(host.waitForActivity(VehicleInventorySummary.class, 5000));
		// The reminder is raised again and tapped, and must reopen the saved check with its photo.
		host.service().checkVehicleInventoryCheckOverdue();
		host.tapNotification(NotificationUtils.NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE);
		assertNotNull(host.waitForActivity(VehicleInventoryActivity.class, 5000));
		row(1).findViewById(R.id.vinv_item_photo_taken_btn).performClick();
		host.run(300);
		// The view-photo menu action on row 1's popup must open the gallery and leave it running.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.vinv_item_view_photo_btn, 0);
		host.run(300);
		assertTrue(host.screenText(), host.top() instanceof InventoryGalleryActivity && !host.top().isFinishing());
		host.top().onBackPressed();
		assertNotNull(host.waitForActivity(VehicleInventoryActivity.class, 5000));
		next();
		host.type(R.id.vinv_notes, "Blanket torn");
		next();
		// The signature page refuses to finish unsigned, showing the please-sign toast and keeping
		// the activity open.
		next();
		assertEquals("Please sign.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.screenText(), host.top() instanceof VehicleInventoryActivity && !host.top().isFinishing());
		stage.sign(host.view(R.id.vinv_sign_signature));
		// The signing time is taken just before the final next, so the due-date window below is
		// measured from it.
		long signed = System.currentTimeMillis();
		next();

		JSONObject check = sent(MessageType.VEHICLE_INVENTORY_CHECK, j -> true).get(0);
		assertEquals(11, check.getInt("CheckVehicleId"));
		assertEquals("Blanket torn", check.getString("CheckComments"));
		assertEquals(1, check.getInt("CheckImageCount"));
		JSONArray items = check.getJSONArray("Items");
		assertEquals("First aid kit", items.getJSONObject(2).getString("ItemName"));
		assertEquals(3, items.getJSONObject(2).getInt("ItemId"));
		assertEquals(0, items.getJSONObject(2).getInt("ItemQtyActual"));
		JSONObject image = sent(MessageType.VEHICLE_INVENTORYCHECK_IMAGE, j -> true).get(0);
		assertEquals("2_1.jpg", image.getString("VICImageFileName"));
		assertTrue(image.getString("VICImageData").startsWith("/9j/"));
		long due = ConfigManager.getInstance().getVehInventoryCheckDueDt(host.app).getTime();
		// The new due date must be 7 days after signing, give or take 2 minutes: 7 * DAY =
		// 604,800,000 ms, so due lies between signed + 604,680,000 and signed + 604,920,000.
		assertTrue(due > signed + 7 * DAY - 120000 && due < signed + 7 * DAY + 120000);

		// Sending the check clears the reminder and vehicle 11 is no longer overdue.
		assertNull(reminder());
		assertFalse(VehicleInventoryCheckManager.getInstance().isVehicleInventoryCheckOverdue(11));
	}

	@Test
	public void inventoryIsOverdueOnlyWhenForcedAndPastItsDueDateOrDueDays() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		VehicleInventoryCheckManager checks = VehicleInventoryCheckManager.getInstance();
		Context app = RuntimeEnvironment.getApplication();
		// Adds one inventory item before the overdue rules are checked.
		VehicleInventoryItemManager.getInstance().createOrUpdate(new VehicleInventoryItemEntity("Blankets", 4, false, (short) 1));
		String yesterday = ParseUtils.formatDateTime(new Date(System.currentTimeMillis() - DAY));
		String tomorrow = ParseUtils.formatDateTime(new Date(System.currentTimeMillis() + DAY));

		// A past due date alone does not make vehicle 11 overdue; it becomes overdue once due days
		// are set to 7.
		config.setVehInventoryCheckDueDt(app, yesterday, true);
		assertFalse(checks.isVehicleInventoryCheckOverdue(11));
		config.setInventoryCheckDueDays(app, 7);
		assertTrue(checks.isVehicleInventoryCheckOverdue(11));
		// Moving the date to tomorrow and back to yesterday leaves it not overdue, so the result
		// depends on the order of these settings and not only on the last date.
		config.setVehInventoryCheckDueDt(app, tomorrow, true);
		config.setVehInventoryCheckDueDt(app, yesterday, true);
		assertFalse(checks.isVehicleInventoryCheckOverdue(11));

		// With an empty date and false, a vehicle is overdue until a completed check is stored for
		// it: vehicle 11 then is not, vehicle 12 still is.
		config.setVehInventoryCheckDueDt(app, "", false);
		assertTrue(checks.isVehicleInventoryCheckOverdue(11));
		VehicleInventoryCheckEntity done = checks.CreateVehicleInventoryCheck(11);
		done.setVehInvCheckCompletedDateTime(new Date());
		checks.createOrUpdate(done);
		assertFalse(checks.isVehicleInventoryCheckOverdue(11));
		assertTrue(checks.isVehicleInventoryCheckOverdue(12));

		// With an empty date and true, the forced flag reads false and vehicle 12 stops being
		// overdue.
		config.setVehInventoryCheckDueDt(app, "", true);
		assertFalse(config.isVehicleInventoryCheckForced());
		assertFalse(checks.isVehicleInventoryCheckOverdue(12));
	}

	@Test
	public void shiftStartBreakAndEndReachDispatchAndShowOnTheCard() throws Exception {
		signIn();
		host.clickText("Shifts");
		assertNotNull(host.waitForActivity(VehicleShiftsActivity.class, 5000));

		// The first actual-times pick sets the start, so the card shows N/A for the end until the
		// second pick.
		host.click(R.id.vs_actual_times_btn);
		pickTime(R.id.vsd_time_pick_img_btn, 8, 0);
		host.click(R.id.prompt_set_btn);
		host.click(R.id.prompt_yes_btn);
		assertShows(R.id.vs_actual_times, "08:00 - N/A");
		// The first add-break sets the break start and the second sets its end.
		host.click(R.id.vs_add_break_btn);
		pickTime(R.id.vsb_time_pick_img_btn, 10, 0);
		host.click(R.id.prompt_set_btn);
		assertShows(R.id.vs_break_times, "10:00 - N/A");
		host.click(R.id.vs_add_break_btn);
		pickTime(R.id.vsb_time_pick_img_btn, 10, 30);
		host.click(R.id.prompt_set_btn);
		assertShows(R.id.vs_break_times, "10:00 - 10:30");
		host.click(R.id.vs_actual_times_btn);
		pickTime(R.id.vsd_time_pick_img_btn, 16, 0);
		host.click(R.id.prompt_set_btn);
		host.click(R.id.prompt_yes_btn);
		assertShows(R.id.vs_actual_times, "08:00 - 16:00");

		// Only the shift update carrying ShiftEndDt is checked for both times.
		List<JSONObject> updates = sent(MessageType.SEND_VEHICLE_SHIFT_UPDATE, j -> j.has("ShiftEndDt"));
		assertEquals(1, updates.get(0).getInt("ShiftId"));
		assertTrue(updates.get(0).getString("ShiftStartDt").endsWith(" 08:00"));
		assertTrue(updates.get(0).getString("ShiftEndDt").endsWith(" 16:00"));
		JSONObject breakEnd = sent(MessageType.SEND_VEHICLE_SHIFT_BREAK, j -> j.has("ShiftBrEndDt")).get(0);
		assertTrue(breakEnd.getString("ShiftBrStartDt").endsWith(" 10:00"));
		assertTrue(breakEnd.getString("ShiftBrEndDt").endsWith(" 10:30"));
		// Exactly two shift updates and two break messages arrive: one for each start and one for
		// each end.
		assertEquals(2, sent(MessageType.SEND_VEHICLE_SHIFT_UPDATE, j -> true).size());
		assertEquals(2, sent(MessageType.SEND_VEHICLE_SHIFT_BREAK, j -> true).size());
	}

	@Test
	public void fuelEntryNeedsThePhotoTheSettingForcesAndReachesDispatch() throws Exception {
		start();
		openSettings();
		// Enabled_Force_Image makes a photo required before a fuel entry can be sent.
		stage.select(R.id.settings_fuel_entry_spinner, "Enabled_Force_Image");
		host.click(R.id.footer_return);
		signIn(stage);
		host.clickText("Fuel");
		assertNotNull(host.waitForActivity(FuelEntryActivity.class, 5000));

		host.type(R.id.fuel_entry_mileage_txt, "15230");
		host.type(R.id.fuel_entry_litres_txt, "42.5");
		host.type(R.id.fuel_entry_amt_txt, "61.20");
		// Send without a photo is refused with the image prompt toast, and the fuel screen stays
		// on top.
		host.clickText("Send");
		assertEquals(host.app.getString(R.string.fuel_entry_validation_image_prompt), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof FuelEntryActivity);
		((View) host.view(R.id.fu_item_take_photo_lbl).getParent()).performClick();
		// Gives the photo 300 ms to be handled before Send is pressed again.
		host.run(300);
		host.clickText("Send");

		JSONObject fuel = sent(MessageType.FUEL_ENTRY, j -> true).get(0);
		assertEquals(11, fuel.getInt("VehicleId"));
		assertEquals("5", fuel.getString("CrewId"));
		assertEquals("15230", fuel.getString("Mileage"));
		assertEquals("42.5", fuel.getString("Litres"));
		assertEquals("61.20", fuel.getString("Amt"));
		assertTrue(fuel.getString("ImageData").startsWith("/9j/"));
		// A sent entry returns to the main menu.
		assertTrue(host.top() instanceof MainMenuActivity);
	}

	/** The device's storage as a phone has it: mounted, with room for photos. */
	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1,048,576 blocks with 524,288 free and 524,288 available for the storage
		// directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	/** A fresh device at the sign-in screen, with no newer version on offer. */
	static Stage toSignIn() throws Exception {
		mountStorage();
		Stage stage = new Stage();
		stage.soap.setUpdateVersion("1.0.0");
		assertNotNull(stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { }));
		return stage;
	}

	/**
	 * Signs in as AMB 011 with Alex Hart driving and Sam Reed, past the volume prompt, until the
	 * extra parameters the login brings (inventory items, shifts, forms) are stored.
	 */
	static void signIn(Stage stage) throws Exception {
		assertNotNull(stage.host.screenText(), stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));
		// The volume prompt is cancelled only when its seek bar is shown.
		if (stage.host.view(R.id.vcp_seek_bar) != null) stage.host.click(R.id.prompt_cancel_btn);
		// Waits up to 20 s for the inventory items that sign-in loads.
		assertTrue(stage.host.waitFor(() -> VehicleInventoryItemManager.getInstance().hasAnyInventoryItem(), 20000));
	}

	private void signIn() throws Exception {
		start();
		signIn(stage);
	}

	private void start() throws Exception {
		stage = toSignIn();
		host = stage.host;
	}

	/** The sign-in screen's menu, Settings, the settings PIN. */
	private void openSettings() {
		host.click(R.id.bottom_bar_fb_menu_button);
		host.click(R.id.bs_sign_in_settings);
		// Gives the PIN dialog a second to open before typing.
		host.run(1000);
		host.type(R.id.sipd_desc, "2469");
		host.click(R.id.sipd_ok);
		assertNotNull(host.waitForActivity(Settings.class, 5000));
	}

	private void openInspectionSummary() {
		host.clickText("Vehicle Checks");
		host.click(R.id.svc_daily_check);
		host.click(R.id.svc_ok_btn);
		assertNotNull(host.waitForActivity(VehicleInspectionSummary.class, 5000));
	}

	private static int block(String status) {
		// Any string other than pass or fail maps to the advise block.
		return status.equals("pass") ? R.id.vi_item_status_pass_layout
				: status.equals("fail") ? R.id.vi_item_status_fail_layout : R.id.vi_item_status_advise_layout;
	}

	/** Taps a status block (pass, fail or advise) of the item on screen. */
	private void status(int block) {
		// Finds the block on the top activity, clicks its inner main layout, then runs 200 ms so
		// the screen updates.
		host.top().findViewById(block).findViewById(R.id.vi_item_status_main_layout).performClick();
		host.run(200);
	}

	private void assertRefused(String item, int message) {
		// The item title still on screen shows the page did not move, and the latest toast must be
		// the expected refusal.
		assertTrue(host.screenText(), host.screenText().contains(item));
		assertEquals(host.app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private void next() {
		host.click(R.id.footer_next);
	}

	private View row(int index) {
		// The index counts the children of veh_inventory_content.
		return ((ViewGroup) host.view(R.id.veh_inventory_content)).getChildAt(index);
	}

	/** Taps an inventory row's tick box: once ticks it, twice crosses it. */
	private void tick(int index, int taps) {
		ViewGroup box = row(index).findViewById(R.id.inv_item_container_lyt);
		for (int i = 0; i < taps; i++) {
			// The tick box is the container's last child; each tap runs 300 ms so the next tap
			// sees the new state.
			box.getChildAt(box.getChildCount() - 1).performClick();
			host.run(300);
		}
	}

	private void assertShows(int id, String text) {
		// Polls up to 3 s for the exact text.
		assertTrue(host.screenText(), host.waitFor(() -> text.equals(((TextView) host.view(id)).getText().toString()), 3000));
	}

	private void pickTime(int pickButton, int hour, int minute) {
		host.click(pickButton);
		// Every open TimePickerDialog is set to the time and confirmed.
		for (Dialog d : host.dialogs()) {
			if (d instanceof TimePickerDialog) {
				((TimePickerDialog) d).updateTime(hour, minute);
				((TimePickerDialog) d).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
			}
		}
		host.run(300);
	}

	private android.app.Notification reminder() {
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no notification with the inventory-due id is posted.
		return shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_VEHICLE_INVENTORY_CHECK_DUE);
	}

	private List<JSONObject> sent(MessageType type, Match match) {
		return sent(stage, type, match);
	}

	/**
	 * The bodies of the messages of this type the stand-in received that match, waiting for one
	 * (queued messages that do not wake the writer go one per 10 s tick).
	 */
	static List<JSONObject> sent(Stage stage, MessageType type, Match match) {
		List<JSONObject> found = new ArrayList<>();
		stage.host.waitFor(() -> {
			// The list is rebuilt on each poll, so a message is never counted twice.
			found.clear();
			for (DispatchServer.Msg m : stage.dispatch.received()) {
				try {
					// Exceptions from match or json() are wrapped so they can leave the lambda.
					if (m.type == type.getMessageTypeId() && match.test(m.json())) found.add(m.json());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return !found.isEmpty();
		}, 45000);
		// The failure message names the type that never arrived.
		assertFalse(type + " not received", found.isEmpty());
		return found;
	}

	/**
	 * A predicate whose test may throw, so JSONObject getters with checked exceptions can be used
	 * in match lambdas.
	 */
	interface Match {
		boolean test(JSONObject j) throws Exception;
	}
}
