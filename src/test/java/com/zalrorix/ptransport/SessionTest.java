/*
 * Checks what a session can do around sign-in: reload parameters from the sign-in menu, open
 * settings with a PIN, quit, log off through the pre-logoff inspection, be refused log-off in
 * three cases, apply the 30-minute rule for the pre-logoff inspection, and change the driver. Each
 * test gets a new Stage with update version 1.0.0. toSignIn stops at the sign-in screen, and
 * signIn goes on to the main menu as AMB 011. logOff waits until the outgoing queue is empty
 * before it opens the menu, because log-off is refused while messages are pending.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.entityManagers.VehicleInspectionManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.services.MessageManagerService;
import com.zalrorix.ptransport.ui.NewRunActivity;
import com.zalrorix.ptransport.ui.Settings;
import com.zalrorix.ptransport.ui.SignInActivity;
import com.zalrorix.ptransport.ui.VehicleInspectionActivity;

import java.util.Arrays;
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
public class SessionTest {

	/**
	 * Milliseconds in a minute, used for the ages of inspections.
	 */
	private static final long MINUTE = 60000;

	private Stage stage;
	private Host host;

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
	public void reloadFromTheSignInMenuFetchesParametersAgainAndRefreshesTheVehicles() throws Exception {
		toSignIn();
		Spinner vehicles = host.view(R.id.sign_in_vehicles_spinner);
		SpinnerAdapter before = vehicles.getAdapter();
		// Cleared so that the PARAMS request found later comes from the reload and not from
		// start-up.
		stage.dispatch.clear();
		menu(R.id.bs_sign_in_reload);

		assertTrue(host.screenText(), host.waitFor(() -> host.screenText().contains("Refreshed."), 20000));
		assertNotNull(stage.dispatch.waitFor(MessageType.PARAMS.getMessageTypeId(), 0));
		// A new adapter object shows the spinner was rebuilt from the fetched parameters, now with
		// two vehicles.
		assertNotSame(before, vehicles.getAdapter());
		assertEquals(2, vehicles.getCount());
	}

	@Test
	public void settingsOpenOnlyWithTheirPinStoreChangesAndClearJobs() throws Exception {
		signIn();
		// An accepted pushed run leaves exactly one stored run for the clear-jobs button to
		// remove.
		stage.dispatch.push("run_early");
		assertTrue(host.waitFor(() -> host.top() instanceof NewRunActivity, 60000));
		assertEquals(1, runs());
		((View) host.view(R.id.new_run_accept_btn_txt).getParent()).performClick();
		logOff();

		menu(R.id.bs_sign_in_settings);
		// PIN 1234 is refused, and 2469 then opens the settings screen.
		host.type(R.id.sipd_desc, "1234");
		host.click(R.id.sipd_ok);
		assertTrue(host.waitFor(() -> host.screenText().contains("Incorrect pin"), 3000));
		host.type(R.id.sipd_desc, "2469");
		host.click(R.id.sipd_ok);
		assertNotNull(host.waitForActivity(Settings.class, 3000));
		host.click(R.id.settings_enable_gps_chk);
		host.type(R.id.settings_keep_completed_forms_days_txt, "12");
		host.click(R.id.settings_clear_jobs_button);
		host.click(R.id.footer_return);

		assertNotNull(host.waitForActivity(SignInActivity.class, 3000));
		assertTrue(ConfigManager.getInstance().isGpsEnabled(host.app));
		assertEquals(12, (int) ConfigManager.getInstance().getKeepCompletedFormsDays());
		// The run stored before log-off is gone once clear jobs has been used.
		assertEquals(0, runs());
	}

	@Test
	public void quitFromSignInStopsTheServiceAndEndsTheApp() throws Exception {
		toSignIn();
		menu(R.id.bs_sign_in_quit);
		assertTrue(host.screenText(), host.screenText().contains("Quit the app?"));
		// Ending the app may surface as a SecurityException from the click or the wait. It is
		// ignored, and the exit status is checked afterward.
		try {
			host.click(R.id.prompt_yes_btn);
			host.waitFor(() -> host.exitStatus != null, 10000);
		} catch (SecurityException ended) {
		}
		assertEquals(Integer.valueOf(0), host.exitStatus);
		assertTrue(shadowOf(host.service()).isStoppedBySelf());
	}

	@Test
	public void logOffRunsThePreLogoffInspectionThenSendsLogoutAndShowsSignIn() throws Exception {
		signIn();
		// Cleared so that the LOGOUT found next comes from this log-off.
		stage.dispatch.clear();
		logOff();

		JSONObject logout = stage.dispatch.waitFor(MessageType.LOGOUT.getMessageTypeId(), 0).json();
		assertEquals(11, logout.getInt("VehicleId"));
		assertEquals(Stage.DEVICE_ID, logout.getString("PDAId"));
		// The inspection done during log-off means none is due for crew member 5 on vehicle 11.
		assertFalse(VehicleInspectionManager.getInstance().isPreLogoffInspectionDue(11, Arrays.asList(5)));
	}

	@Test
	public void logOffIsRefusedWhileMessagesAreUnsentNotLoggedInOrTheNetworkIsDown() throws Exception {
		// Acknowledgements are held, so the messages sent at sign-in stay pending and the first
		// log-off is refused for that.
		stage.dispatch.holdAcks(true);
		signIn();
		menu(R.id.bs_main_menu_log_out);
		assertTrue(host.screenText(), host.screenText().contains("pending messages waiting to be sent."));
		host.clickText("OK");

		// The connection is dropped with login answers turned off. The app reconnects and sends
		// LOGIN within 40 s, but gets no answer, so log-off is refused with "Please wait...".
		stage.dispatch.answerLogin = false;
		stage.dispatch.clear();
		stage.dispatch.drop();
		assertNotNull(stage.dispatch.waitFor(MessageType.LOGIN.getMessageTypeId(), 40000));
		assertTrue(host.waitFor(() -> MessageManagerService.connectionSuccess, 5000));
		menu(R.id.bs_main_menu_log_out);
		assertTrue(host.screenText(), host.screenText().contains("Please wait..."));
		host.clickText("OK");

		// With no active network, log-off is refused before the inspection screen opens and before
		// any LOGOUT is sent.
		shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		menu(R.id.bs_main_menu_log_out);
		assertTrue(host.screenText(), host.screenText().contains("Can't Logoff, no network connection available."));
		assertFalse(host.top() instanceof VehicleInspectionActivity);
		for (DispatchServer.Msg m : stage.dispatch.received()) assertFalse(m.type == MessageType.LOGOUT.getMessageTypeId());
	}

	@Test
	public void preLogoffInspectionIsDueUnlessACrewMemberDidItsTemplateWithin30Minutes() throws Exception {
		toSignIn();
		VehicleInspectionManager inspections = VehicleInspectionManager.getInstance();
		List<Integer> crew = Arrays.asList(5, 6);

		// Nothing has been stored yet, so the check is due.
		assertTrue(inspections.isPreLogoffInspectionDue(11, crew));
		// None of these counts: 40 minutes is too old, template 1 is not the template counted, one
		// is not completed, one is for vehicle 12, and driver 7 is not in the crew.
		SignInTest.inspect(6, 11, 2, 40 * MINUTE, true);
		SignInTest.inspect(6, 11, 1, 10 * MINUTE, true);
		SignInTest.inspect(6, 11, 2, 10 * MINUTE, false);
		SignInTest.inspect(6, 12, 2, 10 * MINUTE, true);
		SignInTest.inspect(7, 11, 2, 10 * MINUTE, true);
		assertTrue(inspections.isPreLogoffInspectionDue(11, crew));
		// Template 2 on vehicle 11 by crew member 6, completed 19 minutes ago (one minute after it
		// was started, 20 minutes back), so the check is no longer due.
		SignInTest.inspect(6, 11, 2, 20 * MINUTE, true);
		assertFalse(inspections.isPreLogoffInspectionDue(11, crew));
	}

	@Test
	public void changeDriverSendsTheCrewMemberChosen() throws Exception {
		signIn();
		menu(R.id.bs_main_menu_change_driver);
		((ViewGroup) host.view(R.id.cdd_mainLayout)).getChildAt(1).findViewById(R.id.scm_main_lyt).performClick();
		host.click(R.id.cdd_cancel_btn);
		menu(R.id.bs_main_menu_change_driver);
		host.click(R.id.cdd_ok_btn);
		assertTrue(host.screenText(), host.screenText().contains("Alex Hart is already the driver of this vehicle."));
		ViewGroup crew = host.view(R.id.cdd_mainLayout);
		crew.getChildAt(1).findViewById(R.id.scm_main_lyt).performClick();
		host.click(R.id.cdd_ok_btn);

		JSONObject change = stage.dispatch.waitFor(MessageType.CHANGE_VEHICLE_DRIVER.getMessageTypeId(), 20000).json();
		assertEquals(11, change.getInt("VehicleId"));
		// Sam Reed, the second crew member, is sent as driver 6.
		assertEquals(6, change.getInt("DriverId"));
		assertEquals("Sam Reed is now the driver of this vehicle.", ShadowToast.getTextOfLatestToast());
	}

	private static long runs() {
		try {
			// Counts the stored vehicle runs. Checked exceptions are wrapped so that callers
			// inside assertions need no throws clause.
			return PdaApp.getDatabaseHelper().getVehicleRunDao().countOf();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void toSignIn() throws Exception {
		stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, s -> { });
	}

	private void signIn() throws Exception {
		toSignIn();
		assertNotNull(host.screenText(), stage.signIn("AMB 011", "1111", new String[]{"Alex Hart", "Sam Reed"}, "Drug box A"));
	}

	/** Logs off from the main menu once all is sent: the pre-logoff inspection, then Yes, to sign-in. */
	private void logOff() {
		assertTrue(host.waitFor(() -> MessageManager.getInstance().getAllOutgoingMessagesCount() == 0, 60000));
		menu(R.id.bs_main_menu_log_out);
		assertTrue(host.screenText(), host.waitFor(() -> host.top() instanceof VehicleInspectionActivity, 5000));
		stage.passInspection();
		assertTrue(host.screenText(), host.waitFor(() -> host.screenText().contains("Log off?"), 5000));
		host.click(R.id.prompt_yes_btn);
		assertNotNull(host.screenText(), host.waitForActivity(SignInActivity.class, 20000));
	}

	/** Opens the screen's menu sheet and taps one of its items. */
	private void menu(int item) {
		// The menu button opens the bottom sheet, the item is clicked, and 600 ms lets the chosen
		// action run.
		host.click(R.id.bottom_bar_fb_menu_button);
		host.click(item);
		host.run(600);
	}
}
