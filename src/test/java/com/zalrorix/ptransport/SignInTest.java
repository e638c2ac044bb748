/*
 * Checks the path from launch to the main menu and the rules behind it: the splash screen's
 * offline failure with its settings, retry and exit buttons, the update prompt, PIN checks per
 * vehicle, the API-level expiry warning, taking a drug box assigned to another vehicle, and the
 * daily inspection that must come before LOGIN. The network is switched off and on through
 * Robolectric's connectivity shadow, and splashUntil answers the splash screen's dialogs the way a
 * user would. The inspect helper writes inspections straight through the manager, and the session
 * tests reuse it.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.dbentities.VehicleInspectionEntity;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.DrugBoxListActivity;
import com.zalrorix.ptransport.ui.MainMenuActivity;
import com.zalrorix.ptransport.ui.SignInActivity;
import com.zalrorix.ptransport.ui.SoftwareUpdatePrompt;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class SignInTest {

	/**
	 * Milliseconds in an hour, used for the ages of inspections.
	 */
	private static final long HOUR = 3600000;

	private Stage stage;
	private Host host;
	/**
	 * The network info saved when going offline. setOnline(true) restores it, so it has to follow
	 * a setOnline(false).
	 */
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		stage.soap.setUpdateVersion("1.0.0");
		host = stage.host;
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void splashFailureOffersSettingsAndRetryStartsAgain() throws Exception {
		failSplashOffline();

		host.click(R.id.ssa_settings_btn);
		// The settings button opens the app-details settings screen for the app's own package, as
		// the last outside intent.
		Intent settings = host.outsideIntents.get(host.outsideIntents.size() - 1);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.zalrorix.ptransport", settings.getDataString());

		// The network is restored first, so that the retry gets past the failure to the sign-in
		// screen.
		setOnline(true);
		host.click(R.id.ssa_retry_btn);
		assertTrue(host.screenText(), splashUntil(() -> host.top() instanceof SignInActivity));
	}

	@Test
	public void splashExitStopsTheServiceAndEndsTheApp() throws Exception {
		failSplashOffline();
		host.click(R.id.ssa_exit_btn);
		host.click(R.id.prompt_yes_btn);

		assertTrue(host.waitFor(() -> host.exitStatus != null, 10000));
		// Exit status 2 from the splash screen, against 0 when quitting from sign-in.
		assertEquals(2, (int) host.exitStatus);
		assertTrue(shadowOf(host.service()).isStoppedBySelf());
	}

	@Test
	public void signInRefusesAWrongPinThenLogsInAfterTheForcedDailyInspection() throws Exception {
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
		stage.select(R.id.sign_in_vehicles_spinner, "AMB 011");
		// 2222 is the PIN of vehicle 212, so it is refused for AMB 011 and the PIN pad stays up.
		for (char digit : "2222".toCharArray()) host.clickText(String.valueOf(digit));
		assertTrue(host.waitFor(() -> host.screenText().contains("Incorrect PIN."), 3000));
		host.clickText("OK");
		assertTrue(host.view(R.id.sign_in_pin_scrollview).isShown());

		long[] loginSeen = {0};
		// A background thread records when LOGIN reaches the server. If the wait is interrupted,
		// the time stays 0 and the check against it fails.
		Thread watch = new Thread(() -> {
			try {
				stage.dispatch.waitFor(MessageType.LOGIN.getMessageTypeId(), 60000);
				loginSeen[0] = System.currentTimeMillis();
			} catch (InterruptedException e) {
			}
		});
		watch.start();
		assertNotNull(host.screenText(), stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));
		watch.join();

		// The thread has already seen LOGIN, so it is fetched with a zero wait.
		JSONObject login = stage.dispatch.waitFor(MessageType.LOGIN.getMessageTypeId(), 0).json();
		assertEquals(11, login.getInt("VehicleId"));
		assertEquals(5, login.getInt("DriverId"));
		assertEquals("5,6", login.getString("CrewMembers"));
		assertEquals("21", login.getString("DrugBoxIds"));
		List<VehicleInspectionEntity> done = inspections();
		// Sign-in forces exactly one inspection, on template 1, and it must be completed no later
		// than LOGIN arrived.
		assertEquals(1, done.size());
		assertEquals(1, done.get(0).getVehInsTemplateId());
		assertTrue(done.get(0).getVehInsCompletedDateTime().getTime() <= loginSeen[0]);
		// Notification -105 carries the state text, which must start with "Logged In".
		assertTrue(host.waitFor(() -> serviceNotification().startsWith("Logged In"), 5000));
		// The completed inspection is sent as a vehicle check for vehicle 11 on template 1.
		JSONObject check = stage.dispatch.waitFor(MessageType.VEHICLE_CHECK.getMessageTypeId(), 20000).json();
		assertEquals(11, check.getInt("InsVehicleId"));
		assertEquals(1, check.getInt("InsTemplateId"));
	}

	@Test
	public void splashUpdateButtonRunsTheUpdateCheckWhenValidationRequiresIt() throws Exception {
		// The server offers version 1.0.1, and the validation reply says the device is invalid and
		// needs the update.
		stage.soap.setUpdateVersion("1.0.1");
		stage.dispatch.validateReply.put("PDAIsValid", "false").put("PDARequiresUpdate", "true");
		stage.provision(Stage.DEVICE_ID).host.launch();
		assertTrue(host.screenText(), splashUntil(() -> host.screenText().contains("A software update is available. Download it now?")));
		// Cancelling the prompt leaves the splash screen's update button, which opens the update
		// screen with version 1.0.1 as an extra.
		host.click(R.id.prompt_cancel_btn);
		assertTrue(host.view(R.id.ssa_soft_update_btn).isShown());
		host.click(R.id.ssa_soft_update_btn);
		assertTrue(host.waitFor(() -> host.top() instanceof SoftwareUpdatePrompt, 20000));
		assertEquals("1.0.1", host.top().getIntent().getStringExtra("com.zalrorix.ptransport.ACTION_NEW_VERSION"));
	}

	@Test
	public void apiLevelWarningShowsAfterACorrectPinAndOkGoesOn() throws Exception {
		// The expiry 20990131000000 must appear as 31/01/99 in the warning. The warning shows over
		// the PIN pad and leads on to the crew step after OK.
		stage.dispatch.validateReply.put("ApiLevelExpsIn2Months", "true").put("ApiLevelExpiryDate", "20990131000000");
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
		stage.select(R.id.sign_in_vehicles_spinner, "AMB 011");
		for (char digit : "1111".toCharArray()) host.clickText(String.valueOf(digit));
		assertTrue(host.screenText(), host.waitFor(() -> host.screenText().contains("Software Expires Soon"), 3000));
		assertTrue(host.screenText().contains("This software version expires on 31/01/99."));
		assertTrue(host.view(R.id.sign_in_pin_scrollview).isShown());
		host.clickText("OK");
		assertTrue(host.waitFor(() -> host.view(R.id.sign_in_crew_scrollview).isShown(), 3000));
	}

	@Test
	public void drugBoxOfAnotherVehicleIsTakenOnlyAfterAsking() throws Exception {
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
		// AMB 012 is vehicle 212, and 2222 is its PIN. Jo Park becomes driver 7.
		stage.select(R.id.sign_in_vehicles_spinner, "AMB 012");
		for (char digit : "2222".toCharArray()) host.clickText(String.valueOf(digit));
		assertTrue(host.waitFor(() -> host.view(R.id.sign_in_crew_scrollview).isShown(), 5000));
		stage.select(R.id.sign_in_crew_members_spinner, "Jo Park");
		host.clickText("Add");
		host.click(R.id.sign_in_crew_members_continue_btn);
		ViewGroup boxes = host.view(R.id.sign_in_drug_boxes_items_lyt);

		stage.select(R.id.sign_in_drug_boxes_spinner, "Drug box A");
		host.clickText("Add");
		// Drug box A belongs to AMB 011, so adding it asks first. Cancel leaves the list empty,
		// and Yes adds one row.
		assertTrue(host.screenText(), host.screenText().contains("This drug box is assigned to vehicle AMB 011. Take it?"));
		host.click(R.id.prompt_cancel_btn);
		assertEquals(0, boxes.getChildCount());
		host.clickText("Add");
		host.click(R.id.prompt_yes_btn);
		assertEquals(1, boxes.getChildCount());
		host.click(R.id.sign_in_drug_boxes_continue_btn);
		stage.passInspection();

		assertNotNull(host.screenText(), host.waitForActivity(MainMenuActivity.class, 10000));
		JSONObject login = stage.dispatch.waitFor(MessageType.LOGIN.getMessageTypeId(), 20000).json();
		assertEquals(212, login.getInt("VehicleId"));
		assertEquals(7, login.getInt("DriverId"));
		assertEquals("21", login.getString("DrugBoxIds"));

		// Waits for vehicle 212's extra parameters and an empty outgoing queue before opening the
		// drug list.
		assertTrue(host.waitFor(() -> VehicleManager.getInstance().getVehicleById(212).hasReceivedExtraParam()
				&& MessageManager.getInstance().getAllOutgoingMessagesCount() == 0, 60000));
		host.clickText("Drugs");
		assertNotNull(host.waitForActivity(DrugBoxListActivity.class, 3000));
		ViewGroup list = host.view(R.id.dbla_drug_box_item_container_lyt);
		// Adds the second drug box row with Yes. The row counts as added once its menu image is
		// shown.
		list.getChildAt(1).findViewById(R.id.dbli_add_drug_box_img).performClick();
		host.run(500);
		host.click(R.id.prompt_yes_btn);
		assertTrue(host.waitFor(() -> list.getChildAt(1).findViewById(R.id.dbli_menu_option_img).isShown(), 20000));
	}

	@Test
	public void pinOpensOnlyItsOwnVehicle() throws Exception {
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
		ConfigManager config = ConfigManager.getInstance();

		// A PIN opens only the vehicle it belongs to. A swapped PIN, a wrong digit or an unknown
		// vehicle 99 are all refused.
		assertTrue(config.validateLogin(11, "1111"));
		assertTrue(config.validateLogin(212, "2222"));
		assertFalse(config.validateLogin(11, "2222"));
		assertFalse(config.validateLogin(11, "1112"));
		assertFalse(config.validateLogin(99, "1111"));
	}

	@Test
	public void dailyInspectionIsOverdueUnlessACrewMemberDidThisVehiclesCheckWithin24Hours() throws Exception {
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
		VehicleInspectionManager inspections = VehicleInspectionManager.getInstance();
		// The crew is 6 and 5, given in that order.
		List<Integer> crew = Arrays.asList(6, 5);

		assertTrue(inspections.isDailyVehicleInspectionOverdue(11, crew));
		// None of these counts: 25 hours is too old, template 2 is not the daily one, one is for
		// vehicle 12, one is not completed, and driver 7 is not in the crew.
		inspect(5, 11, 1, 25 * HOUR, true);
		inspect(5, 11, 2, HOUR, true);
		inspect(5, 12, 1, HOUR, true);
		inspect(5, 11, 1, HOUR, false);
		inspect(7, 11, 1, HOUR, true);
		assertTrue(inspections.isDailyVehicleInspectionOverdue(11, crew));
		// Template 1 on vehicle 11, completed by crew member 5 within 24 hours, ends the overdue
		// state for crew 6 and 5. It is still overdue for crew 6 and 8, which leaves member 5 out.
		inspect(5, 11, 1, 23 * HOUR, true);
		assertFalse(inspections.isDailyVehicleInspectionOverdue(11, crew));
		assertTrue(inspections.isDailyVehicleInspectionOverdue(11, Arrays.asList(6, 8)));
	}

	/** Stores an inspection of the vehicle on the template, started ago ms back, completed or not. */
	static void inspect(int driver, int vehicle, int template, long ago, boolean completed) {
		// Example: ago of 40 minutes gives a start 40 minutes back and, if completed, a completion
		// 39 minutes back, one minute after the start.
		VehicleInspectionEntity inspection = new VehicleInspectionEntity((short) template, "", driver, vehicle, null, false, (short) 0);
		inspection.setVehInsCreatedDateTime(new Date(System.currentTimeMillis() - ago));
		if (completed) inspection.setVehInsCompletedDateTime(new Date(System.currentTimeMillis() - ago + 60000));
		VehicleInspectionManager.getInstance().createOrUpdateVehicleInspectionEntity(inspection);
	}

	private List<VehicleInspectionEntity> inspections() throws Exception {
		return PdaApp.getDatabaseHelper().getVehicleInspectionDao().queryForAll();
	}

	private String serviceNotification() {
		// Reads the text of notification -105, or an empty string while no such notification is
		// posted.
		Notification n = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(-105);
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Launches with no network until the splash screen reports the failure with its buttons. */
	private void failSplashOffline() throws Exception {
		stage.provision(Stage.DEVICE_ID);
		setOnline(false);
		host.launch();
		assertTrue(host.screenText(), splashUntil(() -> host.view(R.id.ssa_retry_btn).isShown()));
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
		// The current info is saved only when going offline, so that going back online restores
		// what the device had.
		if (!online) network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}

	/** Runs the splash screen as a user does (OK on notices, the installation key when asked) until done holds. */
	private boolean splashUntil(BooleanSupplier done) {
		// Each poll clicks the positive button of every open AlertDialog and types the
		// installation key once into the key dialog. Polling goes on for up to 60 s until done
		// holds.
		boolean[] keyEntered = {false};
		return host.waitFor(() -> {
			for (Dialog d : host.dialogs()) {
				if (d instanceof AlertDialog) {
					((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				} else if (d.findViewById(R.id.sipd_desc) != null && !keyEntered[0]) {
					host.type(R.id.sipd_desc, Stage.INSTALLATION_KEY);
					host.click(R.id.sipd_ok);
					keyEntered[0] = true;
				}
			}
			return done.getAsBoolean();
		}, 60000);
	}
}
